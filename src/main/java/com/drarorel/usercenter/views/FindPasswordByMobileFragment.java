/*
 * Resets a password using a phone number, an SMS verification code and a new password. onCreate
 * keeps the intent's "account" extra only when checkTelPhone accepts it. onViewCreated then either
 * prefills the phone and focuses the code field, or focuses the phone field; it also gives the
 * countdown button the "forget_password" type and wires the listeners. The countdown button pulls
 * the number through its CallBack. Confirm validates all three fields, sends a reset request on an
 * IO thread, and on success shows a toast and finishes the activity; the subscription is tied to
 * the base fragment's lifetime.
 */
package com.drarorel.usercenter.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.activities.FindPasswordActivity;
import com.drarorel.usercenter.models.captcha.CaptchaType;
import com.drarorel.usercenter.models.update.PasswordInfo;
import com.drarorel.usercenter.models.user.Account;
import com.drarorel.usercenter.network.DefaultErrorHandler;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.ClickUtil;
import com.drarorel.usercenter.utils.PatternUtil;
import com.drarorel.usercenter.utils.StringUtil;
import com.drarorel.usercenter.utils.operators.UserCenterHttpResponseWithoutDataOperator;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 根据手机找回密码.
 */
public class FindPasswordByMobileFragment extends UserCenterBaseFragment
{
    private EditText phoneNumber;

    private EditText verificationCode;

    private EditText newPassword;

    private CountDownButton countDownButton;

    private Button confirmButton;

    private TextView contactService;

    private Context context;

    /**
     * Phone number from the launching intent, kept only when it passes checkTelPhone and null
     * otherwise.
     */
    private String account;

    /**
     * Obtained in onViewCreated and possibly null; requestFocusAndShowKeyboard checks it before
     * every use.
     */
    private InputMethodManager imm;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();

