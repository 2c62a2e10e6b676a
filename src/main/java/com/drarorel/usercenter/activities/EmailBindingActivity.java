/*
 * Lets the user bind an email address and password to the signed-in account. After local checks on
 * the email format and password length, it sends an add request, or an update request if an email
 * account is already stored in preferences. The request runs on the IO scheduler and its Boolean
 * result arrives on the main thread. On success, the new email is stored locally and the screen
 * closes with RESULT_OK. On error, the shared error handler runs and the submit button is
 * re-enabled.
 */
package com.drarorel.usercenter.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.models.update.AccountInfo;
import com.drarorel.usercenter.models.user.Account;
import com.drarorel.usercenter.network.DefaultErrorHandler;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.PatternUtil;
import com.drarorel.usercenter.utils.StringUtil;
import com.drarorel.usercenter.utils.operators.UserCenterHttpResponseWithoutDataOperator;
import com.drarorel.usercenter.views.ProgressDialogWrapper;
import com.drarorel.usercenter.views.TitleBar;
import com.drarorel.usercenter.views.UserCenterDialog;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 绑定邮箱<br>
 */
public class EmailBindingActivity extends UserCenterBaseActivity
{
    private Context context;

    private Button submit;

    private EditText emailAddress;

    private EditText password;

    /**
     * Views are looked up after super.onCreate, because initView uses the inherited titleBar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        context = this;
        initView();
        initListener();
    }

    /**
     * Overrides the base class hook to supply this screen's layout.
     */
    @Override
    public void setContentView(){

        this.setContentView(R.layout.activity_email_binding);
    }

    /**
     * 初始化视图
     */
    private void initView(){

        emailAddress = (EditText)findViewById(R.id.user_email_binding_email_address);
        password = (EditText)findViewById(R.id.user_email_binding_password);
        submit = (Button)findViewById(R.id.user_email_binding_submit);

        titleBar.setTitle(getString(R.string.user_center_user_info_manager_bind_email));

        // Focuses the email field and forces the soft keyboard open so typing can start at once.
        emailAddress.setFocusable(true);
        emailAddress.setFocusableInTouchMode(true);
        emailAddress.requestFocus();
        InputMethodManager inputManager =
            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(emailAddress, InputMethodManager.SHOW_FORCED);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 初始化监听器
     */
    private void initListener(){

        submit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v){

                doBindingEmailEvent();
            }
        });

        titleBar.setOnTopBarClickListener(new TitleBar.TopBarClickListener() {

            @Override
            public void rightClick(){

            }

            @Override
            public void leftClick(){

                finish();
            }
        });
    }

    /**
     * 执行提交事件
     */
    private void doBindingEmailEvent(){

        // Both inputs are trimmed, so leading or trailing spaces never reach validation or the
        // server.
        String emailString = emailAddress.getText().toString().trim();
        final String passwordString = password.getText().toString().trim();
        // The email is checked before the password, so only the first failing rule is shown.
        if (PatternUtil.checkEmail(emailString) == false)
        {
            showAlert(this, getString(R.string.user_center_email_format_invalid));
        }
        else if (PatternUtil.checkPasswordLength(passwordString) == false)
        {
            showAlert(this, getString(R.string.user_center_edit_bind_password_invalid));
        }
        else
        {
            // Disabled to block duplicate submissions. The success callback and onRequestError
            // each turn it back on.
            submit.setClickable(false);
            doBindingEmail(emailString, passwordString);
        }
    }

    /**
     * 邮箱绑定<br>
     */
    private void doBindingEmail(final String emailString, String passwordString){

        ProgressDialogWrapper.showLoading(context);

        Observable<NewBaseJsonResult> observable = null;
        // A non-blank stored email chooses the update call, which replaces the old address.
        // Otherwise the add call creates a new one.
        String oldAccount =
            NewUserInfoSharedPreference.getAccountByType(context, Account.Type.EMAIL);
        if (StringUtil.isNotBlank(oldAccount))
        {
            observable =
                UserCenterHttpClient.getUserAccountServiceInstance(context)
                                    .updateAccountInfo(Account.Type.EMAIL.toString(),
                                                       getAccountInfo(emailString,
                                                                      passwordString,
                                                                      oldAccount));
        }
        else
        {
            observable =
                UserCenterHttpClient.getUserAccountServiceInstance(context)
                                    .addAccountInfo(Account.Type.EMAIL.toString(),
                                                    getAccountInfo(emailString,
                                                                   passwordString,
                                                                   oldAccount));
        }

        // The operator reduces the response to a Boolean. The work is subscribed on the IO
        // scheduler and the callbacks are observed on the main thread, which they need to touch
        // views.
        Subscription subscription =
            observable.lift(new UserCenterHttpResponseWithoutDataOperator())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribeOn(Schedulers.io())
                      .subscribe(new Action1<Boolean>()
                      {

                          @Override
                          public void call(Boolean aBoolean){

                              ProgressDialogWrapper.dismissLoading();
                              submit.setClickable(true);

                              // Storing the new address means the next binding takes the update
                              // path with this address as the old account.
                              NewUserInfoSharedPreference.updateAccount(context,
                                                                        emailString,
                                                                        Account.Type.EMAIL);

                              Toast.makeText(context,
                                             getString(R.string.user_center_bind_email_hint),
                                             Toast.LENGTH_SHORT).show();
                              setResult(RESULT_OK);
                              finish();
                          }
                      }, new DefaultErrorHandler(context, new DefaultErrorHandler.OnErrorAction()
                      {

                          @Override
                          public void onRequestError(){

                              submit.setClickable(true);
                          }
                      }));
        // Registers the subscription with the base class through its addSubscription method.
        addSubscription(subscription);
    }

    /**
     * 将相应的数据封装为{@link AccountInfo}对象<br>
     */
    private AccountInfo getAccountInfo(String emailString, String password, String oldAccount){

        AccountInfo accountInfo = new AccountInfo();
        if (StringUtil.isNotBlank(oldAccount))
        {
            accountInfo.setAccount(oldAccount);
            accountInfo.setReplace(emailString);
        }
        else
        {
            accountInfo.setAccount(emailString);
        }

        accountInfo.setPassword(password);

        return accountInfo;
    }

    /**
     * 错误告警框<br>
     */
    public void showAlert(Context context, String message){

        UserCenterDialog dialog = new UserCenterDialog();
        // An empty left label is passed, and the confirm text fills the right button.
        dialog.showCommonDialog(context,
                                getString(R.string.user_center_dialog_tips),
                                message,
                                "",
                                getString(R.string.user_center_dialog_confirm));
    }

    /**
     * Finishes on the first back press and then still passes the event to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)
            && (event.getRepeatCount() == 0))
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
