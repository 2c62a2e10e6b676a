/*
 * Lets the user ask for a password-reset code by email. onCreate reads an optional "account" extra
 * from the host activity's intent and keeps it only if PatternUtil.checkEmail accepts it.
 * onViewCreated then either fills the field with it or focuses the empty field, and afterwards
 * wires the buttons. A send click validates the address, shows a loading dialog, disables the
 * button, and requests an EMAIL_CODE captcha of kind "forget_password" on an IO thread, handling
 * the reply on the main thread. On success a confirm dialog appears whose OK button finishes the
 * activity.
 */
package com.drarorel.usercenter.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.activities.FindPasswordActivity;
import com.drarorel.usercenter.models.captcha.CaptchaType;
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
 * 根据邮箱找回密码.
 */
public class FindPasswordByEmailFragment extends UserCenterBaseFragment
{
    private AutoCompleteTextView emailInput;

    private Button sendButton;

    private TextView contactService;

    /**
     * Email taken from the launching intent. It stays null unless it passed the email pattern
     * check, so onViewCreated can treat a blank value as nothing to prefill.
     */
    private String account;

    /**
     * Context of the inflated view, set in onViewCreated. The click handlers and isInputValid read
     * it, so they rely on onViewCreated having run first.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();

        // If the extra is absent or fails checkEmail, account stays null, so a value that is not
        // an email is dropped here and the field starts empty.
        if (intent.hasExtra("account"))
        {
            String intentValue = intent.getStringExtra("account");

            if (PatternUtil.checkEmail(intentValue))
            {
                this.account = intentValue;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View eRootView = inflater.inflate(R.layout.user_center_find_pwd_by_email, container, false);

        // The views are looked up here and used from onViewCreated on; they are null until this
        // method has run.
        contactService = eRootView.findViewById(R.id.user_center_find_pwd_by_email_contact_service);
        emailInput = eRootView.findViewById(R.id.user_center_find_pwd_by_email_input);
        sendButton = eRootView.findViewById(R.id.user_center_find_pwd_by_email_send_verification);

        return eRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        context = view.getContext();
        // getSystemService can return null, which is why both keyboard calls below are guarded.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // With no prefilled account, the field gets focus and the keyboard is requested. With one,
        // the field is filled and the keyboard is hidden with HIDE_NOT_ALWAYS.
        if (StringUtil.isBlank(this.account))
        {
            emailInput.requestFocus();

            if (imm != null)
            {
                imm.showSoftInput(emailInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        else
        {
            emailInput.setText(this.account);

            if (imm != null)
            {
                imm.hideSoftInputFromWindow(emailInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // Listeners are attached only after the field has its initial text and focus.
        initListener();
    }

    private void initListener()
    {
        sendButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Returns early when ClickUtil reports a fast repeat click, so a double tap does
                // not fire a second captcha request.
                if (ClickUtil.isFastDoubleClick()) { return; }

                String email = emailInput.getText().toString();

                if (!isInputValid(email))
                {
                    return;
                }

                ProgressDialogWrapper.showLoading(context);
                // The button stays disabled until the success callback or the error handler's
                // onRequestError enables it again.
                sendButton.setEnabled(false);

                // lift turns the service response into the Boolean stream consumed below.
                // subscribeOn(io) keeps the request off the UI thread, and observeOn(mainThread)
                // lets both callbacks touch views and dialogs.
                Subscription subscription = UserCenterHttpClient
                        .getUserAccountServiceInstance(context)
                        .getCaptcha("forget_password",
                                CaptchaType.EMAIL_CODE.toString(),
                                email)
                        .lift(new UserCenterHttpResponseWithoutDataOperator())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Boolean>()
                        {
                            @Override
                            public void call(Boolean aBoolean)
                            {
                                ProgressDialogWrapper.dismissLoading();
                                sendButton.setEnabled(true);
                                new UserCenterDialog().showCommonDialog(
                                        context,
                                        getString(R.string.user_center_dialog_tips),
                                        context.getString(R.string.user_center_find_pwd_by_email_success),
                                        "",
                                        getString(R.string.user_center_dialog_confirm))
                                        .setOnOkButtonClickListener(new UserCenterDialog.OnOkButtonClickListener()
                                        {
                                            @Override
                                            public void onClick()
                                            {
                                                // Confirming the success dialog closes the host
                                                // activity, which ends the find-password flow.
                                                getActivity().finish();
                                            }
                                        });
                            }
                        }, new DefaultErrorHandler(context, new DefaultErrorHandler.OnErrorAction()
                        {
                            @Override
                            public void onRequestError()
                            {
                                // The error action passed to DefaultErrorHandler only re-enables
                                // the button; any message shown for the failure comes from
                                // DefaultErrorHandler itself.
                                sendButton.setEnabled(true);
                            }
                        }));
                // Registering the subscription lets the base fragment unsubscribe it in onDestroy,
                // so a late reply does not reach the views of a destroyed fragment.
                addSubscription(subscription);
            }

        });

        contactService.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ClickUtil.isFastDoubleClick()) { return; }
                // Also guarded against fast repeat clicks before opening the contact-help screen
                // through the activity's static helper.
                FindPasswordActivity.goContactHelpService(v.getContext());
            }
        });
    }

    /**
     * Returns false and shows one warning dialog when the text is blank or fails checkEmail. The
     * isBlank test runs first, so checkEmail is not reached for blank input.
     */
    private boolean isInputValid(String email)
    {
        boolean isValid = true;

        if (StringUtil.isBlank(email) || !PatternUtil.checkEmail(email))
        {
            new UserCenterDialog().showWarningDialog(context,
                    context.getString(R.string.user_center_email_format_invalid));

            isValid = false;
        }

        return isValid;
    }
}
