/*
 * Lock screen that asks for a numeric code of DEFAULT_PASSWORD_LENGTH digits typed on a custom
 * keypad and shown as a row of dots that fill as digits arrive. When the last digit is typed,
 * updatePwdEditView compares the code with the one stored by AppUseStateShareService. A match
 * clears the failure count and closes the screen. A mismatch raises the count and shakes the dots,
 * and when the stored count has reached the maximum it also starts doLogout. doLogout resets the
 * stored lock settings, logs out over the network and sends the user to AccessControlActivity, and
 * a failure shows a blocking dialog that retries.
 */
package com.drarorel.dossier.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.obleren.xDesign.customview.pwdview.NumberKeyboardView;
import com.drarorel.usercenter.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class OpenPdActivity extends BaseActivity {

    public static final String INTENT_RESOURCE = "fromOpenPdActivity";
    /**
     * Intent extra key; when the extra is true, the back key is blocked.
     */
    public static String FORBIDDEN_BACK = "forbidden_back";
    private Context context;
    /**
     * This is also the number of dots built by initPwdGroup, and updatePwdEditView indexes pvList
     * up to this count, so the two must agree.
     */
    private int DEFAULT_PASSWORD_LENGTH = 4;
    private LinearLayout pwdGroup;
    /**
     * Digits typed so far. It is emptied after every wrong full entry and on clear.
     */
    private String password = "";
    private Animation animation;
    private List<View> pvList = new ArrayList<>();
    /**
     * Boxed, but init always sets it from the extra, so it is non-null before any key input is
     * handled.
     */
    private Boolean fromLoadingActivity;
    /**
     * When true, onKeyDown swallows the back key and shows a toast.
     */
    private boolean forbidden;


    /**
     * Kept so that onDestroy can unsubscribe the pending logout call.
     */
    private Subscription subscribe;

    /** A dialog that cannot be dismissed; OK retries the logout after 500 ms. */
    private void showLogoutFailedDialog() {
        Dialog dialog = DialogUtil.showCommonDialog(context, getString(R.string.exit_fail),
                getString(R.string.check_net_toast_failed), "", getString(R.string.common_ensure),
                new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {
                        // Posting through the dot row's view runs the retry on the main thread
                        // after 500 ms.
                        pwdGroup.postDelayed(() -> doLogout(), 500);
                    }

                    @Override
                    public void onCancelButtonClick() {

                    }
                });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void doLogout() {
        // Without a network the typed code is cleared and the failure dialog offers a retry; no
        // stored lock setting is reset.
        if (!NetworkUtil.getInstance(this).checkInternet()) {
            clearPwd();
            showLogoutFailedDialog();
        } else {
            // When no user is logged in, nothing more happens and the lock screen stays up.
            if (UserSystemUtil.hasUserLogin()) {
                // The failure count is reset, the lock turned off and the stored code blanked
                // before the network call, so these stay reset even if the logout then fails.
                AppUseStateShareService.getInstance().clearPdTimes();
                AppUseStateShareService.getInstance().setOpenMyPD(false);
                AppUseStateShareService.getInstance().setMyPDedit("");
                // shutdownNow interrupts running tasks, drops queued ones and makes the shared
                // executor refuse new tasks from then on.
                XslExecutors.singleThreadExecutor.shutdownNow();
                // Results are delivered on the main thread so the dialogs can be shown.
                subscribe = UserSystemUtil.doLogout().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error shows the retry dialog, whose OK calls doLogout again.
                        showLogoutFailedDialog();

                    }

                    @Override
                    public void onNext(Boolean logout) {
                        // A false result shows nothing.
                        if (logout) {
                            Util.beforeLogout(context);
                            UserSystemUtil.clearUserInfo();
                            Dialog dialog = DialogUtil.showCommonDialog(context,
                                    getString(R.string.pwd_Invalid), getString(R.string.login_again), "",
                                    getString(R.string.common_ok), new CommonDialogCallback() {

                                        @Override
                                        public void onOKButtonClick() {
                                            forbidden = true;
                                            Intent intent = new Intent(OpenPdActivity.this,
                                                    AccessControlActivity.class);
                                            // CLEAR_TOP removes any activities above an existing
                                            // AccessControlActivity in the task.
                                            intent.addFlags(
                                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }

                                        @Override
                                        public void onCancelButtonClick() {
                                        }
                                    });
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setCancelable(false);
                        }
                    }
                });
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_view_input_password);
        // Must be set before initView, because initPwdGroup reads display metrics through it.
        context = this;

        initView();
        init();
    }

    private void initView() {
        pwdGroup = (LinearLayout) findViewById(R.id.pwd_group);
        // Clearing first keeps pvList matched to the views that initPwdGroup adds.
        pvList.clear();
        initPwdGroup();
        animation = AnimationUtils.loadAnimation(this, R.anim.shake);
        NumberKeyboardView keyboardView = (NumberKeyboardView) findViewById(R.id.num_keyboard);
        keyboardView.setNumberCodeCallback(new NumberKeyboardView.OnInputNumberCodeCallback() {

            @Override
            public void onResult(String keyCode) {
                // Each key adds one character, and the full-length check runs on every update.
                password += keyCode;
                updatePwdEditView();
            }

            @Override
            public void onClear() {
                password = "";
                updatePwdEditView();
            }

            @Override
            public void onDelete() {
                // Deleting from an empty code is ignored.
                if (!TextUtils.isEmpty(password)) {
                    password = password.substring(0, password.length() - 1);
                    updatePwdEditView();
                }
            }
        });

    }

    private void initPwdGroup() {
        // 16 dp converted to pixels. At density 2.0 this gives 32 px dots with 16 px margins on
        // the left and right, so neighbouring dots are 32 px apart.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.setMargins(size / 2, 0, size / 2, 0);
        // The pvList entry at index i is the i-th dot.
        for (int i = 0; i < DEFAULT_PASSWORD_LENGTH; i++) {
            View pv = new View(this);
            pv.setBackgroundResource(R.drawable.pd_blank_bg);
            pv.setLayoutParams(layoutParams);
            pvList.add(pv);
            pwdGroup.addView(pv);
        }
    }

    private void clearPwd() {
        password = "";
        updatePwdEditView();
    }

    private void updatePwdEditView() {
        for (int i = 0; i < DEFAULT_PASSWORD_LENGTH; i++) {
            View v = pvList.get(i);

            // Dots 0 up to the typed length minus one are filled. With two digits typed, dots 0
            // and 1 use the input drawable and the rest stay blank.
            int bgId = (i < password.trim().length()) ? R.drawable.pd_input_bg
                    : R.drawable.pd_blank_bg;
            v.setBackgroundResource(bgId);
        }
        // The check runs only at exactly the full length.
        if (password.length() == DEFAULT_PASSWORD_LENGTH) {
            if (password.equals(AppUseStateShareService.getInstance().getMyPD())) {
                // The main screen is started only when the screen was launched from the loading
                // screen; otherwise finishing shows the screen underneath.
                if (fromLoadingActivity) {
                    startActivity(new Intent(context, MainTabActivity.class));
                }
                AppUseStateShareService.getInstance().clearPdTimes();
                finish();
            } else {
                // The count of earlier wrong entries, read before it is updated.
                int checkPDtimes = AppUseStateShareService.getInstance().getPdTimes();
                // Logout starts only when the stored count equals the maximum exactly.
                if (checkPDtimes == AppUseStateShareService.CHECK_PD_MAX_TIMES) {
                    doLogout();
                }
                // Stores the count plus one, or 1 once the count has reached the maximum; from a
                // stored 0, a wrong entry stores 1.
                AppUseStateShareService.getInstance().setPdTimes(
                        (checkPDtimes >= AppUseStateShareService.CHECK_PD_MAX_TIMES) ? 1
                                : checkPDtimes + 1);
                // The toast shows the maximum minus the count read before this entry, so from a
                // stored 0 it shows the full maximum.
                ToastWrapper.showText(context.getResources()
                        .getString(R.string.read_pwd_iswrong, (AppUseStateShareService.CHECK_PD_MAX_TIMES - checkPDtimes)));
                // Resetting and redrawing empties the dots; the nested call returns without a
                // check because the length is now 0.
                password = "";
                updatePwdEditView();
                pwdGroup.startAnimation(animation);
            }
        }

    }


    public void init() {
        // The defaults keep the normal flow: the main screen is not started and back is allowed.
        fromLoadingActivity = getIntent().getBooleanExtra("from_loading_activity", false);
        forbidden = getIntent().getBooleanExtra(FORBIDDEN_BACK, false);
    }


    @Override
    protected void onDestroy() {
        // Unsubscribing stops the logout callbacks from showing dialogs for this destroyed
        // activity.
        if (subscribe != null) {
            subscribe.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the event, so the activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && forbidden) {
            ToastWrapper.showText(getString(R.string.already_loacked));
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
