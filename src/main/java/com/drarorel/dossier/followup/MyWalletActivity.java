/*
 * Shows the doctor's income: balance, gross income and withdrawals. A background AsyncTask fetches
 * these again on every onResume, and each figure counts up from zero with an animation. The
 * fetched WalletDetails is kept in a field. It sets whether the form-based withdraw button is
 * enabled, and it feeds the checks for the other withdraw button in onClick. That path needs a
 * valid identity check, a bound WeChat account, a balance of at least 1 and the 24-hour interval
 * before it opens WithdrawActivity with the WeChat avatar and nickname.
 */
package com.drarorel.dossier.followup;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.followup.domain.WalletDetails;
import com.drarorel.dossier.followup.domain.WeixinBindResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.drarorel.dossier.wxapi.WXOauthActivity;
import com.drarorel.usercenter.UserSystem;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.text.DecimalFormat;

/**我的收入
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Withdrawal form that withDrawButton opens in a web view, without a session key.
     */
    private static final String WITHDRAW_URL = "https://forms.example/f/withdraw";

    private View back;
    private TextView withdrawalsTv;
    private TextView balanceTv;
    private TextView incomeTv;
    private Button withDraw;
    /**
     * Null until the first fetch succeeds; a failed fetch keeps the previous value.
     */
    private WalletDetails walletDetails;
    private GetWalletDetailsTask getWalletDetailsTask;
    private Button withDrawButton;
    private Context mContext;

    public static void go(Context context) {
        Intent intent = new Intent(context, MyWalletActivity.class);
        context.startActivity(intent);
    }
    /**
     * initTitleBar has to run before initListener, because back is assigned only there.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wallet_layout);
        mContext=this;
        initTitleBar();
        initView();
        initData();
        initListener();
    }

    private void initView() {
         balanceTv = (TextView) findViewById(R.id.my_wallet_balance);
         incomeTv = (TextView) findViewById(R.id.my_wallet_income);
         withdrawalsTv = (TextView) findViewById(R.id.my_wallet_withdrawals);
         withDraw = (Button) findViewById(R.id.my_wallet_withdraw);
         withDrawButton = (Button) findViewById(R.id.my_wallet_withdrawal_button);
    }

    private void setData(WalletDetails details) {
        // The balance is a number converted to text, while gross and withdrawals are passed on as
        // strings. animationTo shows 0.00 for any value that does not parse.
        animationTo(balanceTv,String.valueOf(details.getBalance()));
        animationTo(incomeTv,details.getGross());
        animationTo(withdrawalsTv,details.getWithdrawals());
        setWithDrawIsEnable(details.getBalance());
    }

    /**
     * The button is enabled here when the balance is above 0, and disabled when it is 0 or less.
     */
    private void setWithDrawIsEnable(double balance) {
        //大于0才能点击提现
        if(balance>0){
            // The blue background is set only when enabling; the disabled branch leaves the
            // background as it was.
            withDrawButton.setEnabled(true);
            withDrawButton.setBackgroundResource(R.drawable.blue_btn_selector);
        } else {
            withDrawButton.setEnabled(false);
        }
    }

    private void initListener() {
        back.setOnClickListener(this);
        withDraw.setOnClickListener(this);
        withDrawButton.setOnClickListener(v -> {
            openWithdrawWebView();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void initTitleBar() {
        back = findViewById(R.id.back_title_back);
        TextView titleTV = (TextView) findViewById(R.id.back_title_title);
        titleTV.setText("我的收入");
    }

    private void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches each time the page returns to the foreground, for example after WeChat binding
        // or a withdrawal, so the figures and the onClick checks use fresh data.
        getWalletDetails();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_title_back:
                finish();
                break;
            case R.id.my_wallet_withdraw:
                String authStatus = UserSystemUtil.getAuthStatusString();
                // Only "VALID" passes this gate. "INVALID" shows the re-authentication dialog, and
                // any other status, null included, goes straight to the identity check page.
                if(!"VALID".equals(authStatus)){//未认证成功
                    if ("INVALID".equals(authStatus)) { // 认证失败状态弹窗提示
                        showUserAuthPopupWindow(v, authStatus);
                    } else {
                        UserSystem.goToIdentityAuthActivity(this);
                    }
                    break;
                }
                //审核成功后判断是否绑定微信
                if(walletDetails != null && !walletDetails.isOauthed()){
                    WXOauthActivity.go(mContext);
                    break;
                }
                //余额不足1元
                if(walletDetails != null && walletDetails.getBalance()<1){
                    DialogUtil.showMsgTips(mContext,getString(R.string.money_lower_than_100));
                    break;
                }

                //距离上次提现不够24小时
                if(walletDetails != null && !walletDetails.isAbleToWithdraw()){
                    DialogUtil.showMsgTips(mContext,getString(R.string.pick_interval_lower_than_24));
                    break;
                }
                //已绑定微信 余额>=1元 时 才可以

                if(walletDetails != null){
                    WeixinBindResult weixinBindResult = new WeixinBindResult();
                    weixinBindResult.setWeixinAvatar(walletDetails.getWeixinAvatar());
                    weixinBindResult.setWeixinNickname(walletDetails.getWeixinNickname());
                    WithdrawActivity.go(mContext, weixinBindResult);
                } else {
                    ToastWrapper.showText(getString(R.string.page_initialization));
                    getWalletDetails();
                }
                break;
            default:
                break;
        }
        // Runs for every click that reaches onClick, including back.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void showUserAuthPopupWindow(View parentView, String authStatus) {
        // The dialog has an empty message; cancel only closes it, and OK opens identity
        // authentication.
        DialogUtil.showCommonDialog(parentView.getContext(),
                getString(R.string.identity_authentication),
                "",
                getString(R.string.common_cancel),
                getString(R.string.authentication_right_now),
                new CommonDialogCallback() {
                    @Override
                    public void onOKButtonClick() {
                        UserSystem.goToIdentityAuthActivity(MyWalletActivity.this);
                    }

                    @Override
                    public void onCancelButtonClick() {

                    }
                });
    }

    /**
     * 余额变化动画
     */
    public void animationTo(final TextView targetTextView, String amountStr) {
        try {
            // A null or unparsable amount throws here and is replaced with 0.00, so the evaluator
            // only ever receives values it can parse.
            Float.valueOf(amountStr);
        } catch (Exception e){
            amountStr = "0.00";
        }

        ValueAnimator animator = ObjectAnimator.ofObject(
                new TypeEvaluator<String>() {
                    private Float mFloat = 0f;

                    @Override
                    public String evaluate(
                            float fraction,
                            String startValue,
                            String endValue) {

                        // Each frame starts again from startValue, so mFloat carries nothing from
                        // one frame to the next.
                        mFloat = Float.valueOf(startValue);
                        float difference = Float.valueOf(endValue) - mFloat;
                        // The fraction passed in has already been eased by ValueAnimator's default
                        // accelerate-decelerate interpolator, and this applies the same curve
                        // again. For example, ending at 12.5 with fraction 0.5 gives a multiplier
                        // of 0.5 and shows 6.25.
                        float multiplier = new AccelerateDecelerateInterpolator().getInterpolation(fraction);
                        mFloat += difference * multiplier;
                        DecimalFormat df = new DecimalFormat("#0.00");
                        String result = df.format(mFloat);
                        // The evaluator writes the text itself on every frame, so no update
                        // listener is needed.
                        targetTextView.setText(result);

                        return result;
                    }

                }, "0.00",
                amountStr);

        animator.setDuration(900);
        animator.start();
    }

    private void getWalletDetails(){
        // Skips the call while a fetch is running; a finished task cannot be executed again, so a
        // new one is built.
        if(getWalletDetailsTask != null
                && getWalletDetailsTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        getWalletDetailsTask = new GetWalletDetailsTask();
        getWalletDetailsTask.execute();
    }

    private class GetWalletDetailsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            return HttpServese.getWalletDetails();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            HttpJsonResult<WalletDetails> handerResult = new HttpJsonResult<WalletDetails>(result) {
            };
            if (handerResult.isResult()) {
                // Stores the details before rendering, so onClick's checks match what is shown.
                walletDetails = handerResult.getObj();
                setData(walletDetails);
            }else{
                ToastWrapper.showText("获取账号信息失败");
            }
        }
    }
    private void openWithdrawWebView(){
        XSLWebViewActivity.Builder builder = new XSLWebViewActivity.Builder();
        // No session key, share button, menu or close button is added; only the progress bar is
        // shown.
        builder.setURL(WITHDRAW_URL)
                .setTitle(mContext.getString(R.string.my_wallet_withdraw))
                .shouldAddSessionKey(false)
                .shouldShowShareButton(false)
                .shouldShowMenu(false)
                .shouldShowCloseButton(false)
                .shouldShowProgressBar(true);
        XSLWebViewActivity.WebViewOptions webViewOptions = builder.build();

        XSLWebViewActivity.go(mContext, XSLWebViewActivity.class, webViewOptions);
    }
}
