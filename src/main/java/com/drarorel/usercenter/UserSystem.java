/*
 * Answers questions about the signed-in user by reading two local stores: NewUserSystem and
 * NewUserInfoSharedPreference, which are checked first, and UserInfoSharedPreference, the old
 * store, which is read when the new store gives back its "missing" value (-1, 0, null or empty,
 * depending on the getter). Most navigation and status methods only delegate to NewUserSystem. The
 * network flows use UserCenterHttpClient with RxJava 1. UserCenterHttpRequestOperator unwraps each
 * response, and each step saves what it gets before the next request starts. The logout variants
 * clear both stores and bind the device again, which yields a not-logged-in token that is then
 * saved.
 */
package com.drarorel.usercenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.TeldeRex.Util.UserInfoShareprefrence;
import com.TeldeRex.VO.UserInfoVO;
import com.drarorel.usercenter.models.BasicInfo.ClientInfo;
import com.drarorel.usercenter.models.CachedAccount;
import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.models.user.Account;
import com.drarorel.usercenter.models.user.Audit;
import com.drarorel.usercenter.models.user.Company;
import com.drarorel.usercenter.models.user.Degree;
import com.drarorel.usercenter.models.user.Department;
import com.drarorel.usercenter.models.user.Hospital;
import com.drarorel.usercenter.models.user.Major;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.models.user.School;
import com.drarorel.usercenter.models.user.Title;
import com.drarorel.usercenter.models.user.UserInfo;
import com.drarorel.usercenter.network.AppendUserCenterHeadersInterceptor;
import com.drarorel.usercenter.network.DefaultErrorHandler;
import com.drarorel.usercenter.network.UserCenterHttpClient;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.StringUtil;
import com.drarorel.usercenter.utils.UserInfoSharedPreference;
import com.drarorel.usercenter.utils.UserStatusUtil;
import com.drarorel.usercenter.utils.operators.UserCenterHttpRequestOperator;
import com.drarorel.usercenter.utils.operators.UserCenterHttpResponseWithoutDataOperator;
import com.obleren.base.utils.UserCenterUtil;
import com.obleren.kit.utils.ToastWrapper;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.util.HashMap;
import java.util.List;

import okhttp3.Interceptor;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 用户信息存储类
 */
public class UserSystem {
    /**
     * 获取用户id
     */
    @Deprecated
    public static String getUserIdString(Context context) {
        // Goes through getUserId, so the same new-then-old fallback applies before the number is
        // turned into text.
        return String.valueOf(getUserId(context));
    }

    /**
     * 获取用户id
     */
    public static int getUserId(Context context) {
        // Only -1 from the new store causes the fallback. Any other value, including 0, is
        // returned as it is.
        int userIdV2 = NewUserSystem.getUserId(context);
        return userIdV2 == -1 ? UserInfoSharedPreference.getUserId(context) : userIdV2;
    }

    /**
     * 获取用户认证状态
     */
    public static String getAuthStatusString(Context context) {
        // The check is for null, not for emptiness, so an empty status from the new store is
        // returned and the old store is not read.
        String authStatus = NewUserSystem.getAuthStatusString(context);
        return authStatus == null ? UserInfoSharedPreference.getUserAuthenticationStatus(context) : authStatus;
    }

    /**
     * 获取用户认证信息
     */
    public static String getAuthMessage(Context context) {
        // Same null-only rule as getAuthStatusString: an empty message from the new store wins
        // over the old reason.
        String authMessage = NewUserSystem.getAuthMessage(context);
        return authMessage == null ? UserInfoSharedPreference.getUserAuthenticationReason(context) : authMessage;
    }

    /**
     * 获取用户真名
     */
    public static String getFullName(Context context) {
        // StringUtil.isEmpty treats both null and "" as missing, so either one falls back to the
        // doctor name in the old store.
        String fullName = NewUserSystem.getFullName(context);
        return StringUtil.isEmpty(fullName) ? UserInfoSharedPreference.getDoctorName(context) : fullName;
    }

    /**
     * 获取用户手机
     */
    public static String getUserMobile(Context context) {
        String mobileNum = NewUserSystem.getUserMobile(context);
        return StringUtil.isEmpty(mobileNum) ? UserInfoSharedPreference.getMobile(context) : mobileNum;
    }

