/*
 * Runs a continuous-capture camera screen that collects pictures and returns their paths to the
 * caller. Each shutter press calls takePicture on the surface view. Its onCameraCaptured callback
 * writes the bytes to a file and starts SavePic, which compresses that file and appends the
 * resulting path to picpaths. The isdown flag keeps this sequential: it is set on a press and
 * cleared when SavePic finishes or the write fails, and while set it blocks both a new capture and
 * confirm. Confirm, or accepting the limit dialog, runs SaveCameraImageAsync, which writes a
 * thumbnail for each saved path, returns the list with result code 1 and finishes. Tapping the
 * preview draws a focus marker and starts autofocus, and the marker is cleared when focusing
 * completes.
 */
package com.drarorel.dossier.activity.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.DossierSurfaceView;
import com.drarorel.dossier.views.MyDrawRectView;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * @Description 连续拍照
 * @ClassName ShareContinuousCaptureActivity
 */
@SuppressWarnings("deprecation")
public class ShareContinuousCaptureActivity extends BaseActivity implements
        DossierSurfaceView.OnCameraStatusListener
{
    /**
     * The activity itself, used as the context for dialogs, the loading indicator and the focus
     * marker views.
     */
    private Context context;

    private TextView camera_img;

    private TextView quit;

    private TextView cancelButton;

    private DossierSurfaceView mSurfaceView;

    private LinearLayout ll_groupmanage_index;

    /**
     * Counts accepted shutter presses, not saved files. It is incremented before the picture is
     * written, so it is not reduced when a write fails. It is compared with countLimit and shown
     * on the confirm button.
     */
    private int picsize = 0;

    /**
     * Paths returned by CompressAndSaveBitmap, appended on SavePic's background thread.
     * SaveCameraImageAsync reads them and returns them as the "picpaths" extra.
     */
    private ArrayList<String> picpaths = new ArrayList<String>();

    /**
     * True from a shutter press until SavePic finishes or the picture cannot be written. It blocks
     * a second capture and the confirm button in that window.
     */
    private boolean isdown = false;

    /**
     * Maximum number of presses for this session; init replaces it with the "limit" intent extra.
     */
    private int countLimit = 9;
    
    private Button flashButton;
    
    /**
     * Flash modes passed to the surface view's setFlashStatus. The flash button cycles through
     * them in the order 0, 1, 2, 0.
     */
    public static final int FLASH_OFF = 0;
    
    public static final int FLASH_AUTO = 1;
    
    public static final int FLASH_ON = 2;
    
    /**
     * Mirrors the mode last sent to the surface view, and selects the next mode and icon on each
     * flash button press.
     */
    private int flashStatus = FLASH_OFF;

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // The views must be found first, because init and setListener both call methods on them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.affix_camera);
        context = this;
        initView();
        init();
        setListener();
    }

    /**
     * 
     * @Description 初始化 View
     * @return void
     */
    private void initView()
    {
        ll_groupmanage_index =
                (LinearLayout) findViewById(R.id.ll_groupmanage_index);
        mSurfaceView = (DossierSurfaceView) findViewById(R.id.mSurfaceView);
        camera_img = (TextView) findViewById(R.id.camera_btn);
        quit = (TextView) findViewById(R.id.quit);
        cancelButton = (TextView) findViewById(R.id.cancel_parent);
        flashButton = (Button) findViewById(R.id.flash_status);
    }

    /**
     * 
     * @Description 初始化关联事件（Event）
     * @return void
     */
    private void init()
    {
        // Without a "limit" extra the limit stays at 9.
        countLimit = this.getIntent().getIntExtra("limit", 9);
        mSurfaceView.setOnCameraStatusListener(this);
        // Setting the surface view to off explicitly keeps it in step with the initial
        // flashStatus.
        mSurfaceView.setFlashStatus(FLASH_OFF);
    }

    /**
     * @Description 监听事件
     * @return void
     */
    private void setListener()
    {
        cancelButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                beforeGoBack();
            }
        });
        camera_img.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {

                // Example with the default limit of 9: the ninth accepted press sets picsize to 9
                // and captures. The tenth press finds picsize not below countLimit, clears isdown
                // again and shows the limit dialog instead of taking a picture.
                if (!isdown)
                {
                    isdown = true;
                    if (picsize < countLimit)
                    {
                        // Incrementing before takePicture makes the label count the picture that
                        // is still being captured.
                        picsize++;
                        mSurfaceView.takePicture();
                        quit.setText("确定(" + picsize + ")");
                    }
                    else
                    {
                        isdown = false;
                        setBuilder();
                    }

                }
            }

        });
        quit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Ignored while a capture is still being saved, or before any press has been
                // accepted.
                if (!isdown && picsize > 0)
                {
                    new SaveCameraImageAsync().execute();
                }

            }

        });

        // Every touch is consumed by returning true, but only ACTION_DOWN places a focus marker.
        ll_groupmanage_index.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {

                    case MotionEvent.ACTION_DOWN:
                        addFocusPicture(event);
                        break;
                    default:
                        break;
                }
                return true;
            }

        });
        
        flashButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(flashStatus == FLASH_OFF) {
                    flashButton.setBackgroundResource(R.drawable.camera_flash_btn_open);
                    mSurfaceView.setFlashStatus(FLASH_AUTO);
                } else if(flashStatus == FLASH_AUTO) {
                    flashButton.setBackgroundResource(R.drawable.camera_flash_btn_light);
                    mSurfaceView.setFlashStatus(FLASH_ON);
                } else if(flashStatus == FLASH_ON) {
                    flashButton.setBackgroundResource(R.drawable.camera_flash_btn_closed);
                    mSurfaceView.setFlashStatus(FLASH_OFF);
                }
                // Advances the stored mode to match the branch just taken; for example FLASH_ON
                // (2) gives (2+1) % 3 = 0, which is FLASH_OFF.
                flashStatus = (flashStatus+1) % 3;
            }
        });
    }

    /**
     * Shown when the limit is reached. Its positive button finishes the session the same way the
     * confirm button does, and its negative button only closes the dialog.
     */
    private void setBuilder()
    {
        new AlertDialog.Builder(context)
                .setTitle("本次最多可拍摄" + countLimit + "张")
                .setNegativeButton(getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int which)
                            {
                            }
                        })
                .setPositiveButton(getString(R.string.common_ok),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                    int whichButton)
                            {
                                new SaveCameraImageAsync().execute();
                            }
                        }).show();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.drarorel.dossier.views.DossierSurfaceView.OnCameraStatusListener
     * #onCameraCaptured(byte[])
     */
    @Override
    public void onCameraCaptured(byte[] data)
    {
        // Restarts the preview first so the camera can take another shot. The bytes are then
        // written to a new name from getImageFileName.
        mSurfaceView.startRecapturePreview();
        String imgPath = ImageUtil.getImageFileName();
        try {
            ImageUtil.saveByteArrayToFile(imgPath, data);
            // On success, SavePic clears isdown.
            new SavePic().execute(imgPath);
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the flag after a failed write lets the shutter work again. picsize keeps
            // the counted press, while no path is added to picpaths.
            isdown = false;
        }        
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.drarorel.dossier.views.DossierSurfaceView.OnCameraStatusListener
     * #onAutoFocus(boolean)
     */
    @Override
    public void onAutoFocus(boolean success)
    {
        // Removes the focus marker whether or not focusing succeeded.
        ll_groupmanage_index.removeAllViews();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.drarorel.dossier.views.DossierSurfaceView.OnCameraStatusListener
     * #onConnectCameraFailed()
     */
    @Override
    public void onConnectCameraFailed()
    {
        // If the camera cannot be opened, the screen closes without setting a result.
        ToastWrapper.showText("启动相机失败，请重试");
        finish();

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back goes through beforeGoBack and is consumed. Other keys return false without calling
        // the superclass.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            beforeGoBack();
            result = true;
        }
        return result;
    }

    /**
     * 
     * @Description 添加定位图片
     * @param event
     * @return void
     */
    private void addFocusPicture(final MotionEvent event)
    {
        // 可对焦区域的上边界
        int titleYVlaue =
                (int) getResources().getDimension(R.dimen.browse_musicpp_h);
        // 可对焦区域距屏幕底部的距离
        int deleteYVlaue =
                (int) getResources().getDimension(
                        R.dimen.remind_nav_default_marginLeft);
        // The second comma-separated field of the display metrics string is parsed as the screen
        // height.
        String[] str = Util.getDisplayMetrics(context).split(",");
        float screen_heigth = Float.parseFloat(str[1]);
        // Only taps strictly between the top bound and the screen height minus the bottom distance
        // get a marker and autofocus. Taps outside that band do nothing, although they are still
        // consumed.
        if (event.getY() > titleYVlaue
                && event.getY() < (screen_heigth - deleteYVlaue))
        {
            // The marker is drawn at the tap position and stays until onAutoFocus clears the
            // container.
            MyDrawRectView v = new MyDrawRectView(context, event.getX(),
                    event.getY());
            ll_groupmanage_index.addView(v);
            mSurfaceView.autoFocus();
        }
    }

    /**
     * 
     * 为拍摄的相片生成缩略图并返回相片路径列表
     */
    public class SaveCameraImageAsync extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(context,
                    "请稍等，数据处理中...");

        }

        /**
         * Runs off the UI thread while the loading indicator set up in onPreExecute is shown.
         */
        @Override
        protected String doInBackground(String... params)
        {

            // Each path is decoded only to read its size. The thumbnail side is half the shorter
            // edge, so a 3000x4000 picture gets a 1500x1500 thumbnail. The bitmap is recycled
            // right after the thumbnail is written.
            for (int z = 0; z < picpaths.size(); z++)
            {
                String imagepath = picpaths.get(z);
                // Null or missing paths and undecodable files are skipped, but they remain in the
                // list that is returned.
                if (imagepath != null && !FileUtils.notExists(imagepath))
                {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagepath);
                    if (null != bitmap)
                    {
                        String newpath =
                                StringUtils.getThumbnailImagePath(imagepath);
                        int overwidth = Math.min(bitmap.getWidth(),    
                                bitmap.getHeight()) / 2; 
                        ImageUtil.generateThumbnail(newpath,
                                picpaths.get(z), overwidth, overwidth);
                        bitmap.recycle();
                    }
                }
            }
            // The global save flag is set only if at least one path was recorded.
            if (picpaths.size() > 0)
            {
                Global.setSave(true);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Returns the whole picpaths list under "picpaths" with result code 1, then dismisses
            // the loading indicator and closes the screen.
            Intent it = new Intent();
            Bundle extras = new Bundle();
            extras.putSerializable("picpaths", picpaths);
            it.putExtras(extras);
            setResult(1, it);
            ProgressDialogWrapper.dismissLoading();
            finish();
        }
    }

    /**
     * 
     * 压缩拍摄的相片并记录其路径
     */
    public class SavePic extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(context,
                    "请稍等，数据处理中...");

        }

        @Override
        protected String doInBackground(String... params)
        {
            // The path returned by the compression, not the raw capture path, is the one recorded.
            // It is added on the background thread.
            String imageUrl = ImageUtil.CompressAndSaveBitmap(params[0], 10);
            picpaths.add(imageUrl);
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            ProgressDialogWrapper.dismissLoading();
            // Clearing isdown only after the path has been added means confirm cannot start before
            // the newest path is in picpaths.
            isdown = false;
        }
    }

    /**
     * 
     * @Description 返回前判断
     * @return void
     */
    private void beforeGoBack()
    {
        // Asks for confirmation only when saved paths exist, so a press whose save is still in
        // progress does not trigger the prompt. In both branches the screen finishes without
        // setting a result.
        if (picpaths.size() > 0)
        {
            new AlertDialog.Builder(context)
                    .setTitle("要放弃拍摄的内容吗？")
                    .setNegativeButton(getString(R.string.common_cancel),
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int which)
                                {
                                }
                            })
                    .setPositiveButton(getString(R.string.common_give_up),
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog,
                                        int whichButton)
                                {
                                    finish();
                                }
                            }).show();
        }
        else
        {
            finish();
        }
    }

}
