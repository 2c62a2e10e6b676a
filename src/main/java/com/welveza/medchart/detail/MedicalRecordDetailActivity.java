/*
 * Shows one medical record as a header fragment above a list of notes, with a footer offering to
 * add a note or start a follow-up. The activity is a thin view for MedicalRecordDetailPresenter.
 * onCreate sets up the title bar, chooses the header fragment and creates the presenter, wires the
 * list, and only then calls presenter.start(). The presenter then calls back through the BodyView
 * methods to fill the list, show dialogs and open other screens. With the SAVE_FROM_FOLLOWUP
 * extra, the screen runs in a selection mode: tapping a note hands its position to the presenter
 * to save follow-up images, and the footer stays hidden.
 */
package com.welveza.medchart.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.legacy.widget.Space;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.AddRemindActivity;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.activity.RemindManageActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.FollowupChatActivity;
import com.drarorel.dossier.followup.FollowupEditPatientContactActivity;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.medicalrecord.activity.main.BrowseDossierMoreActivity;
import com.drarorel.dossier.medicalrecord.activity.main.InviteCooperationActivity;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.DensityUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.medchart.detail.adapter.NoteListAdapter;
import com.welveza.medchart.detail.model.DetailDataSource;
import com.welveza.medchart.detail.model.PatientNoteModel;
import com.welveza.medchart.patientnote.EditNoteActivity;
import com.welveza.medchart.views.ListViewOnScrollListener;
import com.welveza.medchart.views.load.AVLoadingIndicatorView;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;

/**
 * Implements BodyView for the presenter and ReverseCallback for the head fragment. The fragment is
 * only given this activity as its callback in normal mode.
 */
public class MedicalRecordDetailActivity extends BaseActivity implements MedicalRecordDetailContract.BodyView, MRDetailHeadFragment.ReverseCallback {

    @BindView(R.id.note_list)
    ListView noteList;
    @BindView(R.id.footer)
    LinearLayout footer;
    @BindView(R.id.add_note)
    TextView addNote;
    @BindView(R.id.start_followup)
    TextView startFollowup;
    @BindView(R.id.top_bar)
    TopBarView topBar;
    @BindView(com.obleren.R.id.root_view)
    RelativeLayout rootView;

    /**
     * Holds either a SaveImageToNewNoteFragment or an MRDetailHeadFragment. initView casts it to
     * Fragment to add it, so both kinds must be Fragment subclasses.
     */
    private MedicalRecordDetailContract.HeadView mrDetailHeadFragment;
    /**
     * Created in setHeadView and used by nearly every callback below, so any callback that fires
     * before setHeadView runs would find it null.
     */
    private MedicalRecordDetailPresenter presenter;
    private NoteListAdapter adapter;
    /**
     * True only in selection mode. It stops the scroll listener from showing or hiding the footer
     * and sends item taps to onSaveFollowupImageToNote instead of onItemClick.
     */
    private boolean selectState;
    /**
     * The same object as this, assigned in onCreate so anonymous classes and lambdas can pass it
     * as a Context.
     */
    private Context context;

    public MedicalRecordDetailActivity() {
    }

