package com.drarorel.dossier.activity;

import android.os.Bundle;

import com.welveza.xslwebview.previewvideo.VideoPlayingPlusActivity;

/**
 * Plays the video file given as the intent's data; the player of VideoPlayingPlusActivity, which
 * reads the video's address from the "url" extra.
 */
public class VideoPlayingActivity extends VideoPlayingPlusActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent().getData() != null && !getIntent().hasExtra("url")) {
            getIntent().putExtra("url", getIntent().getData().toString());
        }
        super.onCreate(savedInstanceState);
    }
}
