/*
 * Runs the screen for editing one note and its attachments. The launching intent supplies a note
 * id, a record id, a follow-up flag and an int "flag", which init hands to the presenter together
 * with a header view and a footer view built here. After a short delay the attachment list adapter
 * is created at the list's measured width and the presenter is started. The bottom icons open
 * gallery, camera, voice, video and form screens under distinct request codes, and every result
 * goes to the presenter. Leaving by either top-bar button or the back key asks the presenter to
 * save first, and onDestroy stops it.
 */
package com.welveza.medchart.patientnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.ContinuousCaptureActivity;
import com.drarorel.dossier.activity.VideoRecordActivity;
import com.drarorel.dossier.activity.VoiceRecordActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.SelectFormActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.medchart.patientnote.attachmentlist.EditNoteAttachmentListAdapter;
import com.welveza.medchart.patientnote.footerview.EditNoteFooterView;
import com.welveza.medchart.patientnote.headerview.EditNoteHeaderView;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑病程界面
 *
 */
public class EditNoteActivity extends BaseActivity implements EditNoteMainView {
    /**
     * These extra keys are read in init and are also put on the camera and form intents, so those
     * screens receive the same record and note ids.
     */
    public static final String EXTRA_KEY_NOTE_ID = "event_uid";
    public static final String EXTRA_KEY_MEDICAL_RECORD_ID = "uid";
    /**
     * Read as a boolean defaulting to false and passed straight to presenter.init.
     */
    public static final String EXTRA_KEY_IS_FOLLOWUP_SAVE_CONTENT = "isFollowupSaveContent";

    @BindView(R.id.edit_course_title)
    TopBarView topBar;

    @BindView(R.id.main_list)
    RecyclerView recyclerView;
    private EditNoteAttachmentListAdapter adapter;

    @BindView(R.id.bottom_navigation_container)
    LinearLayout bottomIconContainer;

    private EditNoteHeaderView headerView;
    private EditNoteFooterView footView;

    private Context activityContext;
    private EditNotePresenter presenter;
    /**
     * Drawable resource id to click handler; the LinkedHashMap keeps insertion order, so icons
     * appear in the order they are put, and a repeated drawable id would replace the earlier
     * handler while keeping its position.
     */
    private LinkedHashMap<Integer, View.OnClickListener> resources = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initView, which creates the header and footer views with this
        // context.
        activityContext = EditNoteActivity.this;

        // initView runs before init because init passes headerView and footView to the presenter's
        // constructor.
        initView();

        init();

