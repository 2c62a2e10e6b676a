package com.obleren.base.permissions2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests with a listener. The request runs in the transparent
 * PermissionRequestActivity, whose result comes back to the listener: onGranted when every asked
 * permission is granted, else onDenied.
 */
public class PermissionUtil {

    public interface onPermissionListener {
        void onGranted();

        void onDenied();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void checkAndRequestPermission(Activity activity, String permission, onPermissionListener listener) {
        checkAndRequestPermission(activity, new String[]{permission}, listener);
    }

    /**
     * Held permissions answer at once; otherwise the missing ones are requested. listener may be null.
     */
    public static void checkAndRequestPermission(Activity activity, String[] permissions, onPermissionListener listener) {
        boolean granted = true;
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                granted = false;
                break;
            }
        }
        if (granted) {
            if (listener != null) {
                listener.onGranted();
            }
            return;
        }
        PermissionRequestActivity.request(activity, permissions, listener);
    }

    /**
     * Recording a video needs the camera and the microphone.
     */
    public static void checkRecordVideoPermission(Activity activity, onPermissionListener listener) {
        checkAndRequestPermission(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, listener);
    }
}