    /**
     * 获取用户邮箱
     */
    public static String getUserEmail(Context context) {
        String email = NewUserSystem.getUserEmail(context);
        return StringUtil.isEmpty(email) ? UserInfoSharedPreference.getUserEmail(context) : email;
    }

    /**
     * 获取用户Token
     */
    public static String getUserToken(Context context) {
        // Once getSessionKeyForUnLoginUser has copied the old session key into the new store, this
        // returns the new value and the old one is no longer read.
        String token = NewUserSystem.getUserToken(context);
        return StringUtil.isEmpty(token) ? UserInfoSharedPreference.getLocalSessionKey(context) : token;
    }

    /**
     * 根据身份 获取医院/学校/公司的名称
     */
    public static String getUserOrganizationName(Context context){
        int roleId;
        // A non-empty role type string takes priority. The numeric role is read only when the type
        // is null or empty.
        String roleType = getUserRoleType(context);
        String name;
        if(TextUtils.isEmpty(roleType)){
            roleId = getUserRole(context);
            // Example: with no role type, a role of 100 gives the school name, 300 or 10000 gives
            // the company name, and anything else, including 0, gives the hospital name.
            if(roleId == 100){
                name = getSchoolName(context);
            }else if(roleId == 10000 || roleId == 300){
                // Reading the company can start a background refresh (see getCompanyName), so this
                // getter can cause network traffic.
                name = getCompanyName(context);
            }else{
                name = getHospitalName(context);
            }

        }else if(roleType.equals("_school")){
            name = getSchoolName(context);
        }else if(roleType.equals("_company")) {
            name = getCompanyName(context);
        }else{
            name = getHospitalName(context);
        }
        return name;
    }

    /**
     * 获得用户的角色
     */
    public static int getUserRole(Context context) {
        int role = NewUserSystem.getUserRole(context);
        // For the role, 0 is the new store's "missing" value, unlike the -1 that getUserId uses
        // for the id.
        return role == 0 ? UserInfoSharedPreference.getUserRole(context) : role;
    }

    /**
     * 获得用户的角色名称
     */
    public static String getUserRoleType(Context context) {
        String roleType = NewUserSystem.getUserRoleType(context);
        // There is no old-store fallback here, so this can return null. getUserOrganizationName
        // handles that with TextUtils.isEmpty.
        return roleType;
    }

    /**
     * 获取公司名称，本地没有公司信息时刷新用户信息
     */
    public static String getCompanyName(Context context) {
        Company company = NewUserInfoSharedPreference.getCompany(context);
        // When no company is stored, a refresh is started but its result is not awaited. This call
        // returns "" at once, and only later calls can see whatever the refresh saved.
        if(company == null){
            manualRefreshUserInfo(context);
            return "";
        }
        // A stored company with a null name gives "", not a refresh.
        return company.getCompanyName() != null ? company.getCompanyName() : "";
    }

    /**
     * 获取医院名称
     */
    public static String getHospitalName(Context context) {
        Hospital hospital = NewUserInfoSharedPreference.getHospital(context);
        // The old store is read only when the whole hospital object is missing. A stored hospital
        // with a null name gives "", not the old name.
        return hospital == null ?
                UserInfoSharedPreference.getHospitalName(context)
                : (hospital.getHospitalName() == null ? "" : hospital.getHospitalName());
    }

    /**
     * 获取科室名称
     */
    public static String getDoctorDepartmentName(Context context) {
        Department department = NewUserInfoSharedPreference.getDepartment(context);
        // Same rule as getHospitalName: the old department name is used only when no new
        // department object exists.
        return department == null ?
                UserInfoSharedPreference.getUserInfoDoctorDepartment(context)
                : (department.getName() == null ? "" : department.getName());
    }

    /**
     * 获取科室Id
     */
    public static int getDoctorDepartmentId(Context context) {
        Department department = NewUserInfoSharedPreference.getDepartment(context);
        // The department id comes from the old store only when the new department object is
        // absent.
        return department == null ?
                UserInfoSharedPreference.getDepartmentId(context)
                : department.getId();
    }

    /**
     * 获取医生职称名称
     */
    public static String getDoctorTitleName(Context context) {
        Hospital hospital = NewUserInfoSharedPreference.getHospital(context);
        if (hospital == null) {
            // 如果hospital不存在，直接读取旧的存储信息
            return UserInfoSharedPreference.getUserInfoDoctorTitle(context);
        }
        // The title is stored inside the hospital object. A hospital with no title therefore gives
        // "", without checking the old store's title.
        Title title = hospital.getTitle();
        return title == null ? "" : (title.getName() == null ? "" : title.getName());
    }

