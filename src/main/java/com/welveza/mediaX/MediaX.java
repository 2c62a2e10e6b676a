package com.welveza.mediaX;

import android.app.Activity;
import android.content.Intent;

import com.welveza.mediaX.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of the media picker: {@code MediaX.create(activity).openGallery(type)...forResult(code)}
 * opens {@link MediaXPickActivity}; the calling activity reads the picked files in its
 * onActivityResult with {@link #obtainMultipleResult(Intent)}.
 */
public final class MediaX {

    private final Activity activity;

    private MediaX(Activity activity) {
        this.activity = activity;
    }

    public static MediaX create(Activity activity) {
        return new MediaX(activity);
    }

    /**
     * @param mimeType one of MediaXMimeType.ofAll(), ofImage(), ofVideo()
     */
    public MediaXSelectionModel openGallery(int mimeType) {
        return new MediaXSelectionModel(activity, mimeType);
    }

    /**
     * The picked files of a result intent (the same "path" list the capture screens return), or
     * an empty list.
     */
    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        if (data != null) {
            Object list = data.getSerializableExtra(Constants.EXTRA_MEDIA_PATHS);
            if (list instanceof List) {
                return (List<LocalMedia>) list;
            }
        }
        return new ArrayList<>();
    }
}
