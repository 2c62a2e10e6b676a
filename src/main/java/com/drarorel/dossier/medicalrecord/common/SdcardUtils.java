package com.drarorel.dossier.medicalrecord.common;

import android.os.Environment;

public class SdcardUtils {

    /** True when external storage is mounted for reading and writing. */
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