    /**
     * 获取职称Id
     */
    public static int getDoctorTitleId(Context context) {
        Hospital hospital = NewUserInfoSharedPreference.getHospital(context);
        if (hospital == null) {
            // 如果hospital不存在，直接读取旧的存储信息
            return UserInfoSharedPreference.getTitleId(context);
        }
        Title title = hospital.getTitle();
        // A missing title gives the id 0, while a missing hospital gives the old store's title id.
        return title == null ? 0 : title.getId();
    }

    /**
     * 获取学生-的学校名称
     */
    public static String getSchoolName(Context context) {
        School school = NewUserInfoSharedPreference.getSchool(context);
        // School data has no old-store fallback. A missing school or a null name both give "".
        return (school == null || school.getSchoolName() == null) ? "" : school.getSchoolName();
    }

    /**
     * 获取学生-的专业信息
     */
    public static String getStudentSpeciality(Context context) {
        School school = NewUserInfoSharedPreference.getSchool(context);
        if (school == null) {
            return "";
        }
        Major major = school.getMajor();
        // A school without a major, or a major without a name, gives "".
        return (major == null || major.getName() == null) ? "" : major.getName();
    }

    /**
     * 获取学生-的学位信息
     */
    public static String getStudentDegree(Context context) {
        School school = NewUserInfoSharedPreference.getSchool(context);
        if (school == null) {
            return "";
        }
        Degree degree = school.getDegree();
        // The degree is shown through its toChineseString form, not its raw value.
        return degree == null ? "" : degree.toChineseString();
    }

    /**
     * 同步旧版用户信息: the old screens read the doctor from the old user store (com.TeldeRex's, in the same
     * "userInfo" file), which only the old sign-in filled; each save of the new store keeps it in step
     * through this. The sign-out's clearUserInfo clears it again.
     */
    public static void saveOldUserInfo(Context context) {
        UserInfoVO user = new UserInfoVO();
        // Each field is read through this class's own getters, so the old record receives values
        // that already include the new-then-old fallback.
        user.setId(getUserId(context));
        user.setTruename(getFullName(context));
        user.setHospital(getHospitalName(context));
        user.setMobile(getUserMobile(context));
        user.setEmail(getUserEmail(context));
        // Only UserStatusUtil is asked here, not the combined isUserInfoComplete below, which
        // would also accept completeness recorded in the old store.
        user.setStatus(UserStatusUtil.isUserInfoComplete(context) ? UserInfoVO.COMPLETE_ALL : UserInfoVO.AFTER_STEP_1);
        new UserInfoShareprefrence(context).saveUserInfo(user);
        // The session key written to the old store is the resolved token, so old-store readers see
        // the same token as new-store readers.
        UserInfoSharedPreference.saveSessionKey(context, getUserToken(context));
    }

    /**
     * 判断用户是否已经登陆
     */
    public static boolean hasUserLogin(Context context) {
        // A login recorded in the new store is enough on its own.
        if (NewUserSystem.hasUserLogin(context)) {
            return true;
        } else {
            // 同时检查旧版存储的用户id
            int userIdOld = UserInfoSharedPreference.getUserId(context);
            // Example: an old-store id of 12345 with no new login still counts as logged in.
            // getSessionKeyForUnLoginUser relies on this to detect users who still need migrating.
            // An old id of 0 or -1 counts as logged out.
            return userIdOld != 0 && userIdOld != -1;
        }
    }

    /**
     * 检查用户本地Token是否有效
     */
    public static void isTokenValid(final Context context) {
        // Nothing is returned, so any outcome of the check is acted on inside NewUserSystem.
        NewUserSystem.isTokenValid(context);
    }

    /**
     * 检查用户状态管理组件是否允许用户操作
     */
    public static boolean checkUserStatus(Activity activity) {
        return UserStatusUtil.checkUserStatus(activity);
    }

    /**
     * 查看本地用户信息是否完整
     */
    public static boolean isUserInfoComplete(Context context) {
        // Completeness recorded in either store is enough.
        return UserStatusUtil.isUserInfoComplete(context) || UserInfoSharedPreference.isUserInfoComplete(context);
    }

