package com.welveza.mediaX.config;

import android.media.MediaMetadataRetriever;

import java.util.Locale;

/**
 * Media types of picked and captured files.
 */
public final class MediaXMimeType {

    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;

    private MediaXMimeType() {
    }

    /** The picker's type for images. */
    public static int ofImage() {
        return TYPE_IMAGE;
    }

    /** The picker's type for videos. */
    public static int ofVideo() {
        return TYPE_VIDEO;
    }

    /** Length of a local video in whole seconds; 0 when it can't be read. */
    public static int getLocalVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isHttp(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * "image/" with the file's extension ("image/png" for "a.png"); "image/jpeg" when there is
     * none.
     */
    public static String createImageType(String path) {
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && dot < path.length() - 1 && dot > path.lastIndexOf('/')) {
                String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
                return "image/" + ("jpg".equals(ext) ? "jpeg" : ext);
            }
        }
        return "image/jpeg";
    }
}
