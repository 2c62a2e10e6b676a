/*
 * Persists channel, doctor and patient fields from a ChannelInfoBean in one private
 * SharedPreferences file and reads them back one by one. saveChannelInfo writes all fields in one
 * commit, and the setServerTime overloads overwrite just the server time. clearChannelInfo empties
 * the whole file. Every getter returns "" when its key is absent, such as before the first save or
 * after a clear.
 */
package com.talralin.rm.localdata.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.talralin.rm.bean.ChannelInfoBean;
import com.talralin.rm.bean.ServerInfoBean;

public class ChannelInfoSP {

    /**
     * Every method opens this same file in private mode, so reads see what saveChannelInfo or
     * setServerTime committed.
     */
    private static final String SP_FILENAME_CHANNEL_INFO = "sp_channelInfo";

    /**
     * These key strings are what is stored on disk; renaming one makes values saved under the old
     * name unreachable.
     */
    private static final String SIGN_KEY = "signKey";

    private static final String SERVER_TIME = "serverTime";

    private static final String CHANNEL_ID = "channelId";

    private static final String DOCTOR_ID = "doctorId";

    private static final String DOCTOR_NAME = "doctorName";

    private static final String DOCTOR_TEL = "doctorTel";

    private static final String APPROVE_STATUS = "approveStatus";

    /**
     * Stored under "patientId" although it holds the channel patient id from the bean.
     */
    private static final String CHANNEL_PATIENT_ID = "patientId";

    private static final String PUBLIC_NO = "publicNo";

    private static final String PATIENT_QLK_ID = "patientQlkId";

    private static final String PATIENT_NAME = "patientName";

    private static final String PATIENT_NICK_NAME = "patientNickName";

    private static final String PATIENT_CITY_ID = "patientCityId";

    private static final String PATIENT_PHONE = "patientPhone";

    private static final String PATIENT_WEIXIN_HEAD_URL = "patientWeiXinHeadUrl";

    /**
     * Copies all fifteen bean fields in one edit; a null getter result removes that key instead of
     * storing it, so its getter later returns "".
     */
    public static void saveChannelInfo(Context mContext, ChannelInfoBean bean) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SIGN_KEY, bean.getSignKey());
        editor.putString(SERVER_TIME, bean.getServerTime());
        editor.putString(CHANNEL_ID, bean.getChannelId());
        editor.putString(DOCTOR_ID, bean.getDoctorId());
        editor.putString(DOCTOR_NAME, bean.getDoctorName());
        editor.putString(DOCTOR_TEL, bean.getDoctorTel());
        editor.putString(APPROVE_STATUS, bean.getDoctorApproveStatus());
        editor.putString(CHANNEL_PATIENT_ID, bean.getChannelPatientId());
        editor.putString(PUBLIC_NO, bean.getPublicNo());
        editor.putString(PATIENT_QLK_ID, bean.getPatientQlkId());
        editor.putString(PATIENT_NAME, bean.getPatientName());
        editor.putString(PATIENT_NICK_NAME, bean.getPatientNickName());
        editor.putString(PATIENT_CITY_ID, bean.getPatientCityId());
        editor.putString(PATIENT_PHONE, bean.getPatientPhone());
        editor.putString(PATIENT_WEIXIN_HEAD_URL, bean.getPatientWeiXinHeadUrl());
        // commit writes synchronously before returning, so a getter called right after sees the
        // new values; its boolean result is ignored.
        editor.commit();
    }

    /**
     * Returns "" when no sign key was saved or after clearChannelInfo.
     */
    public static String getSignKey(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        return preferences.getString(SIGN_KEY, "");
    }

    /**
     * Removes every key in the file, including sign key and server time, not just the bean fields.
     */
    public static void clearChannelInfo(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Overwrites only the server time and keeps the other saved channel fields.
     */
    public static void setServerTime(Context mContext, String serverTime) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SERVER_TIME, serverTime);
        editor.commit();
    }

    /**
     * Takes the time from a parsed ServerInfoBean; the bean must be non-null, since its getter is
     * called directly.
     */
    public static void setServerTime(Context mContext, ServerInfoBean serverInfoObj) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SERVER_TIME, serverInfoObj.getServerTime());
        editor.commit();
    }

    /**
     * Returns "" if neither saveChannelInfo nor setServerTime has stored a time.
     */
    public static String getServerTime(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        return preferences.getString(SERVER_TIME, "");
    }

    public static String getChannelId(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        return preferences.getString(CHANNEL_ID, "");
    }

    public static String getDoctorId(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        return preferences.getString(DOCTOR_ID, "");
    }

    public static String getDoctorName(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        return preferences.getString(DOCTOR_NAME, "");
    }

    public static String getDoctorTel(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        return preferences.getString(DOCTOR_TEL, "");
    }

    /**
     * Reads the value saved from the bean's getDoctorApproveStatus under the "approveStatus" key.
     */
    public static String getDoctorApproveStatus(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        return preferences.getString(APPROVE_STATUS, "");
    }

    /**
     * Reads the "patientId" key, which holds the channel patient id.
     */
    public static String getChannelPatientId(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        return preferences.getString(CHANNEL_PATIENT_ID, "");
    }

    public static String getPublicNo(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        return preferences.getString(PUBLIC_NO, "");
    }

    public static String getPatientQlkId(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        return preferences.getString(PATIENT_QLK_ID, "");
    }

    public static String getPatientName(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        return preferences.getString(PATIENT_NAME, "");
    }

    public static String getPatientNickName(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        return preferences.getString(PATIENT_NICK_NAME, "");
    }

    public static String getPatientCityId(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        return preferences.getString(PATIENT_CITY_ID, "");
    }

    public static String getPatientPhone(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        return preferences.getString(PATIENT_PHONE, "");
    }

    /**
     * Like the other getters, gives "" rather than null when nothing is stored.
     */
    public static String getPatientWeiXinHeadUrl(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(SP_FILENAME_CHANNEL_INFO, Context.MODE_PRIVATE);
        return preferences.getString(PATIENT_WEIXIN_HEAD_URL, "");
    }

}
