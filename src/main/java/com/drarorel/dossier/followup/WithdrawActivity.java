/*
 * Collects a withdrawal amount and an SMS verification code, and submits a withdrawal to the bound
 * WeChat account. initData reads the WeixinBindResult that go() put in the intent and shows its
 * avatar and nickname. It then starts GetBalanceTask to load the balance into maxValue, and asks
 * the user to bind a phone when no mobile is stored. On the first window focus the
 * verification-code button is tapped automatically, unless a code was requested within the last
 * minute. The confirm button runs confirmWithdraw, which validates the input against maxValue and
 * starts ConfirmWithdrawTask; on success the screen opens WithdrawProcessActivity with the record
 * id and closes itself.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.AccountBalance;
import com.drarorel.dossier.followup.domain.HttpJsonResult;
import com.drarorel.dossier.followup.domain.WeixinBindResult;
import com.drarorel.dossier.followup.domain.WithdrawResult;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.CommonDialogCallback;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.ImageUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.utils.PatternUtil;
import com.drarorel.usercenter.views.CountDownButton;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.base.utils.ScreenUtil;

import java.text.DecimalFormat;

/**
 * 提交提现申请
 */
public class WithdrawActivity extends CommonTitleActivity implements View.OnClickListener
{
    /**
     * Intent extra key under which go() stores the WeixinBindResult and initData reads it back.
     */
    public static final String WEIXIN_RESULT = "WeixinResult";

    private TextView phoneTv;
    private ImageView avatar;
    private TextView nickName;
    private EditText moneyEt;
    private EditText verifyCodeEt;
    private Button withDrawBtn;

    private WeixinBindResult weixinBindResult;
    private ConfirmWithdrawTask confirmWithdrawTask;

