/*
 * Shows a swipeable full-screen pager over a medical record's attachments: either every attachment
 * of one event, or, when the showsource extra is present, every timeline group of the record
 * flattened in group order. init loads the list and picks the starting page, then posts a message
 * whose handler rebuilds the adapter and fills the per-page state (uid, path, type, note, header,
 * count, OCR badge, menu); onPageSelected refreshes the same state on each swipe. The list
 * medicalrecord_affixes and the index position are shared by the pager, the menu actions, deletion
 * and the OCR actions, so each action works on the attachment at position. Deletion runs in
 * DeleteImageAsync and editing returns through onActivityResult, and both end by posting another
 * rebuild message. Repeated settles on the first or last page warn and then close the screen, and
 * a jump over empty groups gives a warning toast.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.BrowseImageActivity;
import com.drarorel.dossier.activity.ContinuousCaptureActivity;
import com.drarorel.dossier.activity.ocr.OcrTxtActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.ChartTimelineDao;
import com.drarorel.dossier.dao.EventAttachRDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.helpers.DynamicMenuHelper;
import com.drarorel.dossier.medicalrecord.activity.adapter.PreviewImagePagerAdapter;
import com.drarorel.dossier.medicalrecord.activity.listener.ViewChangeListener;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.DynamicMenuItem;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.LoginAccessDialog;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.HackyViewPager;
import com.drarorel.dossier.views.ocrview.OcrCameraView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.xslimagelib.util.BaseImageUtil;
import com.obleren.xDesign.permission.XPermissionUtils;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * multiple pic view
 */

public class SlidingViewPagerActivity extends BaseActivity implements ViewChangeListener {
    /**
     * Request code for EditImageActivity; onActivityResult acts only on results that carry this
     * code and a non-null intent.
     */
    public static final int EDIT_IMAGE = 10001;
    /**
     * Backing list for the pager. In grouped mode it holds each group's attachments in group
     * order, each tagged through setId with its group's index.
     */
    private ArrayList<MedicalRecord_Affix> medicalrecord_affixes;
    /**
     * Timeline groups of the record, filled only in grouped mode; sorted by ComparatorUser and
     * possibly reversed, and this order fixes the group indices stored in ids and in picIndex.
     */
    private ArrayList<ChartTimeline> chartTimelineList = new ArrayList<>();
    private HackyViewPager awesomePager;
    private PreviewImagePagerAdapter awesomeAdapter;
    private Context context;
    private String medicalrecord_uid;
    private String title;
    /**
     * Uid of the attachment on screen, set by handleMessage and onPageSelected; besides deletion,
     * setImageOcrOpen also uses it as the key of its database update.
     */
    private String deleteImageUid;
    private TextView description;
    private TextView filedDescription;
    private ImageView imgExpand;
    private String eventUid;
    /**
     * Null means single-event mode; any value turns on grouped mode, which adds the per-attachment
     * note and header, the per-group count and the skip warning.
     */
    private String showSource;
    /**
     * Group index (getId) of the current attachment in grouped mode; it indexes picIndex, so it
     * must stay below picIndex.length.
     */
    private int slidingIndex;
    /**
     * Counters of idle settles on the first page (leftClose) and the last page (rightClose);
     * reaching the threshold in onPageScrollStateChanged calls finish(), and settling on any other
     * page resets them to 0.
     */
    private int leftClose;
    private int rightClose;
    /**
     * Group index last accepted by the skip check; handleMessage sets it to the current group so a
     * rebuild never reads as a jump.
     */
    private int rightsize;
    /**
     * True when the starting page is the first one; cleared once any other page is selected, and
     * while set the first page closes after one settle fewer.
     */
    private boolean isStart;
    /**
     * Same as isStart for the last page; while set, the idle handler skips the first-page checks
     * entirely.
     */
    private boolean isEnd;
    /**
     * Direction of the last page change: isRight when the new index is larger, otherwise isLeft,
     * which also covers reselecting the same index.
     */
    private boolean isLeft;
    private boolean isRight;
    /**
     * Attachment count of each group as a decimal string, in chartTimelineList order. Example:
     * counts 3, 2 and 4 give {"3","2","4"}, and the 6th attachment overall is the 1st of group 2.
     */
    private String[] picIndex;
    private DynamicMenuHelper menu;
    private TextView previewImageMore;
    /**
     * Whether the More menu is open; every path that closes the menu also clears this and puts the
     * label back to the "more" text.
     */
    private boolean isOpen;
    private ScrollView scroll;
    /**
     * Whether the note is expanded into the scroll view; onPageSelected resets it, so each
     * swiped-to page starts collapsed.
     */
    private boolean isExpand = false;
    private ImageView backImage;
    private TextView deleteImage;
    /**
     * Stored path of the current attachment; findRealPath resolves it to a readable file before it
     * is saved or edited.
     */
    private String saveImagePath;
    private String fileType;
    private MedicalRecord_Affix medicalRecordAffix;
    /**
     * Set by ViewImageEventMessage type 12, cleared by type 13 and by every page selection; the
     * save and edit menu entries appear only while it is true.
     */
    private boolean loadImageSuccess;
    private RelativeLayout toolbarLayout;
    private LinearLayout detailLayout;
    private TextView imageCount;
    private TextView ocrStatusTextView;
    private ImageView ocrStatsImage;
    /**
     * popupWindow and ocrGuideView are both built lazily, once, in addGuideView and then reused.
     */
    private PopupWindow popupWindow;
    private OcrCameraView ocrGuideView;

    /**
     * Current toolbar visibility; isHideToolbarView flips it after applying the opposite state.
     */
    private boolean isShow = true;
    /**
     * Index of the current page in medicalrecord_affixes, shared by the handler, the delete task,
     * the menu and the OCR click handler.
     */
    private int position;

    private TextView attachType;

