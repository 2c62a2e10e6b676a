/*
 * Lets a user reset their password by mobile number: they enter the number, ask for a verification
 * code with the countdown button, then enter the code and a new password. onAttach may prefill the
 * number from the host activity's "account" extra, and initView places it in the field. Submitting
 * checks the three fields in order and shows a dialog on the first failure; otherwise a task sends
 * number, code and password with the stored session key. On success the returned user data is
 * saved, the login activity is closed and the host finishes, while the submit button stays
 * unclickable until the task ends.
 */
package com.TeldeRex;

import com.AlvaTor.RUtil;

import com.drarorel.usercenter.activities.LoginActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.AlvaTor.CloseActivityClass;
import com.AlvaTor.IntentToCommonActUtil;
import com.AlvaTor.PatternUtil;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.ReturnDataUtil;
import com.AlvaTor.netdata.SelfAsyncTask;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.Static.UMStaticEventUnility;
import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.net.UserInfoDataFromService;
import com.TeldeRex.widgets.CountDownTimerButton.CountDownTimerButton;
import com.TeldeRex.widgets.CountDownTimerButton.VerificationInfo;

public class MobileFindPwdFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView and used for every RUtil lookup, dialog and toast
     * here, including the task callbacks.
     */
    private Context mcontext;

    private EditText et_mobile;
    private CountDownTimerButton btn_checking;
    private EditText et_checkpwd;
    private EditText et_pwd;
    private Button submitBtn;
    private TextView serviceTxt;

    /**
     * Set only in onAttach, and only when the "account" extra passes checkTelPhone; otherwise it
     * stays null.
     */
    private String mobile;//手机号

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be assigned before initView, because every resource lookup there resolves through
        // mcontext.
        mcontext = getActivity();
        View v = inflater.inflate(RUtil.getLayoutId(mcontext, "afum_mobile_findpwd_fragment"), container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        et_mobile = (EditText) v.findViewById(RUtil.getId(mcontext, "afum_mobile_findpwd_fragment_txt_telphone"));
        et_mobile.setHint(RUtil.getStringId(mcontext, "MobileFindPwdFragment_edit_hint"));

        // onAttach runs before onCreateView, so at this point mobile already holds any prefilled
        // account.
        et_mobile.setText(mobile);
        btn_checking = (CountDownTimerButton) v.findViewById(RUtil.getId(mcontext, "afum_mobile_findpwd_fragment_btn_checking"));
        et_checkpwd = (EditText) v.findViewById(RUtil.getId(mcontext, "afum_mobile_findpwd_fragment_txt_testingpwd"));
        et_pwd = (EditText) v.findViewById(RUtil.getId(mcontext, "afum_mobile_findpwd_fragment_txt_pwd"));
        serviceTxt = (TextView) v.findViewById(RUtil.getId(mcontext, "afum_mobile_findpwd_fragment_service_txt"));
        submitBtn = (Button) v.findViewById(RUtil.getId(mcontext, "afum_mobile_findpwd_fragment_submit_btn"));
        btn_checking.setOnTimerCountClickListener(new CountDownTimerButton.OnTimerCountClickListener() {

            @Override
            public VerificationInfo onClick(View v) {
                VerificationInfo verifyInfo = null;

                // This local shadows the field, so the code request uses whatever is typed now
                // rather than the prefilled value.
                String mobile = et_mobile.getText().toString().trim();
                // The number is checked with checkTelPhone2 here and in getSubmitData, while the
                // prefill in onAttach was accepted by checkTelPhone.
                if (!PatternUtil.getInstance().checkTelPhone2(mobile)) {
                    showAlert(mcontext, getString(RUtil.getStringId(mcontext, "telphone_refer_info")));
                } else {
                    verifyInfo = new VerificationInfo(mcontext, mobile, VerificationInfo.VerificationType.UnRepeatVerificationV2_FP);
                }

                // Null when the number fails the check and a dialog was shown; otherwise it
                // describes a find-password code request for this number.
                return verifyInfo;
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getSubmitData();
            }
        });
        serviceTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                UMStaticEventUnility.onEvent(mcontext,
                        getString(RUtil.getStringId(mcontext, "FindPwdActivity_statistic_module")),
                        getString(RUtil.getStringId(mcontext, "FindPwdActivity_service_contact")));

                // The session key is read at click time and handed to the browser helper together
                // with the contact title.
                String sessionkey = UserInfoShareprefrence.getInstance(mcontext)
                        .getLocalSessionKey();
                IntentToCommonActUtil.IntentToURLBrowerByTitleAct(getActivity(),
                        getString(RUtil.getStringId(mcontext, "FindPwdActivity_service_contact")),
                        "https://service.example/static/public/ad/contact.html?", sessionkey);
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure. For example, a valid number with
     * an empty code field shows the code dialog and never checks the password. Only when all three
     * pass does the password-change task run, with the arguments in the order mobile, code,
     * password.
     */
    public void getSubmitData() {
        String mobile = et_mobile.getText().toString().trim();
        String checkpwd = et_checkpwd.getText().toString().trim();
        String password = et_pwd.getText().toString().trim();
        if (!PatternUtil.getInstance().checkTelPhone2(mobile)) {
            showAlert(mcontext, getString(RUtil.getStringId(mcontext, "telphone_refer_info")));
        } else if (TextUtils.isEmpty(checkpwd)) {
            showAlert(mcontext, getString(RUtil.getStringId(mcontext, "checkpwd_refer_info")));
        } else if (!PatternUtil.getInstance().checkPassword(password)) {
            showAlert(mcontext, getString(RUtil.getStringId(mcontext, "password_refer_info")));
        } else {
            // 修改密码
            UpdatePwdToServiceAsyncTask(submitBtn).execute(mobile, checkpwd,
                    password);
        }
    }

    /**
     * The dialog title is always the find-password title string; only the message varies between
     * callers.
     */
    private void showAlert(Context context, String message) {
        UserManageConstantDialog.showInfoDialog(context,
                getString(RUtil.getStringId(mcontext, "FindPwdActivity_dialog_title")), message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            Intent intent = activity.getIntent();
            // The extra is read only if present, and it is kept only when checkTelPhone accepts it
            // as a phone number.
            if (intent.hasExtra("account")) {
                String account = intent.getStringExtra("account");
                if (PatternUtil.getInstance().checkTelPhone(account)) {
                    mobile = account;
                }
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnDoctorRegisterListener");
        }
    }

    /**
     * 修改密码
     */
    private SelfAsyncTask UpdatePwdToServiceAsyncTask(Button excuteView) {
        // Disabling the button before the task is built blocks a second submit while one is
        // running; onFinishedExecute makes it clickable again.
        if (excuteView != null) {
            excuteView.setClickable(false);
        }
        SelfAsyncTask sat = SelfAsyncTask.CreateInstance(mcontext, true);
        sat.setAsyncTaskDeal(new SelfAsyncTask.AsyncTaskInterface() {

            @Override
            public BaseObjectVO doInBackgroundDeal(String... params) {
                BaseObjectVO baseObject = null;

                String sessionkey = UserInfoShareprefrence.getInstance(mcontext)
                        .getLocalSessionKey();
                // Without a stored session key no request is made, and the null result is reported
                // as a network exception in onPostExecuteDeal.
                if (sessionkey != null) {
                    // The indices follow the order given to execute in getSubmitData: mobile,
                    // code, new password.
                    String mobilephone = params[0];
                    String verification = params[1];
                    String password = params[2];
                    UserInfoDataFromService gdfs = UserInfoDataFromService
                            .getInstance(mcontext);
                    String returnData = gdfs.ConfirmationVerificationV2FromService(
                            sessionkey, mobilephone, verification, password);
                    // A null server response also leaves baseObject null, which leads to the same
                    // network-exception toast.
                    if (returnData != null) {
                        baseObject = ReturnDataUtil.getBaseObjectResult(returnData);
                    }
                }
                return baseObject;
            }

            @Override
            public void onPostExecuteDeal(BaseObjectVO baseObject) {
                if (baseObject == null) {
                    Toast.makeText(
                            mcontext,
                            RUtil.getStringId(mcontext, "net_exception"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // When the server refuses, its reason is shown if it has one; a refusal with a
                    // null reason shows nothing.
                    if (!baseObject.isResultObj()) {
                        if (baseObject.getReason() != null)
                            showAlert(mcontext, baseObject.getReason());
                    } else {
                        String userdata = baseObject.getObj();
                        UserInfoShareprefrence uiu = UserInfoShareprefrence
                                .getInstance(mcontext);
                        // The returned obj string is stored as the user's info. Only if saving
                        // succeeds are the login screen and the host closed.
                        boolean flag = uiu.SaveUserInfo(userdata);
                        if (flag) {
                            CloseActivityClass
                                    .closeActivityBySimpleName(LoginActivity.class
                                            .getSimpleName());// 关闭登录页面
                            // getActivity() is checked because the fragment may have been detached
                            // by the time the request returns.
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        } else {
                            Toast.makeText(
                                    mcontext,
                                    RUtil.getStringId(mcontext, "operate_error"),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

            @Override
            public void onFinishedExecute() {
                // Runs after every outcome: it stops the code countdown and restores the submit
                // button disabled in UpdatePwdToServiceAsyncTask.
                btn_checking.stopTimerCount();
                if (excuteView != null) {
                    excuteView.setClickable(true);
                }
            }
        });
        return sat;
    }
}
