/*
 * Static helpers that read the signed-in user's cached profile, accounts, hospital, department and
 * school from NewUserInfoSharedPreference, refresh parts of that cache through RxJava-wrapped HTTP
 * calls from UserCenterHttpClient, and open user-center and revenue screens. Most screen openers
 * follow one recipe: register React Native packages with XslReactNativeInitializer, build launch
 * options holding a nested userInfo bundle (id, name, tel read through UserSystem), the
 * environment, the app name and an initialRouterName, then start XslReactNativeActivity with a
 * component and bundle name. Network results are written back into the shared preferences, so the
 * getters only see new data after those calls finish. The token getter switches between the login
 * token and a device session key that init obtains for users who are not logged in. Requests run
 * on the io scheduler, and results that touch the UI are observed on the Android main thread.
 */
package com.drarorel.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.usercenter.activities.UserVerifyActivity;
import com.drarorel.usercenter.models.BasicInfo.ClientInfo;
import com.drarorel.usercenter.models.NewBaseJsonResult;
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
import com.drarorel.usercenter.reactnative.XSLUserInfoPackage;
import com.drarorel.usercenter.utils.NetworkUtil;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.StringUtil;
import com.drarorel.usercenter.utils.operators.UserCenterHttpRequestOperator;
import com.drarorel.usercenter.utils.operators.UserCenterHttpResponseWithoutDataOperator;
import com.drarorel.usercenter.utils.operators.UserCenterResultStatusOperator;
import com.facebook.react.ReactPackage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welveza.minions.wrapper.XslReactNativeActivity;
import com.welveza.minions.wrapper.XslReactNativeInitializer;
import com.welveza.statistics.tools.ChannelUtil;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.kit.XslReactPackage;
import com.obleren.kit.webview.RNCWebViewPackage;
import com.obleren.xDesign.alert.XAlert;
import com.obleren.xDesign.alert.XAlertCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Every member is static and the class keeps no fields, so each getter rereads the preferences on
 * every call and all user state lives in NewUserInfoSharedPreference.
 */
