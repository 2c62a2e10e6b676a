/*
 * Shows a medical record's notes as a selectable list so the user can pick parts to share.
 * onCreate builds one presenter that drives both this activity, as the list body, and a head
 * fragment, as the header; presenter.start() then loads data and calls back into refreshBodyView,
 * refreshHeadView and the loading and title methods. Confirm asks the presenter whether anything
 * is selected, and sharing opens BrowseDossierMoreActivity with the record in the intent. A scroll
 * listener hides the footer bar on scroll-up, shows it on scroll-down or at the list end, and
 * pauses image loading while flinging.
 */
package com.welveza.medchart.detail.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.BrowseDossierMoreActivity;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.TopBarView;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;
import com.welveza.medchart.detail.adapter.ShareNoteListAdapter;
import com.welveza.medchart.detail.model.DetailShareDataSource;
import com.welveza.medchart.detail.model.PatientNoteModel;
import com.welveza.medchart.views.ListViewOnScrollListener;

import java.util.ArrayList;

public class MedicalRecordDetailShareActivity extends BaseActivity implements MedicalRecordDetailShareContract.BodyView {

    @BindView(R.id.share_note_list)
    ListView noteList;
    @BindView(R.id.footer)
    RelativeLayout footer;
    @BindView(com.obleren.R.id.root_view)
    RelativeLayout rootView;
    @BindView(R.id.top_bar)
    TopBarView topBar;
    @BindView(R.id.cb_select_all)
    CheckBox cbSelectAll;

    private ShareNoteListAdapter adapter;
    private MedicalRecordDetailSharePresenter presenter;
    /**
     * Held as the HeadView interface but cast to Fragment when added in initView, so any
     * implementation must also be a Fragment.
     */
    private MedicalRecordDetailShareContract.HeadView mrDetailHeadFragment;

    private Context context;
    private ArrayList<PatientNoteModel> newCasesModels = new ArrayList<>();