        if (intent.hasExtra("account"))
        {
            String intentValue = intent.getStringExtra("account");

            // An email or any other non-phone value passed as "account" is dropped here, so the
            // phone field starts empty.
            if (PatternUtil.checkTelPhone(intentValue))
            {
                this.account = intentValue;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View eRootView = inflater.inflate(R.layout.user_center_find_pwd_by_phone, container, false);

        phoneNumber = eRootView.findViewById(R.id.user_center_find_pwd_by_phone_number);
        verificationCode = eRootView.findViewById(R.id.user_center_find_pwd_by_mobile_code);
        newPassword = eRootView.findViewById(R.id.user_center_find_pwd_by_mobile_new_pwd);

        countDownButton = eRootView.findViewById(R.id.user_center_find_pwd_by_mobile_count_down);
        confirmButton = eRootView.findViewById(R.id.user_center_find_pwd_by_phone_submit);

        contactService = eRootView.findViewById(R.id.user_center_find_pwd_by_phone_contact_service);

        return eRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        context = view.getContext();
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (StringUtil.isNotBlank(this.account))
        {
            phoneNumber.setText(this.account);
            // With the phone already known, the user's next input is the code, so focus skips the
            // phone field.
            requestFocusAndShowKeyboard(verificationCode);
        }
        else
        {
            requestFocusAndShowKeyboard(phoneNumber);
        }

        // This is the same "forget_password" kind string that the email fragment sends with its
        // captcha request.
        countDownButton.setType("forget_password");
        // The root view is passed so the countdown callback can use its context for the warning
        // dialog.
        initListener(view);
    }

    /**
     * Focuses the field and asks for the keyboard with SHOW_IMPLICIT. If showSoftInput reports the
     * keyboard was not shown, it sets the activity window's soft-input state to
     * SOFT_INPUT_STATE_VISIBLE, so the keyboard appears when the window gains focus.
     */
    private void requestFocusAndShowKeyboard(final EditText editText)
    {
        editText.requestFocus();

        if (imm != null)
        {
            boolean isShowing = imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

            if (!isShowing)
            {
                getActivity().getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
    }

    private void initListener(final View view)
    {
        // The callback returns the typed number, or null after warning and refocusing the phone
        // field. Its check is checkTelPhoneLength, which is a different check from the
        // checkTelPhone applied on confirm.
        countDownButton.setCallBack(new CountDownButton.CallBack()
        {
            @Override
            public String getTelephone()
            {
                String telephone = phoneNumber.getText().toString();

                // isBlank is tested first, so an empty field never reaches the length check.
                if (StringUtil.isBlank(telephone) || !PatternUtil.checkTelPhoneLength(telephone))
                {
                    new UserCenterDialog().showWarningDialog(
                            view.getContext(),
                            view.getContext().getString(R.string.user_center_phone_length_tip));
                    phoneNumber.requestFocus();

                    return null;
                }

                return telephone;
            }
        });

        contactService.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickUtil.isFastDoubleClick()) { return; }

                FindPasswordActivity.goContactHelpService(v.getContext());
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Fast repeat clicks are ignored, so one tap sends at most one reset request.
                if (ClickUtil.isFastDoubleClick()) { return; }

                onConfirmButtonClicked();
            }
        });
    }

    private void onConfirmButtonClicked()
    {
        // The phone is read untrimmed, so surrounding spaces reach checkTelPhone as typed; the
        // code and password are trimmed before validation and sending.
        final String phone = phoneNumber.getText().toString();
        String code = verificationCode.getText().toString().trim();
        String password = newPassword.getText().toString().trim();

        if (!isInputValid(phone, code, password))
        {
            return;
        }

        ProgressDialogWrapper.showLoading(context);
        // The button is enabled again only by the success callback or by onRequestError.
        confirmButton.setEnabled(false);

        // The assembled PasswordInfo marks the account as a mobile number and the code as an SMS
        // captcha. The IO and main-thread schedulers work as in the email fragment.
        Subscription subscription = UserCenterHttpClient.getUserAccountServiceInstance(context)
                .resetPassword(PasswordInfo
                        .assembleResetPasswordInfo(
                                phone,
                                Account.Type.MOBILE,
                                password, code,
                                CaptchaType.SMS))
                .lift(new UserCenterHttpResponseWithoutDataOperator())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>()
                {
                    @Override
                    public void call(Boolean aBoolean)
                    {
                        ProgressDialogWrapper.dismissLoading();
                        confirmButton.setEnabled(true);
                        Toast.makeText(context,
                                getString(R.string.user_center_find_pwd_by_mobile_success),
                                Toast.LENGTH_SHORT).show();
                        // After a successful reset the toast is shown and the host activity
                        // closes.
                        getActivity().finish();
                    }
                }, new DefaultErrorHandler(context, new DefaultErrorHandler.OnErrorAction()
                {
                    @Override
                    public void onRequestError()
                    {
                        // On failure only the button is restored; reporting the error is left to
                        // DefaultErrorHandler.
                        confirmButton.setEnabled(true);
                    }
                }));

        // The subscription is registered so onDestroy in the base fragment cancels it if the
        // screen closes mid-request.
        addSubscription(subscription);
    }

    /**
     * Checks the phone, then the code, then the password, and warns only about the first failure.
     * For example, a valid phone with an empty code shows the verification-code warning and never
     * checks the password. valid starts false, so only the final else returns true.
     */
    private boolean isInputValid(String mobile, String code, String password)
    {
        boolean valid = false;

        if (!PatternUtil.checkTelPhone(mobile))
        {
            new UserCenterDialog().showWarningDialog(context, getString(R.string.user_center_phone_length_tip));
        }
        else if (TextUtils.isEmpty(code))
        {
            new UserCenterDialog().showWarningDialog(context, getString(R.string.user_center_check_verification_code));
        }
        else if (!PatternUtil.checkPassword(password))
        {
            new UserCenterDialog().showWarningDialog(context, getString(R.string.user_center_find_pwd_by_phone_new_pwd_invalid));
        }
        else
        {
            valid = true;
        }

        return valid;
    }
}