    /**
     * Codes compared against an attachment's ocrstatus string once it is parsed to an int.
     */
    public static final int OCR_IN_RECOGNIZING = 1;
    public static final int OCR_RECOGNITION_SUCCEED = 2;
    public static final int OCR_RECOGNITION_FAILED_UNREAD = 3;
    public static final int OCR_RECOGNITION_FAILED_READ = 4;
    public static final int OCR_RECOGNITION_OFF = 0;
    /**
     * Each message, whatever its what value, rebuilds the pager for the current position; messages
     * carry no data. The no-argument constructor binds to the looper of the thread creating the
     * activity, so this runs on the main thread.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // A new adapter every time, so removals and replacements made to the list before the
            // message show up; the current item is set only after setAdapter.
            awesomeAdapter = new PreviewImagePagerAdapter(getSupportFragmentManager(), medicalrecord_affixes);
            awesomePager.setAdapter(awesomeAdapter);

            awesomePager.setCurrentItem(position);
            awesomeAdapter.notifyDataSetChanged();

            // These per-page fields feed deletion, saving, editing and the menu, so they must be
            // set before refreshMenu runs below.
            deleteImageUid = medicalrecord_affixes.get(position).getUid();
            saveImagePath = medicalrecord_affixes.get(position).getFilepath();

            fileType = medicalrecord_affixes.get(position).getFiletype();
            medicalRecordAffix = medicalrecord_affixes.get(position);

            if (showSource != null) {
                // rightsize is made equal to the current group, so the next idle settle compares
                // against this page and raises no skip warning.
                slidingIndex = medicalrecord_affixes.get(position).getId();
                rightsize = slidingIndex;
                String filedescription = medicalrecord_affixes.get(position).getFiledescription();
                filedescription = Util.IsNull(filedescription);
                if (filedescription.isEmpty()) {
                    filedDescription.setVisibility(View.GONE);
                    description.setVisibility(View.GONE);
                    scroll.setVisibility(View.GONE);
                    imgExpand.setVisibility(View.GONE);
                } else {
                    description.setVisibility(View.VISIBLE);
                    filedDescription.setVisibility(View.VISIBLE);
                    scroll.setVisibility(View.VISIBLE);
                    imgExpand.setVisibility(View.VISIBLE);
                    // isExpand is not reset here, so a rebuild keeps the note in whichever state
                    // it was in, unlike onPageSelected.
                    if (isExpand) {
                        imgExpand.setImageResource(R.drawable.ocr_open);
                        scroll.setVisibility(View.VISIBLE);
                        description.setVisibility(View.GONE);
                    } else {
                        imgExpand.setImageResource(R.drawable.ocr_close);
                        description.setVisibility(View.VISIBLE);
                        scroll.setVisibility(View.GONE);
                    }
                    // Both views get the same prefixed note; which of the two is visible is
                    // decided by isExpand just above.
                    filedDescription.setText("备注：" + medicalrecord_affixes.get(position).getFiledescription());
                    description.setText("备注：" + medicalrecord_affixes.get(position).getFiledescription());
                }
                if (StringUtils.isNotBlank(medicalrecord_affixes.get(position).getAttachtype())) {
                    attachType.setText(medicalrecord_affixes.get(position).getAttachtype() + "  " + medicalrecord_affixes.get(position).getTimetag());
                } else {
                    attachType.setText(medicalrecord_affixes.get(position).getTimetag());
                }
            }
            // Order matters: refreshMenu needs fileType and medicalRecordAffix set above, and
            // changeImageCount needs slidingIndex; it gets a 1-based value, so index 0 shows as 1.
            refreshMenu();
            changeImageCount(position+1 );
            handleOcr();
        }
    };
    /**
     * Chooses the OCR badge for the current attachment. Logged-out users always see the icon,
     * whose click leads to the login dialog; logged-in users see a badge only for images, chosen
     * by upload state, ocrType and the parsed ocrstatus.
     */
    private void handleOcr() {
        boolean login = UserSystemUtil.hasUserLogin();
        if (!login) {
            ocrStatsImage.setVisibility(View.VISIBLE);
            ocrStatusTextView.setVisibility(View.GONE);
        } else {
            // Both badges are hidden first, so every early return below leaves no badge showing.
            hideOcrByDefault();
            MedicalRecord_Affix mdrcAff = medicalrecord_affixes.get(position);
            if (!mdrcAff.getFiletype().equals("image")) {
                return;
            }
            // An attachment that is not yet uploaded or was edited, with ocrType 1, shows the
            // waiting-to-upload text whatever its stored status.
            if (mdrcAff.isUnUploaded() || mdrcAff.isEdited()) {
                if (mdrcAff.getOcrType() == 1) {
                    WaitingUpload();
                    return;
                }
            }
            // A blank status means no badge at all; only non-blank values reach parseInt.
            if (StringUtils.nullSafeTrim(mdrcAff.getOcrstatus()).isEmpty()) {
                return;
            }
            int status = Integer.parseInt(mdrcAff.getOcrstatus());
            switch (status) {
                case OCR_IN_RECOGNIZING:
                    // ocrType 0 gets the enable-OCR icon; any other type gets the elapsed-time
                    // text from setRecognizeStatus.
                    if (mdrcAff.getOcrType() == 0) {
                        setOpenStatus();
                    } else {
                        setRecognizeStatus(mdrcAff);
                    }
                    break;
                case OCR_RECOGNITION_FAILED_UNREAD:
                    if (mdrcAff.getOcrType() == 0) {
                        setOpenStatus();
                    } else {
                        setRecognizeStatus(mdrcAff);
                    }
                    break;
                case OCR_RECOGNITION_FAILED_READ:
                    // Terminal statuses force ocrType to 1 on the in-memory object only; no
                    // database call is made here.
                    mdrcAff.setOcrType(1);
                    setFailStatus();
                    break;
                case OCR_RECOGNITION_SUCCEED:
                    mdrcAff.setOcrType(1);
                    setResultStatus();
                    break;
                case OCR_RECOGNITION_OFF:
                    break;
                default:
                    break;
            }

        }
    }

    private void WaitingUpload() {
        ocrStatusTextView.setVisibility(View.VISIBLE);
        ocrStatusTextView.setText(R.string.ocr_waiting_to_upload);
        ocrStatsImage.setVisibility(View.GONE);
    }

