/*
 * Lets the user pick gallery images album by album, copies the picks into the record directory as
 * converted JPEGs with thumbnails, and returns the copy paths to the caller. onCreate reads the
 * albums and posts the newest album's bucket id to the handler, which queries that album and
 * installs a fresh PhotoGridViewAdapter. Before each adapter swap, addImagePath merges the old
 * adapter's picks into picpaths, so choices made in earlier albums carry over. The confirm and
 * title-back buttons merge the current picks too, then run SavaImagAsync, which writes the copies
 * and finishes with result code 2 and the list of copy paths under "picpaths".
 */
package com.welveza.discussioncircle.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.haozhixin.discussioncircle.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.discussioncircle.photo.adapter.ImageCatelogAdapter;
import com.welveza.discussioncircle.photo.adapter.ImageGridPpListAdapter;
import com.drarorel.dossier.adapter.PhotoGridViewAdapter;
import com.welveza.discussioncircle.photo.domain.ImageObjectVO;
import com.drarorel.dossier.model.ThumbnailVO;
import com.welveza.discussioncircle.photo.listener.PreviewImageListener;
import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeValueListener;
import com.welveza.discussioncircle.photo.photoutil.AppUseStateShareService;
import com.welveza.discussioncircle.photo.photoutil.BaseImageUtil;
import com.welveza.discussioncircle.photo.photoutil.ImageHandelUtils;
import com.obleren.base.utils.io.BaseIOUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShareImageGridViewActivity extends Activity implements ViewChangeValueListener {
    private final String TAG = ShareImageGridViewActivity.class.getSimpleName();
    private PopupWindow popupWindow;
    private Context context;
    /**
     * Null until the handler loads the first album; every button handler branches on this to tell
     * "no album loaded yet" from "album shown".
     */
    private PhotoGridViewAdapter adapter = null;
    private GridView imageGridView = null;
    private TextView quit, preview;
    private int mImageThumbSpacing;
    private ProgressDialog progressDialog;
	/**
	 * Set in this class only by onRestoreInstanceState; when non-empty, the save task copies it
	 * along with the picked paths.
	 */
	private String FilePath = "";

    /**
     * Static, so one listener set through setPreviewListener serves every instance of this
     * activity.
     */
    public static PreviewImageListener previewImageListener;//图片预览监听器

    /**
     * Source file paths picked so far, merged from each adapter by addImagePath; duplicates are
     * skipped by path.
     */
    private List<String> picpaths = new ArrayList<String>();
    /**
     * Paths of the converted copies, filled by the save task and returned to the caller as the
     * result extra.
     */
    private List<String> picurl = new ArrayList<String>();


    /**
     * One entry per album, the newest image of each, used both to pick the initial album and to
     * fill the album chooser lists.
     */
    private List<ImageObjectVO> imglistname;
    private ImageView img_list;
    private LinearLayout newcases_back_img;
    /**
     * Remaining slots for this pick, from getMaxImageCount; passed to every adapter and used as
     * the merge limit.
     */
    private int maxImage;
    public AlertDialog dlg_img_folder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_gridview_layout);
        context = this;

        initView();
        init();
        setListener();
    }

    private void initTitleBar() {
        newcases_back_img = (LinearLayout) findViewById(R.id.back_title_back);
        TextView mTextView = (TextView) findViewById(R.id.back_title_title);
        mTextView.setText("Camera");
        img_list = (ImageView) findViewById(R.id.back_title_right_img);
        img_list.setImageResource(R.drawable.icon_more_bar);
    }

    private void initView() {
        initTitleBar();
        imageGridView = (GridView) findViewById(R.id.imageGridView);
        quit = (TextView) findViewById(R.id.quit);
        preview = (TextView) findViewById(R.id.preview);
        quit.setEnabled(false);
        preview.setEnabled(false);
    }

    /**
     * Must run after initView because the handler it triggers sets the adapter on imageGridView.
     */
    public void init() {
        maxImage = getMaxImageCount();
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        // Every image, newest first. ImageObjectVO.readCursor keeps the first row of each album.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.DATE_ADDED},
                null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc ");

        imglistname = ImageObjectVO.readCursor(cursor);


        // With no images at all no message is sent, so adapter stays null and the buttons take
        // their null-adapter branches.
        if (imglistname.size() > 0) {

            String bucketId = imglistname.get(0).bucket_id;  //获取第一个相册的id

            Message msg = new Message();
            msg.obj = bucketId;

            // The message is only queued, so the first album loads on the main thread after
            // onCreate returns, once setListener has run.
            handler.sendMessage(msg);
        }


    }

    /**
     * The extra is the number of images the caller already holds, so for "3" this returns 9 - 3 =
     * 6; a missing or empty extra allows the full 9, and a non-numeric one makes parseInt throw.
     */
    private int getMaxImageCount() {
        String count = getIntent().getStringExtra("maxImage");
        if (TextUtils.isEmpty(count)) {
            return 9;
        } else {
            return 9 - Integer.parseInt(count);
        }
    }

    private void setListener() {

        img_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openImgFolderDlg();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        newcases_back_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With an album loaded, the picks are merged first; if none were made the activity
                // closes without setting a result.
                if (adapter != null) {
                    addImagePath(adapter);
                    if (picpaths.size() > 0) {
                        new SavaImagAsync().execute();
                    } else {
                        finish();
                    }

                } else {
                    // Without an adapter the result is code 2 with an empty bundle, carrying no
                    // "picpaths" key.
                    Intent intent = new Intent();

                    Bundle mBundle = new Bundle();
                    intent.putExtras(mBundle);

                    setResult(2, intent);
                    finish();

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        quit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (adapter != null) {
                    addImagePath(adapter);
                    // Unlike the title-back button, confirming with nothing picked keeps the
                    // activity open and shows a toast.
                    if (picpaths.size() > 0) {
                        new SavaImagAsync().execute();

                    } else {
                        Toast.makeText(context, "请选择照片", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Intent intent = new Intent();
                    Bundle mBundle = new Bundle();
                    // Here the "picpaths" extra is an empty string rather than a list, so callers
                    // reading it must accept both types.
                    mBundle.putSerializable("picpaths", "");
                    intent.putExtras(mBundle);
                    setResult(2, intent);
                    finish();

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adapter != null) {
                    previewSelectedImages();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Album chooser as a dialog; picking a row posts its bucket id to the handler, which merges
     * the current picks before loading that album.
     */
    private void openImgFolderDlg() {

        LayoutInflater factory = LayoutInflater.from(this);
        ViewGroup contentView = (ViewGroup) factory.inflate(R.layout.image_catelog_pop, null);
        ListView listView = (ListView) contentView.findViewById(R.id.pplistview);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(new ImageCatelogAdapter(context, imglistname));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ImageObjectVO objectVO = (ImageObjectVO) adapterView.getItemAtPosition(i);
                Message msg = new Message();
                msg.obj = objectVO.bucket_id;
                handler.sendMessage(msg);
                if (dlg_img_folder != null)
                    dlg_img_folder.dismiss();
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            }

        });
        dlg_img_folder = new AlertDialog.Builder(this).setTitle("选择图片目录").setView(contentView)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlg_img_folder.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }).create();
        dlg_img_folder.show();

    }


    /**
     * Popup variant of the album chooser, shown below the title bar's right icon with the list and
     * sizes taken from resources.
     */
    public void openPopupwin(Context context) {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup contentView = (ViewGroup) mLayoutInflater.inflate(R.layout.newgridview_pop,
                null, true);
        ListView listView = (ListView) contentView.findViewById(R.id.pplistview);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(new ImageGridPpListAdapter(context, imglistname));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter != null) {
                    // Clearing the adapter makes the handler treat the next album as a first load,
                    // so the old adapter's picks are not merged and another global layout listener
                    // is registered.
                    adapter = null;
                }
                ImageObjectVO objectVO = (ImageObjectVO) adapterView.getItemAtPosition(i);
                Message msg = new Message();
                msg.obj = objectVO.bucket_id;
                handler.sendMessage(msg);
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            }

        });
        popupWindow = new PopupWindow(contentView,
                getResources().getDimensionPixelSize(R.dimen.index_pp_w),
                getResources().getDimensionPixelSize(
                        R.dimen.index_pp_h));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(this.findViewById(R.id.back_title_right_img), 0,
                getResources().getDimensionPixelSize(R.dimen.browse_pp_bottom));
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });
        // Any touch that reaches the popup's root view closes it and is consumed.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popupWindow.dismiss();
                return true;
            }
        });
    }

    /**
     * This handler is built during activity construction on the main thread, so album queries and
     * adapter swaps run on the UI thread. Each message replaces the adapter, after the pictures
     * picked in the previous album are merged into picpaths.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // list is cleared here on every album change and is not otherwise filled in this
            // class.
            list.clear();
            String bucketId = msg.obj.toString();
            // Thumbnails are loaded once per message and handed to readCursor, which pairs them
            // with the album's rows.
            ArrayList<ThumbnailVO> thumbnails = ImageObjectVO.loadThumbnail(context);

            // Same columns and newest-first order as in init, narrowed to one album by its bucket
            // id.
            Cursor im = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.DATE_ADDED},
                    MediaStore.Images.ImageColumns.BUCKET_ID + "=?",
                    new String[]{bucketId},
                    MediaStore.Images.ImageColumns.DATE_ADDED
                            + " desc ");

            List<ImageObjectVO> images = ImageObjectVO.readCursor(im, thumbnails);
            // The pictures picked in the previous album are merged into picpaths first.
            boolean firstLoad = adapter == null;
            if (!firstLoad)
                addImagePath(adapter);
            // A new adapter per album; earlier picks survive only in picpaths, not in the adapter.
            adapter = new PhotoGridViewAdapter(ShareImageGridViewActivity.this, context, imageGridView, images, maxImage);
            imageGridView.setAdapter(adapter);

            // Added on the first album only; it fires on every layout pass and reads the current
            // adapter, so the item height follows width changes. Four columns are assumed: a
            // 1080 px grid with 8 px spacing gives 1080/4 - 8 = 262 px items.
            if (firstLoad)
            imageGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    // The count check skips sizing while the album is empty; adapter is read at
                    // each layout, so it is the newest one.
                    if (adapter.getCount() > 0) {
                        final int columnWidth = (imageGridView.getWidth() / 4) - mImageThumbSpacing;
                        adapter.setItemHeight(columnWidth);
                    }
                }
            });
        }
    };
    List<ImageObjectVO> list = new ArrayList<ImageObjectVO>();

    private void previewSelectedImages() {
        List<ImageObjectVO> imgList = adapter.getmImgList();
        ArrayList<String> prePaths = new ArrayList<String>();
        Iterator<ImageObjectVO> iterator = imgList.iterator();
        for (; iterator.hasNext(); ) {
            ImageObjectVO baseImageObjectVO = iterator.next();
            prePaths.add("file://" + baseImageObjectVO.data);
        }
        if (previewImageListener == null)
            return;
        previewImageListener.onPreview(context, prePaths, 0);
    }

    public static void setPreviewListener(PreviewImageListener listener) {
        previewImageListener = listener;
    }

    /**
     * Runs the copy off the main thread behind a progress dialog, then returns the copies and
     * finishes the activity.
     */
    public class SavaImagAsync extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(context, "请稍等，图片保存中");
        }

        @Override
        protected String doInBackground(String... params) {
            boolean failed = false;
            try {
            	// The restored FilePath is appended to picpaths, so it is copied last with the
            	// other picks.
            	if (!FilePath.equals("")) {
            		picpaths.add(FilePath);
				}
                for (String picpath : picpaths) {
                    // Copy and thumbnail share a millisecond-based name, the thumbnail taking a
                    // "c_" prefix.
                    String lid = System.currentTimeMillis() + ".jpg";
                    String target_path = BaseIOUtils.getExternalDirForRecord().toString() + "/" + lid;

                    // The target path is recorded once conversion has written it. A throw marks
                    // the save as failed and the loop goes on with the next picture.
                    try {
                    // The stored preference picks the high-resolution converter; otherwise the
                    // smaller output variant is written.
                    if (AppUseStateShareService.getInstance(context).getSaveHDImg()) {
                        ImageHandelUtils.convertPOIImagePath2m(context, picpath, target_path, false);
                    } else {
                        ImageHandelUtils.convertPOIImagePath600kb(context, picpath, target_path);

                    }
                    // Added before the thumbnail is made, so a thumbnail failure still returns
                    // this copy but marks the save as failed.
                    picurl.add(target_path);
                    /**
                     * 保存缩略图
                     */
                    String path = BaseIOUtils.getExternalDirForRecord().toString() + "/c_" + lid;

                    if ("social".equals(getIntent().getStringExtra("source"))) {
                        // Decoding bounds only reads the size without loading pixels; a 4000x3000
                        // image gives a 1500x1500 thumbnail, half the shorter side.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(picpath, options);
                        int imageSize = Math.min(options.outWidth, options.outHeight) / 2;
                        BaseImageUtil.generateThumbnail(path, picpath, imageSize, imageSize);
                    } else {
                        // Other sources get a fixed 180x180 thumbnail.
                        BaseImageUtil.generateThumbnail(path, picpath, 180, 180);
                    }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        failed = true;
                    }

                }
            } catch (Throwable t) {
                t.printStackTrace();
                failed = true;
            }

            // The string only signals failure to onPostExecute; the copied paths travel in picurl.
            return failed ? "failed" : "";
        }

        @Override
        protected void onPostExecute(String result) {
            Intent intent = new Intent();

            Bundle mBundle = new Bundle();
            // picurl holds whatever copies succeeded, so a partial failure still returns those
            // paths, alongside the toast below.
            mBundle.putSerializable("picpaths", (Serializable) picurl);
            intent.putExtras(mBundle);
            setResult(2, intent);
            // Cleared so a later save in this instance does not copy these sources again.
            picpaths.clear();
            dismissLoading();
            if (!"".equals(result)) {
                Toast.makeText(context, "部分图片保存失败", Toast.LENGTH_SHORT).show();
            }
            finish();
        }

    }

    /**
     * Drops the adapter reference and requests a collection so the grid's images can be freed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter = null;
            System.gc();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back merges the current album's picks first, so the prompt also counts picks made in
            // earlier albums.
            if (adapter != null)
                addImagePath(adapter);
            if (picpaths.size() > 0) {

                new AlertDialog.Builder(context).setTitle("要放弃选择的图片吗？").setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        }).setPositiveButton("放弃", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Giving up finishes without setResult, so the caller sees no result from
                        // this screen; cancelling just closes the dialog.
                        finish();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }).show();

            } else {

                finish();

            }
            // Back is always consumed here, whether the prompt is shown or the activity finishes;
            // other keys go unhandled.
            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key the result uses, and read back in onRestoreInstanceState.
        outState.putString("picpaths", FilePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        System.out.println("内存回收了");

		// Replaces FilePath with the saved value, which the save task then appends to picpaths.
		FilePath = savedInstanceState.getString("picpaths");
    }

    @Override
    protected void onResume() {


        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * For example, with maxImage 6, four paths held and three new picks in the adapter, two are
     * added before the toast and the loop stops.
     */
    private void addImagePath(PhotoGridViewAdapter adapter) {


        // The limit is checked before this adapter's list is merged in, and again as each path is
        // added. Once more than 9 paths are already held, nothing is added and the toast is shown.
        if (picpaths.size() > 9) {
            Toast.makeText(context, "每次选择图片最多不能超过9张图片", Toast.LENGTH_LONG).show();
            return;
        }
        List<ImageObjectVO> imgList = adapter.getmImgList();
        Iterator<ImageObjectVO> iterator = imgList.iterator();
        for (; iterator.hasNext(); ) {
            ImageObjectVO baseImageObjectVO = iterator.next();
            // Pictures already merged are skipped, so revisiting an album does not count its picks
            // twice.
            if (!picpaths.contains(baseImageObjectVO.data)) {
                if (picpaths.size() >= maxImage) {
                    Toast.makeText(context, "每次选择图片最多不能超过9张图片", Toast.LENGTH_LONG).show();
                    break;
                }
                picpaths.add(baseImageObjectVO.data);
            }
        }
    }

    /**
     * Returns the dialog already showing instead of stacking a second one.
     */
    public ProgressDialog showLoading(Context context, String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return progressDialog;
        }
        progressDialog = ProgressDialog.show(context, "", msg, true, false);
        // Shown non-cancelable, then made cancelable so back closes it while touches outside do
        // not.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    public void dismissLoading() {
        if (progressDialog == null) {
            return;
        }

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared so the next showLoading builds a new dialog.
        progressDialog = null;
    }

    @Override
    public void viewChanged(ArrayList<ImageObjectVO> imgList) {
        try {

            int selectSize = imgList.size();


            // The quit check guards calls that arrive before initView has looked up the buttons.
            if (quit != null) {
                if (selectSize > 0) {
                    quit.setEnabled(true);
                    preview.setEnabled(true);
                    quit.setText("确定(" + selectSize + ")");
                    quit.setTextColor(getResources().getColor(R.color.title_bg));
                    preview.setTextColor(Color.parseColor("#333333"));
                } else if (selectSize == 0) {
                    quit.setText("确定");
                    quit.setEnabled(false);
                    preview.setEnabled(false);
                    quit.setTextColor(Color.parseColor("#999999"));
                    preview.setTextColor(Color.parseColor("#999999"));
                }

            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwards the new intent to the analytics push helper after the normal handling.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

}
