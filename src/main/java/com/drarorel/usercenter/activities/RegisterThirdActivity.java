/*
 * Collects the user's real name and, for role 100 or 200, school or hospital details, then saves
 * them and finishes registration. The role and invite code come from the launching intent.
 * setFragmentView puts the matching detail fragment on screen, and the submit listener reads it
 * back. doSubmit runs the profile update and the role-details update together, then reloads user
 * info of the updated types, stores it and posts completion events. Only after that does
 * verifyInviteCode run, broadcasting the invite-code result before the activity finishes. Back and
 * the title bar's left button both ask for a give-up confirmation instead of closing at once.
 */
package com.drarorel.usercenter.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.drarorel.usercenter.Constants;
import com.drarorel.usercenter.R;
import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.models.update.HospitalInfo;
import com.drarorel.usercenter.models.update.SchoolInfo;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.models.user.UserInfo;
import com.drarorel.usercenter.network.DefaultErrorHandler;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.DeviceUtil;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.PatternUtil;
import com.drarorel.usercenter.utils.StringUtil;
import com.drarorel.usercenter.utils.XSLRxBus;
import com.drarorel.usercenter.utils.functions.CombineNewBaseJsonResultFunction;
import com.drarorel.usercenter.utils.operators.UserCenterHttpRequestOperator;
import com.drarorel.usercenter.utils.operators.UserCenterHttpResponseWithoutDataOperator;
import com.drarorel.usercenter.views.ProgressDialogWrapper;
import com.drarorel.usercenter.views.TitleBar;
import com.drarorel.usercenter.views.UserCenterDialog;
import com.drarorel.usercenter.views.UserManagerDoctorFragment;
import com.drarorel.usercenter.views.UserManagerStudentFragment;
import com.obleren.base.utils.PackageUtil;

import java.util.Arrays;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 注册第三步（信息完善）
 */
public class RegisterThirdActivity extends UserCenterBaseActivity {

    private static final String TAG = "RegisterThirdActivity";

    private Button submit;

    private Context context;

    /**
     * Role from the "ItemName" extra: 100 picks the student form, 200 the doctor form, and any
     * other value, including the default 0, shows no form and saves only the profile.
     */
    private int roleType = 0;

    /**
     * May be null or blank when no code was passed, in which case verifyInviteCode skips the
     * server check.
     */
    private String inviteCode;

    private EditText nameView;

    @Override
    protected void onCreate( final Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // initData must run before initView, because setFragmentView replaces the activity's
        // intent and the original extras are gone afterwards.
        context = this;
        initData();
        initView();
        initListener();
    }

    /** 用户姓名 不能超过20个字符 */
    public static final int USER_NAME_MAX_LIMIT = 20;
    /** 发送邀请码的广播 */
    public static final String COM_DRAROREL_MEDCLIPS_VERIFYINVITE_CODE = "com.Drarorel.medclips.verifyinviteCode";
    /** 携带的key值 */
    public static final String INVITE_CODE_KEY = "inviteCode_key";
    /** 携带error的key值 */
    public static final String ERROR_CODE_KEY = "errorCode_key";
    /** 携带reason的key值 */
    public static final String REASON_KEY = "reason_key";

    @Override
    public void setContentView() {
        setContentView(R.layout.user_center_register_third_layout);
    }

