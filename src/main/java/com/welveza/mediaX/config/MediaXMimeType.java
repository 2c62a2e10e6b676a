package com.welveza.mediaX.config;

import java.util.Locale;

/**
 * Media types of picked and captured files.
 */
public final class MediaXMimeType {

    private MediaXMimeType() {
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
