/*
 * Lets the user pick device images folder by folder from MediaStore, then writes a converted copy
 * and a thumbnail of each pick into the app's external record directory and returns the copies'
 * paths to the caller. onCreate binds the views, queries all images newest first, and posts the
 * newest image's bucket id to the main-thread handler, which loads that folder into a new grid
 * adapter; the folder dialog posts other bucket ids the same way. Picks build up in picpaths
 * across folder switches through addImagePath. The back arrow and confirm button start
 * SavaImagAsync, which returns result code 2, while the hardware back key asks before discarding
 * picks.
 */
package com.drarorel.dossier.activity.share;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.Media;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.BrowseImageActivity;
import com.drarorel.dossier.adapter.ImageCatelogAdapter;
import com.drarorel.dossier.adapter.PhotoGridViewAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeValueListener;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.LogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.discussioncircle.photo.domain.ImageObjectVO;
import com.drarorel.dossier.model.ThumbnailVO;
import com.welveza.discussioncircle.photo.photoutil.ImageHandelUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareImageGridViewActivity extends BaseActivity implements ViewChangeValueListener
{
    private ImageView img_list;
    
    private Context context;
    
    private GridView imageGridView;
    
    private LinearLayout newcases_back_img;
    
    private TextView quit;
    
    /**
     * Folder list read in init; it feeds the folder-picker dialog and is not reloaded later.
     */
    private List<ImageObjectVO> imglistname;
    
    private PhotoGridViewAdapter adapter;
    
    private TextView preview;
    
    private int mImageThumbSpacing;
    
    /**
     * Remaining slots, 9 minus the count the caller passed in; addImagePath stops adding at this
     * size.
     */
    private int maxImage;

    List<ImageObjectVO> list = new ArrayList<ImageObjectVO>();
    
    /**
     * Extra source path kept across state saving under the key "picpaths"; SavaImagAsync adds it
     * to picpaths when it is not empty.
     */
    private String FilePath = "";

    /**
     * Source file paths gathered from every folder the user visited, compared as plain strings so
     * each appears once.
     */
    private List<String> picpaths = new ArrayList<String>();

    /**
     * Paths of the written .jpg copies, in the order they were converted; this list is what the
     * caller receives.
     */
    private List<String> picurl = new ArrayList<String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_gridview_layout);
        // The views must be bound before init posts its message, because the handler uses
        // imageGridView. That message runs only after onCreate returns, so the listeners are in
        // place before the first folder loads.
        context = this;
        initView();
        init();
        setListener();
    }
    
    private void initTitleBar()
    {
        newcases_back_img = (LinearLayout) findViewById(R.id.back_title_back);
        TextView newcases_title = (TextView) findViewById(R.id.back_title_title);
        newcases_title.setText("Camera");
        img_list = (ImageView) findViewById(R.id.back_title_right_img);
        img_list.setImageResource(R.drawable.icon_more_bar);
    }
    
    private void initView()
    {
        initTitleBar();
        imageGridView = (GridView) findViewById(R.id.imageGridView);
        quit = (TextView) findViewById(R.id.quit);
        preview = (TextView) findViewById(R.id.preview);
        // Both buttons stay disabled until viewChanged reports at least one pick.
        quit.setEnabled(false);
        preview.setEnabled(false);
    }
    
    public void init()
    {
        // For example, an extra of "3" leaves 9 - 3 = 6 slots. A missing extra uses the 0 fallback
        // passed here, giving 9.
        maxImage = 9 - StringUtils.convertToInt(getIntent().getStringExtra("maxImage"), 0);
        mImageThumbSpacing = getResources().getDimensionPixelSize(
                R.dimen.image_thumbnail_spacing);
        
        // Every image, newest first. ImageObjectVO.readCursor keeps the first row of each folder.
        String selection = null;
        ContentResolver cr = getContentResolver();
        String[] columns = new String[] { BaseColumns._ID,
                Media.BUCKET_DISPLAY_NAME, Media.DISPLAY_NAME, Media.DATA,
                Media.BUCKET_ID, Media.DATE_ADDED, };
        Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, columns,
                selection, null, Media.DATE_ADDED + " desc ");
        imglistname = ImageObjectVO.readCursor(cursor);
        
        // On a device with no images no message is posted, adapter stays null, and the buttons
        // take their no-adapter branches.
        if (imglistname.size() > 0)
        {
            ImageObjectVO firstImageObjectVO = imglistname.get(0);
            String bucketId = firstImageObjectVO.bucket_id;
            
            Message msg = new Message();
            msg.obj = bucketId;
            handler.sendMessage(msg);
        }
    }
    
    private void setListener()
    {
        img_list.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openImgFolderDlg();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        
        newcases_back_img.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // With an adapter, the current folder's picks are merged first. If there are none,
                // the activity finishes without setting a result. With no adapter it returns code
                // 2 with an empty bundle.
                if (adapter != null)
                {
                    addImagePath();
                    if (picpaths.size() > 0)
                    {
                        new SavaImagAsync().execute();
                    } else
                    {
                        finish();
                    }
                } else
                {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    setResult(2, intent);
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        
        quit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unlike the back arrow, an empty selection keeps the screen open with a toast.
                // With no adapter, an empty string is returned under "picpaths" instead of a list.
                if (adapter != null)
                {
                    addImagePath();
                    if (picpaths.size() > 0)
                    {
                        new SavaImagAsync().execute();
                    } else
                    {
                        ToastWrapper.showText("请选择照片");
                    }
                } else
                {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("picpaths", "");
                    intent.putExtras(bundle);
                    setResult(2, intent);
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        
        preview.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Nothing is previewed before the first folder has loaded.
                if (adapter != null)
                {
                    previewSelectedImages();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
    
    /**
     * Held in a field so the cancel button and the item click can dismiss the dialog; it is
     * replaced each time the dialog opens.
     */
    public AlertDialog dlg_img_folder;
    
    private void openImgFolderDlg()
    {
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup vg = (ViewGroup) inflater.inflate(
                R.layout.image_category_pop, null);
        ListView pplistview = (ListView) vg.findViewById(R.id.pplistview);
        pplistview.setVerticalScrollBarEnabled(false);
        // This local adapter shadows the grid adapter field and only lists folders.
        ImageCatelogAdapter adapter = new ImageCatelogAdapter(context,
                imglistname);
        pplistview.setAdapter(adapter);
        pplistview.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                ImageObjectVO item = (ImageObjectVO) parent.getItemAtPosition(position);
                Message msg = new Message();
                // Choosing a folder goes through the same handler path as the first load, so
                // earlier picks are merged before the grid is rebuilt.
                msg.obj = item.bucket_id;
                handler.sendMessage(msg);
                if (dlg_img_folder != null)
                {
                    dlg_img_folder.dismiss();
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        
        dlg_img_folder = new AlertDialog.Builder(this)
                .setTitle("选择图片目录")
                .setView(vg)
                .setNegativeButton(getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dlg_img_folder.dismiss();
                                SensorsDataAutoTrackHelper.trackDialog(dialog,
                                        which);
                            }
                        }).create();
        dlg_img_folder.show();
        
    }
    
    /**
     * Created on the main thread with the default constructor, so messages run there after the
     * sender returns. msg.obj must hold a bucket id.
     */
    public Handler handler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            list.clear();
            String bucketId = msg.obj.toString();
            ContentResolver cr = getContentResolver();
            // Thumbnails are reloaded on every folder switch and passed to readCursor together
            // with the folder's rows.
            ArrayList<ThumbnailVO> thumbnailVo = ImageObjectVO
                    .loadThumbnail(context);
            
            String[] columns = { BaseColumns._ID, Media.BUCKET_DISPLAY_NAME,
                    Media.DISPLAY_NAME, Media.DATA, Media.BUCKET_ID,
                    Media.DATE_ADDED };
            
            // The bucket id is passed as a bound selection argument, not joined into the SQL text.
            Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, columns,
                    "bucket_id=?", new String[] { bucketId },
                    Media.DATE_ADDED + " desc ");
            List<ImageObjectVO> imglist = ImageObjectVO.readCursor(cursor,
                    thumbnailVo);
            // A new adapter is built for every folder switch. Selections made in the previously
            // shown folder are copied into picpaths by addImagePath first.
            boolean firstLoad = adapter == null;
            if (!firstLoad)
            {
                addImagePath();
            }
            adapter = new PhotoGridViewAdapter(ShareImageGridViewActivity.this,context, imageGridView,
                    imglist, maxImage);
            
            imageGridView.setAdapter(adapter);
            
            // A listener is added on the first folder load only, and it reads the current adapter
            // field at layout time. For example, a width of 1080 with spacing 8 gives 1080/4 - 8 =
            // 262 px per cell.
            if (firstLoad)
            {
            imageGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            // Because this reads the field, after a folder switch it sizes the
                            // newest adapter, not the one that existed when the listener was
                            // added.
                            if (adapter.getCount() > 0)
                            {
                                final int numColumns = 4;
                                int columnWidth = (imageGridView.getWidth() / numColumns)
                                        - mImageThumbSpacing;
                                adapter.setItemHeight(columnWidth);
                            }
                        }
                    });
            }
        }
    };
    
    /**
     * Walks the adapter's getmImgList list, the same list addImagePath gathers from, and opens the
     * viewer at the first entry.
     */
    private void previewSelectedImages()
    {
        List<ImageObjectVO> list = adapter.getmImgList();
        ArrayList<String> paths = new ArrayList<String>();
        for (ImageObjectVO imageVO : list)
        {
            paths.add("file://" + imageVO.data);
        }
        BrowseImageActivity.go(context, paths, 0, false);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dropping the adapter reference before asking for collection lets its images be freed
        // with the activity.
        if (adapter != null)
        {
            adapter = null;
            System.gc();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The merge runs before the question is asked, so the dialog appears only when picks
            // exist. Picks merged here stay in picpaths if the user cancels, and the contains
            // check keeps a later merge from adding them twice.
            if (adapter != null)
            {
                addImagePath();
            }
            if (picpaths.size() > 0)
            {
                new AlertDialog.Builder(context)
                        .setTitle("要放弃选择的图片吗？")
                        .setNegativeButton(getString(R.string.common_cancel),
                                new DialogInterface.OnClickListener()
                                {
                                    
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                        SensorsDataAutoTrackHelper.trackDialog(
                                                dialog, which);
                                    }
                                })
                        .setPositiveButton(getString(R.string.common_give_up),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which)
                                    {
                                        // Leaving this way sets no result, so the picks are
                                        // discarded.
                                        finish();
                                        SensorsDataAutoTrackHelper.trackDialog(
                                                dialog, which);
                                    }
                                }).show();
            } else
            {
                finish();
            }
            // The back key is consumed here. Other keys return false without calling super, so the
            // activity's default handling of them does not run.
            return true;
        }
        return false;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putString("picpaths", FilePath);
        super.onSaveInstanceState(outState);
        
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        System.out.println("内存回收了");
        FilePath = savedInstanceState.getString("picpaths");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker.
     * picpaths and picurl are shared between them through the activity.
     */
    public class SavaImagAsync extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(
                    ShareImageGridViewActivity.this, "请稍等，图片保存中...");
        }
        
        @Override
        protected String doInBackground(String... params)
        {
            // One failed image marks the whole run as failed, but the loop still goes on with the
            // other images.
            boolean failed = false;
            try
            {
                if (!FilePath.equals(""))
                {
                    picpaths.add(FilePath);
                }
                for (String path : picpaths)
                {
                    // This call is outside the inner try, so if it throws, the outer catch ends
                    // the loop and the remaining images are skipped.
                    String uri_dir_and_head = IOUtils.getExternalDirForRecord()
                            .toString();
                    String uri_tail = ".jpg";
                    // Each copy is named by the current time in milliseconds, for example
                    // <dir>/1700000000000.jpg.
                    uri_dir_and_head += "/" + System.currentTimeMillis();
                    try
                    {
                        String pc = uri_dir_and_head + uri_tail;
                        // The target path is added to picurl once conversion has written it. If
                        // any step throws, the catch below records the failure and the loop moves
                        // on to the next image.
                        if (AppUseStateShareService.getInstance().getSaveHDImg())
                        {
                            // A stored preference picks the higher-quality conversion; otherwise
                            // the smaller one is used.
                            ImageHandelUtils.convertPOIImagePath2m(context,path, pc, false);
                        } else
                        {
                            ImageHandelUtils.convertPOIImagePath600kb(context, path, pc);
                        }
                        picurl.add(pc);
                        // The thumbnail takes the copy's name with a "c_" prefix in the same
                        // directory, e.g. <dir>/c_1700000000000.jpg.
                        String path_ = IOUtils.getExternalDirForRecord()
                                .toString()
                                + "/c_"
                                + uri_dir_and_head.substring(uri_dir_and_head.lastIndexOf("/")+1)
                                + uri_tail;

                        //社区图片做特殊处理
                        if ("social".equals(getIntent().getStringExtra("source"))) {
                            BitmapFactory.Options optionx = new BitmapFactory.Options();
                            // Only the bounds are decoded, so the image size is read without
                            // loading its pixels.
                            optionx.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, optionx);
                            int width2 = optionx.outWidth;
                            int height2 = optionx.outHeight;

                            // The thumbnail is half the shorter side, so a 4000x3000 photo gets a
                            // 1500x1500 thumbnail.
                            int size = width2 > height2 ? height2 / 2 : width2 / 2;
                            ImageUtil.generateThumbnail(path_, path, size, size);
                        } else {
                            ImageUtil.generateThumbnail(path_, path, 180, 180);
                        }

                    } catch (Throwable e)
                    {
                        // If only the thumbnail step throws, the copy is already in picurl and is
                        // still returned, even though the run is marked as failed.
                        e.printStackTrace();
                        failed = true;
                    }
                }
                
            } catch (Throwable e)
            {
                e.printStackTrace();
                failed = true;
            }
            return failed ? "failed" : "";
        }
        
        @Override
        protected void onPostExecute(String result)
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // picurl is an ArrayList, which is Serializable, so the list is returned as one extra
            // under "picpaths".
            bundle.putSerializable("picpaths", (Serializable) picurl);
            intent.putExtras(bundle);
            setResult(2, intent);
            // Clearing picpaths stops another save from processing these sources again.
            picpaths.clear();
            ProgressDialogWrapper.dismissLoading();
            // An empty string means success; "failed" adds a toast, but the paths that were
            // written are still returned.
            if (!"".equals(result))
            {
                ToastWrapper.showText("部分图片保存失败");
            }
            finish();
        }
    }
    
    private void addImagePath()
    {
        // The check runs on paths already gathered, and again as each new path is added. Paths are
        // compared as strings, so pressing again does not add duplicates.
        if (picpaths.size() > 9)
        {
            // This first check only stops an already overfull list. The per-item check below uses
            // maxImage, so with 6 slots, 5 earlier picks and 3 new ones, only one is added before
            // the toast.
            ToastWrapper.showText(R.string.select_image_limit_9);
            return;
        }
        List<ImageObjectVO> list = adapter.getmImgList();
        for (ImageObjectVO imageVO : list)
        {
            if (!picpaths.contains(imageVO.data))
            {
                if (picpaths.size() >= maxImage)
                {
                    ToastWrapper.showText(R.string.select_image_limit_9);
                    break;
                }
                picpaths.add(imageVO.data);
            }
        }
    }
    
    /**
     * Receives the current picks, and the list size drives both buttons, e.g. 3 picks label the
     * confirm button "确定(3)".
     */
    @Override
    public void viewChanged(ArrayList<ImageObjectVO> list)
    {
        
        try
        {
            int numSelect = list.size();
            // The null check covers a call that arrives before initView has bound the buttons.
            if (quit != null)
            {
                if (numSelect > 0 )
                {
                    quit.setEnabled(true);
                    preview.setEnabled(true);
                    quit.setText("确定" + "(" + numSelect + ")");
                    quit.setTextColor(getResources().getColor(R.color.title_bg));
                    preview.setTextColor(Color.parseColor("#333333"));
                } else if (numSelect == 0)
                {
                    quit.setText(getString(R.string.common_ok));
                    quit.setEnabled(false);
                    preview.setEnabled(false);
                    quit.setTextColor(Color.parseColor("#999999"));
                    preview.setTextColor(Color.parseColor("#999999"));
                } 
            }
            
        } catch (Exception e)
        {
            // Any failure while updating the buttons is logged and not rethrown, so the callback
            // never ends the activity.
            LogUtil.e("ShareImageGridViewActivity", "", e);
        }
        
    }
}
