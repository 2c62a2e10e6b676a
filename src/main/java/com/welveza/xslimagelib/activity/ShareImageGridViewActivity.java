/*
 * Lets the user pick images from the device's MediaStore, one album at a time, up to a limit, and
 * hands the chosen file paths back. onCreate binds the views, reads the limit and callback id from
 * the launching intent, loads the album list and posts the starting album's bucket id to a
 * main-thread Handler. The Handler queries that album's images and swaps in a new grid adapter.
 * The adapter owns the selection, and selectedImageList is rebuilt from it just before a return.
 * Leaving through save or the title back button broadcasts the selection locally and sets the
 * activity result before finishing.
 */
package com.welveza.xslimagelib.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.xslimagelib.R;
import com.welveza.xslimagelib.adapter.AlbumListAdapter;
import com.welveza.xslimagelib.adapter.PhotoGridViewAdapter;
import com.welveza.xslimagelib.domain.Album;
import com.welveza.xslimagelib.domain.AlbumImage;
import com.welveza.xslimagelib.domain.AlbumThumbnail;
import com.welveza.xslimagelib.listener.CommonDialogCallback;
import com.welveza.xslimagelib.util.CommonDialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareImageGridViewActivity extends FragmentActivity {

    /**
     * Bucket name preferred as the starting album; it is also used as the title text.
     */
    public static final String DEFAULT_ALBUM_NAME = "Camera";

    private Context context;

    /**
     * Intent extra keys read in init; CALLBACK_ID is also the key under which the callback id goes
     * back out in the selection broadcast.
     */
    public static final String LIMIT = "limit";
    public static final String CALLBACK_ID = "callbackId";
    /**
     * Selection cap passed to each new grid adapter; it defaults to 9 when the extra is missing.
     */
    private int maxImage;

    /**
     * Null until the first album message is handled, and again after onDestroy. Several click
     * paths check it because no album is loaded when the query returns no images.
     */
    private PhotoGridViewAdapter adapter = null;
    /**
     * Albums loaded once in init and reused by the album picker dialog without querying again.
     */
    private List<Album> albumList = new ArrayList<>();
    private List<AlbumImage> listData = new ArrayList<AlbumImage>();
    /**
     * Copy of the adapter's selection as LocalMedia paths. It is only current right after
     * getSelectImageInfo, since each grid tap clears it.
     */
    private ArrayList<LocalMedia> selectedImageList = new ArrayList<LocalMedia>();

    private TextView save, preview;
    private GridView imageGridView = null;
    /**
     * May be null if the launcher did not supply it; it is passed through unchanged in the
     * broadcast.
     */
    private String callbackId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xsl_image_lib_gridview_layout);

        context = this;
        // initView must run before setListener, which attaches listeners to the views it looks up.
        initView();

        init();
        setListener();
    }

    private LinearLayout titleBackButton;
    private ImageView titleMenuButton;

    private void initTitleBar() {
        titleBackButton = findViewById(R.id.back_title_back);
        ((TextView) findViewById(R.id.back_title_title)).setText(DEFAULT_ALBUM_NAME);
        titleMenuButton = findViewById(R.id.back_title_right_img);
        titleMenuButton.setImageResource(R.drawable.title_bar_record_detail_more_btn);
        titleMenuButton.setVisibility(View.VISIBLE);
    }

    private void initView() {
        initTitleBar();
        imageGridView = findViewById(R.id.imageGridView);
        save = (TextView) findViewById(R.id.quit);
        preview = (TextView) findViewById(R.id.preview);

        // Both buttons start disabled; imageSelectStatusChanged enables them once something is
        // selected.
        save.setEnabled(false);
        preview.setEnabled(false);
    }

    public void init() {
        maxImage = getIntent().getIntExtra(LIMIT, 9);
        callbackId = getIntent().getStringExtra(CALLBACK_ID);
        // Read before the first album message is handled, since the layout listener subtracts it
        // from each column width.
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        // every image, newest first; Album.readCursor groups them by album
        albumList = Album.readCursor(getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.DATE_ADDED}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc "));

        // With no images, no message is posted, the adapter stays null and the grid stays empty.
        if (albumList.size() > 0) {
            boolean isCamera = false;
            for (Album album : albumList) {
                if (DEFAULT_ALBUM_NAME.equals(album.getBucketDisplayName())) {
                    isCamera = true;
                    // The bucket id is posted instead of being loaded inline, so the image query
                    // runs after onCreate returns, from the main thread's message queue.
                    Message msg = new Message();
                    msg.obj = album.getBucketId();
                    handler.sendMessage(msg);
                    break;
                }
            }
            // Fallback when no bucket is named Camera: the first album in the returned list.
            if (!isCamera) {
                Message msg = new Message();
                msg.obj = albumList.get(0).getBucketId();
                handler.sendMessage(msg);
            }
        }
    }

    private void setListener() {

        titleMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAlbumList();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        titleBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If images are selected, a confirm dialog is shown instead of leaving straight
                // away.
                if (adapter != null) {
                    //这里执行返回操作
                    getSelectImageInfo();//获取选中图片的信息，然后放入标识符里面
                    if (selectedImageList.size() > 0) {
                        // The OK callback does nothing, so the activity stays open. The cancel
                        // callback clears the selection and leaves with an empty path list.
                        CommonDialogUtil.showCommonDialog(context, "", "要放弃选择的图片吗？", "确定", "取消", new CommonDialogCallback() {
                            @Override
                            public void onOKButtonClick() {
                            }

                            @Override
                            public void onCancelButtonClick() {

                                selectedImageList.clear();
                                returnValueAndQuit();
                            }
                        });
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                }
                // With no adapter or nothing selected, this returns an empty path list.
                returnValueAndQuit();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an adapter, an empty selection shows a toast and the activity stays open;
                // without an adapter it returns an empty result.
                if (adapter != null) {
                    //这里执行保存操作
                    getSelectImageInfo();//获取选中图片的信息，然后放入标识符里面
                    if (selectedImageList.size() > 0) {
                        returnValueAndQuit();
                    } else {
                        Toast.makeText(context, "请选择照片", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    returnValueAndQuit();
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

        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter toggles the tapped item itself; the buttons are then refreshed from
                // its new count.
                adapter.changeImageStatus(view, position);
                imageSelectStatusChanged();
                // The copy is dropped here; each reader rebuilds it from the adapter before use.
                selectedImageList.clear();
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    /**
     * The broadcast and the result both read selectedImageList before finish closes the activity,
     * so callers must fill or clear that list first.
     */
    private void returnValueAndQuit() {
        sendImageSelectedEvent();
        setResult();
        finish();
    }

    /**
     * Uses the same key, path, as the broadcast, but holds plain path strings; for example, two
     * selections give a two-element string list.
     */
    private void setResult() {
        ArrayList<String> paths = new ArrayList();
        for (LocalMedia image : selectedImageList) {
            paths.add(image.getPath());
        }
        Intent intent = new Intent();
        intent.putExtra("path", paths);
        setResult(RESULT_OK, intent);
    }

    private void sendImageSelectedEvent() {
        // Sent through LocalBroadcastManager, so it stays in this process. It carries type 1, the
        // LocalMedia list and the callback id from the launching intent.
        Intent intent = new Intent("com.media.selected");
        intent.putExtra("type", 1);
        intent.putExtra("path", selectedImageList);
        intent.putExtra(CALLBACK_ID, callbackId);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Rebuilds the list from scratch on each call, so repeated calls never duplicate entries. Only
     * the path of each LocalMedia is set. The adapter must be non-null.
     */
    private void getSelectImageInfo() {
        selectedImageList.clear();
        for (AlbumImage image : adapter.getSelectedImages()) {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(image.data);
            selectedImageList.add(localMedia);
        }
    }

    private void imageSelectStatusChanged() {
        // Any exception here is printed and swallowed, and the buttons stay as they were.
        try {
            int selected = adapter.getSelectedImages().size();
            if (save != null) {
                // Example: three selected images enable both buttons and set the label to 确定(3). A
                // size can't be negative, so the else branch covers zero.
                if (selected > 0) {

                    save.setEnabled(true);

                    preview.setEnabled(true);
                    save.setText("确定(" + selected + ")");

                    save.setTextColor(getResources().getColor(R.color.title_bg));

                    preview.setTextColor(Color.parseColor("#333333"));
                } else if (selected == 0) {
                    save.setText("确定");
                    save.setEnabled(false);

                    preview.setEnabled(false);

                    save.setTextColor(Color.parseColor("#999999"));
                    preview.setTextColor(Color.parseColor("#999999"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AlertDialog albumPickerDialog;

    /**
     * Builds a new dialog on each call, listing the albums loaded in init.
     */
    private void showAlbumList() {
        LayoutInflater layoutInflater = getLayoutInflater();

        ViewGroup parentView = (ViewGroup) layoutInflater.inflate(R.layout.xsl_image_lib_popup_list_layout, null);
        ListView listView = (ListView) parentView.findViewById(R.id.main_list_view);
        listView.setVerticalScrollBarEnabled(false);
        listView.setAdapter(new AlbumListAdapter(context, albumList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Album album = (Album) parent.getItemAtPosition(position);
                Message msg = new Message();
                // Posts the chosen bucket id to the same handler init uses, which replaces the
                // grid adapter with a new one.
                msg.obj = album.getBucketId();
                handler.sendMessage(msg);
                if (albumPickerDialog != null) {
                    albumPickerDialog.dismiss();
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        albumPickerDialog = new AlertDialog.Builder(this).setTitle("选择图片目录").setView(parentView).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the field, which holds this dialog once create has returned.
                albumPickerDialog.dismiss();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).create();
        albumPickerDialog.show();
    }

    private void previewSelectedImages() {

        // Reads the adapter directly instead of selectedImageList, which the last grid tap may
        // have cleared.
        List<AlbumImage> images = adapter.getSelectedImages();
        ArrayList<String> paths = new ArrayList<String>();
        for (AlbumImage image : images) {
            paths.add("file://" + image.data);
        }

        // 去预览
        BrowseImageActivity.go(context,paths,0,false);
    }

    private class ImagePickerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so thumbnail loading and the image query both run on the UI
            // thread while an album loads.
            listData.clear();
            String albumId = msg.obj.toString();
            ArrayList<AlbumThumbnail> thumbnails = AlbumImage.loadThumbnail(context);
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.Media.DISPLAY_NAME,
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.DATE_ADDED},
                    MediaStore.Images.Media.BUCKET_ID + "=?",
                    new String[]{albumId}, MediaStore.Images.Media.DATE_ADDED + " desc ");
            listData = AlbumImage.readCursor(cursor, thumbnails);

            // Recorded before the adapter is replaced, so the layout listener is registered only
            // once.
            boolean firstLoad = adapter == null;
            adapter = new PhotoGridViewAdapter(context, listData, maxImage);
            imageGridView.setAdapter(adapter);
            // A new adapter starts the count again, so the buttons are refreshed now.
            imageSelectStatusChanged();

            // The grid width is only known after layout, so item height is set from this listener.
            // It is added on the first album only and reads the current adapter.
            if (firstLoad)
            imageGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (adapter.getCount() > 0) {
                        // Four columns: for example, a 1080 px grid with 8 px spacing gives 1080/4
                        // - 8 = 262 px. Integer division drops any remainder. The listener is
                        // never removed, so this runs on every layout pass.
                        int mImageViewHeight = (imageGridView.getWidth() / 4)
                                - mImageThumbSpacing;

                        adapter.setItemHeight(mImageViewHeight);
                    }
                }
            });
        }
    }

    /**
     * Created along with the activity, so it binds to the main looper. It is declared below init,
     * which uses it, but field initializers run before onCreate.
     */
    private Handler handler = new ImagePickerHandler();

    private int mImageThumbSpacing;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending album message so handleMessage does not run against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);

        if (adapter != null) {
            adapter = null;
            System.gc();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Works like the title back button, but the cancel path finishes without the broadcast and
        // without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter != null) {
                getSelectImageInfo();
            }
            if (selectedImageList.size() > 0) {
                CommonDialogUtil.showCommonDialog(context, "", "要放弃选择的图片吗？", "确定", "取消", new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {

                    }

                    @Override
                    public void onCancelButtonClick() {
                        finish();
                    }
                });
            } else {
                finish();
            }
            // Back is always consumed. Other keys return false without calling super.
            return true;
        }
        return false;
    }

    private ProgressDialog progressDialog;

    /**
     * Returns the dialog already showing, if any, instead of stacking a second one. The dialog is
     * created indeterminate and non-cancelable, then made cancelable by back but not by outside
     * touches.
     */
    public ProgressDialog showLoading(Context ctx, String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            return progressDialog;
        }
        progressDialog = ProgressDialog.show(ctx, "", msg, true, false);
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

}