    @Override
    public boolean onKeyDown( final int keyCode, final KeyEvent event ) {
        // Returning true for Back consumes the key, so the activity is not finished by the default
        // handling; only the dialog in interceptClose can close it.
        switch (keyCode) {
            // 点击Back键
            case KeyEvent.KEYCODE_BACK: {
                interceptClose();
                return true;
            }
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private UserManagerDoctorFragment doctorFragment;

    private UserManagerStudentFragment studentFragment;

    private void initData() {
        // Missing extras give 0 and null, which lead to the default role branch and to no
        // invite-code check.
        roleType = getIntent().getIntExtra("ItemName", 0);
        inviteCode = getIntent().getStringExtra(INVITE_CODE_KEY);
    }

    private void initView() {
        submit = (Button) findViewById(R.id.user_center_register_third_submit);
        nameView = (EditText) findViewById(R.id.register_third_txt_username);
        titleBar.setTitle(getString(R.string.user_center_register_third_title));

        setFragmentView(roleType);
    }

    private void initListener() {
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick( final View v ) {
                final String trueName = nameView.getText().toString();

                // Name checks run before the network check, so invalid input is reported even when
                // offline; the length limit is only checked once the pattern check passes.
                if (!PatternUtil.checkTrueName(trueName)) {
                    new UserCenterDialog().showWarningDialog(RegisterThirdActivity.this, getString(R.string.user_center_please_input_true_name));
                    return;
                }
                else if (trueName.length() > USER_NAME_MAX_LIMIT) {
                    new UserCenterDialog().showWarningDialog(context, getString(R.string.user_center_identity_user_info_name_beyond_limit));
                    return;
                }

                if (!NetworkUtil.isNetworkAvailable(context)) {
                    new UserCenterDialog().showNoNetWorkDialog(context);
                    return;
                }

                // Comma-separated types to reload after saving; for example, role 100 makes
                // "_profile,_school" and role 200 makes "_profile,_hospital".
                String updateUserInfoType = "_profile";
                Observable<NewBaseJsonResult> saveDetailsTask = null;

                switch (roleType) {
                    // 学生
                    case 100: {
                        updateUserInfoType += "," + "_school";

                        // studentFragment is non-null here because setFragmentView creates it
                        // whenever roleType is 100; the fragment reports validation failures under
                        // the "error" key.
                        Bundle data = studentFragment.getSchoolInfo();
                        if (data.containsKey("error")) {
                            new UserCenterDialog().showWarningDialog(RegisterThirdActivity.this, data.getString("error"));
                            return;
                        }
                        else {
                            // Bundle.getInt yields 0 for any id the fragment did not put in.
                            SchoolInfo schoolInfo = new SchoolInfo(data.getInt("CollegeName"),
                                    data.getInt("MajorId"),
                                    data.getString("EducationDegree"));
                            saveDetailsTask = UserCenterHttpClient.getUserAccountServiceInstance(context).updateSchoolInfo(Arrays.asList(schoolInfo));
                        }
                        break;
                    }
                    // 医生
                    case 200: {
                        updateUserInfoType += "," + "_hospital";

                        // doctorFragment was created by setFragmentView for role 200, so it is
                        // non-null in this branch.
                        Bundle data = doctorFragment.getDoctorInfo();
                        if (data.containsKey("error")) {
                            new UserCenterDialog().showWarningDialog(RegisterThirdActivity.this, data.getString("error"));
                            return;
                        }
                        else {
                            HospitalInfo hospitalInfo = new HospitalInfo(data.getInt("HospitalId"),
                                    data.getInt("DepartmentId"),
                                    data.getInt("TitleId"));
                            saveDetailsTask = UserCenterHttpClient.getUserAccountServiceInstance(context)
                                    .updateHospitalInfo(Arrays.asList(hospitalInfo));
                        }
                        break;
                    }
                    default: {
                        // No role details to save: a succeeded answer stands in, so only the
                        // profile is updated.
                        NewBaseJsonResult noDetails = new NewBaseJsonResult();
                        noDetails.setSucceed(true);
                        saveDetailsTask = Observable.just(noDetails);
                        break;
                    }
                }

                // The loading dialog is dismissed in doSubmit's success callback; failures are
                // passed to DefaultErrorHandler.
                ProgressDialogWrapper.showLoading(context, getString(R.string.user_center_committing));
                doSubmit(trueName, saveDetailsTask, updateUserInfoType);
            }
        });

        titleBar.setOnTopBarClickListener(new TitleBar.TopBarClickListener() {

            @Override
            public void rightClick() {}

            @Override
            public void leftClick() {
                interceptClose();
            }
        });
    }