    /**
     * Opens the screen in normal mode. The source page extra is read back after a record is
     * deleted: when it equals "RemindActivity", the screen sets RESULT_OK before finishing.
     */
    public static void go(Context context, String uid, Boolean isFromChat, String sourcePage) {
        Intent intent = new Intent();
        intent.setClass(context, MedicalRecordDetailActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("isFromChat", isFromChat);
        intent.putExtra("SensorsDataSourcePage", sourcePage);
        context.startActivity(intent);
    }

    /**
     * Opens the screen in selection mode. setHeadView only checks whether SAVE_FROM_FOLLOWUP is
     * present, not its value. The image paths reach the head fragment because the whole extras
     * bundle becomes its arguments.
     */
    public static void go(Context context, String uid, ArrayList<String> imagePaths) {
        Intent intent = new Intent();
        intent.setClass(context, MedicalRecordDetailActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("isFromChat", false);
        intent.putExtra("KEY_FOLLOWUP_CHAT_IMAGES", imagePaths);
        intent.putExtra("SensorsDataSourcePage", "随访对话页");
        intent.putExtra("SAVE_FROM_FOLLOWUP", true);
        context.startActivity(intent);
    }

    /**
     * initTitleBar's listeners only touch the presenter when clicked, so they can be installed
     * before setHeadView creates it. presenter.start() must come last, after the list and header
     * fragment exist to receive its callbacks.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this; // 核心 context 变量的初始化
        setContentView(R.layout.medical_record_detail_layout);
        initTitleBar();   // 1 标题栏的设置
        setHeadView();
        initView();
        presenter.start();
    }

    @Override
    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * setHeadView uses topBar and footer, so it has to run after the views are bound. In selection
     * mode the fragment gets the extras but is given neither the presenter nor the reverse
     * callback, unlike normal mode.
     */
    private void setHeadView() {
        final Intent intent = getIntent();
        // 从随访保存图片进入时为选择状态
        if (intent.hasExtra("SAVE_FROM_FOLLOWUP")) {
            selectState = true;
            mrDetailHeadFragment = new SaveImageToNewNoteFragment();
            topBar.setRightImageViewVisible(false);
            footer.setVisibility(View.GONE);
            mrDetailHeadFragment.setArguments(intent.getExtras());
            presenter = new MedicalRecordDetailPresenter(this, this, mrDetailHeadFragment, intent, new DetailDataSource());

        } else {
            selectState = false;
            mrDetailHeadFragment = new MRDetailHeadFragment();
            presenter = new MedicalRecordDetailPresenter(this, this, mrDetailHeadFragment, intent, new DetailDataSource());
            mrDetailHeadFragment.setPresenter(presenter);
            mrDetailHeadFragment.setReverseCallback(this);
        }
    }

    /**
     * The header row is added before any adapter is set, which older ListView versions require. It
     * shifts every list position by one relative to the adapter.
     */
    private void initView() {
        View header = LayoutInflater.from(context).inflate(R.layout.medical_record_detail_head_layout, null);
        noteList.addHeaderView(header);
        // A 70dp blank Space is appended as a list footer, so the list always ends with empty room
        // below the last note.
        View footView = new Space(context);
        footView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dip2px(context, 70)));
        noteList.addFooterView(footView);

        // commitAllowingStateLoss lets the add go through even if state has already been saved,
        // instead of throwing.
        getSupportFragmentManager().beginTransaction().add(R.id.detail_root, (Fragment) mrDetailHeadFragment)
                .commitAllowingStateLoss();

        OnScrollListener onScrollListener = new OnScrollListener();
        onScrollListener.setListView(noteList);
        noteList.setOnScrollListener(onScrollListener);
    }

