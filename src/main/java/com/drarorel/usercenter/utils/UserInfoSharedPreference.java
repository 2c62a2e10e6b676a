/*
 * Reads the legacy user record, a JSON string under key "user" in the same "userInfo" preferences
 * file, along with separate keys for id, status, session key and doctor details. Several getters
 * try the separate key first and fall back to parsing the JSON record. getUserId and
 * getLocalSessionKey write the value they derive back under its own key for later calls. The
 * session key inside the record is AES-encrypted Base64, and getLocalSessionKey caches the
 * decrypted value.
 */
package com.drarorel.usercenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarorel.usercenter.models.UserInfo;
import com.drarorel.usercenter.utils.security.AESUtil;
import com.drarorel.usercenter.utils.security.Md5Encrypt;

import java.util.Locale;

/**
 * 用户信息存取类
 */
public class UserInfoSharedPreference {
    private static final String USER_INFO_SHARE = "userInfo";
    private static final String USER_INFO_SHARE_KEY_USER_INFO = "user";
    private static final String USER_INFO_SHARE_KEY_USER_ID = "userId";
    private static final String USER_INFO_SHARE_KEY_STATUS = "status";
    private static final String USER_INFO_SHARE_KEY_SESSION = "sessionkey";
    private static final String USER_INFO_USER_AUTH_REASON = "userAuthStatusReason";
    private static final String USERINFO_USER_AUTH_STATUS = "userAuthStatus";
    private static final String MEDICAL_SPECIALITY_NAME = "medicalSpecialityName";
    private static final String USER_INFO_DOCTOR_TITLE = "userInfoDoctorTitle";
    private static final String USER_INFO_DOCTOR_DEPARTMENT = "userInfoDoctorDepartment";

    public static boolean isUserInfoComplete(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        // A stored status is used when present, and only -1 counts as incomplete. Otherwise the
        // JSON record decides, and having no record also counts as incomplete.
        if (sharedPreferences.contains(USER_INFO_SHARE_KEY_STATUS)) {
            return getUserInfoIntValue(context, USER_INFO_SHARE_KEY_STATUS) != -1;
        }

        UserInfo userInfo = getUserInfo(context);
        return userInfo != null && userInfo.getStatus() != -1;
    }