    /**
     * Picks one of four progress texts from the whole hours elapsed since the attachment's
     * updatetime, parsed as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
     */
    private void setRecognizeStatus(MedicalRecord_Affix mdrcAff) {
        ocrStatsImage.setVisibility(View.GONE);
        ocrStatusTextView.setVisibility(View.VISIBLE);
        String tempTime = mdrcAff.getUpdatetime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timeZ = 0;
        try {
            // If parsing fails, timeZ stays 0, so the elapsed time counts from the epoch and the
            // fourth text is chosen.
            timeZ = sdf.parse(tempTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // hours elapsed since the last update
        int diffValue = (int) ((System.currentTimeMillis() - timeZ) / 3600000);

        // Integer division truncates, so 12 h 59 min gives 12 and the first text. The buckets are
        // 0–12, 13–24, 25–36 and anything above 36, including a negative value from a future
        // timestamp, which lands in the first bucket.
        if (diffValue <= 12) {
            ocrStatusTextView.setText(R.string.orc_time_counting_01);
        } else if (diffValue > 12 && diffValue <= 24) {
            ocrStatusTextView.setText(R.string.orc_time_counting_02);
        } else if (diffValue > 24 && diffValue <= 36) {
            ocrStatusTextView.setText(R.string.orc_time_counting_03);
        } else {
            ocrStatusTextView.setText(R.string.orc_time_counting_04);
        }
    }

    /**
     * All icon states share this: show the image with the given background and hide the text
     * badge.
     */
    private void setOcrStatus(int resource) {
        ocrStatsImage.setVisibility(View.VISIBLE);
        ocrStatsImage.setBackgroundResource(resource);
        ocrStatusTextView.setVisibility(View.GONE);
    }

    private void setResultStatus() {
        setOcrStatus(R.drawable.ocr_yes);
    }

    private void setFailStatus() {
        setOcrStatus(R.drawable.ocr_fail);
    }

    private void setOpenStatus() {
        setOcrStatus(R.drawable.open_ocr);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must run before init, which touches the views, and init before
        // setListener, which reads the list size to pick the delete dialog title.
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives messages
        // only while the activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.viewpager);
        context = this;
        initView();
        init();
        setListener();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops pending rebuild messages and any delayed edit launch, so neither runs after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        awesomePager = (HackyViewPager) findViewById(R.id.awesomepager);
        backImage = (ImageView) findViewById(R.id.newcases_back_img);
        filedDescription = (TextView) findViewById(R.id.filedescription);
        description = (TextView) findViewById(R.id.filedescription1);
        scroll = (ScrollView) findViewById(R.id.scroll);

        imgExpand = (ImageView) findViewById(R.id.img_expand);
        attachType = (TextView) findViewById(R.id.attachtype);
        deleteImage = (TextView) findViewById(R.id.delete_img);
        toolbarLayout = (RelativeLayout) findViewById(R.id.img_preview_toolbar);
        detailLayout = (LinearLayout) findViewById(R.id.img_preview_detailinfo);
        imageCount = (TextView) findViewById(R.id.img_count);
        ocrStatusTextView = (TextView) findViewById(R.id.ocrstatus_tv);
        ocrStatsImage = (ImageView) findViewById(R.id.ocrstatus_img);
        previewImageMore = (TextView) findViewById(R.id.preview_image_more);
        FrameLayout parentLayout = (FrameLayout) findViewById(R.id.parent_layout);
        previewImageMore.setVisibility(View.VISIBLE);
        // The menu helper is attached to the parent layout; refreshMenu fills it and the More
        // button opens and closes it.
        menu = new DynamicMenuHelper(this, parentLayout);
    }


    /**
     * Deletes the current attachment in the database, then recounts images per timeline group.
     * onPostExecute then drops it from the pager's list on the main thread, and either closes the
     * screen or rebuilds the pager.
     */
    public class DeleteImageAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog stays up until onPostExecute dismisses it as its last step.
            ProgressDialogWrapper.showLoading(SlidingViewPagerActivity.this,
                    getString(R.string.image_deleting));
        }

        @Override
        protected String doInBackground(String... params) {

            // Deletes by deleteImageUid, which the handler and onPageSelected keep equal to the
            // current page's uid.
            MedicalRecord_AffixDao.getInstance().deleteMedicalRecord_Affix(deleteImageUid);
            /*删除condition 表里的状态*/
            EventAttachRDao.getInstance().delEARStatus(deleteImageUid);
            // Reads the attachment at position on the worker thread, so position must still point
            // at the deleted attachment; its file path goes to FileUtils and its group is marked
            // changed.
            MedicalRecord_Affix medicalRecord_affix = medicalrecord_affixes.get(position);
            FileUtils.setDeleteFilePath(medicalRecord_affix.getFilepath());
            setChartTimeLineChanged(medicalRecord_affix.getChartTimelineUid());
            if (showSource != null) {
                // In grouped mode every group is recounted from the DAO after the delete, so the
                // count label matches once the pager is rebuilt.
                picIndex = new String[chartTimelineList.size()];
                for (int i = 0; i < chartTimelineList.size(); i++) {
                    ArrayList<MedicalRecord_Affix> medicalRecord_affixes = MedicalRecord_AffixDao.getInstance().findAllWithNoForm_in_Ea(chartTimelineList.get(i).getUid(), medicalrecord_uid);
                    picIndex[i] = String.valueOf(medicalRecord_affixes.size());
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            // The pager reads this list on the main thread, so it changes here, and the pager is
            // told at once.
            medicalrecord_affixes.remove(position);
            // This notify runs on the main thread, right after the list shrinks.
            awesomeAdapter.notifyDataSetChanged();
            // An open menu is closed here because the page it belonged to is gone.
            if (isOpen) {
                menu.hideMenuView();
                previewImageMore.setText(getString(R.string.common_more));
                isOpen = false;
            }

            // With no attachments left the screen closes; no rebuild message is sent, since
            // handleMessage would index an empty list.
            if (medicalrecord_affixes.size() == 0) {
                awesomeAdapter.notifyDataSetChanged();
                finish();
            } else {
                // If the last page was deleted, position steps back. Example: 3 items, index 2
                // deleted, size becomes 2, so position goes from 2 to 1.
                if (position == medicalrecord_affixes.size()) {
                    position = position - 1;
                }
                Message msg = new Message();
                handler.sendMessage(msg);
            }
            // The same event, type 61, is posted after enabling OCR and after an edit.
            EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(61));
            ProgressDialogWrapper.dismissLoading();
        }

    }

    public void init() {
        Intent intent = getIntent();
        // Callers always get the canceled code together with the launching intent.
        setResult(RESULT_CANCELED, intent);
        // Any non-null showsource value selects grouped mode; see the showSource field.
        showSource = intent.getStringExtra("showsource");
        ocrStatusTextView.setVisibility(View.GONE);
        if (!UserSystemUtil.hasUserLogin()) {
            ocrStatsImage.setVisibility(View.VISIBLE);
        } else {
            ocrStatsImage.setVisibility(View.GONE);
        }
        medicalrecord_affixes = new ArrayList<MedicalRecord_Affix>();
        // The filepath extra picks the starting page, compared against each attachment's stored
        // path.
        String filepath = intent.getStringExtra("filepath");
        eventUid = intent.getStringExtra("eventuid");
        medicalrecord_uid = intent.getStringExtra("medicalrecorduid");
        if (showSource == null) {
            // Single-event mode: the note and header come from the event's timeline entry once,
            // not per attachment.
            ChartTimeline chartTimeline = ChartTimelineDao.getInstance().findChartTimeLine(eventUid);
            if (null != chartTimeline) {
                if (chartTimeline.getItemcontent() != null && chartTimeline.getItemcontent().length() > 0) {
                    // isExpand is still false at this point in onCreate, so the collapsed branch
                    // is the one that runs.
                    if (isExpand) {
                        imgExpand.setImageResource(R.drawable.ocr_open);
                        scroll.setVisibility(View.VISIBLE);
                        description.setVisibility(View.GONE);
                    } else {
                        imgExpand.setImageResource(R.drawable.ocr_close);
                        description.setVisibility(View.VISIBLE);
                        scroll.setVisibility(View.GONE);
                    }
                    filedDescription.setText(getString(R.string.edit_patient_note_details_hint) + ":" + chartTimeline.getItemcontent());
                    description.setText(getString(R.string.edit_patient_note_details_hint) + ":" + chartTimeline.getItemcontent());
                } else {
                    filedDescription.setVisibility(View.GONE);
                    scroll.setVisibility(View.GONE);
                    imgExpand.setVisibility(View.GONE);
                }
                if (chartTimeline.getItemtype() != null && chartTimeline.getItemtype().length() > 0) {
                    attachType.setText(chartTimeline.getItemdate() + " " + chartTimeline.getItemtype());
                } else {
                    attachType.setText(chartTimeline.getItemdate());
                }
            }
        }
        if (showSource != null) {
            // Grouped mode: groups for the record, newest first by ComparatorUser.
            chartTimelineList = ChartTimelineDao.getInstance().findAttachMedicalRecordUID(medicalrecord_uid);
            ComparatorUser comparator = new ComparatorUser();
            Collections.sort(chartTimelineList, comparator);

            // When the sort preference is false the list is reversed, giving oldest first, and the
            // group indices follow this final order.
            if (!MySharedPreferences.getMedicalAffixSort()) {
                Collections.reverse(chartTimelineList);
            }

            picIndex = new String[chartTimelineList.size()];
            for (int i = 0; i < chartTimelineList.size(); i++) {
                ChartTimeline chartTimeLine = chartTimelineList.get(i);
                ArrayList<MedicalRecord_Affix> medicalRecordAffices = MedicalRecord_AffixDao.getInstance().findAllWithNoForm_in_Ea(chartTimeLine.getUid(), medicalrecord_uid);
                picIndex[i] = medicalRecordAffices.size() + "";
                for (MedicalRecord_Affix medicalRecord_affix : medicalRecordAffices) {
                    medicalRecord_affix.setAttachtag(chartTimeLine.getItemtag());
                    medicalRecord_affix.setFiledescription(chartTimeLine.getItemcontent());
                    medicalRecord_affix.setTimetag(chartTimeLine.getItemdate());
                    medicalRecord_affix.setAttachtype(chartTimeLine.getItemtype());
                    // The id is the group index i, which counts groups with no attachments too, so
                    // consecutive pages can jump from id 0 to id 2, and the skip check relies on
                    // that.
                    medicalRecord_affix.setId(i);
                    medicalRecord_affix.setChartTimelineUid(chartTimeLine.getUid());
                    medicalrecord_affixes.add(medicalRecord_affix);
                }
            }
        } else {
            // Event mode replaces the list straight from the DAO; ids are not set, and
            // slidingIndex is not read in this mode.
            medicalrecord_affixes = MedicalRecord_AffixDao.getInstance().findAllWithNoForm_in_Ea(eventUid, medicalrecord_uid);
        }
        // This first adapter is replaced again by handleMessage when the queued message runs.
        awesomeAdapter = new PreviewImagePagerAdapter(getSupportFragmentManager(), medicalrecord_affixes);
        awesomePager.setAdapter(awesomeAdapter);
        // pic left and right cache size
        awesomePager.setOffscreenPageLimit(medicalrecord_affixes.size() - 1);

        // The first attachment whose path equals the filepath extra becomes the starting page. If
        // none matches, position stays 0 and the rebuild message is posted for that page, so the
        // per-page fields are set either way. The posted message runs after onCreate returns.
        for (int i = 0; i < medicalrecord_affixes.size(); i++) {
            if (null == medicalrecord_affixes.get(i)) {
                medicalrecord_affixes.remove(i);
            } else if (filepath.equals(medicalrecord_affixes.get(i).getFilepath())) {
                position = i;
                Message msg = new Message();
                handler.sendMessage(msg);
                break;
            }
        }
        // A Message from new Message() has what 0, so hasMessages(0) tells whether the loop
        // already queued a rebuild; the size check keeps handleMessage from indexing an empty
        // list.
        if (!handler.hasMessages(0) && medicalrecord_affixes.size() > 0) {
            handler.sendMessage(new Message());
        }
        // With a single attachment position is 0, so both isEnd and isStart become true.
        if (position == medicalrecord_affixes.size() - 1) {
            isEnd = true;
        }
        if (position == 0) {
            isStart = true;
        }
    }

    private void isHideToolbarView() {
        // The opposite state is applied first and only then stored, so each call flips the
        // toolbar.
        setToolbarVisible(!isShow);
        isShow = !isShow;
    }

    /**
     * INVISIBLE keeps the toolbar's layout space; hiding also closes an open menu, so it is not
     * left open out of sight.
     */
    private void setToolbarVisible(boolean isShow) {
        if (isShow) {
            toolbarLayout.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.VISIBLE);
        } else {
            toolbarLayout.setVisibility(View.INVISIBLE);
            detailLayout.setVisibility(View.INVISIBLE);
            if (isOpen) {
                menu.endClosedMenuAnimation();
                isOpen = false;
                previewImageMore.setText(getString(R.string.common_more));
            }
        }
    }

