/*
 * Entry page for face verification, including the path taken when the user's identity
 * certification is not yet complete. Tapping the action button asks for camera permission, shows a
 * blocking loader and fetches the user's certification info. An uncertified user gets an alert
 * that leads to a certification screen; a certified user goes straight to the cloud face check.
 * Either outcome of that check opens FaceDetectResultActivity for a result. When it returns
 * RESULT_OK or RESULT_CANCELED, this activity passes the same code back to its own caller and
 * finishes. The network subscription is kept in a CompositeSubscription created in initData and
 * released in onDestroy.
 */
package com.drarorel.dossier.medicalrecord.usercenter.faceDectect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.usercenter.faceDectect.util.TCFaceDetectServerUtils;
import com.drarorel.usercenter.NewUserSystem;
import com.welveza.bff.BFFUserTool;
import com.obleren.xDesign.XToast;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;
import com.obleren.xDesign.loading.XLoading;
import com.obleren.xDesign.permission.XPermissionUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * @Title: project
 *         com.drarorel.dossier.medicalrecord.usercenter.faceDectect
 * @Description: 用户人脸认证的开始认证页面
 */
public class FaceDetectVerActivity extends BaseActivity {

    /**
     * Request code used by start. A caller checks it in its own onActivityResult to see whether
     * verification completed.
     */
    public static int REQUEST_CODE_USER_FACE_AUTH = 2000;
    private ImageView titleBarCancel;
    private Button faceVarAction;
    private TextView authCancel;
    private CompositeSubscription mCompositeSubscription;
    private XLoading xLoading;
    String targetPage;
    /**
     * The scene value is never changed in this class, so both the cloud check and the result page
     * always receive 1.
     */
    int faceScene = 1;

    public static void start(Activity context, String targetPage) {
        Intent it = new Intent(context, FaceDetectVerActivity.class);
        it.putExtra("KEY_TARGET_PAGE", targetPage);
        context.startActivityForResult(it, REQUEST_CODE_USER_FACE_AUTH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_auth);
        initView();
        initData();
    }

    private void initView() {
        titleBarCancel = findViewById(R.id.project_user_auth_title_cancel);
        faceVarAction = findViewById(R.id.project_user_auth_action);
        authCancel = findViewById(R.id.project_user_auth_cancel);
        preventRepeatedClick(titleBarCancel, v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        // Nothing happens until camera permission is granted. If permission is denied, the user
        // simply stays on this page.
        preventRepeatedClick(faceVarAction, v -> {
            XPermissionUtils.checkAndRequestCameraPermission(FaceDetectVerActivity.this, new XPermissionUtils.XPermissionCallback() {
                @Override
                public void onGranted() {
                    FaceDetectVerActivity.this.loading();
                    FaceDetectVerActivity.this.checkUserAuth();
                }

                @Override
                public void onDenied() {
                }
            });
        });
        preventRepeatedClick(authCancel, v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    /**
     * Runs after initView but still inside onCreate, so the subscription container and targetPage
     * are in place before any click can start checkUserAuth.
     */
    private void initData() {
        mCompositeSubscription = new CompositeSubscription();
        targetPage = getIntent().getStringExtra("KEY_TARGET_PAGE");
    }

    /**
     * The loader is created once and cannot be dismissed by the user. A second call while it is
     * showing does nothing, so repeated calls never stack dialogs.
     */
    final void loading() {
        if (xLoading == null) {
            xLoading = XLoading.create(this)
                    .setCancellable(false);
        }
        if (!xLoading.isShowing()) {
            xLoading.show();
        }
    }

    private void stopLoading() {
        if (xLoading != null && xLoading.isShowing()) {
            xLoading.dismiss();
        }
    }

    /**
     * 检查用户的认证信息是否进行了认证
     */
    final void checkUserAuth() {
        // The response is handled on the main thread because both branches touch the loader, show
        // dialogs or start activities. The loader is dismissed on success and on error.
        mCompositeSubscription.add(BFFUserTool.getUserAuthInfo(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(infoResponse -> {
                    stopLoading();
                    // A user who is not certified never reaches the face check. The alert receives
                    // the raw status value so it can pick where to send the user.
                    if (!infoResponse.isCertificationStatus()) {
                        showUserAuthAlert(infoResponse.getCertificationStatusValue());
                    }
                    else {
                        TCFaceDetectServerUtils.openCloudFaceService("人脸识别页面", this, faceScene, targetPage,
                                new TCFaceDetectServerUtils.FaceDetectCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Success passes an empty reason. The result page hides
                                        // the reason text in that case anyway.
                                        FaceDetectResultActivity.start(FaceDetectVerActivity.this, faceScene, true, "", targetPage);
                                    }

                                    @Override
                                    public void onFailed(String faceFailReason) {
                                        FaceDetectResultActivity.start(FaceDetectVerActivity.this, faceScene, false, faceFailReason, targetPage);
                                    }
                                });
                    }
                }, throwable -> {
                    // On a failed request, a toast appears only if the error has a message;
                    // otherwise the loader just closes without any notice.
                    stopLoading();
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        XToast.makeText(this, throwable.getMessage()).show();
                    }
                }));
    }

    /**
     * 提示用户去进行认证
     */
    private void showUserAuthAlert(int certificationStatusValue) {
        // The alert can be closed with back or an outside tap, and the left button does nothing,
        // so declining leaves the user on this page.
        XAlert.create(this)
                .setPositiveStyle(getString(R.string.project_face_var_auth_title),
                        getString(R.string.project_face_var_auth_tips), "取消",
                        "去认证", new XAlertCallback() {
                            @Override
                            public void onLeftButtonClick() {
                            }

                            @Override
                            public void onRightButtonClick(String... data) {
                                // A status value of 0 opens the ID-card route; every other value
                                // opens the certification-card route.
                                if (certificationStatusValue == 0) {
                                    NewUserSystem.goToRevenueIdCard(FaceDetectVerActivity.this);
                                }
                                else {
                                    NewUserSystem.goToCertificationCardView(FaceDetectVerActivity.this);
                                    }
                            }
                        })
                .setCancellable(true)
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back always reports a cancel, whatever happened earlier on this page.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Any RESULT_OK or RESULT_CANCELED returning to this
        // activity is passed straight to its caller and ends this page, while other result codes
        // leave it open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any certification request still in flight, so its callbacks cannot run against
        // this finished activity.
        mCompositeSubscription.unsubscribe();
    }
}