    private void doSubmit( final String trueName, final Observable<NewBaseJsonResult> saveDetailsTask, final String updateUserInfoType ) {
        Observable<NewBaseJsonResult> updateUserProfileTask = UserCenterHttpClient.getUserAccountServiceInstance(context).updateUserProfile(new Profile(trueName,
                roleType));
        // combineLatest emits once both requests have produced a result, and each runs on its own
        // io thread, so the profile and details updates proceed in parallel. The combined answer
        // goes through the response operator, and whatever Boolean comes out of it starts the
        // reload. The Boolean's value is ignored.
        Subscription subscription = Observable.combineLatest(updateUserProfileTask.subscribeOn(Schedulers.io()),
                saveDetailsTask.subscribeOn(Schedulers.io()), new CombineNewBaseJsonResultFunction())
                .lift(new UserCenterHttpResponseWithoutDataOperator())
                .flatMap(new Func1<Boolean, Observable<NewBaseJsonResult<UserInfo>>>() {

                    @Override
                    public Observable<NewBaseJsonResult<UserInfo>> call( final Boolean aBoolean ) {
                        return UserCenterHttpClient.getUserAccountServiceInstance(context).getUserInfoByTypes(updateUserInfoType);
                    }
                })
                .subscribeOn(Schedulers.io())
                .lift(new UserCenterHttpRequestOperator<UserInfo>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserInfo>() {

                    @Override
                    public void call( final UserInfo userInfo ) {
                        // Order matters: user info is stored before the events are sent, so
                        // listeners that react to the registration broadcast can read the saved
                        // data.
                        ProgressDialogWrapper.dismissLoading();

                        NewUserInfoSharedPreference.saveUserInfo(context, userInfo);

                        // Tells the earlier registration step to close, so the back stack does not
                        // return to it.
                        XSLRxBus.post(new RegisterSecondActivity.FinishRegisterSecondActivityEvent());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(
                                new Intent(Constants.LOGIN_REGISTER_ACTION));

                        // The activity is finished inside verifyInviteCode, not here, so it stays
                        // open until the invite-code result is handled.
                        verifyInviteCode();
                    }
                }, new DefaultErrorHandler(context));

        // Registered with the base activity so the request can be tracked together with the
        // screen.
        addSubscription(subscription);
    }

