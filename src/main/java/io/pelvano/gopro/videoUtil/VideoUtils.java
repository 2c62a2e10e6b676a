package io.pelvano.gopro.videoUtil;

import android.app.Activity;
import android.content.Intent;

import io.pelvano.gopro.view.VideoLibraryActivity;

public class VideoUtils {

    /**
     * Back to the video library the course's pages were opened from (it stays below them), closing
     * the pages above it.
     */
    public static void goVideoLibrary(Activity activity, String courseId) {
        Intent intent = new Intent(activity, VideoLibraryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