        initBottomResources();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MedChartDataAnalyzer.trackPageView("病程页");
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped before the base class tears the activity down.
        presenter.stop();
        super.onDestroy();
    }

    /**
     * The attachment manipulation button on the bottom toolbar.
     */
    private void initBottomResources() {
        /*
         * 第一个按钮 添加相册
         */
        resources.put(R.drawable.edit_note_add_album_icon_selector, v -> {
            presenter.trackAddAttachment("从相册选择图片");
            Util.closeKeyboard(activityContext, topBar);
            // Request code 188 comes back through onActivityResult to the presenter like the other
            // pickers.
            MediaX.create(EditNoteActivity.this).openGallery(MediaXMimeType.ofImage())
                    .imageSpanCount(4) // 每行显示个数 int
                    .selectionMode(2) // 多选
                    .previewImage(true) // 是否可预览图片 true or false
                    .maxSelectNum(20)// 最大图片选择数量 int
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .enableCrop(false)// 是否裁剪 true or false
                    .synOrAsy(true)//同步true或异步false 压缩
                    .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .forResult(188);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        /*
         * The second button - add a photo
         */
        resources.put(R.drawable.edit_note_add_camera_icon_selector, v -> {
            presenter.trackAddAttachment("拍照");
            Util.closeKeyboard(activityContext, topBar);
            Intent intent = new Intent(activityContext, ContinuousCaptureActivity.class);
            intent.putExtra("source", "附件");
            intent.putExtra(EXTRA_KEY_MEDICAL_RECORD_ID, presenter.getMedicalRecordId());
            intent.putExtra(EXTRA_KEY_NOTE_ID, presenter.getNoteId());
            // An int flag of 1 is forwarded as the string "1"; any other value, including a
            // missing extra (default 0), becomes "0".
            intent.putExtra("flag", getIntent().getIntExtra("flag", 0) == 1 ? "1" : "0");
            // Request code 2 marks the camera result when it is forwarded to the presenter.
            startActivityForResult(intent, 2);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        /*
         * The third button - add voice
         */
        resources.put(R.drawable.edit_note_add_voice_icon_selector, v -> {
            presenter.trackAddAttachment("添加录音");
            Util.closeKeyboard(activityContext, topBar);
            Intent voiceIntent = new Intent(activityContext, VoiceRecordActivity.class);
            // Request code 5 marks the voice result.
            startActivityForResult(voiceIntent, 5);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        /*
         * The fourth button - add video
         */
        resources.put(R.drawable.edit_note_add_video_icon_selector, (View v) -> {
            presenter.trackAddAttachment("添加录像");
            Util.closeKeyboard(activityContext, topBar);
            Intent videoIntent = new Intent(activityContext, VideoRecordActivity.class);
            // Request code 3 marks the video result.
            startActivityForResult(videoIntent, 3);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        /*
         * The fifth button - add a form
         */
        resources.put(R.drawable.edit_note_add_form_icon_selector, (View v) -> {
            presenter.trackAddAttachment("添加表单");
            Util.closeKeyboard(activityContext, topBar);

            Intent formIntent = new Intent(activityContext, SelectFormActivity.class);
            formIntent.putExtra(EXTRA_KEY_MEDICAL_RECORD_ID, presenter.getMedicalRecordId());
            formIntent.putExtra(EXTRA_KEY_NOTE_ID, presenter.getNoteId());
            // Request code 4 marks the form result.
            startActivityForResult(formIntent, 4);
            MedChartDataAnalyzer.trackPageView("量表列表页", "病程页");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // Runs once here, after every handler has been put, so the toolbar shows all five icons.
        showBottomIcons();
    }

    private void initListener() {
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {

            @Override
            public void leftClick() {
                // The button's label is passed as the reason for saving, and finish follows at
                // once whatever the save does.
                presenter.saveAndQuit(getString(R.string.common_back));
                finish();
            }

            @Override
            public void rightClick() {
                presenter.saveAndQuit(getString(R.string.save_btn));
                finish();
            }
        });
    }

    private void init() {
        String noteId = getIntent().getStringExtra(EXTRA_KEY_NOTE_ID);
        String patientId = getIntent().getStringExtra(EXTRA_KEY_MEDICAL_RECORD_ID);
        boolean isFollowupSaveContent = getIntent().getBooleanExtra(EXTRA_KEY_IS_FOLLOWUP_SAVE_CONTENT,
                false);

        presenter = new EditNotePresenter(this, headerView, footView);

        int flag = getIntent().getIntExtra("flag", 0);
        // The flag is reversed into a boolean: 0 or a missing extra gives true, and 1 gives false.
        presenter.init(noteId, patientId, flag != 1, isFollowupSaveContent);

        /**
         * 获取页面控件宽度并设置Adapter控制加载图片大小
         */
        recyclerView.postDelayed(new Runnable() {
            // The runnable is posted with a 100 ms delay so the list has been laid out first;
            // before layout getMeasuredWidth would return 0 and the adapter would size images from
            // that.
            @Override
            public void run() {
                // adapter stays null until this runs, so showAttachments works only after this
                // point; presenter.start is called last in this runnable.
                adapter = new EditNoteAttachmentListAdapter(activityContext,
                        recyclerView.getMeasuredWidth(), presenter.getNoteId(), presenter.getMedicalRecordId());
                recyclerView.setAdapter(adapter);
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // Image loading pauses only while the user drags and resumes on idle or
                        // settling; dragging also hides the keyboard.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            XSLImageLoader.getInstance().pause();
                            hideKeyboard();
                        } else {
                            XSLImageLoader.getInstance().resume();
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
                // Header and footer are attached before presenter.start so the first data is shown
                // with them.
                adapter.setHeaderView(headerView);
                adapter.setFootView(footView);
                presenter.start();

            }
        }, 100);

    }

    private void initView() {
        setContentView(R.layout.edit_course_main_view);

        headerView = new EditNoteHeaderView(activityContext);
        footView = new EditNoteFooterView(activityContext);

        topBar.setRightSubmitText(getString(R.string.edit_patient_note_save));

        recyclerView.setLayoutManager(new LinearLayoutManager(activityContext, RecyclerView.VERTICAL,
                false));
    }

    private void hideKeyboard() {
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void showAttachments(List<MedicalRecord_Affix> attachments, int flag) {
        // The flag is passed through to the adapter together with the list, and the adapter is
        // then set on the list again.
        adapter.setDataSource(attachments, flag);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showBottomIcons() {
        // The container is never cleared, so a second call would append another full set of icons.
        for (Map.Entry<Integer, View.OnClickListener> entry : resources.entrySet()) {
            ImageView imageView = new ImageView(activityContext);
            imageView.setImageResource(entry.getKey());
            // Width 0 with weight 1 gives each icon an equal share of the bar, one fifth each for
            // five entries.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            imageView.setLayoutParams(params);
            imageView.setOnClickListener(entry.getValue());
            bottomIconContainer.addView(imageView);
        }
    }

    @Override
    public void setTitle(String title) {
        topBar.setTitle(title);
    }

    @Override
    public void showToast(String msg) {
        ToastWrapper.showText(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded whatever its request or result code; super is not called.
        presenter.refreshAttachmentList(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // No finish here; the default handling in super carries out the back navigation after
            // the save request.
            presenter.saveAndQuit("虚拟键返回");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        //清理图片内存缓存
        XSLImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public Activity getActivity() {
        // Gives code that holds only the view interface access to the hosting Activity.
        return this;
    }
}
