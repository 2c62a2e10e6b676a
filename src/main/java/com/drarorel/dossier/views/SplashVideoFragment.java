/*
 * Plays one splash video whose raw resource id comes from the fragment arguments. The video is
 * prepared on every resume, started when the fragment becomes visible to the user, and stopped
 * when its view is destroyed. Each lifecycle callback also reports to Sensors analytics through
 * FragmentTrackHelper.
 */
package com.drarorel.dossier.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drarorel.dossier.R;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;

public class SplashVideoFragment extends Fragment {


    public final static String SPLASH_VIDEO_RAW_ID = "SPLASH_VIDEO_RAW_ID";

    private int rawId;

    private SplashVideoView videoView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();


        // Arguments must be set before the view is created. Bundle.getInt returns 0 when the key
        // is absent.
        rawId = bundle.getInt(SPLASH_VIDEO_RAW_ID);

        View rootView = inflater.inflate(R.layout.page, container, false);
        videoView = (SplashVideoView) rootView.findViewById(R.id.splash_video_view);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        videoView.prepareVideo(rawId);
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        videoView.stopPlayback();
        // Clearing the reference makes the null check in setUserVisibleHint skip the start once
        // the view is gone.
        videoView = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The visibility hint can arrive before onCreateView or after onDestroyView, when
        // videoView is null, so the start is skipped in those cases.
        if (videoView != null && isVisibleToUser) {
            videoView.start();
        }
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }
}
