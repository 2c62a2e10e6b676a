/*
 * Logs the user out after a confirmation dialog by replacing the stored identity with a fresh
 * anonymous session key. When the dialog's cancel-button listener fires and the network is up, the
 * device info is AES-encrypted with the upper-cased MD5 of a fixed seed and sent as a
 * "DeviceRegister" request. The reply is decrypted with that same key and stored as the session
 * key; only then is the cached user info removed and the caller's callback run. Without network a
 * no-network dialog is shown instead, and nothing stored changes.
 */
package com.drarorel.usercenter.utils;

import android.content.Context;
import android.widget.Toast;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.models.BaseResponseJsonObject;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.security.AESUtil;
import com.drarorel.usercenter.utils.security.Md5Encrypt;
import com.drarorel.usercenter.views.UserCenterDialog;

import java.util.Locale;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 此类提供用户账号相关操作的通用方法
 */
public class AccountManager {

    /**
     * Called only after the new session key is saved and user info is cleared, so callers can
     * refresh their screens; it is not called when the request, the validation or the decryption
     * fails.
     */
    public interface AfterLogoutCallback {
        void afterLogoutData();
    }

    /**
     * @param context
     * @param afterLogoutCallback 在退出数据后回调
     */
    public static void doLogout(final Context context, AfterLogoutCallback afterLogoutCallback) {
        // Copied into a final local so the anonymous listener and callback below can capture it;
        // null is allowed and is skipped at the end.
        final AfterLogoutCallback callback = afterLogoutCallback;
        String message = context.getString(R.string.user_center_logout_confirm);
        UserCenterDialog userCenterDialog = new UserCenterDialog();
        UserCenterDialog dialog = userCenterDialog.showCommonDialog(context, "", message, context.getString(R.string.user_center_dialog_confirm), context.getString(R.string.user_center_dialog_cancel));
        // The logout work is attached only to the cancel-button listener; no other button listener
        // is set on this dialog here.
        dialog.setOnCancelButtonClickListener(new UserCenterDialog.OnCancelButtonClickListener() {
            @Override
            public void onClick() {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    String deviceInfo = DeviceUtil.getDeviceInfo(context);
                    String md5Key = Md5Encrypt.md5("<SESSION_KEY_SEED>").toUpperCase(Locale.getDefault());
                    String deviceInfoEncoder = AESUtil
                            .encryptToBase64String(deviceInfo, md5Key);
                    Call<BaseResponseJsonObject<String>> call = UserCenterHttpClient.getInstance()
                            .getSessionKeyByDeviceInfo("DeviceRegister", deviceInfoEncoder);
                    call.enqueue(new Callback<BaseResponseJsonObject<String>>() {
                        @Override
                        public void onResponse(Response<BaseResponseJsonObject<String>> response, Retrofit retrofit) {
                            // On any failure this check already shows its own toast or warning
                            // dialog, so nothing more is reported in this branch.
                            if (HttpUtil.isResponseValid(context, response)) {
                                String xsdSessionKey = response.body().getObj();
                                String dSessionKey = AESUtil.decryptBase64String(xsdSessionKey,
                                        Md5Encrypt.md5("<SESSION_KEY_SEED>").toUpperCase(Locale.getDefault()));
                                // A null result means the reply could not be turned into a key;
                                // the old session key and user info then stay in place.
                                if (dSessionKey == null) {
                                    Toast.makeText(context, R.string.user_center_network_error_warning, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Order matters: the key is saved first, then user info is
                                    // removed, then the callback runs, so the callback sees the
                                    // anonymous state.
                                    UserInfoSharedPreference.saveSessionKey(context, dSessionKey);
                                    UserInfoSharedPreference.removeUserInfo(context);
                                    if (callback != null) {
                                        callback.afterLogoutData();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // Transport errors show only a toast and leave stored data unchanged.
                            Toast.makeText(context, context.getString(R.string.user_center_network_error_warning), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    UserCenterDialog noNetworkDialog = new UserCenterDialog();
                    noNetworkDialog.showNoNetWorkDialog(context);
                }
            }
        });
    }

}
