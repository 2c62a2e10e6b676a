/*
 * Turns runtime-permission requests into a single granted/denied callback. Combined checks chain
 * their requests: each next request starts only from the previous step's onGranted. The first
 * refusal calls the caller's onDenied and ends the chain, so onGranted is reached only after every
 * permission in the chain is granted. Most requests go through XPermissionUtils. The phone-state
 * step uses PermissionUtil directly, and the phone-state and contacts refusals also show a toast.
 */
package com.welveza.utils;

import android.Manifest;
import android.app.Activity;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.obleren.base.permissions2.PermissionUtil;
import com.obleren.xDesign.permission.XPermissionUtils;

public class PermissionUtils {

    /**
     * The caller's result callback. The methods below forward one of these two calls from
     * whichever request ends the chain.
     */
    public interface PermissionCallback {
        public void onGranted();
        public void onDenied();
    }

    /**
     * Asks for storage, then camera, then record audio. Example: storage granted and camera
     * refused means audio is never requested and callback.onDenied runs from the camera step.
     */
    public static void checkStorageAndCameraAndAudio(final Activity context, final PermissionCallback callback) {
        XPermissionUtils.checkAndRequestStoragePermission(context, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                XPermissionUtils.checkAndRequestCameraPermission(context, new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {
                        XPermissionUtils.checkAndRequestRecordAudioPermission(context, new XPermissionUtils.XPermissionCallback() {
                            @Override
                            public void onGranted() {
                                callback.onGranted();
                            }

                            @Override
                            public void onDenied() {
                                callback.onDenied();
                            }
                        });
                    }

                    @Override
                    public void onDenied() {
                        callback.onDenied();
                    }
                });
            }

            @Override
            public void onDenied() {
                callback.onDenied();
            }
        });
    }

    /**
     * Camera first, then storage. A camera refusal skips the storage request.
     */
    public static void checkCameraAndStorage(final Activity context, final PermissionCallback callback) {
        XPermissionUtils.checkAndRequestCameraPermission(context, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                XPermissionUtils.checkAndRequestStoragePermission(context, new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {
                        callback.onGranted();
                    }

                    @Override
                    public void onDenied() {
                        callback.onDenied();
                    }
                });
            }

            @Override
            public void onDenied() {
                callback.onDenied();
            }
        });
    }

    /**
     * Record audio first, then storage. An audio refusal skips storage.
     */
    public static void checkAudioAndStorage(final Activity context, final PermissionCallback callback) {
        XPermissionUtils.checkAndRequestRecordAudioPermission(context, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                XPermissionUtils.checkAndRequestStoragePermission(context, new XPermissionUtils.XPermissionCallback() {
                    @Override
                    public void onGranted() {
                        callback.onGranted();
                    }

                    @Override
                    public void onDenied() {
                        callback.onDenied();
                    }
                });
            }

            @Override
            public void onDenied() {
                callback.onDenied();
            }
        });
    }

    public static void checkAudioAndPhoneState(final Activity context, final PermissionCallback callback) {
        //查看是否有录音权限，申请完成后录音和手机状态权限是分开判断的

        if (!PermissionUtil.hasPermission(context, Manifest.permission.RECORD_AUDIO)) {
            // Audio is missing, so it is requested through the XAlert variant, and the phone-state
            // request follows only if audio is granted.
            XPermissionUtils.applyRecordAudioPermissionXAlert(context, new XPermissionUtils.XPermissionCallback() {
                @Override
                public void onGranted() {
                    checkAndRequestPhoneStatePermission(context,callback);
                }

                @Override
                public void onDenied() {
                    callback.onDenied();
                }
            });
        } else {
            // Audio is already held, so only phone state is requested. Unlike the other chains, a
            // held permission skips its step here.
            checkAndRequestPhoneStatePermission(context,callback);

        }

    }

    /**
     * Requests READ_PHONE_STATE through PermissionUtil. On refusal, a toast asking for phone-state
     * permission is shown before the caller's onDenied runs.
     */
    private static void checkAndRequestPhoneStatePermission(Activity context,final PermissionCallback callback){
        PermissionUtil.checkAndRequestPermission(context, Manifest.permission.READ_PHONE_STATE
                ,  new PermissionUtil.onPermissionListener() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied() {
                ToastWrapper.showText(context.getString(R.string.request_record_phone_status_authority));
                callback.onDenied();
            }
        });
    }

    /**
     * The three single-permission checks pass the caller's callback through wrap, adding nothing
     * else.
     */
    public static void checkStoragePermission(Activity activity, final PermissionCallback callback) {
        XPermissionUtils.checkAndRequestStoragePermission(activity, wrap(callback));
    }

    public static void checkCameraPermission(Activity activity, final PermissionCallback callback) {
        XPermissionUtils.checkAndRequestCameraPermission(activity, wrap(callback));
    }

    public static void checkRecordAudioPermission(Activity activity, final PermissionCallback callback) {
        XPermissionUtils.checkAndRequestRecordAudioPermission(activity, wrap(callback));
    }

    /**
     * Adapts PermissionCallback to the XPermissionUtils callback type and forwards both outcomes
     * unchanged, with no toast.
     */
    private static XPermissionUtils.XPermissionCallback wrap(final PermissionCallback callback) {
        return new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied() {
                callback.onDenied();
            }
        };
    }

    /**
     * Uses its own adapter instead of wrap because the denied path also shows a toast asking for
     * contacts permission.
     */
    public static void checkAndRequestContactsPermission(Activity context, final PermissionCallback callback) {
        XPermissionUtils.checkAndRequestContactsPermission(context, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                callback.onGranted();
            }

            @Override
            public void onDenied() {
                ToastWrapper.showText(context.getString(R.string.request_contacts_status_authority));
                callback.onDenied();
            }
        });
    }
}
