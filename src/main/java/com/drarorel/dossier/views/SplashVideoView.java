package com.drarorel.dossier.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video of one splash page: plays a raw resource of the app, without sound controls.
 */
public class SplashVideoView extends VideoView {

    public SplashVideoView(Context context) {
        super(context);
    }

    public SplashVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the raw video as the source (it starts when the page is shown). */
    public void prepareVideo(int rawId) {
        setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + rawId));
    }
}
