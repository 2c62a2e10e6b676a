package com.obleren.kit.utils;

import android.content.Context;

import java.util.List;

/**
 * Cloud upload of com.welveza.utils.UploadUtils, also called with the caller's context.
 */
public class UploadUtils extends com.welveza.utils.UploadUtils {
    public static void uploadFiles(Context context, List<String> files, String scene, UploadFilesFinish uploadFilesFinish) {
        uploadFiles(files, scene, uploadFilesFinish);
    }
}