    private GetBalanceTask getBalanceTask;
    private String mobileStr;
    // 允许提现的最大值
    private float maxValue = -1;
    private CountDownButton testingBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdraw_layout);
        // Set here so that onWindowFocusChanged sends a code automatically only on the first focus
        // after creation, not every time the user returns to the screen.
        isFisrtCreate = true;
    }

    @Override
    protected void initView()
    {
        phoneTv = (TextView) findViewById(R.id.withdraw_verify_phone_tv);
        avatar = (ImageView) findViewById(R.id.withdraw_avatar);
        nickName = (TextView) findViewById(R.id.withdraw_nickname);
        withDrawBtn = (Button) findViewById(R.id.withdraw_confirm_btn);
        verifyCodeEt = (EditText) findViewById(R.id.withdraw_verify_code_et);
        moneyEt = (EditText) findViewById(R.id.withdraw_et);
        testingBtn = (CountDownButton) findViewById(R.id.withdraw_verify_code_cdtb);
        testingBtn.setType("wd");
    }

    @Override
    protected void initData()
    {
        Intent intent = getIntent();
        // The extra must be present, because the next lines use it without a null check; this
        // screen is meant to be opened through go().
        weixinBindResult = intent.getParcelableExtra(WEIXIN_RESULT);
        ImageUtil.displayRoundImage(weixinBindResult.getWeixinAvatar(), avatar, ScreenUtil.dip2px(mContext, 38));

        nickName.setText(weixinBindResult.getWeixinNickname());

        // The balance arrives asynchronously. Until it does, maxValue stays -1 and confirmWithdraw
        // applies no upper limit.
        getAccountBalance();

        if (StringUtils.isBlank(UserSystemUtil.getMobile()))
        {
            showNoMobileDialog();
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Read on every resume rather than once in initData, so a number bound on the page opened
        // by showNoMobileDialog appears when the user comes back.
        mobileStr = UserSystemUtil.getMobile();
        phoneTv.setText(getString(R.string.send_message, showSecretMobile(mobileStr)));
    }

    @Override
    protected void initListener()
    {
        moneyEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Keeps at most five digits before a decimal point and two after it, deleting one
                // character per change. Without a dot, typing "123456" gives length 6, so
                // delete(5, 6) removes the sixth character and leaves "12345". With a dot,
                // "12.345" has dotIndex 2 and three decimals, so delete(5, 6) removes the third
                // decimal and leaves "12.34".
                String text = s.toString();
                int dotIndex = text.indexOf(".");
                if (dotIndex < 0)
                {
                    if (text.length() > 5)
                    {
                        s.delete(5, 6);
                    }

                }
                else
                {
                    int lengthAfterDot = text.length() - dotIndex - 1;
                    if (lengthAfterDot > 2)
                    {
                        s.delete(dotIndex + 2 + 1, dotIndex + 2 + 1 + 1);
                    }
                }

            }

        });

        testingBtn.setCallBack(() -> {
            // Gives the button the number to use, or null with a toast when the stored number
            // fails the phone-pattern check. The send time is saved so that onWindowFocusChanged
            // skips its automatic request for the next 60 seconds.
            String mobile = UserSystemUtil.getMobile();
            if (!PatternUtil.checkTelPhone(mobile))
            {
                ToastWrapper.showText(getString(R.string.complete_phone_num));
                return null;
            }
            MySharedPreferences.setLastVerificationTime(System.currentTimeMillis());
            return mobile;
        });

        withDrawBtn.setOnClickListener(this);
    }

    /**
     * True from onCreate until the first window focus, where it is cleared, so the automatic code
     * request happens at most once per creation.
     */
    boolean isFisrtCreate;

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // 避免多次发送
        if (hasFocus && isFisrtCreate)
        {
            long timeMillis = System.currentTimeMillis();
            long lastVerificationTime = MySharedPreferences.getLastVerificationTime();
            // Example: if the last request was 30 000 ms ago, the click is skipped, so reopening
            // the screen within a minute does not trigger a second code.
            if (timeMillis - lastVerificationTime > 60 * 1000)
            {
                testingBtn.performClick();
            }
            isFisrtCreate = false;
        }
    }

    /**
     * Masks the middle four digits of an eleven-digit run: "12345678901" becomes "123****8901". A
     * string that does not match is returned unchanged, and a blank number gives an empty string.
     */
    public String showSecretMobile(String mobile)
    {
        if (StringUtils.isBlank(mobile))
        {
            return "";
        }
        return mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    @Override
    protected String getTitleString()
    {
        return "提现到微信";
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.withdraw_confirm_btn)
        {
            String verifyCode = verifyCodeEt.getText().toString();
            confirmWithdraw(moneyEt.getText().toString(), verifyCode);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The checks run in this order: the amount must parse as a number, the code must not be blank,
     * the amount must not be blank, the amount must be at least 1, and it must not exceed the
     * balance when the balance is known. The first check that fails shows its toast and stops.
     */
    private void confirmWithdraw(String amount, String verifyCode)
    {
        // 金额判断
        try
        {
            Float.valueOf(amount);
        }
        catch (Exception e)
        {
            ToastWrapper.showText(getString(R.string.amount_of_money_illegal));
            return;
        }
        // 验证码
        if (StringUtils.isBlank(verifyCode))
        {
            ToastWrapper.showText(getString(R.string.complete_vertification_code));
            return;
        }
        // 钱
        if (StringUtils.isBlank(amount))
        {
            ToastWrapper.showText(getString(R.string.input_amount));
            return;
        }
        if (Float.valueOf(amount) < 1)
        {
            ToastWrapper.showText(getString(R.string.withdrawals_too_low));
            return;
        }
        // A maxValue of -1 means the balance is unknown or failed to load, so no upper limit
        // applies. With maxValue 50.0 an amount of "60" is refused; with -1 it is sent.
        if (Float.valueOf(amount) > maxValue && maxValue != -1)
        {
            ToastWrapper.showText(getString(R.string.not_sufficient_funds));
            return;
        }
        // A tap while a submission is still running is ignored, so a double tap does not send two
        // requests.
        if (confirmWithdrawTask != null && confirmWithdrawTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            return;
        }

        confirmWithdrawTask = new ConfirmWithdrawTask();
        confirmWithdrawTask.execute(amount, verifyCode);
    }

    class ConfirmWithdrawTask extends AsyncTask<String, Void, String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ProgressDialogWrapper.showLoading(WithdrawActivity.this, getString(R.string.submit_request));
        }

        @Override
        protected String doInBackground(String... params)
        {
            // params[0] is the amount and params[1] the verification code, in the order
            // confirmWithdraw passes them to execute.
            return HttpServese.confirmWithdraw(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            ProgressDialogWrapper.dismissLoading();
            super.onPostExecute(result);

            HttpJsonResult<WithdrawResult> jsonResult = new HttpJsonResult<WithdrawResult>(result)
            {
            };
            if (jsonResult.isResult())
            {
                WithdrawResult res = jsonResult.getObj();
                // A successful response that carries no record leaves the user on this screen with
                // no message.
                if (res == null)
                {
                    return;
                }

                // 跳转到提现结果界面

                WithdrawProcessActivity.go(mContext, res.getRecordId());

                // Once this activity is finished, pressing back from the result screen does not
                // return to the submitted form.
                finish();

            }
            else
            {
                // On failure the server's reason is shown, and the form keeps its input for
                // another attempt.
                ToastWrapper.showText(jsonResult.getReason());
            }

        }

    }

    /**
     * Shown when no mobile is stored, since the code button reads the stored number. The confirm
     * button opens the binding page; cancel only closes the dialog.
     */
    public void showNoMobileDialog()
    {
        DialogUtil.showCommonDialog(mContext, getString(R.string.complete_phone_num_tips), "",
            getString(R.string.common_cancel), getString(R.string.bind_phone_num_right_now),
            new CommonDialogCallback()
            {
                @Override
                public void onOKButtonClick()
                {
                    // 跳转

                    UserSystem.goToMobileBindingPage(WithdrawActivity.this);

                }

                @Override
                public void onCancelButtonClick()
                {
                }
            });
    }

    /**
     * Loads the account balance that sets the upper limit for the withdrawal amount.
     */
    class GetBalanceTask extends AsyncTask<Void, Void, String>
    {

        @Override
        protected String doInBackground(Void... params)
        {
            return HttpServese.getAccountBalance();
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            HttpJsonResult<AccountBalance> jsonResult = new HttpJsonResult<AccountBalance>(result)
            {
            };

            if (jsonResult.isResult())
            {
                try
                {
                    AccountBalance obj = jsonResult.getObj();
                    // Any failure here, including a null object or balance, falls into the catch
                    // and resets maxValue to -1. A balance of "12.5" sets maxValue to 12.5, and
                    // the hint reads 可提现金额12.50元.
                    maxValue = Float.valueOf(obj.getAccountBalance());
                    moneyEt.setHint("可提现金额" + new DecimalFormat("#0.00").format(maxValue) + "元");
                }
                catch (Exception e)
                {
                    maxValue = -1;
                }
            }
            else
            {
                // A failed response also leaves the limit unknown.
                maxValue = -1;
            }
        }

    }

    public void getAccountBalance()
    {
        // With no logged-in user no request is made, and maxValue stays -1.
        if (UserSystemUtil.hasUserLogin())
        {
            if (getBalanceTask != null && getBalanceTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                return;
            }

            getBalanceTask = new GetBalanceTask();
            getBalanceTask.execute();
        }
    }

    /**
     * Entry point that puts the bound WeChat account into the intent under WEIXIN_RESULT, where
     * initData expects to find it.
     */
    public static void go(Context context, WeixinBindResult result)
    {
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.putExtra(WithdrawActivity.WEIXIN_RESULT, result);
        context.startActivity(intent);
    }
}