    /**
     * The left button routes through presenter.handleGoBack, the same path the back key takes. The
     * right button opens the presenter's menu anchored to the right image.
     */
    private void initTitleBar() {
        topBar.setTitle(getString(R.string.medical_record_detail_title));
        topBar.setRightImageBackground(com.obleren.R.drawable.title_bar_record_detail_more_btn);
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {

            @Override
            public void leftClick() {
                presenter.handleGoBack();
            }

            @Override
            public void rightClick() {
                presenter.showMenu(context, topBar.getRightImageView());
            }

        });
    }

    /**
     * Runs on every focus gain. Dismissing a focusable popup, such as the guide popups below,
     * returns focus and reaches presenter.addGuideView again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            presenter.addGuideView();
        }
    }

    /**
     * Shows the first guide popup (140x103dp) at the top-end corner, 68dp down. The finger
     * animation loops: each time it ends, the loading indicator shows for 2500ms, hides, and the
     * animation restarts. The loop continues until the animation is cancelled.
     */
    @Override
    public void addGuideView() {
        View guide1 = LayoutInflater.from(this).inflate(R.layout.guide_create_medicalrecord, null);
        final ImageView finger = (ImageView) guide1.findViewById(R.id.finger);
        final TextView text = (TextView) guide1.findViewById(R.id.guide_text);
        text.setText(R.string.guide_input_patient_info);
        final AVLoadingIndicatorView avi = (AVLoadingIndicatorView) guide1.findViewById(R.id.avi);
        avi.hide();
        final Animation fingerAnim = AnimationUtils.loadAnimation(this, R.anim.guide_twinkle);
        fingerAnim.setFillAfter(true);
        finger.startAnimation(fingerAnim);
        fingerAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                avi.show();
                avi.postDelayed(() -> {
                    avi.hide();
                    finger.startAnimation(fingerAnim);
                }, 2500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        final PopupWindow popWindow = new PopupWindow(guide1, Util.dip2px(this, 140), Util.dip2px(this, 103), true);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // Setting a background drawable is what lets outside touches dismiss the popup on older
        // platform versions.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.showAtLocation(rootView, Gravity.END | Gravity.TOP, 0, DensityUtil.dip2px(this, 68));
        // Opens the second guide however the first one closes, whether by a tap on it or a touch
        // outside it.
        popWindow.setOnDismissListener(() -> addGuideView2());
        // A tap cancels the finger animation before dismissing, so the repeating loop stops.
        guide1.setOnClickListener(v -> {
            fingerAnim.cancel();
            popWindow.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * Shows the second guide (150x103dp) at the bottom-start, offset 40dp right and 5dp up.
     * Nothing is chained after it; dismissing it only cancels its finger animation.
     */
    private void addGuideView2() {
        View guide2 = LayoutInflater.from(this).inflate(R.layout.guide_create_disease_course, null);
        final ImageView finger2 = (ImageView) guide2.findViewById(R.id.finger);
        final AVLoadingIndicatorView avi = (AVLoadingIndicatorView) guide2.findViewById(R.id.avi);
        avi.hide();
        final Animation fingerAnim = AnimationUtils.loadAnimation(this, R.anim.guide_twinkle2);
        fingerAnim.setFillAfter(true);
        finger2.startAnimation(fingerAnim);
        fingerAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                avi.show();
                avi.postDelayed(() -> {
                    avi.hide();
                    finger2.startAnimation(fingerAnim);
                }, 2500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        final PopupWindow popWindow2 = new PopupWindow(guide2, Util.dip2px(this, 150), Util.dip2px(this, 103), true);
        popWindow2.setFocusable(true);
        popWindow2.setOutsideTouchable(true);
        popWindow2.setBackgroundDrawable(new BitmapDrawable());
        popWindow2.showAtLocation(rootView, Gravity.START | Gravity.BOTTOM, DensityUtil.dip2px(this, 40), DensityUtil.dip2px(this, 5));
        popWindow2.setOnDismissListener(() -> {
            fingerAnim.cancel();
        });
        guide2.setOnClickListener(v -> {
            popWindow2.dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onViewResume();
    }

    /**
     * Without the super call, no fragment or view state is saved. A recreated activity therefore
     * does not restore the old header fragment next to the new one that initView adds.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Do not call super.onSaveInstanceState(outState)
    }

    @Override
    protected void onDestroy() {
        // The presenter is stopped after the platform teardown has run.
        super.onDestroy();
        presenter.stop();
    }

    /**
     * Hides the footer while scrolling up and shows it while scrolling down. It also forces the
     * footer visible whenever the list end is on screen. None of this happens in selection mode,
     * where the footer stays hidden.
     */
    private class OnScrollListener extends ListViewOnScrollListener {

        @Override
        public void onScrollUp() {
            if (selectState) {
                return;
            }
            footer.setVisibility(View.GONE);
        }

        @Override
        protected void onScrollDown() {
            if (selectState) {
                return;
            }
            footer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Image loading is paused only during a fling. Both idle and finger-drag states resume
            // it.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                XSLImageLoader.getInstance().pause();
            } else {
                XSLImageLoader.getInstance().resume();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            if (selectState) {
                return;
            }
            // The counts include the header row and the Space footer. For example, first 3 +
            // visible 5 == total 8 means the last row, the Space, is showing. A list shorter than
            // the screen meets this test at first 0, so the footer stays visible.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (footer.getVisibility() != View.VISIBLE) {
                    footer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Every key press first closes the presenter's menu. For back, the follow-up guide is hidden
     * and handleGoBack runs, and then the default key handling still runs through super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        presenter.dismissMenu();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.hideFollowupGuide();
            presenter.handleGoBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * position counts the header row, so 0 is the header and the first note is 1. Both branches
     * pass the raw position on.
     */
    @OnItemClick(R.id.note_list)
    void onItemClick(AdapterView<?> parent, final View view,
                     int position, long id) {
        if (selectState) {
            presenter.onSaveFollowupImageToNote(position);
        } else {
            presenter.onItemClick(parent, view, position, id);
        }
    }

    @OnItemLongClick(R.id.note_list)
    boolean onItemLongClick(AdapterView<?> parent, final View view,
                            int position, long id) {
        // The presenter's return value decides whether the long press is consumed.
        return presenter.onItemLongClick(position);
    }

    /**
     * The adapter is created on the first call. Later calls refresh that same adapter, so the list
     * keeps its adapter and scroll position.
     */
    @Override
    public void refreshBodyView(ArrayList<PatientNoteModel> noteList) {
        if (adapter == null) {
            adapter = new NoteListAdapter(context, noteList);
            this.noteList.setAdapter(adapter);
        } else {
            adapter.refresh(noteList);
        }
    }

    @Override
    public void refreshHeadView() {
        mrDetailHeadFragment.refresh();
    }

    /**
     * Only valid after the first refreshBodyView, since adapter stays null until then.
     */
    @Override
    public int getCommonItemCount() {
        return adapter.getCount();
    }

    /**
     * Returns the header rows ahead of the notes: the one added in initView. The presenter can use
     * it to turn list positions into note indexes.
     */
    @Override
    public int getHeaderCount() {
        return noteList.getHeaderViewsCount();
    }

    @Override
    public void goAttachmentActivity(String uid, int position) {
        Intent intent = new Intent();
        intent.setClass(context, EditNoteActivity.class);

        intent.putExtra("uid", uid);
        // Subtracts the single header row: list position 3 maps to adapter item 2.
        intent.putExtra("event_uid", adapter.getItem(position - 1));
        intent.putExtra("source_page", MedicalRecordDetailActivity.class.getSimpleName());
        context.startActivity(intent);
    }

    /**
     * The note is deleted only when OK is pressed; cancel does nothing. showDialog takes the
     * title, the message, the cancel label and then the confirm label.
     */
    @Override
    public void showDeleteDialog(final int position) {
        String title = getResources().getString(R.string.recordremove_charttimeline_dlg_ask);
        String confirm = getResources().getString(R.string.common_ok);
        String cancel = getResources().getString(R.string.recordremove_dlg_cancel);
        showDialog(getString(R.string.delete_chart_time_line), title, cancel, confirm, new CommonDialogCallback() {
            @Override
            public void onOKButtonClick() {
                presenter.deleteNote(position);
            }

            @Override
            public void onCancelButtonClick() {
            }
        });
    }

    @Override
    public void showLoading() {
        mrDetailHeadFragment.showLoading();
    }

    @Override
    public void hideLoading() {
        mrDetailHeadFragment.hideLoading();
    }

    @Override
    public void showNoteTitle() {
        mrDetailHeadFragment.showNoteTitle();
    }

    @Override
    public void hideNoteTitle() {
        mrDetailHeadFragment.hideNoteTitle();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void setRightButtonClickable(boolean isClickable) {
        topBar.setRightImageViewClickable(isClickable);
    }

    @Override
    public void goShare(String medicalRecordUID, MedicalRecord medicalRecord,
                        String recordContent) {
        // Each navigation method resets the presenter to its normal status before leaving the
        // screen.
        presenter.makeNormalStatus();
        Intent intent = new Intent(this, BrowseDossierMoreActivity.class);
        intent.putExtra("uid", medicalRecordUID);
        intent.putExtra("medicalRecord", medicalRecord);
        intent.putExtra("diagnose", recordContent);
        intent.putExtra("source_page", MedicalRecordDetailActivity.class.getSimpleName());
        startActivity(intent);
    }

    @Override
    public void showLoginDialog() {
        UserSystemUtil.showLoginDialog(MedicalRecordDetailActivity.this);
    }

    @Override
    public void goCooperate(String UUID) {
        presenter.makeNormalStatus();
        Intent intent = new Intent(context, InviteCooperationActivity.class);
        intent.putExtra("MedicalRecordUID", UUID);
        intent.putExtra("source_page", MedicalRecordDetailActivity.class.getSimpleName());
        startActivity(intent);
    }

    @Override
    public void goRemindList(String uid) {
        presenter.makeNormalStatus();
        Intent intent = new Intent(context, RemindManageActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("source_page", MedicalRecordDetailActivity.class.getSimpleName());
        startActivity(intent);
    }

    @Override
    public void goAddRemind(String remindItemId) {
        // The reminder screen gets an empty uid and only the reminder item id.
        presenter.makeNormalStatus();
        MedChartDataAnalyzer.trackPageView("日程提醒页", "病历详情页");
        Intent intent = new Intent(context, AddRemindActivity.class);
        intent.putExtra("uid", "");
        intent.putExtra("reminditemid", remindItemId);
        intent.putExtra("source_page", MedicalRecordDetailActivity.class.getSimpleName());
        startActivity(intent);
    }

    @Override
    public void showDeleteMedicalRecordDialog(String title, String confirm) {
        String cancel = getResources().getString(R.string.recordremove_dlg_cancel);
        // On OK, a progress dialog is shown and presenter.deleteMedicalRecord runs inside an
        // Observable with the schedulers from RxUtils.applySchedulers. An exception thrown by the
        // delete reaches onError, which closes the dialog and shows a failure toast.
        showDialog(getString(R.string.recordremove_dlg_ask_title), title, cancel, confirm, new CommonDialogCallback() {
            @Override
            public void onOKButtonClick() {
                ProgressDialogWrapper.showLoading(MedicalRecordDetailActivity.this, "正在删除...");
                Observable.create(subscriber -> {
                            presenter.deleteMedicalRecord();
                            // If the subscription has already ended, the delete has still run but
                            // no success handling follows, so the screen stays open.
                            if (!subscriber.isUnsubscribed()) {
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        })
                        .compose(RxUtils.applySchedulers())
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onCompleted() {
                                ProgressDialogWrapper.dismissLoading();
                            }

                            @Override
                            public void onError(Throwable e) {
                                ProgressDialogWrapper.dismissLoading();
                                Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                            }

                            // On success, a screen opened from chat jumps to main tab 1. The
                            // IndexActivityEventMessage(9) is posted in every case. When opened
                            // from the reminder screen, RESULT_OK is set and the static
                            // updateRemind flag is cleared before finish(). onCompleted then
                            // closes the progress dialog.
                            @Override
                            public void onNext(Object o) {
                                if (presenter.isFromChat()) {
                                    MainTabActivity.navigateToMainTab(context, 1, new JSONObject());
                                }
                                EventBus.getDefault().post(new EventMessage.IndexActivityEventMessage(9));
                                if ("RemindActivity".equals(getIntent().getStringExtra("SensorsDataSourcePage"))) {
                                    setResult(RESULT_OK);
                                    MedicalRecordDetailPresenter.updateRemind = false;
                                }
                                finish();
                            }
                        });
            }

            @Override
            public void onCancelButtonClick() {
            }
        });
    }

    /**
     * Called by the head fragment; the presenter re-sorts the notes in ascending or descending
     * order.
     */
    @Override
    public void sort(boolean ascend) {
        presenter.resortNoteList(ascend);
    }

    @OnClick(R.id.add_note)
    public void addNoteClick() {
        presenter.addNote(this);
    }

    @OnClick(R.id.start_followup)
    void followupClick() {
        presenter.onFollowupBtnClick();
    }

    /**
     * Opens the patient chat, then records a page view whose map holds the page, source and
     * patient id.
     */
    @Override
    public void goToPatientDetailsActivity(FollowupPatient patient) {
        FollowupChatActivity.go(this, patient, MedicalRecordDetailActivity.class.getSimpleName());
        MedChartDataAnalyzer.trackPageView(new HashMap<String, Object>() {{
            put("page", "医患对话页");
            put("source", "病历详情页");
            put("patient_id", patient.getId());
        }});
    }

    @Override
    public void goAddPatientActivity(MedicalRecord medicalRecord) {
        FollowupEditPatientContactActivity.go(context, medicalRecord, 1, MedicalRecordDetailActivity.class.getSimpleName());
        MedChartDataAnalyzer.trackPageView("短信添加页", "病历详情页");
    }

    @Override
    public void goMainTabActivity() {
        startActivity(new Intent(context, MainTabActivity.class));
    }

    /**
     * Any touch anywhere on the screen hides the follow-up guide before normal touch handling
     * runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        presenter.hideFollowupGuide();
        return super.dispatchTouchEvent(ev);
    }
}
