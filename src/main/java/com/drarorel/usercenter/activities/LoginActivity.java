package com.drarorel.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.models.BasicInfo.ClientInfo;
import com.drarorel.usercenter.models.CachedAccount;
import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.models.user.Account;
import com.drarorel.usercenter.models.user.UserInfo;
import com.drarorel.usercenter.network.DefaultErrorHandler;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.AccountSharedPreference;
import com.drarorel.usercenter.utils.ClickUtil;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.PatternUtil;
import com.drarorel.usercenter.utils.StringUtil;
import com.drarorel.usercenter.utils.UserStatusUtil;
import com.drarorel.usercenter.utils.XSLRxBus;
import com.drarorel.usercenter.utils.operators.UserCenterHttpRequestOperator;
import com.drarorel.usercenter.views.AccountDropDownListView;
import com.drarorel.usercenter.views.ProgressDialogWrapper;
import com.drarorel.usercenter.views.UserCenterDialog;
import com.obleren.base.utils.ScreenUtil;

import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 登录页面
 */
public class LoginActivity extends UserCenterBaseActivity {


    public static final String LOGIN_REGISTER_ACTION = "com.TeldeRex.loginRegister";
    public static final String LOGIN_ACCOUNT = "loginAccount";


    private EditText userNameEditText;
    private EditText passwordEditText;

    private ImageView deleteUserName;
    private ImageView deletePassword;
    private Button loginButton;
    private TextView registerView;
    private TextView forgetPasswordView;
    private LinearLayout loginContainer;
    private ImageView accountListButton;

