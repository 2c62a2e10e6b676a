/*
 * Runs Android runtime permission checks and a few device-state queries. Some methods configure a
 * HiPermission request and hand the caller's PermissionCallback straight to it. The listener
 * methods reduce the outcome to onGranted or onDenied. Below Android M, runtime checks are
 * skipped: the audio and camera helpers probe the hardware through AudioManager and CameraUtil
 * instead, and report denial if the probe fails.
 */
package com.drarorel.dossier.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.followup.patientchatsendvoice.AudioManager;
import com.obleren.base.permissions2.HiPermission;
import com.obleren.base.permissions2.PermissionCallback;
import com.obleren.base.permissions2.PermissionItem;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil
{
    /**
     * The listener helpers below report through one of these once the outcome is known, and skip
     * the call when the listener is null.
     */
    public interface onPermissionListener
    {
        void onGranted  ();
        void onDenied   ();
    }

    /**
     * Requests five fixed permissions: storage, fine location, camera, microphone and phone state.
     * Each is paired with the label and icon the library shows for it. isForce goes straight to
     * setShowDialog, and the outcome arrives through callback.
     */
    public static void checkPermission(final Context context,  boolean isForce, final PermissionCallback callback) {
        HiPermission hiPermission = HiPermission.create(context);
        hiPermission.setShowDialog(isForce);
        List<PermissionItem> permissions = new ArrayList<>();
        permissions.add(new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, "外部存储", R.drawable.permission_ic_storage));
        permissions.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, "定位", R.drawable.permission_ic_location));
        permissions.add(new PermissionItem(Manifest.permission.CAMERA, "相机", R.drawable.permission_ic_camera));
        permissions.add(new PermissionItem(Manifest.permission.RECORD_AUDIO, "录音", R.drawable.permission_ic_micro_phone));
        permissions.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, "手机IMEI", R.drawable.permission_ic_phone));

        hiPermission.permissions(permissions)
                .msg("为了APP能提供更好的服务，需要以下基本权限")
                .title("杏服提示")
                .style(R.style.PermissionDefaultNormalStyle)
                .checkMutiPermission(callback);
    }

    /**
     * The same flow for a caller-chosen array, with no labels, title or style.
     */
    public static void checkPermission(final Context context,  boolean isForce, final String[] permisson, final PermissionCallback callback) {
        HiPermission hiPermission = HiPermission.create(context);
        hiPermission.setShowDialog(isForce);
        hiPermission.checkMutiPermission(permisson, callback);
    }

    public static boolean hasPermission(Context context, String permission) {
        return HiPermission.checkPermission(context, permission);
    }


    /**
     * Synchronous variant. It returns true when every permission is already held. Otherwise it
     * starts the system request for the whole array with request code 1001 and returns false, so
     * the user's answer arrives later in the activity's onRequestPermissionsResult. Below API 23
     * permissions are granted at install time, so it returns true without checking.
     */
    public static boolean checkAndRequestPermission(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasPermission = true;
            for (int i=0; i<permissions.length; i++) {
                String permission = permissions[i];
                // The scan stops at the first denied entry.
                if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                    hasPermission = false;
                    break;
                }
            }
            if (!hasPermission) {
                ActivityCompat.requestPermissions(activity, permissions, 1001);
            }
            return hasPermission;
        }
        return true;
    }

    /**
     * Calls onGranted at once when the device is below M or the permission is already held.
     * Otherwise it requests the single permission. When the library finishes, it checks the
     * permission again instead of using the per-item callbacks, so the listener sees the final
     * state.
     */
    public static void checkAndRequestPermission(final Context context, final String permisson, final onPermissionListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermission(context, permisson)) {
                checkPermission(context, false, permisson, new PermissionCallback() {
                    // Closing the prompt does not notify the listener; only onFinish does.
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onFinish() {
                        if (PermissionUtil.hasPermission(context, permisson)) {
                            if (listener != null) {
                                listener.onGranted();
                            }
                        } else {
                            if (listener != null) {
                                listener.onDenied();
                            }
                        }
                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
            } else {
                if (listener != null) {
                    listener.onGranted();
                }
            }
        } else {
            if (listener != null) {
                listener.onGranted();
            }
        }
    }

    /**
     * On M and later this is the runtime RECORD_AUDIO request. On older devices it probes the
     * recorder, and any exception from AudioManager.checkAudioAvailable counts as denied.
     */
    public static void checkRecordAudioPermission(Context context, onPermissionListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission(context, Manifest.permission.RECORD_AUDIO, listener);
        } else {
            try {
                AudioManager.checkAudioAvailable();

                if (listener != null) {
                    listener.onGranted();
                }
            } catch (Exception e) {
                if (listener != null) {
                    listener.onDenied();
                }
            }
        }
    }


    /**
     * Same split for the camera: a runtime CAMERA request on M and later, otherwise the result of
     * CameraUtil.isCameraAvailable.
     */
    public static void checkCameraPermission(Context context, onPermissionListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkAndRequestPermission(context, Manifest.permission.CAMERA, listener);
        } else {
            boolean available = CameraUtil.isCameraAvailable();
            if (available) {
                if (listener != null) {
                    listener.onGranted();
                }
            } else {
                if (listener != null) {
                    listener.onDenied();
                }
            }
        }
    }

    public static void checkPermission(final Context context,  boolean isForce, final String permisson, final PermissionCallback callback) {
        HiPermission hiPermission = HiPermission.create(context);
        hiPermission.checkSinglePermission(permisson, callback);

    }

    /**
     * 判断wifi是否连接
     * */
    public static boolean isWifiConnect() {
        // Gets ConnectivityManager from the application instance, so the caller needs no Context.
        ConnectivityManager connectivityManager = (ConnectivityManager) XSLApplicationLike.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    public static boolean hasNotificationPermission(Context context)
    {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens the system's detail screen for this package, where the user can change permissions by
     * hand. The data URI has the form package:<name>.
     */
    public static void intentDetailsSettingActivity(Activity activity)
    {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

}