    /**
     * 清除本地用户密码
     *
     * @param context 上下文
     */
    public static void clearCurrentUserPassword(Context context) {
        CachedAccount currentuser = NewUserInfoSharedPreference.getLastCachedAccount(context);
        // When there is no cached account, nothing happens. Otherwise the same account is saved
        // back with an empty password, and manualRefreshUserInfo will then send that empty
        // password when it logs in again.
        if (currentuser != null) {
            currentuser.setPassword("");
            NewUserInfoSharedPreference.saveToAccountList(context, currentuser);
        }
    }

    /**
     * 身份验证界面
     *
     * @param activity 上下文
     */
    public static void goToIdentityAuthActivity(Activity activity) {
        NewUserSystem.goToIdentityAuthActivity(activity);
    }

    /**
     * 身份验证界面，带入来源和期望路由
     *
     * @param activity 上下文
     * @param source   来源
     * @param route    期望路由
     */
    public static void goToIdentityAuthActivity(Activity activity, String source, String route) {
        NewUserSystem.goToIdentityAuthActivity(activity, source, route);
    }

    /**
     * 进入收益管理页
     *
     * @param activity 上下文
     */
    public static void goToRevenue(Activity activity) {
        NewUserSystem.goToRevenue(activity);
    }

    /**
     * 进入更新手机号
     *
     * @param activity 上下文
     */
    public static void goToUpdatePhoneNumber(Activity activity) {
        NewUserSystem.goToUpdatePhoneNumber(activity);
    }
    /**
     * 进入绑定或更新手机号
     *
     * @param activity 上下文
     */
    public static void goToUpdateOrBindPhoneNumber(Activity activity) {
        NewUserSystem.goToUpdateOrBindPhoneNumber(activity);
    }

    /**
     * 进入手机绑定页
     *
     * @param activity 上下文
     */
    public static void goToMobileBindingPage(Activity activity) {
        NewUserSystem.goToMobileBindingPage(activity);
    }

    /**
     * 判断用户登陆状态
     */
    public static void getUserInfoStatus(Context context, UserInfoStatusCallback callback) {
        NewUserSystem.getUserInfoStatus(context, callback);
    }

    /**
     * 进入用户信息管理界面
     *
     * @param activity 上下文
     */
    public static void goToUserInfoManagerActivity(Activity activity) {
        NewUserSystem.goToUserInfoManagerActivity(activity);
    }

    /**
     * 进入用户信息修改界面
     *
     * @param activity 上下文
     */
    public static void goToUserInfoEditActivity(Activity activity) { NewUserSystem.goToUserInfoEditActivity(activity);
    }

    /**
     * 进入用户登录界面
     *
     * @param activity 上下文
     */
    public static void goToLoginActivity(Activity activity) {
        NewUserSystem.goToLoginActivity(activity);
    }

    /**
     * 进入用户注册界面（即登录界面）
     *
     * @param activity 上下文
     */
    public static void goToRegisterActivity(Activity activity) {
        // Registration has no screen of its own and opens the login screen.
        NewUserSystem.goToLoginActivity(activity);
    }

    /**
     * 进入用户信息验证界面
     *
     * @param activity 上下文
     */
    public static void goToUserVerifyActivity(Activity activity) {
        NewUserSystem.goToUserVerifyActivity(activity);
    }

    /**
     * 进入用户注册完善信息界面（即登录界面）
     */
    public static void goToRegisterSecondActivity(Activity activity) {
        // The second registration step also opens the login screen.
        NewUserSystem.goToLoginActivity(activity);
    }

    /**
     * 打开修改密码界面
     */
    public static void goToUpdatePasswordActivity(Activity activity) {
        NewUserSystem.goToUpdatePasswordActivity(activity);
    }

    /**
     * 获取追加用户中心请求头的拦截器
     *
     * @return 追加用户中心请求头的拦截器
     */
    public static Interceptor getAppendUserCenterHeadersInterceptor(Context context) {
        // Hands out whatever AppendUserCenterHeadersInterceptor.getInstance returns for this
        // context, for callers building their own OkHttp clients.
        return AppendUserCenterHeadersInterceptor.getInstance(context);
    }