    private String userName;
    private String password;
    private Context context;
    private PopupWindow popupWindow;
    private List<CachedAccount> cachedAccounts;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        initData();
        initListener();
    }


    private void initData() {
        cachedAccounts = NewUserInfoSharedPreference.getCachedAccountList(context);
        if (cachedAccounts.size() > 0) {
            CachedAccount cachedAccount = cachedAccounts.get(0);
            userNameEditText.setText(cachedAccount.getAccount());
            passwordEditText.setText(cachedAccount.getPassword());
            accountListButton.setVisibility(cachedAccounts.size() <= 1 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.user_center_login);
    }

    private void initView() {
        loginContainer = (LinearLayout) findViewById(R.id.login_container);
        userNameEditText = (EditText) findViewById(R.id.login_main_username_edt);
        passwordEditText = (EditText) findViewById(R.id.login_main_pwd_edt);
        loginButton = (Button) findViewById(R.id.login_main_login_btn);

        registerView = (TextView) findViewById(R.id.login_main_register_btn);
        forgetPasswordView = (TextView) findViewById(R.id.login_main_forget_pwd_btn);

        deleteUserName = (ImageView) findViewById(R.id.user_center_delete_account);
        deletePassword = (ImageView) findViewById(R.id.user_center_delete_password);
        accountListButton = (ImageView) findViewById(R.id.user_center_login_account_list_icon);
        titleBar.setVisibility(View.GONE);
    }

    private void initListener() {

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onLoginEvent();
                    return true;
                } else {
                    return false;
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isFastDoubleClick()) {
                    onLoginEvent();
                }
            }
        });

        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isFastDoubleClick()) {
                    startActivity(new Intent(LoginActivity.this, RegisterFirstActivity.class));
                }
            }
        });

        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isFastDoubleClick()) {
                    Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
                    intent.putExtra("account", userNameEditText.getText().toString());
                    startActivity(intent);
                }
            }
        });

        userNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && userNameEditText.hasFocus()) {
                    deleteUserName.setVisibility(View.VISIBLE);
                } else {
                    deleteUserName.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && passwordEditText.hasFocus()) {
                    deletePassword.setVisibility(View.VISIBLE);
                } else {
                    deletePassword.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(passwordEditText.getText())) {
                        deletePassword.setVisibility(View.VISIBLE);
                    } else {
                        deletePassword.setVisibility(View.INVISIBLE);
                    }
                } else {
                    deletePassword.setVisibility(View.INVISIBLE);
                }


            }
        });
        userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!TextUtils.isEmpty(userNameEditText.getText())) {
                        deleteUserName.setVisibility(View.VISIBLE);
                    } else {
                        deleteUserName.setVisibility(View.INVISIBLE);
                    }
                } else {
                    deleteUserName.setVisibility(View.INVISIBLE);
                }


            }
        });
        deleteUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEditText.setText("");
                passwordEditText.setText("");
            }
        });

        deletePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEditText.setText("");
            }
        });

        accountListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginContainer.requestFocus();
                hideKeyboard();
                if (popupWindow == null) {
                    initPopupWindow();
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAsDropDown(loginContainer, loginContainer.getWidth() - popupWindow.getWidth() + 23, -14 - loginContainer.getHeight() / 2);
                    accountListButton.setImageResource(R.drawable.user_center_login_account_list_arrow_up);
                }

            }
        });

        addSubscription(XSLRxBus.observeEvents(FinishLoginActivityEvent.class).subscribe(new Action1<FinishLoginActivityEvent>() {
            @Override
            public void call(FinishLoginActivityEvent finishLoginActivityEvent) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }));

    }

    private void initPopupWindow() {
        AccountDropDownListView contentView = new AccountDropDownListView(context);
        popupWindow = new PopupWindow(contentView, userNameEditText.getMeasuredWidth() + ScreenUtil.dip2px(context, 50.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_bg));
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                accountListButton.setImageResource(R.drawable.user_center_login_account_list_arrow_down);
            }
        });

        contentView.setAccounts(cachedAccounts);
        contentView.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CachedAccount cachedAccount = cachedAccounts.get(position);
                if (cachedAccount != null) {
                    userNameEditText.setText(cachedAccount.getAccount());
                    passwordEditText.setText(cachedAccount.getPassword());
                    onLoginEvent();
                }
                popupWindow.dismiss();
            }
        });
    }


    private void hideKeyboard() {
        imm.hideSoftInputFromWindow(userNameEditText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
    }

    private void onLoginEvent() {
        userName = userNameEditText.getText().toString();
        password = passwordEditText.getText().toString();
        if (isInputValid()) {
            doLogin();
        }
    }


    private void doLogin() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            new UserCenterDialog().showNoNetWorkDialog(context);
        } else {
            ProgressDialogWrapper.showLoading(context);
            Subscription subscription = UserCenterHttpClient.getUserAccountServiceInstance(context)
                    .bindDevice(ClientInfo.createInstance(context))
                    .lift(new UserCenterHttpRequestOperator<String>())
                    .flatMap(new Func1<String, Observable<NewBaseJsonResult<String>>>() {
                        @Override
                        public Observable<NewBaseJsonResult<String>> call(String token) {
                            NewUserInfoSharedPreference.saveUnLoginToken(context, token);
                            return UserCenterHttpClient.getUserAccountServiceInstance(context)
                                    .doLogin(getLoginParameters());
                        }
                    })
                    .lift(new UserCenterHttpRequestOperator<String>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .flatMap(new Func1<String, Observable<NewBaseJsonResult<List<Account>>>>() {
                        @Override
                        public Observable<NewBaseJsonResult<List<Account>>> call(String token) {
                            if (!StringUtil.isNotBlank(token)) {
                                throw new IllegalStateException("Invalid token.");
                            }

                            NewUserInfoSharedPreference.saveUserToken(context, token);

                            return UserCenterHttpClient.getUserAccountServiceInstance(context)
                                    .getAccountInfo();
                        }
                    })
                    .lift(new UserCenterHttpRequestOperator<List<Account>>())
                    .flatMap(new Func1<List<Account>, Observable<String>>() {
                        @Override
                        public Observable<String> call(List<Account> accounts) {
                            NewUserInfoSharedPreference.saveAccounts(context, accounts);
                            return Observable.just(NewUserInfoSharedPreference.getUserToken(context));
                        }
                    })
                    .flatMap(new Func1<String, Observable<NewBaseJsonResult<UserInfo>>>() {
                        @Override
                        public Observable<NewBaseJsonResult<UserInfo>> call(String token) {
                            if (!StringUtil.isNotBlank(token)) {
                                throw new IllegalStateException("Invalid token.");
                            }
                            return UserCenterHttpClient.getUserAccountServiceInstance(context)
                                    .getUserInfoByTypes(UserInfo.getAllUserInfoRequestType());
                        }
                    })
                    .lift(new UserCenterHttpRequestOperator<UserInfo>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserInfo>() {
                                   @Override
                                   public void call(UserInfo userInfo) {
                                       NewUserInfoSharedPreference.saveUserInfo(context, userInfo);
                                       NewUserInfoSharedPreference.saveToAccountList(context,
                                               new CachedAccount(userName,
                                                       userInfo.getProfile().getAvatar(),
                                                       password));
                                       ProgressDialogWrapper.dismissLoading();
                                       if (UserStatusUtil.checkUserStatus(LoginActivity.this)) {
                                           hideKeyboard();
                                           notifyLoginSuccess();
                                           finish();
                                       }
                                   }
                               },
                            new DefaultErrorHandler(context));

            addSubscription(subscription);
        }
    }

    private void notifyLoginSuccess() {
        Intent intent = new Intent(LOGIN_REGISTER_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @NonNull
    private HashMap<String, String> getLoginParameters() {
        HashMap<String, String> param = new HashMap<>();
        param.put("account", userName);//用户登录名
        param.put("password", password);//用户密码
        return param;
    }

    private boolean isInputValid() {
        boolean isValid = false;
        if (TextUtils.isEmpty(userName)) {
            editTextRequestFocus(userNameEditText);
            new UserCenterDialog().showWarningDialog(this, getString(R.string.user_center_login_account_invalid_warning));
        } else if (!PatternUtil.checkPasswordLength(password)) {
            editTextRequestFocus(passwordEditText);
            new UserCenterDialog().showWarningDialog(this, getString(R.string.user_center_login_password_invalid_warning));
        } else {
            isValid = true;
        }

        return isValid;
    }

    private void editTextRequestFocus(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent homeIntent = getIntent();

        if (userNameEditText.getText().toString().trim().length() == 0) {
            if (homeIntent.hasExtra(LOGIN_ACCOUNT)) {
                String account = homeIntent.getStringExtra(LOGIN_ACCOUNT);
                userNameEditText.setText(account);
            } else {
                userNameEditText.setText(AccountSharedPreference.getAccount(context));
            }
        }

        if (TextUtils.isEmpty(userNameEditText.getText().toString())) {
            editTextRequestFocus(userNameEditText);
        } else if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
            editTextRequestFocus(passwordEditText);
        } else {
            loginContainer.requestFocus();
        }
    }

    public static class FinishLoginActivityEvent {

    }

}