    public static int getUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        int userId;
        if (sharedPreferences.contains(USER_INFO_SHARE_KEY_USER_ID)) {
            userId = getUserInfoIntValue(context, USER_INFO_SHARE_KEY_USER_ID);
        } else {
            // Without a stored id, the record's id is copied into "userId" so later calls skip
            // JSON parsing. -1 means there is no record.
            UserInfo userInfo = getUserInfo(context);
            if (userInfo != null) {
                userId = userInfo.getId();
                // always store
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(USER_INFO_SHARE_KEY_USER_ID, userId);
                editor.apply();
            } else {
                userId = -1;
            }
        }
        return userId;
    }

    public static UserInfo getUserInfo(Context context) {
        // Any exception while reading or in UserInfo.createFromJson is caught, so a corrupt record
        // reads as null, like a missing one.
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
            String userInfo = sharedPreferences.getString(USER_INFO_SHARE_KEY_USER_INFO, null);
            if (userInfo != null) {
                UserInfo info = UserInfo.createFromJson(userInfo);
                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getUserName(Context context) {
        UserInfo userInfo = UserInfoSharedPreference.getUserInfo(context);
        return userInfo != null ? userInfo.getUsername() : "";
    }

    public static int getUserRole(Context context) {
        UserInfo userInfo = UserInfoSharedPreference.getUserInfo(context);
        // Returns 0 when there is no record.
        return userInfo != null ? userInfo.getUsertype() : 0;
    }

    public static String getHospitalName(Context context) {
        UserInfo userInfo = UserInfoSharedPreference.getUserInfo(context);

        String result = "";
        // Returns "" when there is no record or it has no hospital.
        if (userInfo != null && userInfo.getHospital() != null) {
            result = userInfo.getHospital();
        }
        return result;
    }

    public static String getDoctorName(Context context) {
        UserInfo userInfo = UserInfoSharedPreference.getUserInfo(context);
        if (userInfo != null && !StringUtil.isEmpty(userInfo.getTruename())) {
            return userInfo.getTruename();
        }
        // Falls back to the username when the true name is empty. Each getUserName call parses the
        // record again.
        if (!StringUtil.isEmpty(UserInfoSharedPreference.getUserName(context))) {
            return UserInfoSharedPreference.getUserName(context);
        }
        return StringUtil.EMPTY_STRING;
    }

    public static String getMobile(Context context) {
        UserInfo userInfo = UserInfoSharedPreference.getUserInfo(context);
        if (userInfo != null) {
            // Returns "" both when there is no record and when the record has no mobile.
            return userInfo.getMobile() == null ? "" : userInfo.getMobile();
        }
        return StringUtil.EMPTY_STRING;

    }

    public static String getLocalSessionKey(Context context) {
        String sessionKey = getValue(context, USER_INFO_SHARE_KEY_SESSION);
        // getValue returns null only when the key is absent, so a stored value, even "", is
        // returned without consulting the record.
        if (sessionKey != null) {
            return sessionKey;
        }

        UserInfo userInfo = UserInfoSharedPreference.getUserInfo(context);
        if (userInfo != null) {
            sessionKey = userInfo.getSessionKey();
            // The AES key is the MD5 hex of a constant string, uppercased with the default locale
            // and computed again on every call.
            String aesKey = Md5Encrypt.md5("SESSION_KEY_SECRET_PLACEHOLDER").toUpperCase(Locale.getDefault());
            String sessionkey = AESUtil.decryptBase64String(sessionKey, aesKey);
            SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Caches the decrypted key so the next call returns it through getValue. A null result
            // removes the key instead, because the editor treats a null string as removal.
            editor.putString(USER_INFO_SHARE_KEY_SESSION, sessionkey);
            editor.apply();
            sessionKey = sessionkey;
        }
		// Gives "" when neither the key nor a record exists.
		return sessionKey == null ? "" : sessionKey;
    }

    /** Keeps the plain session key, which getLocalSessionKey then returns as it is. */
    public static void saveSessionKey(Context context, String sessionKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(USER_INFO_SHARE_KEY_SESSION, sessionKey).apply();
    }

    private static String getValue(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        String value = sharedPreferences.getString(key, null);
        return value;
    }

    public static int getUserInfoIntValue(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        // Throws ClassCastException if the key holds a value that is not an int.
        int userId = sharedPreferences.getInt(key, defaultValue);
        return userId;
    }

    public static int getUserInfoIntValue(Context context, String key) {
        // Absent keys read as 0, which isUserInfoComplete treats as complete.
        return getUserInfoIntValue(context, key, 0);
    }

    /** The legacy info status (-1: incomplete); -1 when none is stored. */
    public static int getUserStatus(Context context) {
        return getUserInfoIntValue(context, USER_INFO_SHARE_KEY_STATUS, -1);
    }

    public static void removeUserInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes the record, id and status, but leaves the session key and the auth and
        // doctor-detail keys.
        editor.remove(USER_INFO_SHARE_KEY_USER_INFO);
        editor.remove(USER_INFO_SHARE_KEY_USER_ID);
        editor.remove(USER_INFO_SHARE_KEY_STATUS);
        editor.apply();
    }

    public static String getUserAuthenticationStatus(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        // A missing key defaults to "1", which maps to null. "2", "3" and "4" map to VALID,
        // PENDING and INVALID, and any other stored text is returned unchanged.
        String result = sharedPreferences.getString(USERINFO_USER_AUTH_STATUS, "1");
        switch (result) {
            case "1":
                result = null;
                break;
            case "2":
                result = "VALID";
                break;
            case "3":
                result = "PENDING";
                break;
            case "4":
                result = "INVALID";
                break;
            default:
                break;
        }
        return result;
    }

    public static String getUserAuthenticationReason(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        // Returns "" when no reason is stored.
        String result = sharedPreferences.getString(USER_INFO_USER_AUTH_REASON, "");
        return result;
    }

    public static String getUserEmail(Context context) {
        UserInfo userInfo = UserInfoSharedPreference.getUserInfo(context);

        String result = "";
        // Returns "" when there is no record or it has no email.
        if (userInfo != null && userInfo.getEmail() != null) {
            result = userInfo.getEmail();
        }
        return result;
    }

    public static void clearUserInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Unlike removeUserInfo, this keeps the status key but also removes the session key and
        // the auth and doctor-detail keys.
        editor.remove(USER_INFO_SHARE_KEY_USER_ID);
        editor.remove(USER_INFO_SHARE_KEY_USER_INFO);
        editor.remove(USER_INFO_SHARE_KEY_SESSION);
        editor.remove(USER_INFO_USER_AUTH_REASON);
        editor.remove(USERINFO_USER_AUTH_STATUS);
        editor.remove(MEDICAL_SPECIALITY_NAME);
        editor.remove(USER_INFO_DOCTOR_TITLE);
        editor.remove(USER_INFO_DOCTOR_DEPARTMENT);
        editor.apply();
    }

    public static String getMedicalSpecialityName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        // This getter and the two below read their own keys directly, each defaulting to "".
        String result = sharedPreferences.getString(MEDICAL_SPECIALITY_NAME, "");
        return result;
    }

    public static String getUserInfoDoctorTitle(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        String result = sharedPreferences.getString(USER_INFO_DOCTOR_TITLE, "");
        return result;
    }

    public static String getUserInfoDoctorDepartment(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        String result = sharedPreferences.getString(USER_INFO_DOCTOR_DEPARTMENT, "");
        return result;
    }

    public static int getDepartmentId(Context context) {
        UserInfo userInfo = UserInfoSharedPreference.getUserInfo(context);
        int departmentId = 0;
        if (userInfo != null) {
            try {
                // The speciality text is parsed as an int. A null or non-numeric value is logged
                // and leaves 0.
                departmentId = Integer.parseInt(userInfo.getMediacalspeciality());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return departmentId;
    }

    public static int getTitleId(Context context) {
        UserInfo userInfo = UserInfoSharedPreference.getUserInfo(context);
        int departmentId = 0;
        if (userInfo != null) {
            try {
                // The result comes from the position field. A null or non-numeric value is logged
                // and leaves 0.
                departmentId = Integer.parseInt(userInfo.getPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return departmentId;
    }

}