    /**
     * 获取用户中心请求头
     * 用户中心和APP之间的一些基本验证信息
     */
    public static HashMap<String, String> getUserCenterHeaders(Context context) {
        // A new map is built on each call, so callers may change it without affecting other
        // callers.
        HashMap<String, String> headerMap = new HashMap<>();

        headerMap.put("X-Security-Id", UserCenterUtil.getSecurityId(context));
        headerMap.put("X-User-Agent", UserCenterUtil.getUserAgent(context));
        headerMap.put("X-User-Token", UserCenterUtil.getUserToken(context));
        // The trace id is the only header that does not take the context.
        headerMap.put("X-Trace-Id", UserCenterUtil.getTraceId());

        return headerMap;
    }

    /**
     * 获取用户身份认证状态
     */
    public static Observable<String> getAuthStatus(final Context context) {
        // Asks only for the "_profile" info type, not the full set that the other flows request.
        return UserCenterHttpClient.getUserAccountServiceInstance(context)
                .getUserInfoByTypes("_profile")
                .subscribeOn(Schedulers.io())
                .lift(new UserCenterHttpRequestOperator<UserInfo>())
                .flatMap(new Func1<UserInfo, Observable<String>>() {
                    @Override
                    public Observable<String> call(UserInfo userInfo) {
                        // The profile is saved before the audit is read, so the local profile is
                        // updated even when the emitted status is null.
                        NewUserInfoSharedPreference.saveProfile(context, userInfo.getProfile());
                        Audit audit = userInfo.getProfile().getAudit();
                        if (audit != null && audit.getStatus() != null) {
                            return Observable.just(audit.getStatus().toString());
                        } else {
                            // Emits null when there is no audit or no audit status, so subscribers
                            // must handle a null status string.
                            return Observable.just(null);
                        }
                    }
                });
    }