    /**
     * 验证邀请码
     */
    private void verifyInviteCode() {
        // Read before the blank check, although it is only used when an invite code exists.
        String deviceId = DeviceUtil.getDeviceUniqueInfo(context);

        if (StringUtil.isBlank(inviteCode)) {
            finish();
            return;
        }

        // The request sends the saved user token, the code, the device id, the decimal text of the
        // device id's hashCode and the app name.
        Subscription subscription = UserCenterHttpClient.getUserExtendService().verifyInviteCode(NewUserInfoSharedPreference.getUserToken(context),
                inviteCode,
                deviceId,
                String.valueOf(deviceId.hashCode()),
                PackageUtil.getAppName(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {

                    @Override
                    public void call( final ResponseBody responseBody ) {
                        // If reading the body fails it stays "", which repIsOk parses as false and
                        // getErrorInfo turns into null, so the generic network-error toast is
                        // shown.
                        String body = "";
                        try {
                            body = responseBody.string();
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }

                        // On success the broadcast carries only the invite code, with no error or
                        // reason extras.
                        if (ResponseUtil.repIsOk(body)) {// 验证成功
                            sendInviteCodeBroadCast(null, null);
                            finish();
                        }
                        else {// 错误码 error
                            String[] error = ResponseUtil.getErrorInfo(body);
                            if (error != null) {
                                String errorCode = error[0];
                                String reason = error[1];

                                // With an empty reason the activity stays open and nothing is
                                // broadcast. For example, {"errorCode":"E1"} gives reason "" and
                                // only shows the network-error toast, while a non-empty reason is
                                // shown, broadcast with its code and the screen is closed.
                                if (TextUtils.isEmpty(reason)) {
                                    Toast.makeText(context, getString(R.string.user_center_network_error_warning),
                                            Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();

                                    sendInviteCodeBroadCast(errorCode, reason);

                                    finish();
                                }
                            }
                            else {
                                Toast.makeText(context, getString(R.string.user_center_network_error_warning),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call( final Throwable throwable ) {
                        // Transport errors only show a toast; the activity stays open after
                        // registration has already been saved.
                        throwable.printStackTrace();
                        Toast.makeText(context, getString(R.string.user_center_network_error_warning),
                                Toast.LENGTH_SHORT).show();
                    }
                });

        addSubscription(subscription);
    }

    /**
     * Sent as a system-wide broadcast with the given action, unlike the local login broadcast in
     * doSubmit. Error and reason extras are added only when non-empty, so receivers can treat a
     * missing ERROR_CODE_KEY as success.
     */
    public void sendInviteCodeBroadCast( final String errorCode, final String reason ) {
        Intent inviteCodeIntent = new Intent();
        inviteCodeIntent.setAction(COM_DRAROREL_MEDCLIPS_VERIFYINVITE_CODE);
        inviteCodeIntent.putExtra(INVITE_CODE_KEY, inviteCode);
        if (!TextUtils.isEmpty(errorCode)) {
            inviteCodeIntent.putExtra(ERROR_CODE_KEY, errorCode);
        }
        if (!TextUtils.isEmpty(reason)) {
            inviteCodeIntent.putExtra(REASON_KEY, reason);
        }
        sendBroadcast(inviteCodeIntent);
    }

    public static class ResponseUtil {

        /**
         * 判断返回是否正确
         */
        public static boolean repIsOk( final String jsonString ) {
            boolean result = false;

            try {
                JSONObject obj = new JSONObject(jsonString);
                // optBoolean returns false when "result" is missing or not a boolean, and a body
                // that is not a JSON object throws, so anything except a true "result" counts as
                // failure.
                result = obj.optBoolean("result") ? true : false;
            } catch (final Exception e) {
                e.printStackTrace();
                result = false;
            }

            return result;
        }

        /**
         * 获得json中的内容
         */
        public static String getJsonData( final String resp ) {
            // Returns "" when resp is empty or when "obj" or its "inviteCode" is missing.
            String inviteCode = "";
            if (!TextUtils.isEmpty(resp)) {
                try {
                    JSONObject obj = new JSONObject(resp);
                    obj = obj.getJSONObject("obj");
                    inviteCode = obj.getString("inviteCode");
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            return inviteCode;

        }

        /**
         * 获取error信息
         * 
         * @return return[0]:errorCode return[1]:reason
         */
        public static String[] getErrorInfo( final String resp ) {
            // Returns null for an empty or unparseable body; otherwise both slots are filled, with
            // "" for any missing key because optString is used.
            String[] returnData = new String[2];
            if (TextUtils.isEmpty(resp)) {
                return null;
            }
            try {
                JSONObject obj = new JSONObject(resp);
                returnData[0] = obj.optString("errorCode");
                returnData[1] = obj.optString("reason");
            } catch (final Exception e) {
                e.printStackTrace();
                return null;
            }
            return returnData;
        }
    }

    private void setFragmentView( int roleType ) {
        // Replaces the whole intent, dropping "ItemName" and INVITE_CODE_KEY, so later getIntent
        // calls only see USER_TYPE; the detail fragments presumably read it there.
        setIntent(new Intent().putExtra("USER_TYPE", roleType));
        // Fragments are created lazily and reused if this is called again with the same role.
        switch (roleType) {
            case 200: {
                if (doctorFragment == null) {
                    doctorFragment = new UserManagerDoctorFragment();
                }

                showFragment(doctorFragment);
                break;
            }
            case 100: {
                if (studentFragment == null) {
                    studentFragment = new UserManagerStudentFragment();
                }

                showFragment(studentFragment);
                break;
            }
            default:
                break;
        }
    }

    private void showFragment( Fragment fragment ) {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.register_third_content_view, fragment);
        // commitAllowingStateLoss avoids the exception a plain commit throws once the activity
        // state has been saved, at the cost of losing the change if that state is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void interceptClose() {
        // The activity finishes only through the cancel-button listener; the other button does
        // nothing here beyond what the dialog does itself.
        new UserCenterDialog().showCommonDialog(context, getString(R.string.user_center_dialog_tips),
                getString(R.string.user_center_register_third_if_give_up),
                getString(R.string.user_center_dialog_give_up),
                getString(R.string.user_center_dialog_cancel))
                .setOnCancelButtonClickListener(new UserCenterDialog.OnCancelButtonClickListener() {

                    @Override
                    public void onClick() {
                        finish();
                    }
                });
    }
}
