/*
 * Wraps the user center's UserSystem behind static methods, most of them passing the application
 * instance from XSLApplicationLike, or the given Activity, straight to the matching UserSystem
 * call. The class holds no state of its own: its fields are constants, and user data lives in
 * UserSystem and NewUserInfoSharedPreference. getDepartName and getUserProfile choose school,
 * company or hospital details from the role-type string, and only when that string is empty from
 * the numeric role code. beforeLogout stops the sync and connection services, resets list
 * preferences, stops reminders and re-binds push. getUserHeader assembles identity headers,
 * optionally with environment and app name.
 */
package com.drarorel.dossier.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.RemindManager;
import com.drarorel.dossier.persistentconnection.PersistentConnectionService;
import com.drarorel.dossier.sync.DownloadService;
import com.drarorel.dossier.sync.UploadService;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.models.user.Company;
import com.drarorel.usercenter.models.user.Hospital;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.views.UserCenterDialog;
import com.welveza.mqtt.MqttConnectionUtils;
import com.welveza.push.XSLPushManager;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.UserCenterUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Description: 获取用户信息
 */
public class UserSystemUtil {

    /**
     * Numeric role codes, compared with UserSystem.getUserRole only when the role-type string is
     * empty: 100 maps to school, 300 and 10000 to company, and any other value, 200 included, to
     * hospital.
     */
    public static final int ROLE_OF_STUDENT = 100;

    public static final int ROLE_OF_DOCTOR = 200;

    public static final int ROLE_OF_CRA = 300;

    public static final int ROLE_OF_COMPANY = 10000;

    /**
     * Role-type strings matched against UserSystem.getUserRoleType in getDepartName and
     * getUserProfile; the hospital cases use the literal "_hospital", equal to this constant, and
     * fall through to default.
     */
    public static final String ROLE_TYPE_HOSPITAL = "_hospital";

    public static final String ROLE_TYPE_COMPANY = "_company";

    public static final String ROLE_TYPE_SCHOOL = "_school";

    /**认证成功*/
    public static final String AUTH_STATUS_VALID = "VALID";

    /**已经被驳回*/
    public static final String AUTH_STATUS_REDO = "REDO";

    /**认证过程中*/
    public static final String AUTH_STATUS_PENDING = "PENDING";

    /**认证无效*/
    public static final String AUTH_STATUS_INVALID = "INVALID";

    /**人脸验证成功*/
    public static final int FACE_VERIFICATION_SUCCESS = 1;

    /**人脸验证失败*/
    public static final int FACE_VERIFICATION_FAIL = 2;

    /**人脸未知状态*/
    public static final int FACE_VERIFICATION_NOTHING = 0;

    /**执业医师证成功*/
    public static final int CERT_OF_SUCCESS = 1;

    /**执业医师证失败*/
    public static final int CERT_OF_FAIL = 2;

    /**执业医师证未知状态*/
    public static final int CERT_OF_NOTHING = 0;


    /**
     * Login state is read through the application instance, so no Activity is needed.
     */
    public static boolean hasUserLogin() {
        return UserSystem.hasUserLogin(XSLApplicationLike.getInstance());
    }

    public static void updateSessionKeyAsynchronously() {
        Observable<?> observable = UserSystem.getSessionKeyForUnLoginUser(XSLApplicationLike.getInstance());
        // When UserSystem returns no observable, nothing is subscribed and the method returns.
        if (observable == null) {
            return;
        }
        // The result is discarded and only a failure is logged; the returned subscription is not
        // kept, so it cannot be cancelled from here.
        observable.subscribeOn(AndroidSchedulers.mainThread()).subscribe(
                result -> {
                },
                throwable -> LogUtil.e(
                        UserSystemUtil.class.getSimpleName(), "updateSessionKey faile"
                )
        );
    }

    public static String getUserToken() {
        return UserSystem.getUserToken(XSLApplicationLike.getInstance());
    }

    public static void goToRegisterActivity(Activity activity) {
        UserSystem.goToRegisterActivity(activity);
    }

    public static void goToRegisterSecondActivity(Activity activity) {
        UserSystem.goToRegisterSecondActivity(activity);
    }

    public static void goToLoginActivity(Activity activity) {
        UserSystem.goToLoginActivity(activity);
    }

    /**
     * Converts whatever UserSystem.getUserId returns to a String by concatenation; SyncDataUtil
     * parses it back with Integer.valueOf when a record has no user ID.
     */
    public static String getCurrentUserId() {
        return UserSystem.getUserId(XSLApplicationLike.getInstance()) + "";
    }

    public static String getFullName() {
        return UserSystem.getFullName(XSLApplicationLike.getInstance());
    }

    public static String getHospitalName() {
        return UserSystem.getHospitalName(XSLApplicationLike.getInstance());
    }

    public static boolean checkUserStatus(Activity activity) {
        return UserSystem.checkUserStatus(activity);
    }

    public static int getDoctorDepartmentId() {
        return UserSystem.getDoctorDepartmentId(XSLApplicationLike.getInstance());
    }