    /**
     * Entry point for this screen; the extras reach the presenter through the intent passed in
     * setHeadView. isFromChat is a boxed Boolean unboxed by putExtra, so it must not be null.
     */
    public static void go(Context context, String uid, Boolean isFromChat, String source_page) {
        Intent intent = new Intent();
        intent.setClass(context, MedicalRecordDetailShareActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("isFromChat", isFromChat);
        intent.putExtra("SensorsDataSourcePage", source_page);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initTitleBar and initView use the bound views, so they follow setContentView.
        // setHeadView must run before presenter.start() because it creates the presenter.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.medical_record_detail_share_layout);
        initTitleBar();
        setHeadView();
        initView();
        presenter.start();
    }

    private void setHeadView() {
        Intent intent = getIntent();
        mrDetailHeadFragment = new MRDetailHeadShareFragment();
        // The presenter gets this activity, the head fragment, the launching intent and a new data
        // source. Handing it back to the fragment means both views share one presenter.
        presenter = new MedicalRecordDetailSharePresenter(this, this, mrDetailHeadFragment, intent, new DetailShareDataSource());
        mrDetailHeadFragment.setPresenter(presenter);
    }

    private void initView() {
        // Inflated without a parent and added as a list header, so the head layout scrolls with
        // the notes and is counted by getHeaderCount.
        View view = LayoutInflater.from(context).inflate(R.layout.medical_record_detail_head_layout, null);
        noteList.addHeaderView(view);
        // An empty 70dp view pads the end of the list.
        View v = new Space(context);
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.dip2px(context, 70)));
        noteList.addFooterView(v);
        noteList.setOnScrollListener(new OnScrollListener());
        // commitAllowingStateLoss commits even after the state has been saved, instead of
        // throwing.
        getSupportFragmentManager().beginTransaction().add(R.id.detail_root, (Fragment) mrDetailHeadFragment).commitAllowingStateLoss();
    }

    private void initTitleBar() {
        topBar.setTitle(getString(R.string.medical_record_detail_share_title));
        // The right button has no action here. Its clickability is still set through
        // setRightButtonClickable.
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onViewResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu is dismissed on every key, not only back. Back finishes the screen and still
        // passes the event to super.
        presenter.dismissMenu();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.cb_select_all)
    void selectAllOnClick() {
        // Reads the checkbox after the click has already toggled it, so the presenter gets the new
        // state.
        presenter.isSelectAll(cbSelectAll.isChecked());
    }

    @OnClick(R.id.tv_confirm)
    void confirmOnClick() {
        // When checkShare() is false, a confirmation dialog appears. Its OK button shares anyway,
        // and cancel only closes the dialog.
        if (presenter.checkShare()) {
            presenter.goShare();
        } else {
            showShareDialog();
        }
    }

    private void showShareDialog() {
        DialogUtil.showCommonDialog(context, "提示", "您没有选择任何病例内容，确认是否分享", "返回选择", "确定", new CommonDialogCallback() {

            @Override
            public void onOKButtonClick() {
                presenter.goShare();
            }

            @Override
            public void onCancelButtonClick() {

            }
        });
    }

    @Override
    public void setAllCheck(boolean isCheck) {
        // Only enables or disables the select-all box; its checked state is left unchanged.
        cbSelectAll.setClickable(isCheck);
    }

    @Override
    public void checkIsAll() {
        // Syncs the checkbox with the presenter's answer on whether every item is selected.
        cbSelectAll.setChecked(presenter.checkIsAll());
    }

    @Override
    public void refreshBodyView(ArrayList<PatientNoteModel> caseModelsList) {
        // The first call creates and attaches the adapter. Later calls reuse it through refresh.
        if (adapter == null) {
            adapter = new ShareNoteListAdapter(context, caseModelsList);
            noteList.setAdapter(adapter);
        } else {
            adapter.refresh(caseModelsList);
        }
    }

    @Override
    public void refreshHeadView() {
        mrDetailHeadFragment.refresh();
    }

    @Override
    public int getCommonItemCount() {
        // Valid only after refreshBodyView has created the adapter; before that, adapter is null.
        return adapter.getCount();
    }

    @Override
    public int getHeaderCount() {
        return noteList.getHeaderViewsCount();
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
    public void setRightButtonClickable(boolean canClick) {
        topBar.setRightImageViewClickable(canClick);
    }

    @Override
    public void goShare(String caseTitle, MedicalRecord medicalRecord, String removeTag, String diagnosisTag) {
        // The presenter is reset to its normal status before leaving. The first argument is stored
        // under the "uid" key, and the source page is MedicalRecordDetailActivity's simple name,
        // not this class.
        presenter.makeNormalStatus();
        Intent intent = new Intent(MedicalRecordDetailShareActivity.this, BrowseDossierMoreActivity.class);
        intent.putExtra("uid", caseTitle);
        intent.putExtra("medicalRecord", medicalRecord);
        intent.putExtra("shareJson", removeTag);
        intent.putExtra("diagnose", diagnosisTag);
        intent.putExtra("source_page", MedicalRecordDetailActivity.class.getSimpleName());
        MedicalRecordDetailShareActivity.this.startActivity(intent);
    }

    @Override
    public void showLoginDialog() {
        UserSystemUtil.showLoginDialog(this);
    }

    @Override
    public ViewGroup getRootView() {
        return rootView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere on the screen first lets the presenter hide the follow-up guide. It
        // is then dispatched normally.
        presenter.hideFollowupGuide();
        return super.dispatchTouchEvent(ev);
    }

    @OnTouch(R.id.footer)
    boolean footerTouch(View v, MotionEvent event) {
        return true;
    }

    private class OnScrollListener extends ListViewOnScrollListener {
        @Override
        public void onScrollUp() {
            footer.setVisibility(View.GONE);
        }

        @Override
        protected void onScrollDown() {
            footer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Image loading pauses only during a fling and resumes on idle or touch scrolling.
            if (scrollState == SCROLL_STATE_FLING) {
                XSLImageLoader.getInstance().pause();
            } else {
                XSLImageLoader.getInstance().resume();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // The last row is visible when first + visible equals total, which counts the header
            // and spacer. For example, 5 + 6 == 11 forces the footer back into view.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                if (footer.getVisibility() != View.VISIBLE) {
                    footer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
