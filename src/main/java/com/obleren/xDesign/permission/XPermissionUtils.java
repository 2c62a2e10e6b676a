/*
 * Asks for Android runtime permissions (camera, record audio, external storage write, phone state,
 * contacts) behind an explanatory XAlert dialog and reports the outcome through
 * XPermissionCallback. Each checkAndRequest method first asks PermissionUtil.hasPermission and, if
 * the permission is already held, calls onGranted straight away without a dialog. Otherwise an
 * apply method shows the dialog: the deny button reports onDenied, and the grant button hands one
 * permission to checkAndRequestPermission, which calls PermissionUtil's request. A denial that
 * arrives less than 500 ms after that request opens the app's system settings page instead of
 * reporting onDenied. The boolean isGoSetting overloads can turn that settings jump off, while the
 * XPermissionSetCallback overloads always allow it and notify setCallback first.
 */
package com.obleren.xDesign.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.obleren.base.permissions2.PermissionUtil;
import com.obleren.xDesign.R;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

/**
 * Only static helpers and two callback interfaces, with no fields, so calls share no state and
 * need no setup.
 */
public class XPermissionUtils {
    /**
     * Passes isGoSetting as true, so a denial within 500 ms of the system request opens the
     * settings page rather than calling onDenied.
     */
    public static void checkAndRequestCameraPermission(Activity context, XPermissionCallback callback) {
        checkAndRequestCameraPermission(context, callback, true);
    }

    /**
     * Same default as the camera overload: isGoSetting is true.
     */
    public static void checkAndRequestContactsPermission(Activity context, XPermissionCallback callback) {
        checkAndRequestContactsPermission(context, callback, true);
    }

    /**
     * Same default: isGoSetting is true, so a fast denial leads to the settings page.
     */
    public static void checkAndRequestRecordAudioPermission(Activity context, XPermissionCallback callback) {
        checkAndRequestRecordAudioPermission(context, callback, true);
    }

    /**
     * 检查并或请求 相机权限
     */
    public static void checkAndRequestCameraPermission(Activity context, XPermissionCallback callback, boolean isGoSetting) {
        // When the permission is already held, onGranted runs synchronously before this method
        // returns and no dialog is shown; with a null callback nothing is reported at all.
        if (PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            applyCameraPermissionXAlert(context, callback, isGoSetting);
        }
    }

    /**
     * In this variant a fast denial always opens settings, and setCallback.goSetting is called
     * just before; callback.onDenied is not called in that case.
     */
    public static void checkAndRequestCameraPermission(Activity context, XPermissionCallback callback,  XPermissionSetCallback setCallback) {
        if (PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            applyCameraPermissionXAlert(context, callback, setCallback);
        }
    }

    /**
     * 检查并或请求 录音权限
     */
    public static void checkAndRequestRecordAudioPermission(Activity context, XPermissionCallback callback, boolean isGoSetting) {
        // Checks RECORD_AUDIO only; the dialog path is taken for any state other than granted.
        if (PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            applyRecordAudioPermissionXAlert(context, callback, isGoSetting);
        }
    }

    /**
     * Like the boolean variant, but a fast denial always opens settings and notifies setCallback
     * first.
     */
    public static void checkAndRequestRecordAudioPermission(Activity context, XPermissionCallback callback, XPermissionSetCallback setCallback) {
        if (PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            applyRecordAudioPermissionXAlert(context, callback, setCallback);
        }
    }

    /**
     * Shows the record-audio dialog without first checking whether the permission is held, and
     * uses isGoSetting true.
     */
    public static void applyRecordAudioPermissionXAlert(Activity context, XPermissionCallback callback) {
        applyRecordAudioPermissionXAlert(context, callback, true);
    }

