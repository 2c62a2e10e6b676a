/*
 * Abstract fragment base that inflates a shared layout, keeps its inner LinearLayout as the
 * content container and calls r() so subclasses can fill it before the view is returned. Helpers
 * find views inside that container and read colors or strings only while attached, logging and
 * returning a fallback otherwise. Lifecycle and visibility callbacks are forwarded to the
 * analytics fragment tracker.
 */
package com.tencent.cloud.huiyansdkface.facelight.ui.a;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.tencent.cloud.huiyansdkface.facelivesdk.R;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public abstract class b extends Fragment implements View.OnClickListener {

    /**
     * Both fields are set in onCreateView; a() and d() depend on them, so they must not be called
     * before it.
     */
    private LinearLayout contentLayout;
    private LayoutInflater inflater;

    public <T> T a(int id) {
        // Unchecked cast: a mismatched T fails with ClassCastException where the caller assigns
        // the result, and an unknown id gives null.
        return (T) contentLayout.findViewById(id);
    }

    public int b(int id) {
        if (isAdded())
            return getResources().getColor(id);
        else
            WLogger.e("BaseFragment", "the faceRecordFragment is not attached to Activity");

        // A detached fragment gets 0, which as an ARGB color is fully transparent.
        return 0;
    }

    public String c(int id) {
        if (isAdded())
            return getString(id);
        else {
            WLogger.e("BaseFragment", "the faceRecordFragment is not attached to Activity");
        }
        // A detached fragment gets the empty string rather than null.
        return "";
    }

    public View d(int resId) {
        // Inflated without a parent, so match-parent params are set explicitly before the view is
        // appended.
        View view = inflater.inflate(resId, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(view);
        // Returns the container, not the new view; each call adds another child below the earlier
        // ones.
        return contentLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;

        View view = inflater.inflate(R.layout.wbcf_base_fragment_layout, container, false);

        contentLayout = (LinearLayout) view.findViewById(R.id.wbcf_contain);

        // Runs after contentLayout is assigned, so subclasses may call d() and a() from r().
        r();

        return view;
    }

    public abstract void r();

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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
