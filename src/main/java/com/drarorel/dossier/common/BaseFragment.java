/*
 * Gives fragments the BaseView toast, progress and dialog helpers, aimed at the activity saved in
 * onAttach(Activity), and forwards hidden, pause, resume, view-created and visible-hint changes to
 * FragmentTrackHelper for page tracking.
 */
package com.drarorel.dossier.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;

public class BaseFragment extends Fragment implements BaseView {
    /**
     * Set only by onAttach(Activity) and never cleared, so before attach the progress and dialog
     * helpers receive null and after detach they receive the old activity.
     */
    private Activity parent;

    /**
     * Deprecated in API level 23
     * Use onAttach(Context) instead. If you are receiving this call on a pre-M
     * version of Android, review the source to
     * determine the Activity instance received.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.parent = activity;
    }

    /**
     * Toast 消息
     *
     * @param message 消息内容
     */
    @Override
    public void showToast(String message) {
        ToastWrapper.showText(message);
    }

    /**
     * 显示加载框
     */
    @Override
    public void showProgress(String message) {
        // Unlike BaseActivity there is no worker-thread check here, so callers must be on the main
        // thread.
        if (StringUtils.isBlank(message)) {
            ProgressDialogWrapper.showLoading(this.parent);
        } else {
            ProgressDialogWrapper.showLoading(this.parent, message);
        }

    }

    @Override
    public void hideProgress() {
        ProgressDialogWrapper.dismissLoading();
    }

    @Override
    public Dialog showDialog(String title, String message, String confirm, String cancel,
                             CommonDialogCallback commonDialogCallback) {
        return DialogUtil.showCommonDialog(this.parent, title, message, confirm, cancel,
                commonDialogCallback);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing a fragment are reported as leaving and entering its page.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Pager-style adapters drive visibility through this hint rather than through onResume, so it
     * is forwarded for tracking as well.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