public class NewUserSystem {
    /**
     * Gets an anonymous session key for a device with no logged-in user and stores it as the
     * un-login token that getUserToken falls back to. getSessionKeyForUnLoginUser returns null for
     * a logged-in user, which is why the null check below must stay. The subscription handle is
     * not kept, so the request cannot be cancelled; a failure left after the retries goes to
     * DefaultErrorHandler.
     */
    public static void init(Context context) {

        Observable<String> unLoginTokenObservable = getSessionKeyForUnLoginUser(context);
        if (unLoginTokenObservable == null) {
            return;
        }

        // The key arrives on the main thread. By then the map step inside
        // getSessionKeyForUnLoginUser has already written the same value on the io thread.
        unLoginTokenObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String sessionKey) {
                        NewUserInfoSharedPreference.saveUnLoginToken(context, sessionKey);
                    }
                }, new DefaultErrorHandler(context));
    }

    /**
     * Returns getUserId as text, so with no cached profile the result is the string "-1", not an
     * empty string.
     */
    @Deprecated
    public static String getUserIdString(Context context) {
        return String.valueOf(getUserId(context));
    }

    /**
     * -1 marks "no stored profile", for example before any login or after the stored user info has
     * been removed; any other value comes straight from the cached profile.
     */
    public static int getUserId(Context context) {
        Profile profile = NewUserInfoSharedPreference.getUserProfile(context);

        if (profile == null) {
            return -1;
        } else {
            return profile.getUserId();
        }
    }

    /**
     * Returns an empty string when no profile is stored; otherwise it returns the type's toString
     * form.
     */
    public static String getUserType(Context context) {
        Profile profile = NewUserInfoSharedPreference.getUserProfile(context);

        if (profile == null) {
            return "";
        } else {
            return profile.getType().toString();
        }
    }

    /**
     * 获取用户的账户信息(如手机，邮箱等)并保存到本地
     */
    public static void getAccountInfo(final Context context) {

        // Loads the account list on the io thread, and the lifted operator unwraps the server
        // envelope into the list. No observeOn is applied, so the save also happens off the main
        // thread. getUserMobile and getUserEmail read what is saved here. On error the trace is
        // only printed and any previously stored accounts stay as they were.
        UserCenterHttpClient.getUserAccountServiceInstance(context)
                .getAccountInfo().lift(new UserCenterHttpRequestOperator<List<Account>>())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Account>>() {
                    @Override
                    public void call(List<Account> accounts) {
                        NewUserInfoSharedPreference.saveAccounts(context, accounts);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

    }

    // 认证状态
    public static String getAuthStatusString(Context context) {
        // Returns null, not "", when there is no profile, no audit or no status. This differs from
        // the hospital and school getters below, so callers must null-check the result.
        Profile profile = NewUserInfoSharedPreference.getUserProfile(context);
        if (profile == null) {
            return null;
        }
        Audit audit = profile.getAudit();
        if (audit != null && audit.getStatus() != null) {
            return audit.getStatus().toString();
        } else {
            return null;
        }
    }

    // 审核信息
    public static String getAuthMessage(Context context) {
        // Returns null for a missing profile or audit; otherwise it returns the audit's message,
        // which can itself be null.
        Profile profile = NewUserInfoSharedPreference.getUserProfile(context);
        if (null == profile) return null;

        Audit audit = profile.getAudit();
        if (null == audit) return null;

        return audit.getMessage();
    }

    /**
     * 获取用户名
     */
    public static String getFullName(Context context) {
        return NewUserInfoSharedPreference.getUserName(context);
    }

    /**
     * Reads the stored account of the mobile type, so the value is only as fresh as the last list
     * saved by getAccountInfo.
     */
    public static String getUserMobile(Context context) {
        return NewUserInfoSharedPreference.getAccountByType(context, Account.Type.MOBILE);
    }

    public static String getUserEmail(Context context) {
        return NewUserInfoSharedPreference.getAccountByType(context, Account.Type.EMAIL);
    }

    /**
     * A stored login token takes priority. Otherwise it returns the device session key saved
     * through init, which is still absent if that request has not completed or has failed.
     */
    public static String getUserToken(Context context) {
        if (hasUserLogin(context)) {
            return NewUserInfoSharedPreference.getUserToken(context);
        }

        return NewUserInfoSharedPreference.getUnLoginToken(context);
    }

    public static int getUserRole(Context context) {
        return NewUserInfoSharedPreference.getUserRole(context);
    }

    public static String getUserRoleType(Context context) {
        return NewUserInfoSharedPreference.getUserRoleType(context);
    }

    /**
     * Missing hospital or missing name both yield "", so the result can be shown without a null
     * check.
     */
    public static String getHospitalName(Context context) {
        Hospital hospital = NewUserInfoSharedPreference.getHospital(context);
        if (hospital == null || hospital.getHospitalName() == null) {
            return "";
        }
        return hospital.getHospitalName();
    }

    public static String getDoctorDepartmentName(Context context) {
        Department department = NewUserInfoSharedPreference.getDepartment(context);
        if (department == null || department.getName() == null) {
            return "";
        }
        return department.getName();
    }

    /**
     * 0 is returned when no department is stored, so callers cannot tell "no department" apart
     * from an id of 0.
     */
    public static int getDoctorDepartmentId(Context context) {
        Department department = NewUserInfoSharedPreference.getDepartment(context);
        return department == null ? 0 : department.getId();
    }

    /**
     * The title is read through the stored hospital, so a missing hospital, title or name each
     * give "".
     */
    public static String getDoctorTitleName(Context context) {
        Hospital hospital = NewUserInfoSharedPreference.getHospital(context);
        if (hospital == null) {
            return "";
        }
        Title title = hospital.getTitle();
        if (title == null || title.getName() == null) {
            return "";
        }

        return title.getName();
    }

    /**
     * Same lookup path as getDoctorTitleName, with 0 standing for a missing hospital or title.
     */
    public static int getDoctorTitleId(Context context) {
        Hospital hospital = NewUserInfoSharedPreference.getHospital(context);
        if (hospital == null) {
            return 0;
        }
        Title title = hospital.getTitle();
        return title == null ? 0 : title.getId();
    }

    /*----------------------------student info-------------------------------------------*/
    public static String getSchoolName(Context context) {
        // Student getters read the stored School record and return "" for each missing link
        // instead of null.
        School school = NewUserInfoSharedPreference.getSchool(context);
        if (school == null || school.getSchoolName() == null) {
            return "";
        }
        return school.getSchoolName();
    }

    /**
     * The major is nested in the school, so both must be present for a non-empty result.
     */
    public static String getStudentSpeciality(Context context) {
        School school = NewUserInfoSharedPreference.getSchool(context);
        if (school == null) {
            return "";
        }
        Major major = school.getMajor();
        if (major == null || major.getName() == null) {
            return "";
        }
        return major.getName();
    }

    /**
     * Returns the degree's toChineseString form, or "" when either the school or the degree is
     * missing.
     */
    public static String getStudentDegree(Context context) {
        School school = NewUserInfoSharedPreference.getSchool(context);
        if (school == null) {
            return "";
        }

        Degree degree = school.getDegree();
        if (degree == null) {
            return "";
        }
        return degree.toChineseString();
    }

    /**
     * 用户是否已登陆
     *
     * @return true:已登陆 false:未登陆
     */
    public static boolean hasUserLogin(Context context) {
        // Login is judged only by whether a non-empty token is stored locally; nothing asks the
        // server here, which is what isTokenValid is for.
        return !StringUtil.isEmpty(NewUserInfoSharedPreference.getUserToken(context));
    }

    /**
     * 判断登录的token是否有效
     */
    public static void isTokenValid(final Context context) {

        // Asks the server about the current token; the status operator turns the reply into an
        // integer code delivered on the main thread. Only 401 triggers an action, and every other
        // code is ignored.
        UserCenterHttpClient.getUserAccountServiceInstance(context)
                .isTokenvalid()
                .lift(new UserCenterResultStatusOperator()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {

                    @Override
                    public void call(Integer statusCode) {
                        if (statusCode == 401) {
                            // Clears local login state through UserSystem before the broadcast, so
                            // receivers of the local logout action already see the user as logged
                            // out.
                            UserSystem.afterLogout(context);
                            // LocalBroadcastManager delivers only inside this process, so just
                            // receivers registered with it for this exact action string are
                            // notified.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(
                                    new Intent("com.Aprocotforest.ACTION_LOGIN_OUT"));
                        }
                    }
                }, new DefaultErrorHandler(context));
    }

    /**
     * 判断用户信息是否完整
     */
    public static void getUserInfoStatus(final Context context,
                                         final UserSystem.UserInfoStatusCallback callback) {

        // subscribeOn applies to the whole chain whatever its position, so the request still runs
        // on io. Results come back on the main thread because they may open an activity.
        UserCenterHttpClient.getUserAccountServiceInstance(context)
                .getUserInfoStatus().subscribeOn(Schedulers.io())
                .lift(new UserCenterHttpRequestOperator<JsonObject>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JsonObject>() {

                    @Override
                    public void call(JsonObject jsonObject) {
                        // Defaults to true, so a reply without the userInfoStatus key counts as
                        // complete and never opens the fill-in screen. Example: {"userInfoStatus":
                        // false} saves false into the profile, calls tokenvalid, then opens
                        // FillInformationView.
                        boolean userInfoCompleted = true;
                        if (jsonObject.has("userInfoStatus")) {
                            userInfoCompleted = jsonObject.get("userInfoStatus").getAsBoolean();
                            Profile profile = NewUserInfoSharedPreference.getUserProfile(context);
                            // Without a cached profile the flag is not persisted, but navigation
                            // still follows the server's value.
                            if (profile != null) {
                                profile.setUserInfoCompleted(userInfoCompleted);
                                NewUserInfoSharedPreference.saveProfile(context, profile);
                            }
                        }
                        // tokenvalid is reported before any navigation, so the caller learns the
                        // token is usable whether or not the profile is complete.
                        callback.tokenvalid();
                        if (!userInfoCompleted) {
                            // The context passed in must be an Activity at this point, or the cast
                            // throws ClassCastException.
                            NewUserSystem.gotoFillInformationView((Activity) context);
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        // Only an HTTP 401 counts as an invalid token. Other HTTP codes and
                        // non-HTTP failures such as a lost connection report tokenvalid, so the
                        // caller carries on.
                        if (throwable instanceof HttpException) {

                            Response<?> response = ((HttpException) throwable).response();
                            if (response.code() == 401) {
                                try {
                                    // The 401 error body is parsed with Gson as NewBaseJsonResult,
                                    // and its reason is handed to tokenInvalid.
                                    String responseBody = response.errorBody().string();

                                    NewBaseJsonResult baseJsonResult = new Gson().fromJson(
                                            responseBody, NewBaseJsonResult.class);
                                    callback.tokenInvalid(baseJsonResult.getReason());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                callback.tokenvalid();
                            }

                        } else {
                            callback.tokenvalid();
                        }
                    }
                });

    }

    /**
     * 判断用户信息是否完整
     */
    public static void getUserInfoStatus(final Context context) {

        // Same request as the overload above, but without a callback: it only updates the stored
        // completeness flag and may open the fill-in screen. Errors are swallowed without any
        // report.
        UserCenterHttpClient.getUserAccountServiceInstance(context)
                .getUserInfoStatus().subscribeOn(Schedulers.io())
                .lift(new UserCenterHttpRequestOperator<JsonObject>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JsonObject>() {

                    @Override
                    public void call(JsonObject jsonObject) {
                        boolean userInfoCompleted = true;
                        if (jsonObject.has("userInfoStatus")) {
                            userInfoCompleted = jsonObject.get("userInfoStatus").getAsBoolean();
                            Profile profile = NewUserInfoSharedPreference.getUserProfile
                                    (context);
                            if (profile != null) {
                                profile.setUserInfoCompleted(userInfoCompleted);
                                NewUserInfoSharedPreference.saveProfile(context, profile);
                            }
                        }
                        // As above, context must be an Activity for this cast to succeed when the
                        // profile is incomplete.
                        if (!userInfoCompleted) {
                            NewUserSystem.gotoFillInformationView((Activity) context);
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                    }
                });

    }

    /**
     * 身份认证
     */
    public static void goToUserVerifyActivity(Activity mContext) {
        // The only launcher here that opens a native activity directly, with no React Native setup
        // and no launch options.
        Intent intent = new Intent();
        intent.setClass(mContext, UserVerifyActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 登入页面
     */

    public static void goToLoginActivity(Activity context) {
        // Packages are registered before the activity starts so the React Native host it uses
        // includes the user-info module and the web view.
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new XSLUserInfoPackage());
        packages.add(new RNCWebViewPackage());
        XslReactNativeInitializer.init(false, packages);

        // User fields are read through the application context, while the intent is started from
        // the Activity itself, so no new-task flag is needed.
        final Context mContext = context.getApplicationContext();
        Intent intent = new Intent(context, XslReactNativeActivity.class);
        Bundle userInfoBundle = new Bundle();
        // The id is the text of getUserId, so it is "-1" when no profile is stored; name and tel
        // can be whatever the preference getters return.
        userInfoBundle.putString("id", String.valueOf(UserSystem.getUserId(mContext)));
        userInfoBundle.putString("name", UserSystem.getFullName(mContext));
        userInfoBundle.putString("tel", UserSystem.getUserMobile(mContext));
        Bundle launchOptions = new Bundle();
        launchOptions.putBundle("userInfo", userInfoBundle);
        launchOptions.putString("appEnv", PropertyUtils.getEnvironmentUserCenter());
        launchOptions.putString("appType", PackageUtil.getAppName(mContext));
        // Only the login and password screens also receive the channel id in their launch options.
        launchOptions.putString("channelId", ChannelUtil.getChannel(mContext));
        // initialRouterName picks the first screen inside the RNXSLUser component of
        // usercenter.android.bundle; every other user-center launcher differs mainly in this
        // value.
        launchOptions.putString("initialRouterName", "Login");
        intent.putExtra("REACT_NATIVE_COMPONENT", "RNXSLUser");
        intent.putExtra("REACT_NATIVE_MODULE", "usercenter.android.bundle");
        intent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", launchOptions);
        context.startActivity(intent);
    }

    /**
     * 新 用户身份认证界面
     */
    public static void goToIdentityAuthActivity(Context context) {

        // Same launch as the login screen, but without channelId, and every user field and the
        // start call go through the caller's context directly.
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new XSLUserInfoPackage());
        packages.add(new RNCWebViewPackage());
        XslReactNativeInitializer.init(false, packages);

        Intent intent = new Intent(context, XslReactNativeActivity.class);
        Bundle userInfoBundle = new Bundle();
        userInfoBundle.putString("id", String.valueOf(UserSystem.getUserId(context)));
        userInfoBundle.putString("name", UserSystem.getFullName(context));
        userInfoBundle.putString("tel", UserSystem.getUserMobile(context));
        Bundle launchOptions = new Bundle();
        launchOptions.putBundle("userInfo", userInfoBundle);
        launchOptions.putString("appEnv", PropertyUtils.getEnvironmentUserCenter());
        launchOptions.putString("appType", PackageUtil.getAppName(context));
        launchOptions.putString("initialRouterName", "UserInfoView");
        intent.putExtra("REACT_NATIVE_COMPONENT", "RNXSLUser");
        intent.putExtra("REACT_NATIVE_MODULE", "usercenter.android.bundle");
        intent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", launchOptions);
        context.startActivity(intent);
    }

    /**
     * 新 用户身份认证界面
     *
     * @param projectId        项目ID
     * @param excludeProjectId 排除项目ID
     */
    public static void goToIdentityAuthActivity(Context context, String projectId,
                                                String excludeProjectId) {

        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new XSLUserInfoPackage());
        packages.add(new RNCWebViewPackage());
        XslReactNativeInitializer.init(false, packages);

        Intent intent = new Intent(context, XslReactNativeActivity.class);
        Bundle userInfoBundle = new Bundle();
        userInfoBundle.putString("id", String.valueOf(UserSystem.getUserId(context)));
        userInfoBundle.putString("name", UserSystem.getFullName(context));
        userInfoBundle.putString("tel", UserSystem.getUserMobile(context));
        Bundle params = new Bundle();
        // Only non-empty ids are added, but the params bundle is always attached, so the screen
        // receives params with zero, one or two keys. Example: projectId "12" and a null
        // excludeProjectId give params {projectId: "12"}.
        if (!TextUtils.isEmpty(projectId)) {
            params.putString("projectId", projectId);
        }
        if (!TextUtils.isEmpty(excludeProjectId)) {
            params.putString("excludeProjectId", excludeProjectId);
        }
        Bundle launchOptions = new Bundle();
        launchOptions.putBundle("userInfo", userInfoBundle);
        launchOptions.putBundle("params", params);
        launchOptions.putString("appEnv", PropertyUtils.getEnvironmentUserCenter());
        launchOptions.putString("appType", PackageUtil.getAppName(context));
        launchOptions.putString("initialRouterName", "UserInfoView");
        intent.putExtra("REACT_NATIVE_COMPONENT", "RNXSLUser");
        intent.putExtra("REACT_NATIVE_MODULE", "usercenter.android.bundle");
        intent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", launchOptions);
        context.startActivity(intent);
    }

    /**
     * 跳转收益
     */
    public static void goToRevenue(final Context context) {

        // Each single-argument revenue helper below only chooses a router name and delegates to
        // goToRevenue(Context, String).
        goToRevenue(context, "RootView");
    }

    /**
     * 跳转Xslcoin信息页
     */
    public static void goToXslcoinPage(final Context context) {

        goToRevenue(context, "XslcoinInfoView");
    }


    /**
     * 跳转Xslcoin明细列表
     */
    public static void goToXslcoinDetail(final Context context) {

        goToRevenue(context, "XslcoinBalanceListView");
    }

    /**
     * 上传身份证
     */
    public static void goToRevenueUploadIdCard(final Context context) {
        // Both this helper and goToRevenueIdCard route to the same UploadIdCardView screen.
        goToRevenue(context, "UploadIdCardView");
    }

    /**
     * 绑定银行卡
     */
    public static void goToRevenueBindBankCard(final Context context) {
        goToRevenue(context, "BindBankCardOfIdView");
    }

    /**
     * 跳转至service收益
     */
    public static void goToRevenueDetail(final Context context) {
        goToRevenue(context, "BalanceListView");
    }

    /**
     * 跳转至service上传身份证
     */
    public static void goToRevenueIdCard(final Context context) {
        goToRevenue(context, "UploadIdCardView");
    }

    /**
     * 跳转至service上传身份证
     */
    public static void goToRevenueIdCardByNextType(final Context context, String nextType,
                                                   Bundle nextBundle) {
        // Routes through goToRevenueByParams so that nextBundle reaches the screen under the key
        // named by nextType.
        goToRevenueByParams(context, "UploadIdCardView", nextType, nextBundle);
    }

    /**
     * 查看身份证状态
     */
    public static void goToCertificationCardView(final Context context) {
        goToRevenue(context, "CertificationCardView");
    }

    /**
     * 跳转service收益详情
     */
    public static void goToRevenueBalanceDetail(final Context context, String orderNo) {
        // Revenue screens register XslReactPackage instead of XSLUserInfoPackage and launch the
        // XSLUserRevenue component from revenue.android.bundle. The intent is built with the
        // application context but started from the caller's context. orderNo is a top-level launch
        // option, not a member of userInfo.
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new XslReactPackage());
        packages.add(new RNCWebViewPackage());
        XslReactNativeInitializer.init(false, packages);

        final Context mContext = context.getApplicationContext();
        Intent intent = new Intent(mContext, XslReactNativeActivity.class);
        Bundle userInfoBundle = new Bundle();
        userInfoBundle.putString("id", String.valueOf(UserSystem.getUserId(mContext)));
        userInfoBundle.putString("name", UserSystem.getFullName(mContext));
        userInfoBundle.putString("tel", UserSystem.getUserMobile(mContext));
        Bundle launchOptions = new Bundle();
        launchOptions.putBundle("userInfo", userInfoBundle);
        launchOptions.putString("appEnv", PropertyUtils.getEnvironmentUserCenter());
        launchOptions.putString("appType", PackageUtil.getAppName(mContext));
        launchOptions.putString("orderNo", orderNo);
        launchOptions.putString("initialRouterName", "BalanceDetailView");
        intent.putExtra("REACT_NATIVE_COMPONENT", "XSLUserRevenue");
        intent.putExtra("REACT_NATIVE_MODULE", "revenue.android.bundle");
        intent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", launchOptions);
        context.startActivity(intent);
    }

    /**
     * 跳转收益相关：根据传入的routerName跳转，可附带nextType对应的参数
     */
    public static void goToRevenueByParams(final Context mcontext, String routerName,
                                           String nextType, Bundle nextBundle) {
        // General revenue launcher that can also pass one extra bundle whose key is chosen by the
        // caller.
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new XslReactPackage());
        packages.add(new RNCWebViewPackage());
        XslReactNativeInitializer.init(false, packages);

        final Context context = mcontext.getApplicationContext();
        Intent intent = new Intent(context, XslReactNativeActivity.class);
        Bundle userInfoBundle = new Bundle();
        userInfoBundle.putString("id", String.valueOf(UserSystem.getUserId(context)));
        userInfoBundle.putString("name", UserSystem.getFullName(context));
        userInfoBundle.putString("tel", UserSystem.getUserMobile(context));
        Bundle launchOptions = new Bundle();
        // nextType serves as the key name: nextType "next" with bundle B yields launchOptions.next
        // = B. A null or empty nextType drops nextBundle entirely.
        if (!TextUtils.isEmpty(nextType)) {
            launchOptions.putBundle(nextType, nextBundle);
        }
        // These fixed keys are written after the extra bundle, so a nextType of "userInfo",
        // "appEnv", "appType" or "initialRouterName" gets overwritten.
        launchOptions.putBundle("userInfo", userInfoBundle);
        launchOptions.putString("appEnv", PropertyUtils.getEnvironmentUserCenter());
        launchOptions.putString("appType", PackageUtil.getAppName(context));
        launchOptions.putString("initialRouterName", routerName);
        intent.putExtra("REACT_NATIVE_COMPONENT", "XSLUserRevenue");
        intent.putExtra("REACT_NATIVE_MODULE", "revenue.android.bundle");
        intent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", launchOptions);
        mcontext.startActivity(intent);
    }

    /**
     * 跳转收益相关：根据传入的routerName跳转
     */
    public static void goToRevenue(final Context mcontext, String routerName) {

        // Every single-argument revenue helper ends up here. Apart from the router name it builds
        // the same options as goToRevenueByParams, just without the extra bundle.
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new XslReactPackage());
        packages.add(new RNCWebViewPackage());
        XslReactNativeInitializer.init(false, packages);

        final Context context = mcontext.getApplicationContext();
        Intent intent = new Intent(context, XslReactNativeActivity.class);
        Bundle userInfoBundle = new Bundle();
        userInfoBundle.putString("id", String.valueOf(UserSystem.getUserId(context)));
        userInfoBundle.putString("name", UserSystem.getFullName(context));
        userInfoBundle.putString("tel", UserSystem.getUserMobile(context));
        Bundle launchOptions = new Bundle();
        launchOptions.putBundle("userInfo", userInfoBundle);
        launchOptions.putString("appEnv", PropertyUtils.getEnvironmentUserCenter());
        launchOptions.putString("appType", PackageUtil.getAppName(context));
        launchOptions.putString("initialRouterName", routerName);
        intent.putExtra("REACT_NATIVE_COMPONENT", "XSLUserRevenue");
        intent.putExtra("REACT_NATIVE_MODULE", "revenue.android.bundle");
        intent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", launchOptions);
        mcontext.startActivity(intent);
    }

    /**
     * 更改密码
     */
    public static void goToUpdatePasswordActivity(Activity context) {

        // Opens the password screen with the same options as login, including channelId, but with
        // the ResetPasswordOrBindPhoneView route.
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new XSLUserInfoPackage());
        packages.add(new RNCWebViewPackage());
        XslReactNativeInitializer.init(false, packages);

        final Context mContext = context.getApplicationContext();
        Intent intent = new Intent(context, XslReactNativeActivity.class);
        Bundle userInfoBundle = new Bundle();
        userInfoBundle.putString("id", String.valueOf(UserSystem.getUserId(mContext)));
        userInfoBundle.putString("name", UserSystem.getFullName(mContext));
        userInfoBundle.putString("tel", UserSystem.getUserMobile(mContext));
        Bundle launchOptions = new Bundle();
        launchOptions.putBundle("userInfo", userInfoBundle);
        launchOptions.putString("appEnv", PropertyUtils.getEnvironmentUserCenter());
        launchOptions.putString("appType", PackageUtil.getAppName(mContext));
        launchOptions.putString("channelId", ChannelUtil.getChannel(mContext));
        launchOptions.putString("initialRouterName", "ResetPasswordOrBindPhoneView");
        intent.putExtra("REACT_NATIVE_COMPONENT", "RNXSLUser");
        intent.putExtra("REACT_NATIVE_MODULE", "usercenter.android.bundle");
        intent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", launchOptions);
        context.startActivity(intent);
    }


    /**
     * 跳转绑定手机界面
     */
    public static void goToMobileBindingPage(Activity context) {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new XSLUserInfoPackage());
        packages.add(new RNCWebViewPackage());
        XslReactNativeInitializer.init(false, packages);

        final Context mContext = context.getApplicationContext();
        Intent intent = new Intent(context, XslReactNativeActivity.class);
        Bundle userInfoBundle = new Bundle();
        userInfoBundle.putString("id", String.valueOf(UserSystem.getUserId(mContext)));
        userInfoBundle.putString("name", UserSystem.getFullName(mContext));
        userInfoBundle.putString("tel", UserSystem.getUserMobile(mContext));
        Bundle launchOptions = new Bundle();
        launchOptions.putBundle("userInfo", userInfoBundle);
        // The route is set before the environment keys here; order does not matter because every
        // key is distinct.
        launchOptions.putString("initialRouterName", "BindPhone");
        launchOptions.putString("appEnv", PropertyUtils.getEnvironmentUserCenter());
        launchOptions.putString("appType", PackageUtil.getAppName(mContext));
        intent.putExtra("REACT_NATIVE_COMPONENT", "RNXSLUser");
        intent.putExtra("REACT_NATIVE_MODULE", "usercenter.android.bundle");
        intent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", launchOptions);
        context.startActivity(intent);
    }


    /**
     * 用户信息展示界面
     */
    public static void goToUserInfoManagerActivity(Activity context) {
        // Uses request code 0. Android returns a result for any non-negative code, so the caller's
        // onActivityResult still receives one with code 0.
        goToUserInfoManagerActivity(context, 0);
    }

    /**
     * 用户信息展示界面
     */
    public static void goToUserInfoManagerActivity(Activity context, int requestCode) {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new XSLUserInfoPackage());
        packages.add(new RNCWebViewPackage());
        XslReactNativeInitializer.init(false, packages);

        final Context mContext = context.getApplicationContext();
        Intent intent = new Intent(context, XslReactNativeActivity.class);
        Bundle userInfoBundle = new Bundle();
        userInfoBundle.putString("id", String.valueOf(UserSystem.getUserId(mContext)));
        userInfoBundle.putString("name", UserSystem.getFullName(mContext));
        userInfoBundle.putString("tel", UserSystem.getUserMobile(mContext));
        Bundle launchOptions = new Bundle();
        launchOptions.putBundle("userInfo", userInfoBundle);
        launchOptions.putString("appEnv", PropertyUtils.getEnvironmentUserCenter());
        launchOptions.putString("appType", PackageUtil.getAppName(mContext));
        launchOptions.putString("initialRouterName", "UserInfoView");
        intent.putExtra("REACT_NATIVE_COMPONENT", "RNXSLUser");
        intent.putExtra("REACT_NATIVE_MODULE", "usercenter.android.bundle");
        intent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", launchOptions);
        // The only launcher here that waits for a result; a negative requestCode would make it
        // behave like a plain start.
        context.startActivityForResult(intent, requestCode);
    }


    /**
     * Opens the edit route UserinfoEditView, spelled differently from the UserInfoView display
     * route.
     */
    public static void goToUserInfoEditActivity(Activity context) {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new XSLUserInfoPackage());
        packages.add(new RNCWebViewPackage());
        XslReactNativeInitializer.init(false, packages);

        final Context mContext = context.getApplicationContext();
        Intent intent = new Intent(context, XslReactNativeActivity.class);
        Bundle userInfoBundle = new Bundle();
        userInfoBundle.putString("id", String.valueOf(UserSystem.getUserId(mContext)));
        userInfoBundle.putString("name", UserSystem.getFullName(mContext));
        userInfoBundle.putString("tel", UserSystem.getUserMobile(mContext));
        Bundle launchOptions = new Bundle();
        launchOptions.putBundle("userInfo", userInfoBundle);
        launchOptions.putString("appEnv", PropertyUtils.getEnvironmentUserCenter());
        launchOptions.putString("appType", PackageUtil.getAppName(mContext));
        launchOptions.putString("initialRouterName", "UserinfoEditView");
        intent.putExtra("REACT_NATIVE_COMPONENT", "RNXSLUser");
        intent.putExtra("REACT_NATIVE_MODULE", "usercenter.android.bundle");
        intent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", launchOptions);
        context.startActivity(intent);
    }


    /**
     * 注册界面
     */
    public static void goToRegisterActivity(Activity context) {
        // Registration has no separate screen here; both register helpers open the login flow.
        goToLoginActivity(context);
    }

    /**
     * 完善注册信息
     */
    public static void goToRegisterSecondActivity(Activity context) {
        goToLoginActivity(context);
    }


    /**
     * Opens BindModifyPhoneView; goToUpdatePhoneNumber below differs only in its ModifyPhoneView
     * route.
     */
    public static void goToUpdateOrBindPhoneNumber(Activity context) {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new XSLUserInfoPackage());
        packages.add(new RNCWebViewPackage());
        XslReactNativeInitializer.init(false, packages);

        final Context mContext = context.getApplicationContext();
        Intent intent = new Intent(context, XslReactNativeActivity.class);
        Bundle userInfoBundle = new Bundle();
        userInfoBundle.putString("id", String.valueOf(UserSystem.getUserId(mContext)));
        userInfoBundle.putString("name", UserSystem.getFullName(mContext));
        userInfoBundle.putString("tel", UserSystem.getUserMobile(mContext));
        Bundle launchOptions = new Bundle();
        launchOptions.putBundle("userInfo", userInfoBundle);
        launchOptions.putString("appEnv", PropertyUtils.getEnvironmentUserCenter());
        launchOptions.putString("appType", PackageUtil.getAppName(mContext));
        launchOptions.putString("initialRouterName", "BindModifyPhoneView");
        intent.putExtra("REACT_NATIVE_COMPONENT", "RNXSLUser");
        intent.putExtra("REACT_NATIVE_MODULE", "usercenter.android.bundle");
        intent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", launchOptions);
        context.startActivity(intent);
    }

    public static void goToUpdatePhoneNumber(Activity context) {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new XSLUserInfoPackage());
        packages.add(new RNCWebViewPackage());
        XslReactNativeInitializer.init(false, packages);

        final Context mContext = context.getApplicationContext();
        Intent intent = new Intent(context, XslReactNativeActivity.class);
        Bundle userInfoBundle = new Bundle();
        userInfoBundle.putString("id", String.valueOf(UserSystem.getUserId(mContext)));
        userInfoBundle.putString("name", UserSystem.getFullName(mContext));
        userInfoBundle.putString("tel", UserSystem.getUserMobile(mContext));
        Bundle launchOptions = new Bundle();
        launchOptions.putBundle("userInfo", userInfoBundle);
        launchOptions.putString("appEnv", PropertyUtils.getEnvironmentUserCenter());
        launchOptions.putString("appType", PackageUtil.getAppName(mContext));
        launchOptions.putString("initialRouterName", "ModifyPhoneView");
        intent.putExtra("REACT_NATIVE_COMPONENT", "RNXSLUser");
        intent.putExtra("REACT_NATIVE_MODULE", "usercenter.android.bundle");
        intent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", launchOptions);
        context.startActivity(intent);
    }


    /**
     * Registers only XSLUserInfoPackage, without the web view package that the other user-center
     * launchers add. Both getUserInfoStatus overloads call this when the server reports incomplete
     * info.
     */
    public static void gotoFillInformationView(Activity context) {
        List<ReactPackage> packages = new ArrayList<>();
        packages.add(new XSLUserInfoPackage());
        XslReactNativeInitializer.init(false, packages);

        final Context mContext = context.getApplicationContext();
        Intent intent = new Intent(context, XslReactNativeActivity.class);
        Bundle userInfoBundle = new Bundle();
        userInfoBundle.putString("id", String.valueOf(UserSystem.getUserId(mContext)));
        userInfoBundle.putString("name", UserSystem.getFullName(mContext));
        userInfoBundle.putString("tel", UserSystem.getUserMobile(mContext));
        Bundle launchOptions = new Bundle();
        launchOptions.putBundle("userInfo", userInfoBundle);
        launchOptions.putString("appEnv", PropertyUtils.getEnvironmentUserCenter());
        launchOptions.putString("appType", PackageUtil.getAppName(mContext));
        launchOptions.putString("initialRouterName", "FillInformationView");
        intent.putExtra("REACT_NATIVE_COMPONENT", "RNXSLUser");
        intent.putExtra("REACT_NATIVE_MODULE", "usercenter.android.bundle");
        intent.putExtra("REACT_NATIVE_LAUNCH_OPTIONS", launchOptions);
        context.startActivity(intent);

    }


    /**
     * Fetches the _profile part on io, saves the returned profile so the cached getters see it,
     * then emits the audit status string. The chain is cold, so nothing is sent until someone
     * subscribes, and there is no observeOn, so subscribers are not moved to the main thread.
     */
    public static Observable<String> getAuthStatus(final Context context) {
        return UserCenterHttpClient.getUserAccountServiceInstance(context).getUserInfoByTypes("_profile").subscribeOn(Schedulers.io()).lift(new UserCenterHttpRequestOperator<UserInfo>
                ()).flatMap(new Func1<UserInfo, Observable<String>>() {

            @Override
            public Observable<String> call(UserInfo userInfo) {
                NewUserInfoSharedPreference.saveProfile(context, userInfo.getProfile());
                Audit audit = userInfo.getProfile().getAudit();
                if (audit != null && audit.getStatus() != null) {
                    return Observable.just(audit.getStatus().toString());
                } else {
                    // Emits a single null item, not an empty stream, so subscribers always receive
                    // exactly one value, and null means "no status" as in getAuthStatusString.
                    return Observable.just(null);
                }
            }
        });
    }

    /**
     * Same request as getAuthStatus but for a type the caller chooses. It emits the user info
     * unchanged and saves nothing, so the preference getters do not reflect it.
     */
    public static Observable<UserInfo> getUserInfoByType(final Context context, String userInfoType) {
        return UserCenterHttpClient.getUserAccountServiceInstance(context).getUserInfoByTypes(userInfoType).subscribeOn(Schedulers.io()).lift(new UserCenterHttpRequestOperator<UserInfo>
                ()).flatMap(new Func1<UserInfo, Observable<UserInfo>>() {

            @Override
            public Observable<UserInfo> call(UserInfo userInfo) {
                return Observable.just(userInfo);
            }
        });
    }

    /**
     * Returns null rather than an empty Observable for a logged-in user, so callers must
     * null-check it as init does. Otherwise it returns a cold chain that binds this device's
     * ClientInfo.
     */
    public static Observable<String> getSessionKeyForUnLoginUser(final Context context) {
        //登陆用户
        if (hasUserLogin(context)) {
            return null;
        }

        // retry(3) resubscribes to the whole upstream after an error, so the bind request can be
        // sent up to four times before the error reaches the subscriber.
        return UserCenterHttpClient.getUserAccountServiceInstance(context)
                .bindDevice(ClientInfo.createInstance(context))
                .lift(new UserCenterHttpRequestOperator<String>())
                .subscribeOn(Schedulers.io())
                .retry(3)
                .map(new Func1<String, String>() {

                    @Override
                    public String call(final String sessionKey) {
                        // Saving inside map means every subscriber stores the key, even one that
                        // ignores the emitted value.
                        NewUserInfoSharedPreference.saveUnLoginToken(context, sessionKey);
                        return sessionKey;
                    }
                });
    }


    /**
     * Shows a confirmation dialog; the left button does nothing, and only the right button starts
     * logout. When offline it shows a toast and returns with nothing cleared. Local data is
     * removed only after the server call emits; on error DefaultErrorHandler runs and hasUserLogin
     * stays true. The Boolean that is emitted is not inspected, so any emission counts as success.
     */
    public static void doLogout(final Context context, final AfterLogoutCallback callback) {

        XAlert.create(context).setPositiveStyle(
                context.getString(R.string.user_center_logout_confirm),
                "",
                new XAlertCallback() {
                    @Override
                    public void onLeftButtonClick() {
                    }

                    @Override
                    public void onRightButtonClick(String... strings) {

                        if (!NetworkUtil.isNetworkAvailable(context)) {
                            Toast.makeText(context, context.getString(R.string.user_center_network_error_warning),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        UserCenterHttpClient.getUserAccountServiceInstance(context)
                                .logout()
                                .lift(new UserCenterHttpResponseWithoutDataOperator())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<Boolean>() {
                                               @Override
                                               public void call(Boolean success) {
                                                   // Clearing happens before the callback, so code in
                                                   // afterLogoutData already sees the user as logged
                                                   // out.
                                                   NewUserInfoSharedPreference.removeUserInfo(context);
                                                   // The callback is optional; passing null just skips
                                                   // it.
                                                   if (callback != null) {
                                                       callback.afterLogoutData();
                                                   }
                                                   Toast.makeText(context, context.getString(R.string.user_center_logout_success),
                                                           Toast.LENGTH_SHORT).show();
                                               }
                                           },
                                        new DefaultErrorHandler(context));
                    }
                }).show();


    }

    /**
     * Hook that doLogout calls once the server logout has succeeded and local user info has been
     * removed; it is not called for a failed or cancelled logout.
     */
    public interface AfterLogoutCallback {
        public void afterLogoutData();
    }
}