    public static void goToIdentityAuthActivity(Activity activity) {
        UserSystem.goToIdentityAuthActivity(activity);
    }

    public static void goToUserInfoManagerActivity(Activity activity) {
        UserSystem.goToUserInfoManagerActivity(activity);
    }

    public static boolean isUserInfoComplete() {
        return UserSystem.isUserInfoComplete(XSLApplicationLike.getInstance());
    }

    public static String getMobile() {
        return UserSystem.getUserMobile(XSLApplicationLike.getInstance());
    }

    public static String getUserEmail() {
        return UserSystem.getUserEmail(XSLApplicationLike.getInstance());
    }

    public static String getSchoolName() {
        return UserSystem.getSchoolName(XSLApplicationLike.getInstance());
    }

    public static String getCompanyName() {
        return UserSystem.getCompanyName(XSLApplicationLike.getInstance());
    }

    public static Observable<String> getAuthStatus() {
        return UserSystem.getAuthStatus(XSLApplicationLike.getInstance());
    }

    public static String getAuthStatusString() {
        return UserSystem.getAuthStatusString(XSLApplicationLike.getInstance());
    }

    public static String getAuthMessage() {
        return UserSystem.getAuthMessage(XSLApplicationLike.getInstance());
    }

    /**
     * Picks the organisation name by role; e.g. role type "_school" gives the school name, and
     * with an empty role type a role code of 300 gives the company name.
     */
    public static String getDepartName() {
        String roleType = UserSystem.getUserRoleType(XSLApplicationLike.getInstance());
        String depart_name;
        if (!TextUtils.isEmpty(roleType)) {
            switch (roleType) {
                case ROLE_TYPE_COMPANY:
                    depart_name = getCompanyName();
                    break;
                case ROLE_TYPE_SCHOOL:
                    depart_name = getSchoolName();
                    break;
                // Any unrecognised role type also lands here and yields the hospital name.
                case "_hospital":
                default:
                    depart_name = getHospitalName();
                    break;
            }
        } else {
            int role = UserSystem.getUserRole(XSLApplicationLike.getInstance());
            if (role == ROLE_OF_STUDENT) {
                depart_name = getSchoolName();
            } else if (role == ROLE_OF_COMPANY || role == ROLE_OF_CRA) {
                depart_name = getCompanyName();
            } else {
                depart_name = getHospitalName();
            }
        }
        return depart_name;
    }

    /**
     * Builds two lines, role details then organisation. For a company with title T, departments
     * [D1, D2] and name C the result is "T / D2\nC"; only the last department is shown, and a
     * missing title gives " / D2\nC".
     */
    public static String getUserProfile() {
        String roleType = UserSystem.getUserRoleType(XSLApplicationLike.getInstance());
        String profile;
        if (!TextUtils.isEmpty(roleType)) {
            switch (roleType) {
                case ROLE_TYPE_COMPANY:
                    Company company = NewUserInfoSharedPreference.getCompany(
                            XSLApplicationLike.getInstance());
                    // With no stored company the profile is the empty string, returned at once.
                    if (company == null) {
                        return "";
                    }
                    profile = (company.getTitle() == null || TextUtils.isEmpty(
                            company.getTitle().getName())) ? "" : company.getTitle().getName();

                    if (company.getDepartments() != null && company.getDepartments().size() != 0 &&
                            !TextUtils.isEmpty(company.getDepartments().get(company.getDepartments().size() -
                                    1).getName())) {
                        profile += " / " + company.getDepartments().get(company.getDepartments().size() -
                                1).getName();
                    }
                    profile = profile + "\n" + (TextUtils.isEmpty(company.getCompanyName())
                            ? "" : company.getCompanyName());
                    break;
                case ROLE_TYPE_SCHOOL:
                    profile = UserSystem.getStudentDegree(XSLApplicationLike.getInstance())
                            + " / " + UserSystem.getStudentSpeciality(XSLApplicationLike.getInstance())
                            + "\n" + getSchoolName();
                    break;
                case "_hospital":
                default:
                    // The " / " separator appears only with a title; e.g. no title, department
                    // Dept and hospital H give "Dept\nH".
                    String titleProfile = UserSystem.getDoctorTitleName(XSLApplicationLike.getInstance());
                    profile = (!TextUtils.isEmpty(titleProfile) ? titleProfile + " / " : "")
                            + getDoctorDepartmentName() + "\n" + getHospitalName();
                    break;
            }
        } else {
            // Fallback on the numeric role, producing the same strings as the role-type branches
            // above: 100 student, 300 or 10000 company, anything else hospital.
            int role = UserSystem.getUserRole(XSLApplicationLike.getInstance());
            if (role == ROLE_OF_STUDENT) {
                profile = UserSystem.getStudentDegree(XSLApplicationLike.getInstance())
                        + " / " + UserSystem.getStudentSpeciality(XSLApplicationLike.getInstance())
                        + "\n" + getSchoolName();
            } else if (role == ROLE_OF_COMPANY || role == ROLE_OF_CRA) {
                Company company = NewUserInfoSharedPreference.getCompany(
                        XSLApplicationLike.getInstance());
                if (company == null) {
                    return "";
                }
                profile = (company.getTitle() == null || TextUtils.isEmpty(
                        company.getTitle().getName())) ? "" : company.getTitle().getName();

                if (company.getDepartments() != null && company.getDepartments().size() != 0 &&
                        !TextUtils.isEmpty(company.getDepartments().get(company.getDepartments().size() -
                                1).getName())) {
                    profile += " / " + company.getDepartments().get(company.getDepartments().size() -
                            1).getName();
                }
                profile = profile + "\n" + (TextUtils.isEmpty(company.getCompanyName())
                        ? "" : company.getCompanyName());
            } else {
                String titleProfile = UserSystem.getDoctorTitleName(XSLApplicationLike.getInstance());
                profile = (!TextUtils.isEmpty(titleProfile) ? titleProfile + " / " : "")
                        + getDoctorDepartmentName() + "\n" + getHospitalName();
            }
        }
        return profile;
    }

