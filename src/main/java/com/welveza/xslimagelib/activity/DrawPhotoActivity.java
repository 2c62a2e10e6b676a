/*
 * Lets the user paint a mosaic over an image and returns the uploaded result to the caller.
 * onCreate resolves the intent's path to a local file and starts ImageThread, which builds a
 * MosaicImageView off the main thread and posts it to the GetImage handler; the handler adds it to
 * the layout and keeps it in touchView, which the seek bar and confirm button then use. Confirming
 * renders the edited bitmap to a temporary JPEG and uploads it, by scene when "uploadScene" was
 * supplied and otherwise to the "social" area. On upload success the file URL is returned through
 * setResult and the activity finishes.
 */
package com.welveza.xslimagelib.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadCredentials;
import com.welveza.xslimagelib.R;
import com.welveza.xslimagelib.listener.CommonDialogCallback;
import com.welveza.xslimagelib.network.AppUrls;
import com.welveza.xslimagelib.util.BaseImageUtil;
import com.welveza.xslimagelib.util.CommonDialogUtil;
import com.welveza.xslimagelib.util.FileUploadUtil;
import com.welveza.xslimagelib.util.FileUtils;
import com.welveza.xslimagelib.util.ProgressDialogWrapper;
import com.welveza.xslimagelib.view.MosaicImageView;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * 图片马赛克
 */

public class DrawPhotoActivity extends Activity {

    /**
     * Intent extra holding the image path; it is resolved to a local file and also reused as the
     * key root for the default upload.
     */
    public static final String FILE_PATH = "filepath";
    public static final String CALLBACK_ID = "callbackId";

    /**
     * Message codes sent by ImageThread and dispatched in GetImage.handleMessage.
     */
    public static final int START_LOADING = 0; // 获取图片中
    public static final int ADD_MOSAIC_VIEW = 1; // 添加主View

    /**
     * Request code passed by both startByImageUri overloads so the caller can match the result in
     * onActivityResult.
     */
    public static final int MOSAIC_REQUEST_CODE = 300;

    /**
     * Result extra carrying the uploaded image URL when the activity finishes with RESULT_OK.
     */
    public static final String EXTRA_KEY_MOSAIC_IMAGE_URL = "mosaic_image_url";

    public LinearLayout imageContent;

    public Context context;

    private String fileNetPath;

    private String fileLocalPath;

    private GetImage handler;

    /**
     * Set in onDestroy and checked first in GetImage.handleMessage, so a message that arrives
     * after destruction is ignored.
     */
    private boolean destroyed;

    /**
     * Stays null until ADD_MOSAIC_VIEW is handled; the seek bar and confirm button do nothing to
     * the image while it is null.
     */
    private MosaicImageView touchView;

    /**
     * Non-empty selects uploadNew; empty or absent selects the default "social" upload.
     */
    private String uploadScence;

    /**
     * Any local broadcast with this action dismisses the loading dialog shown on START_LOADING.
     */
    public static final String ACTION_INIT = "xsl.image.mosaic.loaded";

    public BroadcastReceiver broadcastReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The handler is created here on the main thread, so the view it receives is added on the
        // UI thread; it must exist before ImageThread starts.
        this.handler = new GetImage();
        setContentView(R.layout.xsl_image_lib_draw_photo);
        // initView must run first so imageContent exists when ADD_MOSAIC_VIEW arrives.
        initView();
        registerBroadcast();