    /**
     * 获取用户token：旧版已登录用户迁移为新版登录信息，否则绑定设备获取未登录token
     */
    public static Observable<String> getSessionKeyForUnLoginUser(final Context context) {
        // The migration branch runs only for users who are logged in by the old store alone.
        if (hasUserLogin(context) && !NewUserSystem.hasUserLogin(context)) {
            // The old session key is copied into the new token store before any request is made,
            // so the migrated login uses the same key.
            NewUserInfoSharedPreference.saveUserToken(context, UserInfoSharedPreference.getLocalSessionKey(context));
            return UserCenterHttpClient.getUserAccountServiceInstance(context)
                    .getUserInfoByTypes(UserInfo.getAllUserInfoRequestType())
                    .lift(new UserCenterHttpRequestOperator<UserInfo>())
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<UserInfo, Observable<NewBaseJsonResult<List<Account>>>>() {
                        @Override
                        public Observable<NewBaseJsonResult<List<Account>>> call(UserInfo userInfo) {
                            // The full user info is saved first, and only then is the account list
                            // requested.
                            NewUserInfoSharedPreference.saveUserInfo(context, userInfo);
                            return UserCenterHttpClient.getUserAccountServiceInstance(context).getAccountInfo();
                        }
                    })
                    .lift(new UserCenterHttpRequestOperator<List<Account>>())
                    .flatMap(new Func1<List<Account>, Observable<String>>() {
                        @Override
                        public Observable<String> call(List<Account> accounts) {
                            NewUserInfoSharedPreference.saveAccounts(context, accounts);
                            // The old store is cleared only after both the user info and the
                            // account list have been saved. If an earlier step fails, the old
                            // login data stays in place.
                            UserInfoSharedPreference.clearUserInfo(context);
                            // Emits getUserToken, which now comes from the new store and holds the
                            // migrated session key.
                            return Observable.just(getUserToken(context));
                        }
                    });
        } else {
            // This branch also covers users already logged in through the new store, because the
            // condition above needs the new login to be absent. Such users also bind the device
            // and receive a not-logged-in token.
            return UserCenterHttpClient.getUserAccountServiceInstance(context)
                    .bindDevice(ClientInfo.createInstance(context))
                    .lift(new UserCenterHttpRequestOperator<String>())
                    .subscribeOn(Schedulers.io())
                    .retry(3)
                    .map(new Func1<String, String>() {
                        @Override
                        public String call(String token) {
                            // The token is saved as the not-logged-in token before it is passed on
                            // to the subscriber.
                            NewUserInfoSharedPreference.saveUnLoginToken(context, token);
                            return token;
                        }
                    });
        }
    }

    /**
     * 退出用户登录，有界面的效果
     */
    public static void doLogout(final Context context, final AfterLogoutCallback callback) {
        // Shows a confirmation dialog. The left button does nothing, and the right button runs the
        // whole logout.
        XAlert.create(context)
                .setPositiveStyle(context.getString(R.string.user_center_logout_confirm), "", new XAlertCallback() {
                    @Override
                    public void onRightButtonClick(String... button) {
                        // Without a network connection, only a warning toast is shown and no local
                        // data is touched.
                        if (!NetworkUtil.isNetworkAvailable(context)) {
                            ToastWrapper.showText(context, context.getString(R.string.user_center_network_error_warning));
                            return;
                        }
                        // The server logout comes first, and a device bind follows to get a fresh
                        // not-logged-in token.
                        UserCenterHttpClient.
                                getUserAccountServiceInstance(context)
                                .logout()
                                .lift(new UserCenterHttpResponseWithoutDataOperator())
                                .flatMap(new Func1<Boolean, Observable<NewBaseJsonResult<String>>>() {
                                    @Override
                                    public Observable<NewBaseJsonResult<String>> call(Boolean goodLogout) {
                                        // The Boolean from the logout step is ignored, so the bind
                                        // runs for whatever value the operator emitted.
                                        return UserCenterHttpClient.getUserAccountServiceInstance(context)
                                                .bindDevice(ClientInfo.createInstance(context));
                                    }
                                })
                                .lift(new UserCenterHttpRequestOperator<String>())
                                .map(new Func1<String, Boolean>() {
                                    @Override
                                    public Boolean call(String token) {
                                        NewUserInfoSharedPreference.saveUnLoginToken(context, token);
                                        return true;
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean goodLogout) {
                                        // Both stores are cleared on the main thread, and only
                                        // after the logout and the bind have both succeeded. On
                                        // error, DefaultErrorHandler takes over and the local
                                        // login stays.
                                        NewUserInfoSharedPreference.removeUserInfo(context);
                                        UserInfoSharedPreference.clearUserInfo(context);
                                        if (null != callback) {
                                            // The caller's callback runs after the stores are
                                            // cleared but before the success toast. A null
                                            // callback is skipped.
                                            callback.afterLogoutData();
                                        }
                                        ToastWrapper.showText(context, context.getString(R.string.user_center_logout_success));
                                    }
                                }, new DefaultErrorHandler(context));
                    }

                    @Override
                    public void onLeftButtonClick() {
                    }
                }).show();
    }

    /**
     * 退出用户登录，只跑业务逻辑
     *
     * @return 退出返回结果
     */
    public static Observable<Boolean> doLogout(final Context context) {
        // The same chain as the dialog version, minus the dialog and the UI. Nothing runs until
        // the returned Observable is subscribed, and there is no observeOn, so subscribers are not
        // moved to the main thread.
        return UserCenterHttpClient.
                getUserAccountServiceInstance(context)
                .logout()
                .lift(new UserCenterHttpResponseWithoutDataOperator())
                .flatMap(new Func1<Boolean, Observable<NewBaseJsonResult<String>>>() {
                    @Override
                    public Observable<NewBaseJsonResult<String>> call(Boolean goodLogout) {
                        return UserCenterHttpClient.getUserAccountServiceInstance(context)
                                .bindDevice(ClientInfo.createInstance(context));
                    }
                })
                .lift(new UserCenterHttpRequestOperator<String>())
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String token) {
                        NewUserInfoSharedPreference.saveUnLoginToken(context, token);
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean goodLogout) {
                        // The map just above emits true after every successful bind, so the stores
                        // are cleared whenever both requests succeed.
                        if (goodLogout) {
                            NewUserInfoSharedPreference.removeUserInfo(context);
                            UserInfoSharedPreference.clearUserInfo(context);
                        }
                        return Observable.just(goodLogout);
                    }
                })
                .doOnError(new DefaultErrorHandler(context));
    }

    /**
     * 退出用户登录，可在不同App/库的退出函数中调用
     *
     * @param context 上下文
     */
    public static void afterLogout(final Context context) {
        // Local data is cleared at once, before the network call. The app is therefore logged out
        // locally even if the following bind fails.
        NewUserInfoSharedPreference.removeUserInfo(context);
        UserInfoSharedPreference.clearUserInfo(context);
        UserCenterHttpClient
                .getUserAccountServiceInstance(context)
                .bindDevice(ClientInfo.createInstance(context))
                .lift(new UserCenterHttpRequestOperator<String>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String token) {
                        // The not-logged-in token is saved only if the bind succeeds. On failure,
                        // DefaultErrorHandler runs and no new token is stored.
                        NewUserInfoSharedPreference.saveUnLoginToken(context, token);
                    }
                }, new DefaultErrorHandler(context));
    }

    /**
     * 更新用户信息
     */
    public static void manualRefreshUserInfo(final Context context) {
        // Three guards return silently: no network, no stored profile, or no cached account. In
        // any of these cases nothing is refreshed.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }
        if (NewUserInfoSharedPreference.getUserProfile(context) == null) {
            return;
        }
        if (NewUserInfoSharedPreference.getLastCachedAccount(context) == null) {
            return;
        }

        final HashMap<String, String> param = new HashMap<>();
        // The account and password come from the last cached account, which the guard above has
        // already checked.
        param.put("account", NewUserInfoSharedPreference.getLastCachedAccount(context).getAccount());
        param.put("password", NewUserInfoSharedPreference.getLastCachedAccount(context).getPassword());
        UserCenterHttpClient.getUserAccountServiceInstance(context)
                .bindDevice(ClientInfo.createInstance(context))
                .lift(new UserCenterHttpRequestOperator<String>())
                .flatMap(new Func1<String, Observable<NewBaseJsonResult<String>>>() {
                    @Override
                    public Observable<NewBaseJsonResult<String>> call(String token) {
                        // The device is bound and its not-logged-in token saved before doLogin is
                        // sent with the cached credentials.
                        NewUserInfoSharedPreference.saveUnLoginToken(context, token);
                        return UserCenterHttpClient.getUserAccountServiceInstance(context)
                                .doLogin(param);
                    }
                })
                .lift(new UserCenterHttpRequestOperator<String>())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<NewBaseJsonResult<List<Account>>>>() {
                    @Override
                    public Observable<NewBaseJsonResult<List<Account>>> call(String token) {
                        if (StringUtil.isEmpty(token)) {
                            // An empty login token is thrown as IllegalStateException. This ends
                            // the chain, goes to the error action below, and nothing further is
                            // saved.
                            throw new IllegalStateException("Invalid token.");
                        }
                        // The login token is saved before the account request, and the steps that
                        // follow read it back from the store.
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
                        // The token is read back from the store rather than passed along, so the
                        // next step checks what was actually saved above.
                        return Observable.just(NewUserInfoSharedPreference.getUserToken(context));
                    }
                })
                .flatMap(new Func1<String, Observable<NewBaseJsonResult<UserInfo>>>() {
                    @Override
                    public Observable<NewBaseJsonResult<UserInfo>> call(String token) {
                        // A second emptiness check on the stored token stops the chain before the
                        // full user info request.
                        if (StringUtil.isEmpty(token)) {
                            throw new IllegalStateException("Invalid token.");
                        }
                        return UserCenterHttpClient.getUserAccountServiceInstance(context)
                                .getUserInfoByTypes(UserInfo.getAllUserInfoRequestType());
                    }
                })
                .lift(new UserCenterHttpRequestOperator<UserInfo>())
                .subscribe(new Action1<UserInfo>() {
                    @Override
                    public void call(UserInfo userInfo) {
                        // Saving the full user info is the final step. It is what a later
                        // getCompanyName call can pick up.
                        NewUserInfoSharedPreference.saveUserInfo(context, userInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors from any step are only printed. The stores keep whatever the
                        // earlier steps had already saved.
                        throwable.printStackTrace();
                    }
                });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 内部接口
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 退出登录后的回调接口
     */
    public interface AfterLogoutCallback {
        /**
         * Called by the dialog-based doLogout once both stores are cleared.
         */
        void afterLogoutData();
    }

    /**
     * Passed through to NewUserSystem.getUserInfoStatus, which reports the token check through
     * these two methods.
     */
    public interface UserInfoStatusCallback {
        void tokenInvalid(String message);

        void tokenvalid();
    }

    public static String getAvatar(Context context) {
        // The avatar is read only from the new store's profile, with no old-store fallback.
        Profile profile = NewUserInfoSharedPreference.getUserProfile(context);
        if(profile == null){
            return "";
        }
        // A missing profile gives "", but a profile with a null avatar returns null unchanged.
        return profile.getAvatar();
    }
}
