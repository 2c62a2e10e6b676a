package com.welveza.discussioncircle.photo.mosaic;

import com.drarorel.dossier.application.XSLApplicationLike;

import java.io.File;

/**
 * Where the mosaic editor keeps its files: the camera's folder and photo, and the folder of the
 * edited copies. All lie in the app's external cache (the internal cache without one).
 */
public class GlobalData {

    private static final String BASE_DIR = baseDir();

    /** The folder the camera writes into; its parent (the cache) exists already. */
    public static final String CameraFile = BASE_DIR + "/mosaic_camera";

    /** The photo the camera takes. */
    public static final String CameraPhoto = CameraFile + "/camera_photo.jpg";

    /** The folder of the rotated and the edited copies. */
    public static final String tempImagePath = BASE_DIR + "/mosaic_temp";

    private static String baseDir() {
        File dir = XSLApplicationLike.getInstance().getExternalCacheDir();
        if (dir == null) {
            dir = XSLApplicationLike.getInstance().getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
