/*
 * Shows and edits the signed-in user's account details: mobile, email, full name, audit status,
 * and doctor or student data held in two fragments. On create it requests account info and user
 * info from the user-account service, caches both in NewUserInfoSharedPreference, and fills the
 * views and fragments from the responses. Edits are tracked by isNameChanged and the fragments'
 * isDataChanged flags. The save button chains the changed parts into one update observable, then
 * re-fetches user info for the changed types and caches it before finishing. Child screens are
 * started for result, and a successful return reloads the matching data.
 */
package com.drarorel.usercenter.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.models.update.HospitalInfo;
import com.drarorel.usercenter.models.update.SchoolInfo;
import com.drarorel.usercenter.models.update.Status;
import com.drarorel.usercenter.models.user.Account;
import com.drarorel.usercenter.models.user.Audit;
import com.drarorel.usercenter.models.user.Degree;
import com.drarorel.usercenter.models.user.Department;
import com.drarorel.usercenter.models.user.Hospital;
import com.drarorel.usercenter.models.user.Major;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.models.user.School;
import com.drarorel.usercenter.models.user.Title;
import com.drarorel.usercenter.models.user.UserInfo;
import com.drarorel.usercenter.network.DefaultErrorHandler;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.StringUtil;
import com.drarorel.usercenter.utils.functions.CombineNewBaseJsonResultFunction;
import com.drarorel.usercenter.utils.operators.UserCenterHttpRequestOperator;
import com.drarorel.usercenter.utils.operators.UserCenterHttpResponseWithoutDataOperator;
import com.drarorel.usercenter.views.ProgressDialogWrapper;
import com.drarorel.usercenter.views.TitleBar;
import com.drarorel.usercenter.views.UserCenterDialog;
import com.drarorel.usercenter.views.UserManagerDoctorFragment;
import com.drarorel.usercenter.views.UserManagerStudentFragment;
import com.welveza.statistics.Tracker;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * @Package: com.drarorel.usercenter.activities
 * @ClassName: UserInfoManagerActivity
 * @Description: 用户信息管理页面
 */

public class UserInfoManagerActivity extends UserCenterBaseActivity
{
    /**
     * Holds this activity. It is used as the Context for the http client, the preferences, the
     * dialogs and the tracker.
     */
    private Context context;
    /**
     * Both fragments stay null until the first user-info response reaches showDetails, and every
     * use checks for null. Until then only the name counts as an edit. Each later user-info
     * response replaces both with new instances.
     */
    private UserManagerDoctorFragment doctorFragment;
    private UserManagerStudentFragment studentFragment;
    private FragmentManager fragmentManager;

    /**
     * 转为医生按钮
     */
    private TextView turnToDoctorButton;
    /**
     * 用户手机
     */
    private TextView userMobile;
    /**
     * 用户邮箱
     */
    private TextView userEmail;
    /**
     * 用户姓名
     */
    private EditText userName;
    /**
     * 更改或绑定手机
     */
    private Button updateMobile;
    /**
     * 更改或绑定邮箱
     */
    private Button updateEmail;
    /**
     * 认证状态显示view
     */
    private ImageView authStatus;
    /**
     * 认证布局
     */
    private RelativeLayout authLayout;
    /**
     * 更改用户信息
     */
    private Button updateUserInfo;
    /**
     * Set by any text change in the name field, including the setText call in setProfile. That is
     * why setProfile resets it to false right after filling the name.
     */
    private boolean isNameChanged;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to decide
     * what to reload. Only the auth code is public.
     */
    private static final int REQUEST_CODE_TURN_TO_DOCTOR = 100;
    private static final int REQUEST_CODE_UPDATE_MOBILE = 101;
    private static final int REQUEST_CODE_UPDATE_EMAIL = 102;
    public static final int REQUEST_CODE_USER_AUTH = 103;
    /**
     * Maximum length of the trimmed name. A 21-character name opens the beyond-limit warning and
     * sends nothing.
     */
    private static final int USER_NAME_MAX_LIMIT = 20;

