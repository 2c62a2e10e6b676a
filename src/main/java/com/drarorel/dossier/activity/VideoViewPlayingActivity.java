package com.drarorel.dossier.activity;

/**
 * The older name of the in-app player of a video file given as the intent's data.
 */
public class VideoViewPlayingActivity extends VideoPlayingActivity {
}
