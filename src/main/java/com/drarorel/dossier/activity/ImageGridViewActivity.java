/*
 * Lets the user pick images from the device's MediaStore and saves the selection as attachments of
 * a medical record event. onCreate binds the views, reads every image row once to build the bucket
 * list in imglistname, and opens the bucket whose display name is "Camera" through
 * getImageFromAlbum. Each bucket load replaces list and builds a new PhotoGridViewAdapter, which
 * reports selection changes back through viewChanged. Confirming copies the chosen paths into
 * picpaths, and SaveImageAsync then writes a MedicalRecord_Affix and an EventAttachR per file,
 * plus a ChartTimeline if the event has none, before finishing with uid and event_uid as the
 * result.
 */
package com.drarorel.dossier.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.ImageCatelogAdapter;
import com.drarorel.dossier.adapter.PhotoGridViewAdapter;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeValueListener;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.EventAttachR;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.discussioncircle.photo.domain.ImageObjectVO;
import com.drarorel.dossier.model.ThumbnailVO;
import com.welveza.imageloader.XSLImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@Deprecated
public class ImageGridViewActivity extends BaseActivity
        implements ViewChangeValueListener
{
    /**
     * Images of the bucket now shown; it is replaced wholesale on every bucket load and handed to
     * the new adapter.
     */
    List<ImageObjectVO> list = new ArrayList<ImageObjectVO>();

    private Context context;

    private GridView imageGridView;
    private TextView quit;
    private TextView preview;
    public AlertDialog dlg_img_folder;
    /**
     * One entry per bucket, read in init; it feeds the folder dialog and is null until that query
     * has run.
     */
    private List<ImageObjectVO> imglistname;
    private PhotoGridViewAdapter adapter;
    /**
     * Pixel gap between thumbnails, taken off each column width when the item height is computed.
     */
    private int mImageThumbSpacing;

    /**
     * Medical record id that new attachments and the timeline row are linked to; init generates a
     * fresh UUID when the intent brings none.
     */
    private String uid;
    private String event_uid;

    private TopBarView topBarView;

    /**
     * Absolute file paths collected on confirm; it only grows within addImagePath, which skips
     * paths already present.
     */
    private ArrayList<String> picpaths = new ArrayList<String>();

    /**
     * Selection limit passed to the adapter, checked in addImagePath and used to work out how many
     * more shots ContinuousCaptureActivity may take.
     */
    private int maxCount = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.image_gridview_layout);
        context = this;
        // Views must be bound first, because init's callback sets the title bar and adapter and
        // setListener attaches listeners to the same views.
        this.initView();
        init();
        this.setListener();
    }

    private void initTitleBar()
    {
        topBarView = findViewById(R.id.image_grid_view_top_bar);
        topBarView.setTitle(getString(R.string.record_add_picture_title));
        topBarView.setRightImageBackground(R.drawable.title_bar_record_detail_more_btn);
    }

    private void initView()
    {
        initTitleBar();
        imageGridView = findViewById(R.id.imageGridView);
        quit = findViewById(R.id.quit);
        preview = findViewById(R.id.preview);
        quit.setEnabled(false);
        preview.setEnabled(false);

    }

    /**
     * Shows the loading dialog and runs the bucket query on the io scheduler, then builds the
     * adapter on the main thread, where both callbacks dismiss the dialog.
     */
    private void getImageFromAlbum(final ImageObjectVO imageObject) {
        ProgressDialogWrapper.showLoading(this);
        topBarView.setTitle(imageObject.bucket_display_name);
        Observable.create(new Observable.OnSubscribe<List<ImageObjectVO>>() {
            @Override
            public void call(Subscriber<? super List<ImageObjectVO>> subscriber) {
                // Thumbnail records are loaded first so readCursor can pair each image row with
                // its thumbnail.
                ArrayList<ThumbnailVO> thumbnails = ImageObjectVO.loadThumbnail(context);

                Cursor c = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] {
                                Media._ID,
                                Media.BUCKET_DISPLAY_NAME,
                                Media.DISPLAY_NAME,
                                Media.DATA,
                                Media.BUCKET_ID,
                                Media.DATE_ADDED
                        }, "bucket_id=?", new String[] {
                                imageObject.bucket_id
                        }, "date_added desc ");

                List<ImageObjectVO> result = ImageObjectVO.readCursor(c, thumbnails);

                DatabaseUtil.closeCursorQuietly(c);
                // Results are dropped once the subscriber has gone, so no adapter is built for a
                // closed subscription.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ImageObjectVO>>() {
                    @Override
                    public void call(List<ImageObjectVO> imageObjectVOS) {
                        list = imageObjectVOS;
                        // A null adapter means no layout listener is registered yet; the folder
                        // dialog nulls adapter before each new load, which makes this true again.
                        boolean firstLoad = adapter == null;
                        adapter = new PhotoGridViewAdapter(ImageGridViewActivity.this, context, imageGridView,
                                list, maxCount);
                        imageGridView.setAdapter(adapter);

                        // The grid width is still 0 until layout has run, so the item size is set
                        // from a global layout callback, added on the first album only; it reads the
                        // current adapter.
                        ViewTreeObserver observer = imageGridView.getViewTreeObserver();
                        if (firstLoad)
                        observer.addOnGlobalLayoutListener(() -> {
                            if (adapter != null) {
                                if (adapter.getCount() > 0) {
                                    // Four columns: a 1080 px wide grid with 8 px spacing gives
                                    // 1080 / 4 - 8 = 262 px per item.
                                    int columnWidth = (imageGridView.getWidth() / 4)
                                            - mImageThumbSpacing;
                                    adapter.setItemHeight(columnWidth);
                                }
                            }
                        });
                        ProgressDialogWrapper.dismissLoading();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastWrapper.showText(getString(R.string.load_album_failed));
                        ProgressDialogWrapper.dismissLoading();
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Reads uid and event_uid from the intent, then finds the Camera bucket and loads it.
     */
    public void init()
    {
        uid = this.getIntent().getStringExtra("uid");
        if (StringUtils.isBlank(uid)) {
            uid = SystemUtils.generateUUID();
        }

        event_uid = this.getIntent().getStringExtra("event_uid");

        mImageThumbSpacing = getResources()
                                     .getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        Observable.create(new Observable.OnSubscribe<ImageObjectVO>() {
            @Override
            public void call(Subscriber<? super ImageObjectVO> subscriber) {
                // Every image, newest first. ImageObjectVO.readCursor keeps the first row of each
                // bucket.
                Cursor c = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[] {
                                Media._ID,
                                Media.BUCKET_DISPLAY_NAME,
                                Media.DISPLAY_NAME,
                                Media.DATA,
                                Media.BUCKET_ID,
                                Media.DATE_ADDED
                        }, null, null, "date_added desc ");

                // The cursor is closed only after readCursor has consumed it.
                imglistname = ImageObjectVO.readCursor(c);
                ImageObjectVO dirInfoBean = null;
                if (imglistname.size() > 0) {
                    for (ImageObjectVO ibean : imglistname) {
                        // Only an exact, case-sensitive match on "Camera" is chosen; the first
                        // matching bucket wins.
                        if ("Camera".equals(ibean.bucket_display_name)) {
                            dirInfoBean = ibean;
                            break;
                        }
                    }
                    // Collected paths are reset only when at least one bucket exists.
                    picpaths.clear();
                }
                DatabaseUtil.closeCursorQuietly(c);
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(dirInfoBean);
                    subscriber.onCompleted();
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ImageObjectVO>() {
                    @Override
                    public void call(ImageObjectVO dirInfoBean) {
                        // Without a Camera bucket the grid stays empty until the user picks a
                        // folder from the title bar menu.
                        if (dirInfoBean == null) {
                            return;
                        }

                        getImageFromAlbum(dirInfoBean);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastWrapper.showText(getString(R.string.load_album_failed));
                        ProgressDialogWrapper.dismissLoading();
                        throwable.printStackTrace();
                    }
                });

    }

    private void setListener()
    {
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void rightClick() {
                openImgFolderDlg();
            }
        });
        // Image loading is stopped before saving; with no adapter nothing can be selected, so the
        // screen ends as cancelled with an empty uid.
        quit.setOnClickListener(v -> {
            XSLImageLoader.getInstance().stop();
            if (adapter != null)
            {
                addImagePath();
                // "1" makes onPostExecute return RESULT_OK instead of opening the capture screen,
                // which only "0" does.
                new SaveImageAsync().execute("1");
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("uid", "");
                setResult(RESULT_CANCELED, intent);
                finish();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        });

        preview.setOnClickListener(v -> {
            if (adapter != null)
            {
                previewSelectedImages();
            }

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        imageGridView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Thumbnail loading pauses during a fling and resumes on any other scroll state,
                // so fast scrolling does not queue loads for rows that fly past.
                if(scrollState == SCROLL_STATE_FLING) {
                    XSLImageLoader.getInstance().pause();
                } else {
                    XSLImageLoader.getInstance().resume();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

    }

    private void previewSelectedImages() {
        List<ImageObjectVO> datas = adapter.getmImgList();
        ArrayList<String> images = new ArrayList<>();
        for (ImageObjectVO objVO : datas) {
            images.add("file://" + objVO.data);
        }
        BrowseImageActivity.go(this.context, images, 0, false);
    }

    private void addImagePath()
    {
        // The limit is compared with the paths already collected, before this call adds any; for
        // example 21 stored paths block the call, while 0 stored paths let every adapter entry
        // through.
        if(picpaths.size() > maxCount)
        {
            ToastWrapper.showText(String.format("每次选择图片最多不能超过%d张图片", maxCount));
            return;
        }

        for(ImageObjectVO imageObjectVO: adapter.getmImgList())
        {
            // Duplicate paths are skipped, so confirming twice does not save the same file twice.
            if(!picpaths.contains(imageObjectVO.data))
            {
                picpaths.add(imageObjectVO.data);
            }
        }
    }

    private void openImgFolderDlg()
    {
        // Builds a list of imglistname buckets; picking one reloads the grid with that bucket and
        // closes the dialog.
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.image_category_pop, null);
        ListView pplistview = viewGroup.findViewById(R.id.pplistview);
        pplistview.setVerticalScrollBarEnabled(false);
        pplistview.setAdapter(new ImageCatelogAdapter(context, imglistname));
        pplistview.setOnItemClickListener((parent, view, position, id) -> {
            if (adapter != null)
            {
                // Dropping the old adapter makes getImageFromAlbum build a fresh one for the new
                // bucket.
                adapter = null;
            }

            getImageFromAlbum((ImageObjectVO) parent.getItemAtPosition(position));

            if (dlg_img_folder != null)
            {
                dlg_img_folder.dismiss();
            }

            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });
        dlg_img_folder = new AlertDialog.Builder(this)
                .setTitle(R.string.followup_chat_album_folder).setView(viewGroup).setNegativeButton(getString(R.string.common_cancel), (dialog, which) -> {
                    dlg_img_folder.dismiss();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }).create();
        dlg_img_folder.show();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (adapter != null)
        {
            adapter = null;
        }
    }

    /**
     * Builds an attachment record for one image file; lm becomes the creation time and the file's
     * last modified time becomes the update time.
     */
    public MedicalRecord_Affix getMedicalRecord_Affix(String filepath, long lm)
    {
        long lc = FileUtils.getFileLastModifyTime(filepath);

        MedicalRecord_Affix affix = new MedicalRecord_Affix();
        affix.setTimetag("");
        affix.setAttachtype("");
        affix.setAttachtag("");
        affix.setFiledescription("");
        affix.setFilesize("" + FileUtils.getFileSize(filepath));
        // The stored path is the server-style name produced by localToServerRename, not the local
        // path.
        affix.setFilepath(ImageUtil.localToServerRename(filepath));
        affix.setFiletype("image");
        affix.setTimelength("");
        affix.setCreatetime(TimeUtil.getTimeYMDHMS(lm));
        affix.setUpdatetime(TimeUtil.getTimeYMDHMS(lc));
        // Upload status "0" and status "1" mark a new, active record that still has to be
        // uploaded.
        affix.setUploadstatus("0");
        affix.setOcrType(0);
        affix.setStatus("1");
        return affix;
    }

    /**
     * Completes the attachment with its record, a new uid and the record owner's user id, stores
     * it, then stores the link from event_uid to that attachment.
     */
    public void setOtherList(MedicalRecord_Affix affix)
    {
        affix.setMedicalrecorduid(uid);
        affix.setUid(SystemUtils.generateUUID());
        affix.setUserid(MedicalRecordDao.getInstance().findUserId(uid));
        affix.setAttachmentuploadstatus("0");
        affix.setUploadstatus("0");
        affix.setChanged();
        MedicalRecord_AffixDao.getInstance().insertMedicalRecord_Affix(affix);

        EventAttachR eventAttachR = new EventAttachR();
        eventAttachR.setMedicalrecorduid(uid);
        eventAttachR.setEventuid(event_uid);
        // The attachment uid must already be set above, since the link row points at it.
        eventAttachR.setAttachuid(affix.getUid());
        // 设置更改状态
        eventAttachR.setChanged();
        EventAttachRDao.getInstance().insertEventAttachR(eventAttachR);

    }

    /**
     * Builds the timeline entry for the event; its uid is event_uid itself, which is how findId in
     * SaveImageAsync matches it to the event.
     */
    public ChartTimeline getChart_Timeline()
    {
        ChartTimeline timeline = new ChartTimeline();
        timeline.setUid(event_uid);
        timeline.setMedicalrecorduid(uid);
        timeline.setItemcontent("");
        timeline.setItemtag("");
        timeline.setItemtype("");
        timeline.setItemdate(TimeUtil.getTimeYMD());
        timeline.setCreator(UserSystemUtil.getCurrentUserId());
        timeline.setCreatetime(TimeUtil.gettimeYMDkkms());
        timeline.setUpdatetime(TimeUtil.gettimeYMDkkms());
        timeline.setEditstatus("0");
        timeline.setUploadstatus("0");
        timeline.setStatus("1");
        // 设置更改状态
        timeline.setChanged();
        return timeline;
    }

    /**
     * Saves picpaths in the background under a loading dialog, then sets the result or opens the
     * capture screen and finishes the activity.
     */
    public class SaveImageAsync extends AsyncTask<String, Void, String>
    {
        /**
         * Set when any copy fails; onPostExecute then shows a toast, while the other files are
         * still saved.
         */
        private boolean copyFiled = false;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(ImageGridViewActivity.this, "请稍等，图片保存中...");
        }

        @Override
        protected String doInBackground(String... params)
        {
            // One base time for the batch; each file's creation time is offset from it by its
            // index.
            long lm = System.currentTimeMillis();
            for (int i = 0; i < picpaths.size(); i++)
            {
                String picpath = picpaths.get(i);
                if (picpath == null || FileUtils.notExists(picpath))
                {
                    continue;
                }
                
                // Files outside the record directory are copied into it under a new name, and that
                // copy is what gets saved.
                if(!picpath.startsWith(IOUtils.getExternalDirForRecord().toString()))
                {
                    String temFilePath = ImageUtil.getImageFileName();
                    if(!FileUtils.copyFile(new File(picpath), new File(temFilePath)))
                    {
                        copyFiled = true;
                        // A failed copy skips the file but leaves its path in picpaths.
                        continue;
                    }
                    
                    picpath = temFilePath;
                }
                if (FileUtils.notExists(picpath))
                {
                    // Removing a missing file shifts the next path down to index i, so i is
                    // stepped back to read it on the next pass.
                    picpaths.remove(i);
                    i--;
                    continue;
                }
                ImageUtil.generateThumbnail(getThumbnailPath(picpath), picpath, 180, 180);
                // One second per index keeps the images in selection order: index 2 gets lm + 2000
                // ms.
                MedicalRecord_Affix affix = getMedicalRecord_Affix(picpath, lm + i * 1000);
                setOtherList(affix);
            }

            // The timeline row is added only when the event has none, so a later batch for the
            // same event does not create a second one.
            ChartTimeline timeline = ChartTimelineDao.getInstance()
                    .findId(event_uid);
            if (timeline == null)
            {
                ChartTimelineDao.getInstance().insertChartTimeline(getChart_Timeline());
            }
            return params[0];
        }
        
        
        /**
         * Puts a c_ prefix on the file name inside the record directory: /sdcard/x/a.jpg becomes
         * <record dir>/c_a.jpg; a path with no slash is used whole.
         */
        private String getThumbnailPath(String path)
        {
            String temp = path.substring(path.lastIndexOf("/") + 1, path.length());
            
            return IOUtils.getExternalDirForRecord().toString() + "/c_" + temp;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // A "0" result opens continuous capture for the same record and event, limited to the
            // free slots: 5 saved paths give a limit of 15.
            if (result.equals("0"))
            {

                Intent intent = new Intent(context,
                        ContinuousCaptureActivity.class);
                intent.putExtra("uid", uid);
                intent.putExtra("event_uid", event_uid);
                // With the limit already reached, no capture screen opens and the activity just
                // finishes.
                if (picpaths.size() < maxCount)
                {
                    intent.putExtra("limit", maxCount - picpaths.size());
                    startActivityForResult(intent, 1);
                }
            }
            else
            {
                Intent data = new Intent();
                data.putExtra("uid", uid);
                data.putExtra("event_uid", event_uid);
                setResult(RESULT_OK, data);
            }

            if(copyFiled)
            {
                ToastWrapper.showText(getString(R.string.add_file_failed));
            }

            ProgressDialogWrapper.dismissLoading();

            // The activity finishes on every path, including right after starting the capture
            // screen.
            ImageGridViewActivity.this.finish();
        }

    }


    /**
     * Called by the adapter with the current selection; a non-empty selection enables both buttons
     * and shows the count on confirm, an empty one disables them.
     */
    @Override
    public void viewChanged(ArrayList<ImageObjectVO> selectImageList)
    {
        try
        {
            int size = selectImageList.size();
            if(quit != null)
            {
                if(size > 0)
                {
                    quit.setEnabled(true);
                    preview.setEnabled(true);
                    quit.setText("确定" + "(" + size + ")");
                    quit.setTextColor(getResources().getColor(R.color.title_bg));
                    preview.setTextColor(Color.parseColor("#333333"));
                }
                else if(size == 0)
                {
                    quit.setText(getString(R.string.common_ok));
                    quit.setEnabled(false);
                    preview.setEnabled(false);
                    quit.setTextColor(Color.parseColor("#999999"));
                    preview.setTextColor(Color.parseColor("#999999"));
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("选择相册照片"+e);
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Back ends the screen as cancelled with no data, as the title bar's left button does.
        setResult(RESULT_CANCELED);
        finish();
    }

}