        fileNetPath = getIntent().getStringExtra(FILE_PATH);
        fileLocalPath = FileUtils.findRealPath(fileNetPath);
        uploadScence = getIntent().getStringExtra("uploadScene");
        // If the path resolves to nothing, no thread starts and touchView stays null, so the
        // screen shows no image.
        if (!TextUtils.isEmpty(fileLocalPath)) {
            new ImageThread(new WeakReference<>(context), handler, fileLocalPath).start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        }
        if (this.handler != null) {
            // Clears any queued START_LOADING or ADD_MOSAIC_VIEW message that ImageThread posted
            // but that has not yet run.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    private void registerBroadcast() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
                ProgressDialogWrapper.dismissLoading();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, new IntentFilter(ACTION_INIT));
    }

    private void initView() {
        imageContent = (LinearLayout) findViewById(R.id.draw_photo_view);
        ImageView rightView = (ImageView) findViewById(R.id.back_title_right_img);
        rightView.setImageResource(R.drawable.icon_ok);
        ((TextView) findViewById(R.id.back_title_title)).setText("马赛克");
        findViewById(R.id.back_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (touchView != null) {
                    XPermissionUtils.checkAndRequestStoragePermission(DrawPhotoActivity.this, new XPermissionUtils.XPermissionCallback() {
                        @Override
                        public void onGranted() {
                            // 点击保存图片
                            Bitmap bitmap = touchView.generateBitmap();
                            // The name is the current time in milliseconds, so a save at 1000 ms
                            // writes ".../1000.jpeg"; uploadNew and the URL built in onSuccess
                            // both read this field.
                            tempLocalFilePath = FileUtils.getTempFolderPath(DrawPhotoActivity.this) + "/" + System.currentTimeMillis() + ".jpeg";
                            boolean successful = BaseImageUtil.saveToOriginBitmap(bitmap, tempLocalFilePath);
                            // The rendered bitmap is recycled right after saving, whether or not
                            // the save succeeded.
                            bitmap.recycle();
                            if (!successful) {
                                Toast.makeText(v.getContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (!TextUtils.isEmpty(uploadScence)) {
                                uploadNew();
                                return;
                            }
                            FileUploadUtil.startUpload(DrawPhotoActivity.this, "social", FileUtils.getKeyRoot(fileNetPath), Collections.singletonList(tempLocalFilePath), new UploadCallback() {
                                @Override
                                public void onSuccess() {
                                    // The returned URL joins the base URL, the key root taken from
                                    // the original path and the temporary file's name, so it names
                                    // the file just uploaded under that key root.
                                    String url = AppUrls.QINIU_SOCIAL_URL + "/" + FileUtils.getKeyRoot(fileNetPath) + FileUtils.getFileName(tempLocalFilePath);
                                    Intent intent = new Intent();
                                    intent.putExtra(EXTRA_KEY_MOSAIC_IMAGE_URL, url);
                                    DrawPhotoActivity.this.setResult(Activity.RESULT_OK, intent);
                                    DrawPhotoActivity.this.finish();
                                }

                                @Override
                                public void onFailure(String message) {
                                    // On failure the activity stays open, so the user can press
                                    // confirm again, which saves a new temporary file.
                                    Log.d("FileUploader", "onFailure: " + message);
                                    Toast.makeText(DrawPhotoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onDenied() {

                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        SeekBar seekBar = findViewById(R.id.seekBar);
        // This runs before the listener is attached, so it triggers no callback; the thumb starts
        // at 50, which maps to a multiple of 1.5.
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
                if (touchView == null) {
                    return;
                }
                // With the default range of 0 to 100, progress maps linearly onto a stroke
                // multiple from 1.0 to 2.0, e.g. 30 gives 1.3.
                touchView.setStrokeMultiples((float) (progress / 100.0) + 1.0F);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Re-applies the last value recorded by onProgressChanged; the field starts at 0
                // before any change.
                seekBar.setProgress(progress);
                if (touchView == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
                    return;
                }
                touchView.setStrokeMultiples((float) (progress / 100.0) + 1.0F);
                // The stroke size is applied again and the stroke view removed only once the drag
                // ends.
                touchView.removeStrokeView();
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
    }

    private String tempLocalFilePath;

    private void uploadNew() {
        FileUploadUtil.uploadFiles(this, Collections.singletonList(tempLocalFilePath), uploadScence, new FileUploadUtil.UploadFinish() {
            @Override
            public void uploadSuccess(List<UploadCredentials.FileInfo> fileInfoList) {
                // Only the first returned file's URL is used; a null or empty list leaves the
                // activity open without a result or a message.
                if (fileInfoList != null && fileInfoList.size() > 0) {
                    String fileUrl = fileInfoList.get(0).getFileUrl();
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_KEY_MOSAIC_IMAGE_URL, fileUrl);
                    DrawPhotoActivity.this.setResult(Activity.RESULT_OK, intent);
                    DrawPhotoActivity.this.finish();
                }
            }

            @Override
            public void uploadFailure(String s) {
                Log.d("FileUploader", "onFailure: " + s);
                Toast.makeText(DrawPhotoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void uploadStart() {

            }
        });
    }

    /**
     * Without a scene the confirm button uses the default "social" upload.
     */
    public static void startByImageUri(Activity activity, String filePath) {
        Intent intent = new Intent(activity, DrawPhotoActivity.class);
        intent.putExtra(DrawPhotoActivity.FILE_PATH, filePath);
        activity.startActivityForResult(intent, MOSAIC_REQUEST_CODE);
    }

    public static void startByImageUri(Activity activity, String filePath, String uploadScence) {
        Intent intent = new Intent(activity, DrawPhotoActivity.class);
        intent.putExtra(DrawPhotoActivity.FILE_PATH, filePath);
        intent.putExtra("uploadScene", uploadScence);
        activity.startActivityForResult(intent, MOSAIC_REQUEST_CODE);
    }

    private void goBack() {
        // Only onCancelButtonClick recycles the bitmaps and closes the screen; onOKButtonClick
        // leaves the user editing.
        CommonDialogUtil.showCommonDialog(context, "", "编辑将不被保存，是否退出？", "确定", "取消", new CommonDialogCallback() {
            @Override
            public void onCancelButtonClick() {
                // If no image was loaded, touchView is null and the NullPointerException is
                // caught, so finish() still runs.
                try {
                    touchView.sourceBitmap.recycle();
                    touchView.mosaicBitmap.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }

            @Override
            public void onOKButtonClick() {
            }
        });
    }

    /**
     * 监听Back键按下事件:
     * 返回值表示:是否能完全处理该事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the activity finishes only through the dialog;
        // other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

    /**
     * 获取图片消息
     */
    private static class ImageThread extends Thread {

        private GetImage handler;
        private Context context;
        private String filePath;

        /**
         * The context is read from the WeakReference once here, and run() returns early if it was
         * already null.
         */
        public ImageThread(WeakReference<Context> context, GetImage handler, String filePath) {
            this.handler = handler;
            this.filePath = filePath;
            this.context = context.get();
        }

        @Override
        public void run() {
            if (this.context == null) {
                return;
            }

            //显示加载中
            this.handler.sendMessage(this.handler.obtainMessage(START_LOADING));
            // The view loads its image through setImagePath here on the worker thread, and only
            // the finished view is handed to the handler.
            MosaicImageView touchView = new MosaicImageView(this.context);

            touchView.setImagePath(filePath);

            Message msg = this.handler.obtainMessage();
            msg.what = ADD_MOSAIC_VIEW;
            msg.obj = touchView;
            this.handler.sendMessage(msg);
        }
    }

    private class GetImage extends Handler {
        public GetImage() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case START_LOADING:
                    ProgressDialogWrapper.showLoading(context, "加载中...");

                    break;

                case ADD_MOSAIC_VIEW:
                    // Removes any view added earlier so that a second ADD_MOSAIC_VIEW message
                    // replaces it rather than stacking a second one.
                    if (touchView != null) {
                        imageContent.removeView(touchView);
                    }
                    touchView = (MosaicImageView) msg.obj;
                    imageContent.addView(touchView);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

}