    private void setListener() {
        awesomePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int newPosition) {
                // The direction is worked out before position is overwritten, comparing the old
                // index with the new one.
                if (position < newPosition) {
                    isRight = true;
                    isLeft = false;
                } else {
                    isRight = false;
                    isLeft = true;
                }
                position = newPosition;
                if (newPosition != medicalrecord_affixes.size() - 1) {
                    isEnd = false;
                }
                if (newPosition != 0) {
                    isStart = false;
                }
                if (isOpen) {
                    menu.hideMenuView();
                    isOpen = false;
                    previewImageMore.setText(getString(R.string.common_more));
                }
                isExpand = false;
                deleteImageUid = medicalrecord_affixes.get(newPosition).getUid();
                saveImagePath = medicalrecord_affixes.get(newPosition).getFilepath();
                fileType = medicalrecord_affixes.get(newPosition).getFiletype();
                medicalRecordAffix = medicalrecord_affixes.get(newPosition);
                // The new page has no load event yet, so refreshMenu below leaves out save and
                // edit until a type 12 event arrives.
                loadImageSuccess = false;
                refreshMenu();
                if (showSource != null) {
                    // Only slidingIndex moves here; rightsize still holds the previous group, and
                    // the skip check compares the two once scrolling is idle.
                    slidingIndex = medicalrecord_affixes.get(position).getId();
                    String filedescription = medicalrecord_affixes.get(newPosition).getFiledescription();
                    filedescription = Util.IsNull(filedescription);
                    if (filedescription.isEmpty()) {
                        /*备注*/
                        filedDescription.setVisibility(View.GONE);
                        description.setVisibility(View.GONE);
                        scroll.setVisibility(View.GONE);
                        imgExpand.setVisibility(View.GONE);
                    } else {
                        description.setVisibility(View.VISIBLE);
                        filedDescription.setVisibility(View.VISIBLE);
                        scroll.setVisibility(View.VISIBLE);
                        imgExpand.setVisibility(View.VISIBLE);
                        if (isExpand) {
                            imgExpand.setImageResource(R.drawable.ocr_open);
                            scroll.setVisibility(View.VISIBLE);
                            description.setVisibility(View.GONE);
                        } else {
                            imgExpand.setImageResource(R.drawable.ocr_close);
                            description.setVisibility(View.VISIBLE);
                            scroll.setVisibility(View.GONE);
                        }
                        filedDescription.setText("备注：" + medicalrecord_affixes.get(newPosition).getFiledescription());
                        description.setText("备注：" + medicalrecord_affixes.get(newPosition).getFiledescription());
                    }
                    if (StringUtils.isNotBlank(medicalrecord_affixes.get(newPosition).getAttachtype())) {
                        attachType.setText(medicalrecord_affixes.get(newPosition).getAttachtype() + "  " + medicalrecord_affixes.get(newPosition).getTimetag());
                    } else {
                        attachType.setText(medicalrecord_affixes.get(newPosition).getTimetag());
                    }
                }
                handleOcr();
                changeImageCount(position + 1);
            }