    /**
     * Collects type tokens during a save: "_profile,", "_hospital," and "_school,". After the
     * updates succeed, the string is passed to getUserInfoByTypes so only those parts are
     * re-fetched. For example, a changed name and hospital give "_profile,_hospital,".
     */
    private String changedUserInfoType = "";
    /**
     * 用户认证信息
     */
    private Audit audit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order matters. Views must be found before listeners are attached, and the
        // TextWatcher must exist before initData's responses call setProfile, which relies on
        // resetting the flag after setText.
        super.onCreate(savedInstanceState);
        context = this;
        // The support fragment manager that showDetails uses to place the doctor and student
        // fragments.
        fragmentManager = getSupportFragmentManager();
        initView();
        initListener();
        initData();
    }

    @Override
    public void setContentView()
    {
        setContentView(R.layout.activity_user_info_manager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves the shown data as it is.
        if (resultCode == Activity.RESULT_OK)
        {
            // Mobile and email screens only change accounts, so only the account list is reloaded.
            if (requestCode == REQUEST_CODE_UPDATE_MOBILE || requestCode == REQUEST_CODE_UPDATE_EMAIL)
            {
                //获取AccountInfo
                getAccountInfo();
            }
            // Turning into a doctor or authenticating can change the role and audit, so full user
            // info is reloaded. The reload rebuilds both fragments through showDetails.
            if (requestCode == REQUEST_CODE_TURN_TO_DOCTOR || requestCode == UserInfoManagerActivity.REQUEST_CODE_USER_AUTH)
            {
                getUserInfo();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back press reaches doctoQuit; repeated key events are ignored. That press
        // is consumed here so default back handling does not finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
        {
            doQuit();
            return true;
        }
        // Other keys, and repeated or up events for back, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        // The casts must match the widget types in activity_user_info_manager.
        turnToDoctorButton = (TextView) findViewById(R.id.user_center_info_manager_change_to_doctor);
        userMobile = (TextView) findViewById(R.id.user_info_manager_mobile);
        userEmail = (TextView) findViewById(R.id.user_info_manager_email);
        userName = (EditText) findViewById(R.id.user_info_manager_name);
        updateMobile = (Button) findViewById(R.id.user_info_manager_mobile_update);
        updateEmail = (Button) findViewById(R.id.user_info_manager_email_update);
        authStatus = (ImageView) findViewById(R.id.user_info_manager_auth);
        authLayout = (RelativeLayout) findViewById(R.id.user_info_manager_auth_layout);
        updateUserInfo = (Button) findViewById(R.id.user_info_manager_update_info);
        // titleBar comes from the base activity; its left-click listener is set in initListener.
        titleBar.setTitle(getString(R.string.user_center_user_info_manager_title));
    }

    private void initData()
    {
        // The loading dialog is shown once for both requests, but only a successful user-info
        // response dismisses it. The account callback does not.
        ProgressDialogWrapper.showLoading(context);
        //获取AccountInfo
        getAccountInfo();
        //获取UserInfo
        getUserInfo();
    }

    /**
     * 从服务端获取userinfo
     */
    private void getUserInfo()
    {
        // Requests every user-info type. The network call runs on the io scheduler, and
        // UserCenterHttpRequestOperator turns the response into a UserInfo. Results are delivered
        // on the main thread because the callback touches views.
        Subscription requestUserInfoCall = UserCenterHttpClient.getUserAccountServiceInstance(context)
                .getUserInfoByTypes(UserInfo.getAllUserInfoRequestType())
                .lift(new UserCenterHttpRequestOperator<UserInfo>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserInfo>()
                {
                    @Override
                    public void call(UserInfo userInfo)
                    {
                        ProgressDialogWrapper.dismissLoading();

                        //获取用户信息存到本地
                        NewUserInfoSharedPreference.saveUserInfo(context, userInfo);

                        Profile profile = userInfo.getProfile();

                        if (profile != null)
                        {
                            //设置Profile
                            setProfile(profile);

                            // showDetails builds new fragments on every response, so reloading
                            // after a child screen replaces any unsaved fragment edits.
                            showDetails(profile.getRoleId());

                            // The turn-to-doctor entry is shown only when the role id is exactly
                            // 100.
                            turnToDoctorButton.setVisibility(profile.getRoleId() == 100 ? View.VISIBLE : View.GONE);
                        }
                    }
                }, new DefaultErrorHandler(context));
        // Registered with the base activity along with the other request subscriptions.
        addSubscription(requestUserInfoCall);
    }

    /**
     * 获取手机、邮箱
     */
    private void getAccountInfo()
    {
        Subscription requestAccountInfoCall = UserCenterHttpClient.getUserAccountServiceInstance(context)
                .getAccountInfo()
                .lift(new UserCenterHttpRequestOperator<List<Account>>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Account>>()
                {
                    @Override
                    public void call(List<Account> accounts)
                    {
                        // Both start empty, so a missing account type falls into the bind-label
                        // branch below.
                        String mobile = "";
                        String email = "";
                        if (accounts != null)
                        {
                            //保存AccountInfo到本地
                            NewUserInfoSharedPreference.saveAccounts(context, accounts);

                            // If several accounts share a type, the last one in the list wins.
                            for (Account account : accounts)
                            {
                                if (account.getType() == Account.Type.MOBILE)
                                {
                                    mobile = account.getAccount();
                                }
                                if (account.getType() == Account.Type.EMAIL)
                                {
                                    email = account.getAccount();
                                }
                            }
                        }
                        // When the mobile is blank, only the button label changes and userMobile
                        // keeps its previous text. In the else branch the mobile is non-blank, so
                        // the update label is chosen.
                        if (StringUtil.isBlank(mobile))
                        {
                            updateMobile.setText(R.string.user_center_user_info_manager_mobile_bind);
                        }
                        else
                        {
                            userMobile.setText(mobile);
                            updateMobile.setText(StringUtil.isNotBlank(mobile) ? R.string.user_center_user_info_manager_update_mobile : R.string.user_center_user_info_manager_mobile_not_bind);
                        }
                        // The email check uses isEmpty, not isBlank. A whitespace-only email
                        // reaches the else branch, fails isNotBlank there, and gets the not-bind
                        // label.
                        if (TextUtils.isEmpty(email))
                        {
                            updateEmail.setText(R.string.user_center_user_info_manager_bind_email);
                        }
                        else
                        {
                            userEmail.setText(email);
                            updateEmail.setText(StringUtil.isNotBlank(email) ? R.string.user_center_user_info_manager_update_email : R.string.user_center_user_info_manager_email_not_bind);
                        }
                    }
                }, new DefaultErrorHandler(context));
        addSubscription(requestAccountInfoCall);
    }

    /**
     * 设置profile的详情
     */
    private void setProfile(Profile profile)
    {
        if (profile != null)
        {
            // A blank full name leaves both the field and isNameChanged untouched.
            if (StringUtil.isNotBlank(profile.getFullName()))
            {
                userName.setText(profile.getFullName());
                isNameChanged = false;
            }
            // Kept for the auth layout's click handler, which decides from it whether the auth
            // screen may open.
            audit = profile.getAudit();
            //设置用户的认证状态
            initUserAuthStatus(profile.getAudit());
        }
    }

    private void initListener()
    {
        turnToDoctorButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The result comes back with REQUEST_CODE_TURN_TO_DOCTOR, which triggers a full
                // user-info reload.
                startActivityForResult(new Intent(v.getContext(), TurnToDoctorActivity.class), REQUEST_CODE_TURN_TO_DOCTOR);
            }
        });

        userName.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any keystroke sets the flag, even one that restores the same text.
                // needUpdateProfile separately compares with the cached name before a profile
                // request is built.
                isNameChanged = true;
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        updateMobile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserInfoManagerActivity.this, MobileBindingActivity.class);
                // The current mobile is passed as the "Mobile" extra only when the button text
                // equals the not-bind label string.
                if (((Button) v).getText().equals(getString(R.string.user_center_user_info_manager_mobile_not_bind)))
                {
                    intent.putExtra("Mobile", userMobile.getText().toString());
                }
                startActivityForResult(intent, REQUEST_CODE_UPDATE_MOBILE);
            }
        });

        updateEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(UserInfoManagerActivity.this, EmailBindingActivity.class);
                startActivityForResult(intent, REQUEST_CODE_UPDATE_EMAIL);
            }
        });
        authLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //认证信息不为空，判断是否已经认证，已认证，不能点击
                if (audit != null && audit.getStatus() != Audit.AuthStatus.VALID)
                {
                    if (!NetworkUtil.isNetworkAvailable(UserInfoManagerActivity.this))
                    {
                        Toast.makeText(UserInfoManagerActivity.this, UserInfoManagerActivity.this.getString(R.string.user_center_no_network), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The click is tracked before navigating. The auth screen receives the current
                    // audit.
                    trackGoAuth();
                    UserAuthenticationActivity.go(UserInfoManagerActivity.this, audit);
                }
            }
        });

        updateUserInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Observable<NewBaseJsonResult> updateTask = null;
                // The name is trimmed by getUserName, so whitespace-only input counts as empty and
                // opens the empty-name warning.
                String userName = getUserName();
                if ("".equals(userName))
                {
                    new UserCenterDialog().showWarningDialog(context, getString(R.string.user_center_identity_user_info_name_empty));
                }
                else if (userName.length() > USER_NAME_MAX_LIMIT)
                {
                    new UserCenterDialog().showWarningDialog(context, getString(R.string.user_center_identity_user_info_name_beyond_limit));
                }
                else
                {
                    //判断用户名有没有更改
                    if (needUpdateProfile(userName))
                    {
                        changedUserInfoType += "_profile,";
                        updateTask = UserCenterHttpClient.getUserAccountServiceInstance(context).updateUserProfile(new Profile(userName));
                    }
                    //对医生页面信息的保存
                    if (doctorFragment != null && doctorFragment.isDataChanged())
                    {
                        changedUserInfoType += "_hospital,";
                        Bundle bundle = doctorFragment.getDoctorInfo();
                        String errorMessage = bundle.getString("error");
                        if (StringUtil.isNotBlank(errorMessage))
                        {
                            new UserCenterDialog().showWarningDialog(v.getContext(), errorMessage);
                            return;
                        }
                        Observable<NewBaseJsonResult> saveHospitalTask = UserCenterHttpClient
                                .getUserAccountServiceInstance(context)
                                .updateHospitalInfo(getHospitalParams(bundle));

                        if (updateTask == null)
                        {
                            updateTask = saveHospitalTask;
                        }
                        else
                        {
                            // Each source is subscribed on io so both requests can run at the same
                            // time. CombineNewBaseJsonResultFunction merges their latest results
                            // into one NewBaseJsonResult.
                            updateTask = Observable.combineLatest(updateTask.subscribeOn(Schedulers.io()),
                                    saveHospitalTask.subscribeOn(Schedulers.io()),
                                    new CombineNewBaseJsonResultFunction());
                        }
                    }
                    //学生信息发生了改变
                    if (studentFragment != null && studentFragment.isDataChanged())
                    {
                        changedUserInfoType += "_school,";
                        Bundle bundle = studentFragment.getSchoolInfo();
                        String errorMessage = bundle.getString("error");
                        if (StringUtil.isNotBlank(errorMessage))
                        {
                            new UserCenterDialog().showWarningDialog(v.getContext(), errorMessage);
                            return;
                        }
                        Observable<NewBaseJsonResult> saveSchoolTask = UserCenterHttpClient
                                .getUserAccountServiceInstance(context)
                                .updateSchoolInfo(getSchoolParams(bundle));

                        if (updateTask == null)
                        {
                            updateTask = saveSchoolTask;
                        }
                        else
                        {
                            // With a changed name, hospital and school, the task nests as
                            // combineLatest(combineLatest(profile, hospital), school).
                            updateTask = Observable.combineLatest(updateTask.subscribeOn(Schedulers.io()),
                                    saveSchoolTask.subscribeOn(Schedulers.io()),
                                    new CombineNewBaseJsonResultFunction());
                        }
                    }

                    // The page finishes without a request when nothing is flagged, or when flags
                    // are set but no request was built, for example an edited name that matches
                    // the cached one.
                    if (isUserInfoChanged() && updateTask != null)
                    {
                        updateUserInfo(updateTask);
                    }
                    else
                    {
                        finish();
                    }
                }
            }
        });

        // The title bar's left button uses the same quit path as the back key.
        titleBar.setOnTopBarClickListener(new TitleBar.TopBarClickListener()
        {
            @Override
            public void leftClick()
            {
                doQuit();
            }

            @Override
            public void rightClick()
            {

            }
        });
    }

    private void trackGoAuth()
    {
        // Builds the click event's extra JSON with "page" and "description" keys. A failure while
        // filling it is swallowed, and the event is still sent with whatever was put.
        JSONObject extra = new JSONObject();
        try
        {
            extra.put("page", "\u7528\u6237\u4fe1\u606f\u9875");
            extra.put("description", "\u70b9\u51fb\u8ba4\u8bc1\u5165\u53e3");
        }
        catch (Exception e)
        {
        }
        Tracker.getTracker(context).trackClickEvent(UserSystem.getUserId(context), extra);
    }

    /**
     * 生成提交学生资料的请求参数
     */
    @NonNull
    private List<SchoolInfo> getSchoolParams(Bundle bundle)
    {
        // Reads the ints under "CollegeName" and "MajorId" and the string under "EducationDegree"
        // from the student fragment's bundle. The first argument is later compared with
        // getSchoolId().
        SchoolInfo schoolInfo = new SchoolInfo(bundle.getInt("CollegeName"), bundle.getInt("MajorId"),
                bundle.getString("EducationDegree"));
        School school = NewUserInfoSharedPreference.getSchool(context);
        // If the cached school has a different id, the list is the new entry followed by the old
        // one marked INVALID. For example, cached 5 and new 8 give [8, 5 INVALID]. With no cached
        // school or the same id, only the new entry is sent.
        return school != null && school.getSchoolId() != schoolInfo.getSchoolId()
                ? Arrays.asList(schoolInfo, getPreviousSchoolInfo(school)) : Arrays.asList(schoolInfo);
    }

    /**
     * 如果用户修改了自己的学校，则需要先把原来的学校信息传递到服务端，表示之前的高校信息无效
     */
    private SchoolInfo getPreviousSchoolInfo(School school)
    {
        // A missing major becomes id 0, and a missing degree becomes an empty string.
        Major major = school.getMajor();
        Degree degree = school.getDegree();
        SchoolInfo schoolInfo = new SchoolInfo(school.getSchoolId(), major != null ? major.getId() : 0,
                degree != null ? degree.toString() : "");
        schoolInfo.setStatus(Status.INVALID);
        return schoolInfo;
    }

    /**
     * 生成提交医生资料的请求参数
     */
    @NonNull
    private List<HospitalInfo> getHospitalParams(Bundle bundle)
    {
        // The ids come from the doctor fragment's bundle under "HospitalId", "DepartmentId" and
        // "TitleId".
        HospitalInfo hospitalInfo = new HospitalInfo(bundle.getInt("HospitalId"),
                bundle.getInt("DepartmentId"), bundle.getInt("TitleId"));
        Hospital previousHospital = NewUserInfoSharedPreference.getHospital(context);
        // Works like getSchoolParams. A different cached hospital id adds the previous hospital as
        // a second, INVALID entry after the new one.
        return previousHospital != null && previousHospital.getHospitalId() != hospitalInfo.getHospitalId()
                ? Arrays.asList(hospitalInfo, getPreviousHospitalInfo(previousHospital)) : Arrays.asList(hospitalInfo);
    }

    /**
     * 如果用户修改了医院信息，则需要先把原来的用户医院信息传递到系统中，表示之前的医院信息无效
     *
     * @param hospital 本地用户的医院信息
     * @return 之前的医院信息
     */
    private HospitalInfo getPreviousHospitalInfo(Hospital hospital)
    {
        HospitalInfo hospitalInfo = new HospitalInfo();
        hospitalInfo.setStatus(Status.INVALID);
        hospitalInfo.setHospitalId(hospital.getHospitalId());
        // The department id comes from its own preference entry, while the title is read from the
        // cached hospital. A missing department or title becomes 0.
        Department department = NewUserInfoSharedPreference.getDepartment(context);
        hospitalInfo.setDepartmentId(department != null ? department.getId() : 0);
        Title title = hospital.getTitle();
        hospitalInfo.setTitleId(title != null ? title.getId() : 0);
        return hospitalInfo;
    }

    /**
     * 判断是否需要更新
     */
    private boolean needUpdateProfile(String userName)
    {
        // Compares the trimmed name from getUserName with the name cached by the last
        // saveUserInfo.
        return !NewUserInfoSharedPreference.getUserName(context).equals(userName);
    }

    /**
     * 退出当前页面，信息有修改时先提示
     */
    private void doQuit()
    {
        // With no edits the page closes at once. Otherwise a confirmation dialog is shown.
        if (!isUserInfoChanged())
        {
            finish();
        }
        else
        {
            final UserCenterDialog userCenterDialog = new UserCenterDialog();
            userCenterDialog.showCommonDialog(context,
                    getString(R.string.user_center_dialog_tips),
                    getString(R.string.user_center_user_info_manager_cancel_warning),
                    getString(R.string.user_center_dialog_give_up),
                    getString(R.string.user_center_dialog_cancel));
            // The activity finishes only from this cancel-button listener. No other dialog
            // callback is set here.
            userCenterDialog.setOnCancelButtonClickListener(new UserCenterDialog.OnCancelButtonClickListener()
            {
                @Override
                public void onClick()
                {
                    finish();
                }
            });
        }
    }

    /**
     * 用户是否更新了信息
     */
    private boolean isUserInfoChanged()
    {
        // The result is the name flag OR the isDataChanged of each fragment that exists. Once
        // result is true, the && short-circuits and later isDataChanged calls are skipped. For
        // example, an unchanged name, a null doctor fragment and a changed student fragment give
        // true.
        boolean result = isNameChanged;
        //医生信息是否修改过
        if (doctorFragment != null)
        {
            if (!result && !doctorFragment.isDataChanged())
            {
                result = false;
            }
            else
            {
                result = true;
            }
        }
        //学生信息是否修改过
        if (studentFragment != null)
        {
            if (!result && !studentFragment.isDataChanged())
            {
                result = false;
            }
            else
            {
                result = true;
            }
        }
        return result;
    }

    private void updateUserInfo(Observable<NewBaseJsonResult> updateUserInfoTask)
    {
        ProgressDialogWrapper.showLoading(context);
        // UserCenterHttpResponseWithoutDataOperator turns the update results into a Boolean.
        // flatMap then fetches user info for changedUserInfoType. Back on the main thread,
        // UserCenterHttpRequestOperator unwraps it into UserInfo.
        Subscription subscription = updateUserInfoTask
                .subscribeOn(Schedulers.io())
                .lift(new UserCenterHttpResponseWithoutDataOperator())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<NewBaseJsonResult<UserInfo>>>()
                {
                    @Override
                    public Observable<NewBaseJsonResult<UserInfo>> call(Boolean aBoolean)
                    {
                        return UserCenterHttpClient
                                .getUserAccountServiceInstance(context)
                                .getUserInfoByTypes(changedUserInfoType);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .lift(new UserCenterHttpRequestOperator<UserInfo>())
                .subscribe(new Action1<UserInfo>()
                {
                    @Override
                    public void call(UserInfo userInfo)
                    {
                        // The success path closes the loading dialog, caches the fresh user info
                        // and then finishes. A failure at any step goes to DefaultErrorHandler
                        // instead, and this callback does not run.
                        ProgressDialogWrapper.dismissLoading();
                        Toast.makeText(context, getString(R.string.user_center_user_info_manager_update_success), Toast.LENGTH_SHORT).show();
                        //如果有更新更新用户信息
                        NewUserInfoSharedPreference.saveUserInfo(context, userInfo);
                        finish();
                    }
                }, new DefaultErrorHandler(context));
        addSubscription(subscription);
    }

    private String getUserName()
    {
        // The result is trimmed. The following check only turns an empty result into "", so "   "
        // returns "".
        String name = userName.getText().toString().trim();
        if ("".equals(name) || name.length() == 0)
        {
            name = "";
        }
        return name;
    }

    /**
     * The body is empty and super is not called, so nothing is written to outState here. After
     * recreation, onCreate fetches the data again and showDetails rebuilds the fragments.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {

    }

    private void showDetails(int userType)
    {
        try
        {
            // New fragments are created on each call. Role 200 places both, and any other role
            // places only the student one. For other roles the doctor fragment exists but is never
            // added, yet it is still consulted for changes.
            doctorFragment = new UserManagerDoctorFragment();
            studentFragment = new UserManagerStudentFragment();
            if (userType == 200)
            {
                fragmentManager.beginTransaction()
                        .replace(R.id.user_info_manager_doctor_fragment_layout, doctorFragment)
                        .replace(R.id.user_info_manager_student_fragment_layout, studentFragment)
                        .commitAllowingStateLoss();
            }
            else
            {
                fragmentManager.beginTransaction()
                        .replace(R.id.user_info_manager_student_fragment_layout, studentFragment)
                        .commitAllowingStateLoss();
            }
        }
        catch (Exception e)
        {
            // Any failure while placing fragments is only printed, and the containers keep what
            // they held.
            e.printStackTrace();
        }
    }

    /**
     * 初始化用户的认证状态
     */
    private void initUserAuthStatus(Audit audit)
    {
        // A null audit or null status shows the not-authenticated drawable. So does any status the
        // switch does not list.
        if (audit != null && audit.getStatus() != null)
        {
            switch (audit.getStatus())
            {
                case REDO:
                    authStatus.setBackgroundResource(R.drawable.user_center_user_not_redo);
                    break;
                case INVALID:
                    authStatus.setBackgroundResource(R.drawable.user_center_user_auth_failure);
                    break;
                case PENDING:
                    authStatus.setBackgroundResource(R.drawable.user_center_user_auth_wait);
                    break;
                case VALID:
                    authStatus.setBackgroundResource(R.drawable.user_center_user_auth_success);
                    break;
                default:
                    authStatus.setBackgroundResource(R.drawable.user_center_user_not_auth);
                    break;
            }
        }
        else
        {
            authStatus.setBackgroundResource(R.drawable.user_center_user_not_auth);
        }
    }
}
