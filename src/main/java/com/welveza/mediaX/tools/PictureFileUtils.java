package com.welveza.mediaX.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class PictureFileUtils {

    public static final int TYPE_IMAGE = 1;

    private PictureFileUtils() {
    }

    /**
     * A new, not yet existing file for a photo (type 1, ".jpg") or a video (".mp4"), in
     * outputCameraPath when one is given, else in the app's picture folder.
     */
    public static File createCameraFile(Context context, int type, String outputCameraPath) {
        File dir;
        if (!StringUtils.isEmpty(outputCameraPath)) {
            dir = new File(outputCameraPath);
        } else {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
            }
        }
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.ROOT).format(new Date());
        String name = type == TYPE_IMAGE ? "IMG_" + stamp + ".jpg" : "VID_" + stamp + ".mp4";
        File file = new File(dir, name);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, (type == TYPE_IMAGE ? "IMG_" : "VID_") + stamp + "_" + i + (type == TYPE_IMAGE ? ".jpg" : ".mp4"));
        }
        return file;
    }
}
