/*
 * A text view used as a button that requests an SMS verification code for the phone number
 * supplied by its CallBack, then locks itself for 90 seconds while showing the time left. A click
 * first checks the network, the callback and the phone number. Only when all three pass does it
 * disable itself, start the timer and send the request for the purpose held in type. On failure
 * the error handler shows a message and resets the button through stopCountDown. Detaching the
 * view unsubscribes the pending request and cancels the timer.
 */
package com.drarorel.usercenter.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.models.captcha.CaptchaType;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.drarorel.usercenter.utils.StringUtil;
import com.drarorel.usercenter.utils.operators.UserCenterHttpResponseWithoutDataOperator;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.kit.utils.ToastWrapper;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CountDownButton extends TextView {
    private static final String TAG = "CountDownButton";

    public static final String VERIFICATION_FOR_REGISTER = "reg";
    public static final String VERIFICATION_FOR_FIND_PASSWORD = "fp";
    public static final String VERIFICATION_FOR_WITH_DRAW = "wd";

    private CallBack callBack;
    /**
     * Kept so the timer callbacks and the error handler can load strings and show dialogs. It is
     * set in init, before any click can start the timer.
     */
    private Context context;
    /**
     * Sent unchanged as the first argument of getCaptcha, so callers set it before a click; the
     * VERIFICATION_FOR_* constants are values they can pass.
     */
    private String type;

    /**
     * Runs for 90,000 ms with a tick every 1,000 ms. Each tick shows the whole seconds left by
     * integer division, e.g. 45,600 ms shows 45s, and keeps the button disabled.
     */
    CountDownTimer countDownTimer = new CountDownTimer(90000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            setText(millisUntilFinished / 1000 + "s后重新发送");
            setEnabled(false);
        }

        @Override
        public void onFinish() {
            setText(context.getString(R.string.user_center_get_verification_code));
            setEnabled(true);
        }
    };

    private Subscription subscription;

    public CountDownButton(Context context) {
        super(context);
        init(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unsubscribing first keeps the error handler from showing dialogs or resetting a view
        // that is no longer attached.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        stopCountDown();
    }

    private void init(final Context context) {
        this.context = context;
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each early return still calls trackViewOnClick, so every click is tracked
                // whether or not a code is requested.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    //弹出网络错误对话框
                    new UserCenterDialog().showNoNetWorkDialog(context);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (callBack == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                String telephone = callBack.getTelephone();
                if (StringUtil.isEmpty(telephone)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Disabling before the request means repeated taps cannot start a second request
                // while the timer runs.
                setEnabled(false);
                countDownTimer.start();
                doRequestCaptcha(telephone);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    //获取验证码
    private void doRequestCaptcha(String telephone) {

        subscription = UserCenterHttpClient.getUserAccountServiceInstance(context)
                .getCaptcha(type, CaptchaType.SMS.toString(), telephone)
                .lift(new UserCenterHttpResponseWithoutDataOperator())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    // Success needs no action: the countdown keeps running until it finishes or
                    // stopCountDown is called.
                    @Override
                    public void call(Boolean aBoolean) {
                    }
                }, new ExceptionHandler());
    }

    /**
     * Cancels the timer and restores the default label and the enabled state; the error handler
     * and detach both rely on it.
     */
    public void stopCountDown() {
        countDownTimer.cancel();
        setEnabled(true);
        setText(context.getString(R.string.user_center_get_verification_code));
    }

    private class ExceptionHandler implements Action1<Throwable> {
        @Override
        public void call(Throwable throwable) {
            // An IllegalArgumentException carries the server's reason text, so it is shown as is.
            // Any other error gets the generic network warning toast.
            if (throwable instanceof IllegalArgumentException) {
                new UserCenterDialog().showWarningDialog(context, throwable.getMessage());


            } else {
                ToastWrapper.showText(context, context.getString(R.string.user_center_network_error_warning));
            }
            stopCountDown();

        }
    }

    public interface CallBack {
        String getTelephone();
    }

}
