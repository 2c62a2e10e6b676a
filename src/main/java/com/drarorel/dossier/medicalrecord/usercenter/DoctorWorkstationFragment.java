/*
 * Shows the doctor workstation as a grid of entries and routes a tap on each entry to its screen.
 * onCreateView inflates the layout and finds the grid. onViewCreated then stores the view's
 * context, fills the grid from a WorkstationItem list and attaches the click listener, so the
 * listener and openWebView depend on that context being set first. A tap from a user who is not
 * logged in only opens the login dialog; otherwise the entry's numeric type picks the target, and
 * some targets first check the network. Each lifecycle and visibility callback is also forwarded
 * to the auto-track helper.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.AddFollowUpPatientActivity;
import com.drarorel.dossier.followup.FollowupAddPatientActivity;
import com.drarorel.dossier.followup.manage.VisitsTimeActivity;
import com.drarorel.dossier.followup.personalsite.FollowupPersonalSiteActivity;
import com.drarorel.dossier.followup.resource.FollowupResourcePreviewActivity;
import com.drarorel.dossier.followup.resource.patienteducation.FollowupPatientEducationListActivity;
import com.drarorel.dossier.followup.solution.FollowupSolutionListActivity;
import com.drarorel.dossier.medicalrecord.activity.main.ManageTemplateFieldActivity;
import com.drarorel.dossier.medicalrecord.activity.main.RemindActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.adapter.DoctorWorkstationGridAdapter;
import com.drarorel.dossier.medicalrecord.usercenter.domain.WorkstationItem;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 医生工作站Fragment
 */
public class DoctorWorkstationFragment extends Fragment {

    private GridView gridView;
    /**
     * Supplies the list the grid adapter shows; the click listener reads the list of a separate
     * WorkstationItem instance instead.
     */
    private WorkstationItem workstationItem = new WorkstationItem();
    /**
     * Assigned in onViewCreated and null before that; case 8 casts it to Activity for the login
     * dialog.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doctor_workstation_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        gridView = (GridView) view.findViewById(R.id.doctor_workstation_view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();
        initData();
        initListener();
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    private void initListener() {
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // The login gate runs before the item lookup, so a logged-out user opens no entry; the
            // click is still tracked before returning.
            if (!UserSystemUtil.hasUserLogin()) {
                //未登录点击，弹出登录弹框。
                UserSystemUtil.showLoginDialog(getActivity());
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            // The position indexes the list of a new WorkstationItem, so it matches the tapped
            // cell only while getWorkstationItems returns the same order as the list given to the
            // adapter in initData.
            WorkstationItem item = new WorkstationItem().getWorkstationItems().get(position);
            // Types 1 to 8 each pick a screen; any other type does nothing but the tracking at the
            // end of the listener.
            switch (item.getType()) {
                case 1:
                    //会诊中心
                    if (NetworkUtils.noNetworkConnection()) {
                        // Without a network the toast replaces navigation, and the break still
                        // reaches the click tracking below.
                        ToastWrapper.showText(R.string.check_net_toast_failed);
                        break;
                    }
                    MedChartDataAnalyzer.trackPageView("会诊中心页");
                    openWebView();
                    break;
                case 2:
                    //专家模板
                    if (!NetworkUtils.isNetworkConnected()) {
                        ToastWrapper.showText(R.string.check_net_toast_failed);
                        break;
                    }
                    MedChartDataAnalyzer.trackPageView("模板管理页", "医生工作站");
                    Intent intent = new Intent();
                    intent.setClass(view.getContext(), ManageTemplateFieldActivity.class);
                    // The source page extra names UserCenterFragment, not this fragment.
                    intent.putExtra("source_page", UserCenterFragment.class.getSimpleName());
                    startActivity(intent);
                    break;
                case 3:
                    //方案
                    Intent intent1 = new Intent(view.getContext(), FollowupSolutionListActivity.class);
                    intent1.putExtra("source_page", UserCenterFragment.class.getSimpleName());
                    startActivity(intent1);
                    MedChartDataAnalyzer.trackPageView("随访方案页", "医生工作站");
                    break;
                case 4:
                    // 患教
                    FollowupPatientEducationListActivity.goPatientEducation(view.getContext(), FollowupResourcePreviewActivity.OperationType.View);
                    // Tracking runs after the screen is opened, and trackEducation catches its own
                    // exceptions, so a tracking failure does not leave the click handler.
                    trackEducation();
                    break;
                case 5:
                    // 个人主页
                    MedChartDataAnalyzer.trackPageView("个人主页");
                    FollowupPersonalSiteActivity.go(view.getContext());
                    break;
                case 6:
                    //门诊时间
                    MedChartDataAnalyzer.trackPageView("门诊时间页", "医生工作站");
                    startActivity(new Intent(view.getContext(), VisitsTimeActivity.class));
                    break;
                case 7:
                    //日程
                    MedChartDataAnalyzer.trackPageView("日程提醒页", "医生工作站");
                    Intent intent2 = new Intent();
                    intent2.setClass(view.getContext(), RemindActivity.class);
                    startActivity(intent2);
                    break;
                case 8:
                    //二维码
                    MedChartDataAnalyzer.trackPageView("我的二维码", "医生工作站");
                    // This entry checks login again. If the check fails, it opens the dialog and
                    // tracks the click here, because the return skips the tracking at the end.
                    if (!UserSystemUtil.hasUserLogin()) {
                        //未登录点击，弹出登录弹框。
                        UserSystemUtil.showLoginDialog((Activity) context);
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        return;
                    }
                    AddFollowUpPatientActivity.go(context, FollowupAddPatientActivity.class
                            .getSimpleName());
                    MedChartDataAnalyzer.trackPageView("二维码添加页");
                    break;
                default:
                    break;
            }
            // Every path that does not return reaches this line, so each tap is tracked exactly
            // once.
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });
    }

    /**
     * Sends the patient education event with block, page and source properties; any exception is
     * printed and dropped.
     */
    private void trackEducation() {
        try {
            Map<String, Object> parames = new HashMap<>();
            parames.put("block", "随访");
            parames.put("page", "患教页面");
            parames.put("source", "医生工作站");
            MedChartDataAnalyzerHelper.trackEducation(parames);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads context, so it must run after onViewCreated assigns it.
     */
    private void initData() {
        DoctorWorkstationGridAdapter adapter = new DoctorWorkstationGridAdapter(context, workstationItem.getWorkstationItems());
        gridView.setAdapter(adapter);
    }

    /**
     * Opens the consultation center page in the in-app web view with a title from resources and no
     * session key appended. The share, menu and close buttons are hidden and the progress bar is
     * shown.
     */
    private void openWebView() {
        XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
        XSLWebViewActivity.WebViewOptions webViewOptions = builder.setURL("http://kdt.im/zcAn1r")
                .setTitle(context.getString(R.string.user_center_doctor_workstation_consultation_center_webview_title))
                .shouldAddSessionKey(false)
                .shouldShowShareButton(false)
                .shouldShowMenu(false)
                .shouldShowCloseButton(false)
                .shouldShowProgressBar(true).build();
        XSLWebViewActivity.go(context, XSLWebViewActivity.class, webViewOptions);
    }

    /**
     * This and the three overrides below call the normal fragment handling first, then report
     * hidden, pause, resume and visibility hint changes to the auto-track helper.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