    public static void goToUpdatePasswordActivity(Activity activity) {
        UserSystem.goToUpdatePasswordActivity(activity);
    }

    /**
     * Read from NewUserInfoSharedPreference, the same store getUserProfile uses for the company,
     * rather than through UserSystem.
     */
    public static Hospital getHospital() {
        return NewUserInfoSharedPreference.getHospital(XSLApplicationLike.getInstance());
    }

    public static String getDocotorTitle() {
        return UserSystem.getDoctorTitleName(XSLApplicationLike.getInstance());
    }

    public static String getDoctorDepartmentName() {
        return UserSystem.getDoctorDepartmentName(XSLApplicationLike.getInstance());
    }

    /**
     * Delegates only to UserSystem.clearCurrentUserPassword.
     */
    public static void clearUserInfo() {
        UserSystem.clearCurrentUserPassword(XSLApplicationLike.getInstance());
    }

    /**
     * This overload reports through the callback; the no-argument doLogout below uses the
     * application instance and returns an Observable<Boolean> instead.
     */
    public static void doLogout(Activity activity, UserSystem.AfterLogoutCallback cb) {
        UserSystem.doLogout(activity, cb);
    }

    /**
     * A new UserCenterDialog is created per call; the overload below also passes a message.
     */
    public static void showLoginDialog(Activity activity) {
        new UserCenterDialog().showLoginDialog(activity);
    }

    public static void showLoginDialog(Activity activity, String message) {
        new UserCenterDialog().showLoginDialog(activity, message);
    }

    public static Observable<Boolean> doLogout() {
        return UserSystem.doLogout(XSLApplicationLike.getInstance());
    }

    public static void beforeLogout(Context applicationContext) {
        // Sync and connection services stop first so nothing uploads or downloads during logout;
        // the MQTT client leaves the user's topic, so the next user gets none of its notices.
        DownloadService.stop();
        PersistentConnectionService.stop();
        MqttConnectionUtils.disConnect();
        UploadService.stop();
        // Sort order and tag filter are reset to the resource strings common_consultation_time and
        // common_all_medical_records, so the next session starts from those defaults.
        MySharedPreferences.setSort(applicationContext, applicationContext.getString(R.string
                .common_consultation_time));
        MySharedPreferences.setTagnames(applicationContext, applicationContext.getString(R.string
                .common_all_medical_records));

        new RemindManager();
        // Reminders are stopped, and push is re-initialised, with the id and token UserSystem
        // holds at call time; calling this after the session is cleared would pass whatever values
        // UserSystem then returns.
        RemindManager.stopRemind(UserSystemUtil.getCurrentUserId());
        XSLPushManager.getInstance().init(
                XSLApplicationLike.getInstance(),
                UserSystemUtil.getCurrentUserId(),
                UserSystemUtil.getUserToken()
        ).bindToWelveza();
    }

    /**
     * Header keys here are plain camel-case names, not the X- names sendRequest in SyncDataUtil
     * uses.
     */
    public static Map<String, String> getUserHeader(boolean isRequiredEnv) {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("userAgent", UserCenterUtil.getUserAgent(XSLApplicationLike.getInstance()));
        // The user id is turned into text with String.valueOf.
        headerMap.put("userId", String.valueOf(UserCenterUtil.getUserId(XSLApplicationLike.getInstance())));
        headerMap.put("userToken", UserCenterUtil.getUserToken(XSLApplicationLike.getInstance()));
        headerMap.put("securityId", UserCenterUtil.getSecurityId(XSLApplicationLike.getInstance()));

        // env and appName are added only when isRequiredEnv is false; env is "PRODUCT" in the
        // production environment and "PUBLISH" otherwise.
        if (!isRequiredEnv) {
            headerMap.put("env", MedclipsPropertyUtil.getInstance().isProdEnvironment() ? "PRODUCT" : "PUBLISH");
            headerMap.put("appName", PackageUtil.getAppName(XSLApplicationLike.getInstance()));
        }
        return headerMap;
    }
}
