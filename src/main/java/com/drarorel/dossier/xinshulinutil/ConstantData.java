/*
 * Shared constants for the app: intent and bundle keys, broadcast actions, follow-up chat paging
 * and length settings, switch values and display labels. Several fields are public static but not
 * final, so any code can reassign them at runtime and every later reader sees the new value.
 */
package com.drarorel.dossier.xinshulinutil;

public class ConstantData
{
    /** Signed in or not, network or not. */
    public enum CurrentEnvironmentState { UnLoginAndNet, UnLoginNoNet, LoginNoNet, LoginAndNet }

    /**
     * Switch values: 0 means closed and 1 means open.
     */
    public static final int ON_OFF_CLOSE = 0;
    public static final int ON_OFF_OPEN = 1;
    /**
     * This and the next constant both equal "0", so a string comparison against one also matches
     * the other.
     */
    public static final String FOLLOWUP_GET_PATIENT_MESSAGE_ALL_NEW_MESSAGE = "0";
    public static final String FOLLOWUP_GET_PATIENT_MESSAGE_NO_LAST_MESSAGE = "0";
    /**
     * The page size is a string; parse it before doing arithmetic on it.
     */
    public static final String FOLLOWUP_GET_PATIENT_MESSAGE_PAGE_SIZE = "20";
    /**
     * Not final, so the limit of 600 can be changed at runtime.
     */
    public static int FOLLOWUP_CHAT_LENGTH_LIMIT = 600;
    public static final String USER_SYSTEM = "0";
    /**
     * Paired with FOLLOWUP_LESS_CHAT as the two values of a more/less toggle.
     */
    public static final String FOLLOWUP_MORE_CHAT = "more";
    public static final String FOLLOWUP_LESS_CHAT = "less";
    /**
     * Not final; a status of "0" marks a record as deleted.
     */
    public static String CONSTANTS_OF_DATA_STATUS_DELETE = "0";
    public static String CONSTANTS_OF_APP_NAME = "appName";
    public static String CONSTANTS_OF_APP_CONFIG = "app_config";
    /**
     * The default thumbnail is 200 by 150, a 4:3 ratio, and both values can be reassigned.
     */
    public static int CONSTANT_THUMBNAIL_WIDTH = 200;
    public static int CONSTANT_THUMBNAIL_HEIGHT = 150;

    public static final String XSL_STORE_APP_KEY = "YOUR_XSL_STORE_APP_KEY";

    public static final String KEY_FOLLOWUP_CHAT_IMAGES = "KEY_FOLLOWUP_CHAT_IMAGES";

    public static final String KEY_FACE_SCENE = "KEY_FACE_SCENE";

    //是否是从chat点击进个人信息界面
    public static final String KEY_IS_FROM_CHAT = "isFromChat";

    public static final String KEY_PATIENT_CONSULT = "patientConsult";

    public static final String KEY_PATIENT = "patient";

    public static final String KEY_SAVE_FROM_FOLLOWUP = "SAVE_FROM_FOLLOWUP";

    //推送消息
    public static final String KEY_MESSAGES_DO_NOT_DISTURB = "messagesDoNotDisturb";
    /**
     * Sent as the pair clientType=android, with CLIENT_VER as the key for the client version.
     */
    public static final String CLIENT_TYPE = "clientType";
    public static final String CLIENT_TYPE_VALUE = "android";
    public static final String CLIENT_VER = "clientVer";

    //用药提醒方案默认tag设置
    public static final String KEY_SET_DEFAULT_TAG = "setDefaultTag";

    //查看来源
    public static final String SENSORS_DATA_SOURCE_PAGE = "SensorsDataSourcePage";
    public static final String SOURCE_PAGE_COOPERATION_UPDATE = "协作病历更新通知";

    //来自方案复制的标签
    public static final String KEY_SOLUTION_INFO = "solutionInfo";

    //跳转登陆意图
    public static final String KEY_RESOURCE = "resource";

    public static final String COMMA = ",";
    public static final String KEY_TARGET_PAGE = "KEY_TARGET_PAGE";
    /**
     * Has the same value as UID below, so either name reads the same extra.
     */
    public static final String KEY_RECORD_UID = "uid";


    //角标 Intent 字段中的传参
    public static final String KEY_MSGTYPE = "msgType";
    public static final String KEY_PUSH_MESSAGE_DEFAULT_SOLUTION = "ADD_PATIENT";

    public static final String COOPERATION_MEDICALRECORD_UPDATE = "cooperation_update";

    //手动删除患者，重新添加患者
    public static final String KEY_PATIENT_NAME = "PATIENT_NAME";
    public static final String INVISIBLE = "不可见";
    public static final String VISIBLE = "可见";

    public final static String IS_ACCEPT_CONSULT_HTML_TITLE = "是否接受患者咨询？";

    /**
     * 官方患者ID
     */
    public static final String OFFICIAL_PATIENT_ID = "10000";

    public static final String PATIENTS_INFO = "patientsInfo";
    public static final int UPDATEDATABASEDATA = 299;


    /**
     * This and LOGIN_REGISTER_ACTION match the strings in com.drarorel.usercenter.Constants, so
     * broadcasts sent with either class's field reach the same receivers.
     */
    public static final String LOGOUT_ACTION = "com.Aprocotforest.ACTION_LOGIN_OUT";
    public static final String ACTION_REGISTER_SUCCESS = "com.TeldeRex.registcompletion";

    public static final int MEDICAL_RECORD_LIMIT = 5;  //病历上限
    public static final String LOGIN_REGISTER_ACTION = "xsl.usercenter.login.DONE";

    /**
     * Sentinel -1 for when no last version is available.
     */
    public static final int LAST_VERSION_NOT_AVAILABLE = -1;

    public static final String UID = "uid";
    public static final String JSON = "json";
    public static final String SESSIONKEY = "sessionKey";

    /**
     * Share types are the strings "2" and "1"; compare them with equals rather than ==.
     */
    public static final String SHARE_TYPE_SAVE_PRIVACY = "2"; //保护隐私
    public static final String SHARE_TYPE_NO_SAVE_PRIVACY = "1"; //未保护隐私
    //重复病历title
    public static final String RECORD_DUPLICATE_MARKER = "[重复]";

    public static final String EXTRA_PATIENTID = "patientid";

    /**
     * Time-of-day labels for morning, afternoon and evening.
     */
    public static final String AM = "上午";
    public static final String PM = "下午";
    public static final String NIGHT = "晚上";
}