    /**
     * The left button, labelled with the deny string, reports onDenied without ever asking the
     * system; only the right, grant button starts a real permission request.
     */
    private static void applyRecordAudioPermissionXAlert(Activity context, XPermissionCallback callback, boolean isGoSetting) {
        XAlert xAlert = new XAlert(context);
        xAlert.setPositiveStyle(context.getResources().getString(R.string.xsl_permission_record_audio_title),
                context.getResources().getString(R.string.xsl_permission_record_audio_desc),
                context.getResources().getString(R.string.xsl_permission_deny),
                context.getResources().getString(R.string.xsl_permission_grant),
                new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }

                    @Override
                    public void onRightButtonClick(String... params) {
                        // The system request starts only when the user taps grant, so the 500 ms
                        // window in checkAndRequestPermission is measured from this tap, not from
                        // when the dialog was shown.
                        checkAndRequestPermission(context, Manifest.permission.RECORD_AUDIO, callback, isGoSetting);
                    }
                });
        xAlert.show();
    }

    /**
     * Same dialog as the boolean variant; the only difference is that setCallback is passed on to
     * the request step.
     */
    private static void applyRecordAudioPermissionXAlert(Activity context, XPermissionCallback callback, XPermissionSetCallback setCallback) {
        XAlert xAlert = new XAlert(context);
        xAlert.setPositiveStyle(context.getResources().getString(R.string.xsl_permission_record_audio_title),
                context.getResources().getString(R.string.xsl_permission_record_audio_desc),
                context.getResources().getString(R.string.xsl_permission_deny),
                context.getResources().getString(R.string.xsl_permission_grant),
                new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }

                    @Override
                    public void onRightButtonClick(String... params) {
                        checkAndRequestPermission(context, Manifest.permission.RECORD_AUDIO, callback, setCallback);
                    }
                });
        xAlert.show();
    }

    /**
     * 检查并请求 写入 SD 卡权限
     */
    public static void checkAndRequestStoragePermission(Activity context, XPermissionCallback callback) {
        // Defaults isGoSetting to true.
        checkAndRequestStoragePermission(context, callback, true);
    }

    /**
     * 检查并请求 写入 SD 卡权限
     */
    public static void checkAndRequestStoragePermission(Activity context, XPermissionCallback callback, boolean isGoSetting) {
        // Only WRITE_EXTERNAL_STORAGE is checked and requested; no read-storage permission is
        // involved.
        if (PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            applyStoragePermissionXAlert(context, callback, isGoSetting);
        }
    }

    /**
     * 检查并请求 读取手机状态权限
     */
    public static void checkAndRequestPhonePermission(Activity context, XPermissionCallback callback) {
        // There is no boolean overload for phone state. The dialog's grant button goes through the
        // three-argument checkAndRequestPermission, which always passes isGoSetting as true.
        if (PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            applyPhonePermissionXAlert(context, callback);
        }
    }

    /**
     * 检查并请求 写入 SD 卡权限
     */
    public static void checkAndRequestStoragePermission(Activity context, XPermissionCallback callback, XPermissionSetCallback setCallback) {
        if (PermissionUtil.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            applyStoragePermissionXAlert(context, callback, setCallback);
        }
    }

    /**
     * Variant that forwards setCallback, so a fast denial notifies goSetting before settings open.
     */
    public static void checkAndRequestPhonePermission(Activity context, XPermissionCallback callback, XPermissionSetCallback setCallback) {
        if (PermissionUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            applyPhonePermissionXAlert(context, callback, setCallback);
        }
    }

    /**
     * 检查并或请求 获取通讯录权限
     */
    public static void checkAndRequestContactsPermission(Activity context, XPermissionCallback callback, XPermissionSetCallback setCallback) {
        // Checks READ_CONTACTS only; a denial from the dialog's deny button reaches onDenied
        // without a system request.
        if (PermissionUtil.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            applyContactsPermissionXAlert(context, callback, setCallback);
        }
    }

    /**
     * 检查并或请求 获取通讯录权限
     */
    public static void checkAndRequestContactsPermission(Activity context, XPermissionCallback callback, boolean isGoSetting) {
        // isGoSetting is passed on to the dialog and then to the request; false makes every system
        // denial report onDenied.
        if (PermissionUtil.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            applyContactsPermissionXAlert(context, callback, isGoSetting);
        }
    }

    /**
     * 申请 写入 SD 卡权限
     */
    public static void applyStoragePermissionXAlert(Activity context, XPermissionCallback callback) {
        // Shows the storage dialog directly, skipping the hasPermission check, with isGoSetting
        // true.
        applyStoragePermissionXAlert(context, callback, true);
    }

    /**
     * 申请 写入 SD 卡权限
     */
    public static void applyStoragePermissionXAlert(Activity context, XPermissionCallback callback, boolean isGoSetting) {
        // The title and description come from the storage string resources; the deny and grant
        // button labels are shared by all the dialogs here.
        XAlert xAlert = new XAlert(context);
        xAlert.setPositiveStyle(context.getResources().getString(R.string.xsl_permission_storage_title),
                context.getResources().getString(R.string.xsl_permission_storage_desc),
                context.getResources().getString(R.string.xsl_permission_deny),
                context.getResources().getString(R.string.xsl_permission_grant),
                new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }

                    @Override
                    public void onRightButtonClick(String... params) {
                        // The request is built for WRITE_EXTERNAL_STORAGE alone, as a one-element
                        // array.
                        checkAndRequestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback, isGoSetting);
                    }
                });
        xAlert.show();
    }

    /**
     * 申请 写入 SD 卡权限
     */
    public static void applyStoragePermissionXAlert(Activity context, XPermissionCallback callback, XPermissionSetCallback setCallback) {
        // setCallback is captured by the button listener and used only if the later system request
        // is denied within 500 ms.
        XAlert xAlert = new XAlert(context);
        xAlert.setPositiveStyle(context.getResources().getString(R.string.xsl_permission_storage_title),
                context.getResources().getString(R.string.xsl_permission_storage_desc),
                context.getResources().getString(R.string.xsl_permission_deny),
                context.getResources().getString(R.string.xsl_permission_grant),
                new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }

                    @Override
                    public void onRightButtonClick(String... params) {
                        checkAndRequestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback, setCallback);
                    }
                });
        xAlert.show();
    }

    /**
     * 申请 相机权限
     */
    public static void applyCameraPermissionXAlert(Activity context, XPermissionCallback callback) {
        // Skips the hasPermission check and shows the camera dialog with isGoSetting true.
        applyCameraPermissionXAlert(context, callback, true);
    }

    /**
     * 申请 相机权限
     */
    public static void applyCameraPermissionXAlert(Activity context, XPermissionCallback callback, boolean isGoSetting) {
        // Callers of this public method get the dialog even if CAMERA is already granted;
        // PermissionUtil then decides the result.
        XAlert xAlert = new XAlert(context);
        xAlert.setPositiveStyle(context.getResources().getString(R.string.xsl_permission_camera_title),
                context.getResources().getString(R.string.xsl_permission_camera_desc),
                context.getResources().getString(R.string.xsl_permission_deny),
                context.getResources().getString(R.string.xsl_permission_grant),
                new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }

                    @Override
                    public void onRightButtonClick(String... params) {
                        checkAndRequestPermission(context, Manifest.permission.CAMERA, callback, isGoSetting);
                    }
                });
        xAlert.show();
    }

    /**
     * 申请 相机权限
     */
    public static void applyCameraPermissionXAlert(Activity context, XPermissionCallback callback,  XPermissionSetCallback setCallback) {
        // setCallback reaches the request step only if the user taps grant; tapping deny reports
        // onDenied, and setCallback is never used.
        XAlert xAlert = new XAlert(context);
        xAlert.setPositiveStyle(context.getResources().getString(R.string.xsl_permission_camera_title),
                context.getResources().getString(R.string.xsl_permission_camera_desc),
                context.getResources().getString(R.string.xsl_permission_deny),
                context.getResources().getString(R.string.xsl_permission_grant),
                new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }

                    @Override
                    public void onRightButtonClick(String... params) {
                        checkAndRequestPermission(context, Manifest.permission.CAMERA, callback, setCallback);
                    }
                });
        xAlert.show();
    }

    /**
     * No isGoSetting parameter: the grant path uses the single-permission overload, which fixes it
     * to true.
     */
    public static void applyPhonePermissionXAlert(Activity context, XPermissionCallback callback) {
        XAlert xAlert = new XAlert(context);
        xAlert.setPositiveStyle(context.getResources().getString(R.string.xsl_permission_phone_title),
                context.getResources().getString(R.string.xsl_permission_phone_desc),
                context.getResources().getString(R.string.xsl_permission_deny),
                context.getResources().getString(R.string.xsl_permission_grant),
                new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }

                    @Override
                    public void onRightButtonClick(String... params) {
                        // Goes through the three-argument overload, so a fast denial opens
                        // settings without any extra notification.
                        checkAndRequestPermission(context, Manifest.permission.READ_PHONE_STATE, callback);
                    }
                });
        xAlert.show();
    }

    /**
     * Phone-state dialog that forwards setCallback, so a fast denial calls goSetting before
     * settings open.
     */
    public static void applyPhonePermissionXAlert(Activity context, XPermissionCallback callback, XPermissionSetCallback setCallback) {
        XAlert xAlert = new XAlert(context);
        xAlert.setPositiveStyle(context.getResources().getString(R.string.xsl_permission_phone_title),
                context.getResources().getString(R.string.xsl_permission_phone_desc),
                context.getResources().getString(R.string.xsl_permission_deny),
                context.getResources().getString(R.string.xsl_permission_grant),
                new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }

                    @Override
                    public void onRightButtonClick(String... params) {
                        checkAndRequestPermission(context, Manifest.permission.READ_PHONE_STATE, callback, setCallback);
                    }
                });
        xAlert.show();
    }

    /**
     * 申请 获取通讯录权限
     */
    public static void applyContactsPermissionXAlert(Activity context, XPermissionCallback callback, boolean isGoSetting) {
        // isGoSetting given here controls only the later system denial; the deny button always
        // reports onDenied.
        XAlert xAlert = new XAlert(context);
        xAlert.setPositiveStyle(context.getResources().getString(R.string.xsl_permission_contacts_title),
                context.getResources().getString(R.string.xsl_permission_contacts_desc),
                context.getResources().getString(R.string.xsl_permission_deny),
                context.getResources().getString(R.string.xsl_permission_grant),
                new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }

                    @Override
                    public void onRightButtonClick(String... params) {
                        checkAndRequestPermission(context, Manifest.permission.READ_CONTACTS, callback, isGoSetting);
                    }
                });
        xAlert.show();
    }

    /**
     * 申请 获取通讯录权限
     */
    public static void applyContactsPermissionXAlert(Activity context, XPermissionCallback callback) {
        // Without a flag, the grant path uses the three-argument overload, which behaves as
        // isGoSetting true.
        XAlert xAlert = new XAlert(context);
        xAlert.setPositiveStyle(context.getResources().getString(R.string.xsl_permission_contacts_title),
                context.getResources().getString(R.string.xsl_permission_contacts_desc),
                context.getResources().getString(R.string.xsl_permission_deny),
                context.getResources().getString(R.string.xsl_permission_grant),
                new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }

                    @Override
                    public void onRightButtonClick(String... params) {
                        checkAndRequestPermission(context, Manifest.permission.READ_CONTACTS, callback);
                    }
                });
        xAlert.show();
    }

    /**
     * 申请 获取通讯录权限
     */
    public static void applyContactsPermissionXAlert(Activity context, XPermissionCallback callback, XPermissionSetCallback setCallback) {
        // Contacts dialog carrying setCallback through to the request step.
        XAlert xAlert = new XAlert(context);
        xAlert.setPositiveStyle(context.getResources().getString(R.string.xsl_permission_contacts_title),
                context.getResources().getString(R.string.xsl_permission_contacts_desc),
                context.getResources().getString(R.string.xsl_permission_deny),
                context.getResources().getString(R.string.xsl_permission_grant),
                new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }

                    @Override
                    public void onRightButtonClick(String... params) {
                        checkAndRequestPermission(context, Manifest.permission.READ_CONTACTS, callback, setCallback);
                    }
                });
        xAlert.show();
    }

    /**
     * Wraps the single permission in a one-element array and fixes isGoSetting to true.
     */
    public static void checkAndRequestPermission(Activity context, String permission, XPermissionCallback callback) {
        checkAndRequestPermission(context, new String[]{permission}, callback, true);
    }

    /**
     * Wraps the permission in an array; the settings behaviour is then set by setCallback's
     * overload, where a fast denial always opens settings.
     */
    public static void checkAndRequestPermission(Activity context, String permission, XPermissionCallback callback, XPermissionSetCallback setCallback) {
        checkAndRequestPermission(context, new String[]{permission}, callback, setCallback);
    }

    /**
     * Wraps the permission in an array and keeps the caller's isGoSetting.
     */
    public static void checkAndRequestPermission(Activity context, String permission, XPermissionCallback callback, boolean isGoSetting) {
        checkAndRequestPermission(context, new String[]{permission}, callback, isGoSetting);
    }

    /**
     * The result arrives later through PermissionUtil's listener, so callers must not expect
     * callback to have been called when this method returns.
     */
    public static void checkAndRequestPermission(Activity context, String[] permission, XPermissionCallback callback, XPermissionSetCallback setCallback) {
        // Taken before the request is issued; the gap between this time and the denial decides
        // between opening settings and onDenied.
        long oldTime = System.currentTimeMillis();

        // The array may hold several permissions; whether onGranted or onDenied fires for a mixed
        // result is left to PermissionUtil.
        PermissionUtil.checkAndRequestPermission(context, permission, new PermissionUtil.onPermissionListener() {
            @Override
            public void onGranted() {
                if (callback != null) {
                    callback.onGranted();
                }
            }

            @Override
            public void onDenied() {
                // 请求后 500 毫秒内即被拒绝时，跳转到应用详情设置页，否则回调拒绝
                long newTime = System.currentTimeMillis();
                // Example: request at 10000 ms, denial at 10300 ms gives 300 < 500, so settings
                // open; denial at 11200 ms gives 1200, so onDenied is called. In the fast case
                // callback.onDenied is never called.
                if (newTime - oldTime < 500) {
                    if (setCallback != null) {
                        // goSetting is called before the settings activity starts, and it runs
                        // even when callback is null.
                        setCallback.goSetting();
                    }
                    // 跳转到本应用的权限设置页面
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Builds a package URI naming this app, so the details screen that opens
                    // belongs to the calling application.
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    // Started from the passed Activity; the result of the settings screen is not
                    // tracked, so callers learn nothing further here.
                    context.startActivity(intent);
                } else {
                    if (callback != null) {
                        callback.onDenied();
                    }
                }
            }
        });
    }

    /**
     * Same flow as the setCallback overload, but the settings jump is gated by isGoSetting and
     * nothing is notified before it.
     */
    public static void checkAndRequestPermission(Activity context, String[] permission, XPermissionCallback callback, boolean isGoSetting) {
        long oldTime = System.currentTimeMillis();

        PermissionUtil.checkAndRequestPermission(context, permission, new PermissionUtil.onPermissionListener() {
            @Override
            public void onGranted() {
                if (callback != null) {
                    callback.onGranted();
                }
            }

            @Override
            public void onDenied() {
                // 请求后 500 毫秒内即被拒绝时，跳转到应用详情设置页，否则回调拒绝
                long newTime = System.currentTimeMillis();
                // With isGoSetting false every denial, fast or slow, goes to onDenied; with true,
                // a denial 200 ms after the request opens settings and a 700 ms one calls
                // onDenied.
                if (isGoSetting && newTime - oldTime < 500) {
                    // 跳转到本应用的权限设置页面
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                } else {
                    if (callback != null) {
                        callback.onDenied();
                    }
                }
            }
        });
    }

    /**
     * onGranted fires when the permission is already held or the request succeeds; onDenied fires
     * from the deny button or from a system denial that does not lead to the settings page.
     */
    public interface XPermissionCallback {
        void onGranted();
        void onDenied();
    }

    /**
     * goSetting is called only by the setCallback request path, just before the app details
     * settings screen is started.
     */
    public interface XPermissionSetCallback {
        void goSetting();
    }
}