            @Override
            public void onPageScrolled(int position1, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

                // All close and skip logic runs only when scrolling stops, including after a drag
                // that stays on the same page, which is how repeated swipes at an edge are
                // counted.
                if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
                    if (isRight) {
                        // Example: rightsize 0 and a swipe right lands in group 2, so 2 - 0 > 1,
                        // meaning group 1 had no attachments; the warning shows and rightsize
                        // becomes 2. A step of exactly 1 only updates rightsize.
                        if (slidingIndex - rightsize > 1) {
                            ToastWrapper.showText(R.string.slidingView_skip_warn);
                            rightsize = slidingIndex;
                        } else if (slidingIndex - rightsize == 1) {
                            rightsize = slidingIndex;
                        }
                    }
                    if (isLeft) {
                        if (rightsize - slidingIndex > 1) {
                            ToastWrapper.showText(R.string.slidingView_skip_warn);
                            rightsize = slidingIndex;
                        } else if (rightsize - slidingIndex == 1) {
                            rightsize = slidingIndex;
                        }
                    }
                    // Opened on the last page: the first settle there warns (rightClose 0) and the
                    // second closes the screen (rightClose 1).
                    if (isEnd) {
                        if (rightClose == 0) {
                            ToastWrapper.showText(R.string.slidingView_end_warn);
                        }
                        if (rightClose == 1) {
                            finish();
                        }
                        rightClose++;
                    } else {
                        // Reached the last page by swiping: the arrival settle only counts (0 to
                        // 1), the next settle warns, and the third closes the screen.
                        if (position == medicalrecord_affixes.size() - 1) {
                            if (rightClose == 1) {
                                ToastWrapper.showText(R.string.slidingView_end_warn);
                            }
                            if (rightClose == 2) {
                                finish();
                            }
                            rightClose++;
                        } else {
                            rightClose = 0;
                        }
                        // The first page mirrors the last-page rules, with one settle fewer when
                        // the screen was opened on it.
                        if (isStart) {
                            if (leftClose == 0) {
                                ToastWrapper.showText(R.string.slidingView_first_warn);
                            }
                            if (leftClose == 1) {
                                finish();
                            }
                            leftClose++;
                        } else if (position == 0) {
                            if (leftClose == 1) {
                                ToastWrapper.showText(R.string.slidingView_first_warn);
                            }
                            if (leftClose == 2) {
                                finish();
                            }
                            leftClose++;

                        } else {
                            leftClose = 0;
                        }
                    }
                }
            }

        });

        // The title is chosen once, from the size at this moment, and reused by both delete
        // confirmations.
        if (medicalrecord_affixes.size() == 1) {
            title = getString(R.string.slidingView_del_warn_title);
        } else {
            title = getString(R.string.ensure_delere);
        }
        deleteImage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Confirming starts the same DeleteImageAsync as the menu's delete entry;
                // cancelling only records the click.
                new AlertDialog.Builder(context).setTitle(title)
                        .setNegativeButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SensorsDataAutoTrackHelper.trackDialog(dialog, id);
                            }
                        }).setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog, int id) {
                        new DeleteImageAsync().execute();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, id);
                    }
                }).show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ocrStatsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MedChartDataAnalyzer.trackClick("查看大图页", "识别图中文字");
                // The checks run in order: user status, then login, then network; each failure
                // records the click and stops.
                boolean check = UserSystemUtil.checkUserStatus(SlidingViewPagerActivity.this);
                if (!check) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                boolean ishasLogin = UserSystemUtil.hasUserLogin();
                if (!ishasLogin) {
                    DialogUtil.showPicLoginDialog(context, LoginAccessDialog.CLICK_OCR);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                boolean netWorkState = NetworkUtils.isNetworkConnected();
                if (!netWorkState) {
                    ToastWrapper.showText(R.string.check_net_toast_failed);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // A blank status counts as off, as in handleOcr, so the OCR type check still runs.
                int ocrStatus = StringUtils.nullSafeTrim(medicalrecord_affixes.get(position).getOcrstatus()).isEmpty()
                        ? OCR_RECOGNITION_OFF : Integer.parseInt(medicalrecord_affixes.get(position).getOcrstatus());
                // For ocrType 0 the observable decides: true enables OCR on this attachment
                // through setImageOcrOpen, false shows the guide popup.
                if (medicalrecord_affixes.get(position).getOcrType() == 0) {
                    ContinuousCaptureActivity.getOcrStatusObservable()
                            .compose(RxUtils.applySchedulers())
                            .subscribe(status -> {
                                if (status) {
                                    setImageOcrOpen();
                                } else {
                                    addGuideView(SlidingViewPagerActivity.this);
                                }
                            }, EmptyErrorHandler.getEmptyErrorHandler());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Only success (opens the recognized text screen) and failed-read (shows the
                // stored reason) act here; other statuses do nothing.
                if (ocrStatus == OCR_RECOGNITION_SUCCEED) {
                    Intent intent = new Intent(context, OcrTxtActivity.class);
                    intent.putExtra("uid", medicalrecord_affixes.get(position).getUid());
                    intent.putExtra("chartTimelineUid", medicalrecord_affixes.get(position).getChartTimelineUid());
                    startActivity(intent);

                } else if (ocrStatus == OCR_RECOGNITION_FAILED_READ) {
                    DialogUtil.showCommonDialog(SlidingViewPagerActivity.this, getString(R.string.ocr_fail), medicalrecord_affixes.get(position).getOcrreason(), "", context.getString(R.string.common_ok), null);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        previewImageMore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips the menu and swaps the label between the cancel and more texts, keeping
                // isOpen in step.
                if (!isOpen) {
                    menu.startOpenMenuAnimator();
                    isOpen = true;
                    previewImageMore.setText(getString(R.string.common_cancel));
                } else {
                    menu.endClosedMenuAnimation();
                    isOpen = false;
                    previewImageMore.setText(getString(R.string.common_more));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        /*备注*/
        imgExpand.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Toggles between the collapsed single view and the expanded scroll view, keeping
                // isExpand in step for handleMessage.
                if (!isExpand) {
                    isExpand = true;
                    imgExpand.setImageResource(R.drawable.ocr_open);
                    scroll.setVisibility(View.VISIBLE);
                    description.setVisibility(View.GONE);
                } else {
                    imgExpand.setImageResource(R.drawable.ocr_close);
                    isExpand = false;
                    description.setVisibility(View.VISIBLE);
                    scroll.setVisibility(View.GONE);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });
    }

    /**
     * Turns on OCR for the current attachment: updates the in-memory copy, updates the database
     * row, marks its group changed, shows the waiting text, notifies listeners and tells the user
     * recognition follows upload.
     */
    private void setImageOcrOpen() {

        MedicalRecord_Affix affix = medicalrecord_affixes.get(position);
        affix.setOcrType(1);
        // The edit status "12" and OCR status 1 (OCR_IN_RECOGNIZING) are set on the object kept in
        // the list, so a later handleOcr shows the waiting text for it.
        affix.setEditstatus("12");
        affix.setOcrstatus(String.valueOf(1));
        medicalrecord_affixes.set(position, affix);
        // The update is keyed by deleteImageUid, which holds the current page's uid.
        MedicalRecord_AffixDao.getInstance().updateMedicalRecord_AffiIsOcr(deleteImageUid);
        setChartTimeLineChanged(affix.getChartTimelineUid());
        ocrStatsImage.setVisibility(View.GONE);
        ocrStatusTextView.setText(R.string.ocr_waiting_to_upload);
        ocrStatusTextView.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(61));
        showUploadPrompt();
    }

    private void setChartTimeLineChanged(String chartTimelineUid) {
        ChartTimelineDao.getInstance().setChartTimelineChanged(chartTimelineUid);
    }

    private void showUploadPrompt() {

        DialogUtil.showCommonDialog(context, "", getString(R.string.will_do_ocr_after_upload), "", "好的", null);
    }

    private void refreshMenu() {
        // The menu is rebuilt from scratch on every call, so it is closed first to avoid showing
        // stale entries.
        if (isOpen) {
            menu.endClosedMenuAnimation();
            isOpen = false;
            previewImageMore.setText(getString(R.string.common_more));
        }
        menu.clearItems();
        // Delete is always offered, whatever the file type or load state.
        DynamicMenuItem deleteItem = new DynamicMenuItem(getString(R.string.common_delete), R.drawable.photo_delete_btn_nor,
                false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showCommonDialog(context, title, "", getString(R.string.common_cancel), getString(R.string.common_ok), new CommonDialogCallback() {

                    @Override
                    public void onOKButtonClick() {
                        new DeleteImageAsync().execute();
                    }

                    @Override
                    public void onCancelButtonClick() {

                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        menu.addItem(deleteItem);
        // Save and edit are offered only for images whose load was reported successful.
        if (fileType.equals("image") && loadImageSuccess) {
            DynamicMenuItem saveImageItem = new DynamicMenuItem("保存到相册", R.drawable.photo_download_btn_nor,
                    false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.endClosedMenuAnimation();
                    isOpen = false;
                    previewImageMore.setText(getString(R.string.common_more));
                    // A blank path shows the save-failed toast; otherwise the path is resolved to
                    // a readable file first.
                    if (!TextUtils.isEmpty(saveImagePath)) {
                        addToAlbum(findRealPath(saveImagePath));
                    } else {
                        ToastWrapper.showText("保存失败");
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            menu.addItem(saveImageItem);
            // Edit, and view-original after it, need hasPermission in addition to the image checks
            // above.
            boolean hasPermission = hasPermission(medicalrecord_uid);
            if (hasPermission) {
                DynamicMenuItem editImageItem = new DynamicMenuItem(getString(R.string.common_edit), R.drawable.edit_image_icon,
                        false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.endClosedMenuAnimation();
                        isOpen = false;
                        previewImageMore.setText(getString(R.string.common_more));

                        // Pending rebuild messages are dropped, then after 100 ms the path is
                        // resolved, stored back into saveImagePath, and the editor is started for
                        // EDIT_IMAGE.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (StringUtils.isNotBlank(saveImagePath)) {
                                    saveImagePath = findRealPath(saveImagePath);
                                    Intent intent = new Intent(SlidingViewPagerActivity.this, EditImageActivity.class);
                                    intent.putExtra("ImagePath", saveImagePath);
                                    intent.putExtra("AffixUid", medicalRecordAffix.getUid());
                                    intent.putExtra("MedicalRecordUid", medicalrecord_uid);
                                    intent.putExtra("EventUid", eventUid);
                                    startActivityForResult(intent, EDIT_IMAGE);
                                }
                            }
                        }, 100);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                menu.addItem(editImageItem);
                // Shown only when the attachment records an original uid; that original is looked
                // up among deleted attachments, and a null result returns quietly.
                if (StringUtils.isNotBlank(medicalRecordAffix.getOriginalUid())) {
                    DynamicMenuItem viewOriginalImage = new DynamicMenuItem(getString(R.string.get_source_image),
                            R.drawable.original_image_icon, false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                menu.endClosedMenuAnimation();
                                isOpen = false;
                                previewImageMore.setText(getString(R.string.common_more));
                                MedicalRecord_Affix affix = MedicalRecord_AffixDao.getInstance().
                                        findDeletedMedicalRecord_Affix(medicalRecordAffix.getOriginalUid());
                                if (affix == null) {
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    return;
                                }
                                String path = affix.getFilepath();
                                // The original is shown alone as a one-item list, starting at
                                // index 0.
                                path = getPath4ImageLoader(path);
                                ArrayList<String> imagePaths = new ArrayList<>();
                                imagePaths.add(path);
                                BrowseImageActivity.go(context, imagePaths, 0, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    menu.addItem(viewOriginalImage);
                }
            }
        }
    }

    /**
     * Logged-in users always pass; otherwise the record's user id must not be a system user id.
     */
    private boolean hasPermission(String medicalrecord_uid) {
        boolean isLogin = UserSystemUtil.hasUserLogin();
        if (isLogin) {
            return true;
        } else {
            String userId = MedicalRecordDao.getInstance().findUserId(medicalrecord_uid);
            return SystemUtils.isNotSystemUserID(userId);
        }
    }

    private String getPath4ImageLoader(String path) {
        if (StringUtils.isBlank(path)) {
            return StringUtils.EMPTY_STRING;
        }
        if (FileUtils.fileExists(path)) {
            path = "file://" + path;
        } else {
            if (FileUtils.fileExists(ImageUtil.serverToLocalRename(path))) {
                path =  "file://" + ImageUtil.serverToLocalRename(path);
            } else {
                String userId = MedicalRecordDao.getInstance().findUserId(medicalrecord_uid);
                String url = userId + "/" + medicalrecord_uid + "/" + FileUtils.getFileName(path);
                path = AppUrls.getRedirectUrl(url, "medchart.casefolder.file");
            }
        }
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edited attachment is replaced at the same index. It keeps the old id (group index),
        // attachtype, time tag, note and timeline uid so grouping, counts, the header and the note
        // stay aligned, and the handler message then rebuilds the pager.
        if (requestCode == EDIT_IMAGE && data != null) {
            // The loop replaces the first attachment whose uid matches OriginalAffixUid with the
            // row for NewAffixUid.
            String originalAffixUid = data.getStringExtra("OriginalAffixUid");
            String newAffixUid = data.getStringExtra("NewAffixUid");
            for (int i = 0; i < medicalrecord_affixes.size(); i++) {
                MedicalRecord_Affix affix = medicalrecord_affixes.get(i);
                if (originalAffixUid.equals(affix.getUid())) {
                    medicalrecord_affixes.remove(i);
                    MedicalRecord_Affix newAffix = MedicalRecord_AffixDao.getInstance().findMedicalRecord_Affix(newAffixUid);
                    newAffix.setId(affix.getId());
                    newAffix.setAttachtype(affix.getAttachtype());
                    newAffix.setTimetag(affix.getTimetag());
                    newAffix.setFiledescription(affix.getFiledescription());
                    newAffix.setChartTimelineUid(affix.getChartTimelineUid());
                    medicalrecord_affixes.add(i, newAffix);
                    break;
                }
            }
            // The event is posted and the pager rebuilt even when no uid matched.
            EventBus.getDefault().post(new EventMessage.MedicalRecordDetailEventMessage(61));
            // obtainMessage() has what 0, and handleMessage rebuilds for the current position.
            handler.obtainMessage().sendToTarget();
        }
    }

    /**
     * Tries in order: the path itself, FileUtils' local path, the renamed local path, and finally
     * the image loader's disk cache file; the first existing file wins.
     */
    private String findRealPath(String path) {
        String changePath = path;
        if (FileUtils.fileExists(path)) {
        } else if (FileUtils.fileExists(FileUtils.getLocalFilePath(path))) {
            path = FileUtils.getLocalFilePath(path);
        } else if (FileUtils.fileExists(ImageUtil.serverToLocalRename(path))) {
            path = ImageUtil.serverToLocalRename(path);
        } else {
            // The cache lookup uses the current page's file type and record uid, not those of the
            // path passed in.
            changePath = ImageUtil.localUrlToImageLoaderURL(path, medicalRecordAffix.getFiletype(), medicalRecordAffix.getMedicalrecorduid());
            path = XSLImageLoader.getInstance().getCacheFromDisk(changePath).getAbsolutePath();
        }
        return path;
    }

    private void addToAlbum(final String fileName) {
        // From Android 10 (Q) on, saving goes ahead without the storage permission request; older
        // versions ask for it first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            doAddToAlbum(fileName);
        } else {
            XPermissionUtils.checkAndRequestStoragePermission(this, new XPermissionUtils.XPermissionCallback() {
                @Override
                public void onGranted() {
                    doAddToAlbum(fileName);
                }

                @Override
                public void onDenied() {
                    ToastWrapper.showText(R.string.save_fail);
                }
            });
        }
    }

    private void doAddToAlbum(String fileName) {
        Bitmap bitmap;
        // Any path containing "http" is loaded synchronously over the image loader; anything else
        // is decoded from disk.
        if (fileName.contains("http")) {
            bitmap = ImageLoader.getInstance().loadImageSync(fileName);
        } else {
            bitmap = ImageUtil.getBitmapFromPath(fileName);
        }
        if (bitmap != null) {
            try {
                // A null bitmap or a SecurityException gives the same failure toast as the save
                // callback's fail().
                BaseImageUtil.saveImageUp29(SlidingViewPagerActivity.this, bitmap, new BaseImageUtil.SaveImgCallBack() {
                    @Override
                    public void success() {
                        ToastWrapper.showText(R.string.save_success);
                    }

                    @Override
                    public void fail() {
                        ToastWrapper.showText(R.string.save_fail);
                    }
                });
            } catch (SecurityException e) {
                ToastWrapper.showText(R.string.save_fail);
            }
        } else {
            ToastWrapper.showText(R.string.save_fail);
        }
    }

    @Override
    public void viewChanged() {
        // Reached from the pager's view callback and from event type 11; it toggles the toolbar.
        isHideToolbarView();
    }

    /**
     * Example in event mode: page 2 of 5 shows "(2/5)". In grouped mode the label shows the page's
     * place within its group and that group's count.
     */
    private void changeImageCount(int position) {
        if (position < 0) {
            position = 1;
        }
        if (showSource == null) {
            this.imageCount.setText("(" + position + "/" + medicalrecord_affixes.size() + ")");
        } else {
            this.imageCount.setText("(" + posNumber(position) + "/" + picIndex[slidingIndex] + ")");
        }
    }

    /**
     * Subtracts the counts of all earlier groups from the 1-based overall position. Example:
     * picIndex {"3","2","4"}, slidingIndex 2 and position 6 give 6 - 5 = 1.
     */
    private int posNumber(int position) {
        int previousNumber = 0;
        for (int i = 0; i < slidingIndex; i++) {
            previousNumber += Integer.parseInt(picIndex[i]);
        }
        return position - previousNumber;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always closes the screen; other keys return false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    private void hideOcrByDefault() {
        ocrStatsImage.setVisibility(View.GONE);
        ocrStatusTextView.setVisibility(View.GONE);
    }

    /**
     * Sorts groups newest first by item date, with ties broken by create time, also newest first;
     * both are compared with compareTo in reverse order.
     */
    public class ComparatorUser implements Comparator {
        public int compare(Object arg0, Object arg1) {
            ChartTimeline o1 = (ChartTimeline) arg0;
            ChartTimeline o2 = (ChartTimeline) arg1;
            int flag = o2.getItemdate().compareTo(o1.getItemdate());
            if (flag == 0) {
                return o2.getCreatetime().compareTo(o1.getCreatetime());
            } else {
                return flag;
            }

        }
    }

    /**
     * Called by EventBus on the main thread: type 11 toggles the toolbar, and types 12 and 13 set
     * or clear loadImageSuccess and rebuild the menu.
     */
    public void onEventMainThread(EventMessage.ViewImageEventMessage event) {
        switch (event.getType()) {
            case 11:
                viewChanged();
                break;
            case 12:
                loadImageSuccess = true;
                refreshMenu();
                break;
            case 13:
                loadImageSuccess = false;
                refreshMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the guide view and popup once and reuses them. The guide's button asks for OCR
     * permission and, on success, closes the popup and enables OCR on the current attachment.
     */
    private void addGuideView(final Context mContext) {
        if (ocrGuideView == null) {
            ocrGuideView = new OcrCameraView(mContext);
            ocrGuideView.setDismissListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeOcrGuideView();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            ocrGuideView.setBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContinuousCaptureActivity.getOcrPermissionObservable()
                            .compose(RxUtils.applySchedulers())
                            .subscribe(status -> {
                                if (status) {
                                    ToastWrapper.showText(mContext.getString(R.string.apply_ocr_permission_success));
                                    removeOcrGuideView();
                                    setImageOcrOpen();
                                } else {
                                    ToastWrapper.showText(mContext.getString(R.string.apply_ocr_permission_faile));
                                }
                            }, EmptyErrorHandler.getEmptyErrorHandler());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        if (popupWindow == null) {
            // The focusable, non-outside-touchable popup keeps input inside it; its dismiss
            // listener restores full window brightness.
            popupWindow = new PopupWindow(ocrGuideView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
        }
        // When the popup is shown, the window is dimmed to 70%, and the popup is centered on the
        // pager and raised 120 px.
        if (!popupWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            popupWindow.showAtLocation(awesomePager, Gravity.CENTER, 0, -120);
        }
    }

    private void removeOcrGuideView() {
        // Dismissing triggers the popup's listener, which restores the window alpha to 1.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
