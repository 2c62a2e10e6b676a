/*
 * Keeps small app settings, flags and cached values in Android SharedPreferences through static
 * getter and setter pairs, so callers need no instance. Values go to three kinds of store: the
 * common file named by FILENAME, a per-user file whose name keyForUser builds from the current
 * user id, and a per-user-and-patient file built by keyForUserPatient. Some keys in the common
 * file carry the user id inside the key, which keeps them apart per user without a separate file.
 * Every read passes a default that stands for the never-written state, and every write uses apply
 * except the two cache-cleaning setters, which use commit. Storing the library category cache also
 * seeds the last selected category ids when none is stored yet.
 */
package com.drarorel.dossier.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.model.MRLibCategory;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.ad.model.BannerInfo;

import java.util.List;
import java.util.Set;

/**
 * 共享参数存储类
 *
 */

public class MySharedPreferences {
    /**
     * Name of the common preferences file shared by every user of the install. Keys in it that
     * must stay apart per user add the current user id to the key itself, as the tag name, OCR
     * guide, cache, banner, record count, edit record and entrance keys do.
     */
    private static String FILENAME = "mycasessp";
    /**
     * Prefix for the per-user tag name key in the common file; the user id is appended with no
     * separator, so user "42" gets the key "tagname42".
     */
    private static String TAGNAME = "tagname";

    /**
     * Which file each of these keys lands in depends on the accessor that uses it, not on the
     * constant, so the same key name could exist in the common file and in a per-user file without
     * the two values clashing.
     */
    private static final String PERSONAL_SITE_INFO = "PersonalSiteInfo";
    private static final String AUDIO_PLAY_MODE = "audioPlayMode";
    private static final String DEFAULT_SOLUTION = "defaultSolution";
    private static final String CONSCIOUS_OFF_MENU = "consciousOffMenu";
    private static final String NOT_REMIND_PATIENT_MESSAGE = "not_remind_patientMessage";
    private static final String INTEGRATION_COUNT = "integrationCount";
    private static final String INVITE_CODE = "inviteCode";
    private static final String LAST_SYNCHRONIZE_TIME = "lastSynchronizeTimeStamp";
    private static final String LAST_QUERY_HOTFIX_TIME = "lastQueryHotfixTimeStamp";
    private static final String MEDICAL_AFFIX_SORT = "medicalAffixSort";
    private static final String VISITS_TIME = "visitsTime";
    /**
     * The last request time is kept as a long; getMRLibCategoryLastRequestTime returns 0 before
     * any write.
     */
    private static final String MR_LIBRARY_CATEGORY_LAST_REQUEST_TIME = "mrLibCategoryLastRequestTime";

    /**
     * Key of the raw category JSON text cached per user; writing it through setMRLibCategoryCache
     * also seeds the two last-selected ids below.
     */
    private static final String MR_LIBRARY_CATEGORY = "mrLibraryCategoryCache";

    /**
     * Child category id of the last selection, -1 when unset; setSelectCategoryIdByJsonString only
     * seeds it while neither this id nor the parent id is above zero.
     */
    private static final String LAST_SELECT_MR_LIBRARY_CATEGORY_ID =
            "lastSelectMRLibCategoryId";

    /**
     * Parent category id of the last selection, also -1 when unset and seeded under the same rule
     * as the child id.
     */
    private static final String LAST_SELECT_MR_LIBRARY_PARENT_CATEGORY_ID =
            "lastSelectMRLibParentCategoryId";

    /**
     * Key of a string set of selected library items, stored in the current user's file.
     */
    private static final String MR_LIBRARY_SELECT_ITEM = "MRLibSelectItem";

    /**
     * Both cache keys live in the common file with "_" plus the user id appended, so user "42"
     * uses "cache_clean_interval_42" and "cache_clean_time_42".
     */
    private static final String CACHE_CLEAN_INTERVAL = "cache_clean_interval";

    private static final String CACHE_CLEAN_TIME = "cache_clean_time";

    private static final String FEED_BACK_MESSAGE_TIP = "HasFeedBackMessage";

    private static final String LAST_VERIFICATION_TIME = "lastVerificationTime";

    private static final String HAS_RELOAD_DISCUSSION_CIRCLE = "hasReloadDiscussionCircle";

    private static final String HAS_DEFAULT_TAG = "hasDefaultTag";

    private static final String HAS_REFRESH_MR_LIST_DATA = "hasRefreshMRListData";

    private static final String RECIEVE_SOCIAL_PUSH = "recieve_social_push";

    /**
     * Key of a one-shot flag: isFirstCheckPermission4FollowUp reads it as true once and then
     * clears it.
     */
    private static final String FOLLOWUP_AUDIO_CHECK_PERMISSION = "isFirstCheckPermission4FollowUp";

    private static final String CHECK_PERMISSION_TIME = "checkPermissionTime";

    /**
     * Reads the per-user OCR guide flag from the common file. The key is "newocrstate" with the
     * user id appended directly, and an unset key reads as true, so each new user starts with the
     * guide due.
     */
    public static boolean isOcrFirstIn() {
        SharedPreferences settings = XSLApplicationLike.getInstance().getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        return settings.getBoolean("newocrstate"
            + UserSystemUtil.getCurrentUserId(), true);
    }

    /**
     * Writes false under that same per-user key; the user id is read again here, so the flag
     * cleared belongs to whichever user is current at call time.
     */
    public static void closeOcrGuide() {
        SharedPreferences settings = XSLApplicationLike.getInstance().getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean("newocrstate"
            + UserSystemUtil.getCurrentUserId(), false);
        editor.apply();
    }

    /**
     * Unlike the OCR flag, this key has no user id, so once closeCreateRecord writes false it
     * reads false for every user of the install.
     */
    public static boolean isCreateRecordGuideFirstIn() {
        SharedPreferences settings = XSLApplicationLike.getInstance().getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        return settings.getBoolean("newmedicalrecord", true);
    }

    public static void closeCreateRecord() {
        SharedPreferences settings = XSLApplicationLike.getInstance().getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean("newmedicalrecord", false);
        editor.apply();
    }

    /**
     * Install-wide flag in the common file, true until closeCompleteRecord writes false.
     */
    public static boolean isCompleteGuideFirstIn() {
        SharedPreferences settings = XSLApplicationLike.getInstance().getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        return settings.getBoolean("completerecord", true);
    }

    public static void closeCompleteRecord() {
        SharedPreferences settings = XSLApplicationLike.getInstance().getSharedPreferences(
                FILENAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean("completerecord", false);
        editor.apply();
    }

    /**
     * Stored flag, false until written; callers reach it only through the public wrappers below,
     * which give it reversed or fixed values.
     */
    private static boolean hasReloadDiscussionCircle(Context context){
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return settings.getBoolean(HAS_RELOAD_DISCUSSION_CIRCLE, false);
    }

    /**
     * Negates the stored flag, so on a fresh install where nothing has been written this returns
     * true.
     */
    public static boolean hasNotReloadDiscussionCircle(Context context){
        return !hasReloadDiscussionCircle(context);
    }

    /**
     * Single writer for the reload flag, in the common file; the two public methods below pass
     * true and false.
     */
    private static void setHasReloadDiscussionCircle(Context context, boolean reload){
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean(HAS_RELOAD_DISCUSSION_CIRCLE, reload);
        editor.apply();
    }
    /**
     * Sets the flag to true, which makes hasNotReloadDiscussionCircle return false afterwards.
     */
    public static void shouldReloadDiscussionCircle(Context context){
        setHasReloadDiscussionCircle(context, true);
    }
    /**
     * Sets the flag back to false, so hasNotReloadDiscussionCircle returns true again.
     */
    public static void shouldNotReloadDiscussionCircle(Context context){
        setHasReloadDiscussionCircle(context, false);
    }

    /**
     * Reads from the current user's own file ("Section_" plus the user id) with default true, so
     * the first check for each user answers yes until setDefaultSolution writes false.
     */
    public static boolean isFirstSetDefaultSolution(Context context) {
        SharedPreferences settings = context.getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()), Context.MODE_PRIVATE);
        return settings.getBoolean(DEFAULT_SOLUTION, true);
    }

    /**
     * Writes false into the current user's file; other users keep their own unset value and still
     * read true.
     */
    public static void setDefaultSolution(Context context) {
        SharedPreferences settings = context.getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()), Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean(DEFAULT_SOLUTION, false);
        editor.apply();
    }

    /**
     * True while nothing is stored; setAudioPlayMode writes the chosen mode into the same common
     * file.
     */
    public static boolean isNormalAudioPlayMode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return settings.getBoolean(AUDIO_PLAY_MODE, true);
    }

    /**
     * Read-and-clear: the first call on an install finds the default true, writes false and
     * returns true, and every later call returns false. The write goes through apply, which
     * updates the in-memory values at once, so a second call made right after already sees false.
     */
    public static boolean isFirstCheckPermission4FollowUp(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        boolean isfirst = sharedPreferences.getBoolean(FOLLOWUP_AUDIO_CHECK_PERMISSION, true);
        if (isfirst) {
            sharedPreferences.edit().putBoolean(FOLLOWUP_AUDIO_CHECK_PERMISSION, false).apply();
        }
        return isfirst;
    }

    /**
     * Writes through the application instance to the common file that isNormalAudioPlayMode reads,
     * so a read after this call returns isNormalMode.
     */
    public static void setAudioPlayMode(Context context, boolean isNormalMode) {
        SharedPreferences settings = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean(AUDIO_PLAY_MODE, isNormalMode);
        editor.apply();
    }

    /** How many times the old main screen ran, as text ("0" before the first). */
    public static String getRunCount(Context context) {
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getString("runCount", "0");
    }

    /**
     * The run count is kept as text, so callers doing arithmetic must parse it; getRunCount
     * returns "0" until the first write.
     */
    public static void setRunCount(Context context, String runCount) {
        context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit().putString("runCount", runCount).apply();
    }

    /** The OCR state text that the login receiver keeps ("OCR已开启" after a login). */
    public static void setOcr(Context context, String ocr) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        settings.edit().putString("ocr", ocr).apply();
    }

    /**
     * Stores the sort label in the common file under "sorting_tv"; both getSort overloads read
     * this key.
     */
    public static void setSort(Context context, String sort) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString("sorting_tv", sort);
        editor.apply();
    }

    /**
     * With nothing stored, falls back to the string resource common_consultation_time, resolved
     * through the given context, so the default follows the app's resources for the current
     * configuration.
     */
    public static String getSort(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return settings.getString("sorting_tv", context.getString(R.string.common_consultation_time));
    }

    /**
     * Key is TAGNAME plus the current user id; an unset key returns the fixed default label, so a
     * new user never gets an empty tag name.
     */
    public static String getTagnames(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        String key = TAGNAME + UserSystemUtil.getCurrentUserId();
        return settings.getString(key, "全部病历");
    }

    /**
     * Writes under the same user-suffixed key the getter reads, so each user keeps a separate tag
     * name in the one common file.
     */
    public static void setTagnames(Context context, String tagnames) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        String key = TAGNAME + UserSystemUtil.getCurrentUserId();
        editor.putString(key, tagnames);
        editor.apply();
    }

    /**
     * Install-wide rather than per user; reads "" until setParentname runs.
     */
    public static String getParentname(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return settings.getString("Parentname", "");
    }

    public static void setParentname(Context context, String tagname) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString("Parentname", tagname);
        editor.apply();
    }


    /**
     * Both counts are stored as text in the common file and read "" when unset, so an empty string
     * rather than "0" marks a missing value.
     */
    public static String getNuber1(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return settings.getString("Nuber1", "");
    }

    public static String getNuber2(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return settings.getString("Nuber2", "");
    }

    /**
     * Overwrites the text count under "Nuber1"; nothing here checks that it holds digits.
     */
    public static void setNuber1(Context context, String count) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString("Nuber1", count);
        editor.apply();
    }

    public static void setNuber2(Context context, String count) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString("Nuber2", count);
        editor.apply();
    }

    /**
     * Stores the text under "Sex" in the common file, install-wide.
     */
    public static void setSex(Context context, String sex) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString("Sex", sex);
        editor.apply();
    }

    /**
     * False until setAddedShortCut stores true.
     */
    public static boolean getIsAddedShortCut(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return settings.getBoolean("shortCut", false);
    }

    /**
     * 是否需要添加桌面快捷方式
     *
     * @param isAddedFlag
     */
    public static void setAddedShortCut(Context context, boolean isAddedFlag) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean("shortCut", isAddedFlag);
        editor.apply();
    }

    /**
     * 获得更新消息提示到的版本号
     */
    public static int getLastVersion(Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return settings.getInt("lastVersion", -1);
    }

    /**
     * Overwrites the stored version number; getLastVersion returns -1 until this has run once.
     */
    public static void saveLastVersion(Context context, int version) {
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putInt("lastVersion", version);
        editor.apply();
    }

    /**
     * 保存一个随访二维码连接
     *
     * @param qrCodeUrl
     */
    public static void saveFollowupQrCodeUrl(Context context, String userId, String qrCodeUrl) {
        SharedPreferences settings = context.getSharedPreferences(keyForUser(userId), Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString("qrCodeUrl", qrCodeUrl);
        editor.apply();
    }

    /**
     * Builds the per-user file name: user id "42" gives "Section_42". A null id is formatted as
     * the text "null", giving "Section_null".
     */
    private static String keyForUser(String userId) {
        return String.format("Section_%s", new Object[]{userId});
    }

    /**
     * Builds the per-user-and-patient file name: user "42" and patient "7" give "key_42_7"; a null
     * id appears as "null" in the name.
     */
    private static String keyForUserPatient(String userId, String patientId) {
        return String.format("key_%s", new Object[]{userId + "_" + patientId});
    }

    /**
     * 随访的二维码连接
     */
    public static String getQrCodeUrl(Context context, String userId) {
        // Returns "" when no URL has been saved for that user.
        SharedPreferences settings = context.getSharedPreferences(keyForUser(userId), Context.MODE_PRIVATE);
        return settings.getString("qrCodeUrl", "");
    }

    /**
     * The key has a space before the record id, e.g. "hide_banner_for 15"; callers write it into
     * the current user's file.
     */
    private static String hideBannerKey(String recordId) {
        return "hide_banner_for " + recordId;
    }

    /**
     * 隐藏bannerView
     *
     * @param recordId
     */
    public static void setHideBannerForPatient(Context context, String recordId) {
        // Writes true for that record in the current user's file, so the flag is kept per user and
        // per record.
        SharedPreferences sharedPreferences = context.getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()), Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(hideBannerKey(recordId), true);
        editor.apply();
    }

    /**
     * 设置复诊时间
     *
     * @param time
     */
    public static void saveVisitsTime(String time) {
        // Per-user value: the file is chosen from the current user id at call time.
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()), Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(VISITS_TIME, time);
        editor.apply();
    }

    /**
     * 获取复诊时间
     */
    public static String getVisitsTime() {
        // Returns StringUtils.EMPTY_STRING when no visit time has been saved for the current user.
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()), Context.MODE_PRIVATE);
        return sharedPreferences.getString(VISITS_TIME, StringUtils.EMPTY_STRING);
    }

    /**
     * Opens the current user's file; the user id is read on each call, so after a user switch the
     * next read or write goes to the new user's file.
     */
    private static SharedPreferences userPreferences() {
        return XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()), Context.MODE_PRIVATE);
    }

    /** The doctor's own number for anonymous calls, as last entered (blank when never entered). */
    public static void setFollowupAnonymousCallDoctorMobile(String mobile) {
        userPreferences().edit().putString("followupAnonymousCallDoctorMobile", mobile).apply();
    }

    public static String getFollowupAnonymousCallDoctorMobile() {
        return userPreferences().getString("followupAnonymousCallDoctorMobile", StringUtils.EMPTY_STRING);
    }

    /** The call mode kept by "don't ask again" (system or free call); blank while none is kept. */
    public static void saveCallMode(String callMode) {
        userPreferences().edit().putString("followupCallMode", callMode).apply();
    }

    public static String getCallMode() {
        return userPreferences().getString("followupCallMode", StringUtils.EMPTY_STRING);
    }

    /** Whether the first-start animation of the screen named by the tag has played on this install. */
    public static boolean hasAnimationPlayed(Context context, String tag) {
        // Key is "animationPlayed_" plus the tag in the common file, so the flag is per install,
        // not per user, and an unknown tag reads false.
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getBoolean("animationPlayed_" + tag, false);
    }

    /**
     * Marks the tag's animation as played; hasAnimationPlayed then returns true for the same tag.
     */
    public static void setAnimationPlayed(Context context, String tag) {
        context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit().putBoolean("animationPlayed_" + tag, true)
                .apply();
    }

    /** The last registration settings loaded or saved (fee, remark, switch), null when none. */
    public static void setRegistrationManager(com.drarorel.dossier.followup.domain.RegistrationManager manager) {
        // Serializes the object with fastjson into JSON text in the current user's file;
        // getRegistrationManager parses it back into the same class.
        userPreferences().edit().putString("registrationManager", com.alibaba.fastjson.JSON.toJSONString(manager))
                .apply();
    }

    /**
     * The null default marks "never saved" and skips parsing; stored text is parsed with fastjson
     * into a new object on each call.
     */
    public static com.drarorel.dossier.followup.domain.RegistrationManager getRegistrationManager() {
        String json = userPreferences().getString("registrationManager", null);
        return json == null ? null : com.alibaba.fastjson.JSON.parseObject(json,
                com.drarorel.dossier.followup.domain.RegistrationManager.class);
    }

    /** The period last chosen for a registration (0 forenoon, 1 afternoon, 2 evening), -1 when none. */
    public static void setRegistrationPeriod(int period) {
        // Stores the period as an int in the current user's file, with no range check on the
        // value.
        userPreferences().edit().putInt("registrationPeriod", period).apply();
    }

    public static int getRegistrationPeriod() {
        // The default -1 lies outside the 0 to 2 range, so a caller can tell "none chosen" from a
        // real period.
        return userPreferences().getInt("registrationPeriod", -1);
    }

    /**
     * False until saveConsciousOffMenu writes true in the current user's file.
     */
    public static boolean hasConsciousOffMenu() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(CONSCIOUS_OFF_MENU, false);
    }

    public static void saveConsciousOffMenu() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(CONSCIOUS_OFF_MENU, true);
        editor.apply();
    }

    /**
     * 获取患者消息推送状态
     */
    public static int getPushStatus() {
        // Per-user int status with default 1 when never set; setPushStatus can write any int.
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getInt(NOT_REMIND_PATIENT_MESSAGE, 1);
    }

    /**
     * Writes the status into the current user's file under the not-remind key.
     */
    public static void setPushStatus(int status) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt(NOT_REMIND_PATIENT_MESSAGE, status);
        editor.apply();
    }

    /**
     * 获取社区推送状态
     */
    public static int getSocialPushStatus() {
        // Same scheme as getPushStatus under its own key, also defaulting to 1.
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getInt(RECIEVE_SOCIAL_PUSH, 1);
    }

    /**
     * Writes the social status into the current user's file.
     */
    public static void setSocialPushStatus(int status) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt(RECIEVE_SOCIAL_PUSH, status);
        editor.apply();
    }

    /**
     * 保存“勿扰”模式
     */
    public static void saveOnOffWithMsgNotDisturb(String relationshipId, boolean msgNotDisturb) {
        // Stored in the file for the current user and this relationship id, e.g. "key_42_7", so
        // each user and relationship pair keeps its own setting.
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUserPatient(UserSystemUtil.getCurrentUserId(),
                        relationshipId), Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("messagesDoNotDisturb", msgNotDisturb);
        editor.apply();
    }

    public static boolean getOnOffWithMsgNotDisturb(String relationshipId) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUserPatient(UserSystemUtil.getCurrentUserId(),
                        relationshipId), Context.MODE_PRIVATE);
        // Default false until a value is saved for this pair.
        return sharedPreferences.getBoolean("messagesDoNotDisturb", false);
    }

    /**
     * Writes into the same per-pair file as the do-not-disturb flag, under its own key.
     */
    public static void saveOnOffWithPatientConsult(String relationshipId, boolean openPatientConsult) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUserPatient(UserSystemUtil.getCurrentUserId(),
                        relationshipId), Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("patientConsult", openPatientConsult);
        editor.apply();
    }

    public static boolean getOnOffWithPatientConsult(String relationshipId) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUserPatient(UserSystemUtil.getCurrentUserId(),
                        relationshipId), Context.MODE_PRIVATE);
        // Defaults to true, unlike the do-not-disturb flag, so a pair with nothing saved reads as
        // on.
        return sharedPreferences.getBoolean("patientConsult", true);
    }

    public static String getPersonalSiteInfo() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getString(PERSONAL_SITE_INFO, "");
    }

    /**
     * Replaces the stored text in the current user's file.
     */
    public static void setPersonalSiteInfo(String message) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(PERSONAL_SITE_INFO, message);
        editor.apply();
    }

    /**
     * The count is kept as text in the current user's file, default "0".
     */
    public static String getCreditsCount() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getString(INTEGRATION_COUNT, "0");
    }

    /**
     * Overwrites the stored text; no numeric check is made here.
     */
    public static void setCreditsCount(String count) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(INTEGRATION_COUNT, count);
        editor.apply();
    }

    /**
     * Default "0" when none is stored, the same default as the credits count.
     */
    public static String getInviteCode() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getString(INVITE_CODE, "0");
    }

    public static void setInviteCode(String code) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(INVITE_CODE, code);
        editor.apply();
    }

    /**
     * Stored as text, "" when never set; its format is whatever setLastSynchronizeTime was given.
     */
    public static String getLastSynchronizeTime() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getString(LAST_SYNCHRONIZE_TIME, "");
    }

    /**
     * Kept as a long in the current user's file, 0 before the first query time is recorded.
     */
    public static long getQueryHotfixTime() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getLong(LAST_QUERY_HOTFIX_TIME, 0);
    }

    /**
     * Overwrites the stored long for the current user.
     */
    public static void setQueryHotfixTime(long updateTime) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putLong(LAST_QUERY_HOTFIX_TIME, updateTime);
        editor.apply();
    }

    /**
     * Stores the time text as given; getLastSynchronizeTime returns it unchanged.
     */
    public static void setLastSynchronizeTime(String updateTime) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(LAST_SYNCHRONIZE_TIME, updateTime);
        editor.apply();
    }

    /**
     * Returns 0 before any verification time is stored for the current user.
     */
    public static long getLastVerificationTime() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getLong(LAST_VERIFICATION_TIME, 0);
    }

    /**
     * Overwrites the stored long for the current user.
     */
    public static void setLastVerificationTime(long lastVericationTime) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putLong(LAST_VERIFICATION_TIME, lastVericationTime);
        editor.apply();
    }

    /**
     * 附属诊断中 是否升序，默认升序
     */
    public static boolean getMedicalAffixSort() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(MEDICAL_AFFIX_SORT, true);
    }

    /**
     * 设置排序
     */
    public static void setMedicalAffixSort(boolean medicalAffixSort) {
        // Stores the order for the current user; getMedicalAffixSort reads it back.
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(MEDICAL_AFFIX_SORT, medicalAffixSort);
        editor.apply();
    }

    /**
     * Seeds the last selected parent and child category from category JSON that
     * setMRLibCategoryCache has just stored.
     */
    private static void setSelectCategoryIdByJsonString(String categoryCallbackString) {

        // Both getters default to -1, so seeding goes on only while no id above zero is stored,
        // and ids already stored are never overwritten here.
        if (getLastSelectMRLibCategoryId() > 0 || getLastSelectMRLibParentCategoryId() > 0) {
            return;
        }

        List<MRLibCategory> categoryList =
                MRLibCategory.parseJsonToCategoryList(categoryCallbackString);
        // A parse that gives null or no categories leaves both ids as they were.
        if (categoryList == null || categoryList.isEmpty()) {
            return;
        }

        // The first parent becomes the parent selection and its first child the child selection.
        // Example: parents [5 with children 12 and 13, 6] store parent 5 and child 12.
        MRLibCategory firstParentCategoryItem = categoryList.get(0);
        setLastSelectMRLibParentCategoryId(firstParentCategoryItem.getId());
        List<MRLibCategory> childCategoryList =
                firstParentCategoryItem.getChildCategoryVoList();
        // No children stores child id -1, the same value an unset key reads as; a parent id above
        // zero then stops later seeding.
        if (childCategoryList == null || childCategoryList.isEmpty()) {
            setLastSelectMRLibCategoryId(-1);
        } else {
            setLastSelectMRLibCategoryId(childCategoryList.get(0).getId());
        }

    }

    /**
     * 获取病例库分类的缓存
     */
    public static String getMRLibCategoryCache() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getString(MR_LIBRARY_CATEGORY, "");
    }

    /**
     * 设置病例库分类的缓存
     */
    public static void setMRLibCategoryCache(String categoryString) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(MR_LIBRARY_CATEGORY, categoryString);
        editor.apply();

        // Seeding parses the text passed in, not the stored copy, so its result does not depend on
        // when apply reaches disk.
        setSelectCategoryIdByJsonString(categoryString);
    }

    /**
     * 获取病例库分类的上次请求时间
     */
    public static long getMRLibCategoryLastRequestTime() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        // Default 0 before any request time is stored for the current user.
        return sharedPreferences.getLong(MR_LIBRARY_CATEGORY_LAST_REQUEST_TIME, 0l);
    }

    /**
     * 设置病例库分类的上次请求时间
     */
    public static void setMRLibCategoryLastRequestTime(long lastRequestTime) {
        // Overwrites the request time for the current user.
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putLong(MR_LIBRARY_CATEGORY_LAST_REQUEST_TIME, lastRequestTime);
        editor.apply();
    }

    /**
     * The caller's string is used directly as the boolean key in the current user's file, so it
     * shares that file's key space with the constant keys above; unset keys read false.
     */
    public static boolean isSelectedMRLibItemHasData(String keyString) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(keyString, false);
    }

    /**
     * Marks the item by writing true under its id; isSelectedMRLibItemHasData then returns true
     * for the same string.
     */
    public static void insertMRLibItemById(String itemId) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(itemId, true);
        editor.apply();
    }

    /**
     * Returns -1 when no child category id is stored.
     */
    public static int getLastSelectMRLibCategoryId() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getInt(LAST_SELECT_MR_LIBRARY_CATEGORY_ID, -1);
    }

    /**
     * Once this stores a value above zero, setSelectCategoryIdByJsonString stops seeding.
     */
    public static void setLastSelectMRLibCategoryId(int categoryId) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt(LAST_SELECT_MR_LIBRARY_CATEGORY_ID, categoryId);
        editor.apply();
    }

    /**
     * Returns -1 when no parent category id is stored.
     */
    public static int getLastSelectMRLibParentCategoryId() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getInt(LAST_SELECT_MR_LIBRARY_PARENT_CATEGORY_ID, -1);
    }

    /**
     * As with the child id, a value above zero here stops later seeding.
     */
    public static void setLastSelectMRLibParentCategoryId(int parentCategoryId) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt(LAST_SELECT_MR_LIBRARY_PARENT_CATEGORY_ID, parentCategoryId);
        editor.apply();
    }

    /**
     * The caller's set is returned as it is when nothing is stored, so passing null gives null for
     * a user with no saved set.
     */
    public static Set<String> getMRLibSelectItemSet(Set<String> selectSet) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        return sharedPreferences.getStringSet(MR_LIBRARY_SELECT_ITEM, selectSet);
    }

    /**
     * Replaces the whole stored set with the given one in a single write.
     */
    public static void setMRLibSelectItemSet(Set<String> selectSet) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putStringSet(MR_LIBRARY_SELECT_ITEM, selectSet);
        editor.apply();
    }

    /**
     * 获取清理缓存的周期
     *
     * @return cache life
     */
    public static long getCacheLife() {
        // Per-user key in the common file, e.g. "cache_clean_interval_42". The default 90 * 24 *
        // 60 * 60 * 1000L is 7,776,000,000 ms, above the int maximum of 2,147,483,647; the L on
        // the last factor makes that final product a long, while the earlier int product 7,776,000
        // still fits.
        return XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE)
                .getLong(CACHE_CLEAN_INTERVAL + "_" + UserSystemUtil.getCurrentUserId(),
                        90 * 24 * 60 * 60 * 1000L);//默认清理频率为90天
    }

    /**
     * 设置清理缓存的周期
     *
     * @param cacheLife cache life
     */
    public static void setCacheLife(long cacheLife) {
        // Uses commit, which writes to disk before returning, unlike the apply calls elsewhere in
        // this class.
        XSLApplicationLike.getInstance().getSharedPreferences(FILENAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(CACHE_CLEAN_INTERVAL + "_" + UserSystemUtil.getCurrentUserId(), cacheLife)
                .commit();
    }

    /**
     * 获取上一次检测缓存的时间
     *
     * @return long
     */
    public static long getCacheCheckTime() {
        // Returns 0 until setCacheCheckTime stores a value for this user.
        return XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE)
                .getLong(CACHE_CLEAN_TIME + "_" + UserSystemUtil.getCurrentUserId(), 0);
    }

    /**
     * 设置上一次检测缓存的时间
     *
     * @param time time
     */
    public static void setCacheCheckTime(long time) {
        // Also commits synchronously, under the same per-user key scheme as the cache life.
        XSLApplicationLike.getInstance().getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit()
                .putLong(CACHE_CLEAN_TIME + "_" + UserSystemUtil.getCurrentUserId(), time).commit();
    }

    public static boolean hasFeedBackMessage() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        // False until setFeedBackMessageTip stores true in the current user's file.
        return sharedPreferences.getBoolean(FEED_BACK_MESSAGE_TIP, false);
    }

    /**
     * Writes the flag for the current user only.
     */
    public static void setFeedBackMessageTip(boolean status) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(FEED_BACK_MESSAGE_TIP, status);
        editor.apply();
    }

    /**
     * Install-wide flag in the common file, false until set.
     */
    public static boolean getHasRefreshData() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(HAS_REFRESH_MR_LIST_DATA, false);
    }

    /**
     * Writes the install-wide flag that getHasRefreshData reads.
     */
    public static void setHasRefreshData(boolean hasRefreshData) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(HAS_REFRESH_MR_LIST_DATA, hasRefreshData);
        editor.apply();
    }

    /**
     * Writes the default-tag flag into the current user's file.
     */
    public static void setHasDefaultTag(boolean status) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(keyForUser(UserSystemUtil.getCurrentUserId()),
                        Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(HAS_DEFAULT_TAG, status);
        editor.apply();
    }

    /**
     * 是否登录的时候
     */
    private static final String IS_CURRENT_USER_FIRST_LOGIN = "currentLogin";

    /**
     * The key has no user id and sits in the common file, so one value serves whichever user is
     * current.
     */
    public static boolean getCurrentUserFirstLogin() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_CURRENT_USER_FIRST_LOGIN, false);
    }

    /**
     * Overwrites the single install-wide value.
     */
    public static void setCurrentUserFirstLogin(boolean isFirstLogin) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_CURRENT_USER_FIRST_LOGIN, isFirstLogin);
        editor.apply();
    }

    /**
     * 启动时候的banner
     */

    public static BannerInfo getBootBanner() {
        // Keys carry the current user id only while a user is logged in; otherwise the suffix is
        // empty and keys such as "banner_id_" are shared by every logged-out session.
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        String userId = "";
        if (UserSystemUtil.hasUserLogin()) {
            userId = UserSystemUtil.getCurrentUserId();
        }
        // The -1 and null defaults stand for nothing saved.
        int bannerId = sharedPreferences.getInt("banner_id_" + userId, -1);
        String bannerPicUrl = sharedPreferences.getString("banner_url_" + userId, null);
        BannerInfo bannerInfo = null;
        // A banner comes back only when the stored id is above zero and FileUtils.fileExists
        // accepts the stored picture path; otherwise, including after setBootBanner(null), the
        // result is null. Example: id 3 with its picture present gives a BannerInfo, id -1 gives
        // null.
        if (bannerId > 0 && FileUtils.fileExists(bannerPicUrl)) {
            bannerInfo = new BannerInfo();
            bannerInfo.setBannerId(bannerId);
            bannerInfo.setTitle(sharedPreferences.getString("banner_title_" + userId, null));
            bannerInfo.setPicUrl(bannerPicUrl);
            bannerInfo.setAction(sharedPreferences.getString("banner_action_" + userId, null));
            bannerInfo.setActionParam(sharedPreferences.getString("banner_param_" + userId, null));
        }
        return bannerInfo;
    }

    /**
     * 保存启动Banner
     *
     * @param bannerInfo
     */
    public static void setBootBanner(BannerInfo bannerInfo) {
        // Uses the same user-id suffix rule as getBootBanner, so a banner saved while logged out
        // is read back only while logged out.
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        String userId = "";
        if (UserSystemUtil.hasUserLogin()) {
            userId = UserSystemUtil.getCurrentUserId();
        }
        // A null banner is replaced by a new one with id -1, so all five keys are still written
        // and getBootBanner afterwards returns null.
        if (bannerInfo == null) {
            bannerInfo = new BannerInfo();
            bannerInfo.setBannerId(-1);
        }
        // All five values go into one editor and one apply, so they are stored together as a
        // single change.
        editor.putInt("banner_id_" + userId, bannerInfo.getBannerId());
        editor.putString("banner_title_" + userId, bannerInfo.getTitle());
        editor.putString("banner_url_" + userId, bannerInfo.getPicUrl());
        editor.putString("banner_action_" + userId, bannerInfo.getAction());
        editor.putString("banner_param_" + userId, bannerInfo.getActionParam());
        editor.apply();
    }

    public static int getNewMedicalRecordNum() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        // The user id comes first in this key, e.g. "42newMedicalRecordNum", with 0 when unset.
        return sharedPreferences.getInt(UserSystemUtil.getCurrentUserId() + "newMedicalRecordNum", 0);
    }

    /**
     * Writes under the same user-prefixed key the getter reads.
     */
    public static void setNewMedicalRecordNum(int num) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt(UserSystemUtil.getCurrentUserId() + "newMedicalRecordNum", num);
        editor.apply();
    }

    public static int getVisitMedicalRecordNum() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        // Same user-prefixed scheme, e.g. "42visitMedicalRecordNum", with 0 when unset.
        return sharedPreferences.getInt(UserSystemUtil.getCurrentUserId() + "visitMedicalRecordNum", 0);
    }

    /**
     * Writes under the user-prefixed visit count key.
     */
    public static void setVisitMedicalRecordNum(int num) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putInt(UserSystemUtil.getCurrentUserId() + "visitMedicalRecordNum", num);
        editor.apply();
    }

    public static String getEditRecordId() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        // Key is the user id followed by "editRecordId"; null means no record id is stored.
        String s = UserSystemUtil.getCurrentUserId() + "editRecordId";
        return sharedPreferences.getString(s, null);
    }

    /**
     * Stores the record id under the current user's prefixed key.
     */
    public static void setEditRecordId(String recordId) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(UserSystemUtil.getCurrentUserId() + "editRecordId", recordId);
        editor.apply();
    }

    public static void setBusinessPatientsEntrance(String businessPatientsEntrance) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        // Key is the user id plus "_bpe" in the common file.
        editor.putString(UserSystemUtil.getCurrentUserId() + "_bpe", businessPatientsEntrance);
        editor.apply();
    }

    /**
     * Returns null until setBusinessPatientsEntrance has stored a value for the current user.
     */
    public static String getBusinessPatientsEntrance() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(UserSystemUtil.getCurrentUserId() + "_bpe", null);
    }

    private static final String PRIVACY_REQUEST_TIME = "privacyRequestTime";

    /**
     * Install-wide text value with no user id in the key.
     */
    public static void setPrivacyRequestTime(String requestTime) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(PRIVACY_REQUEST_TIME, requestTime);
        editor.apply();
    }

    /**
     * Returns "" until setPrivacyRequestTime runs.
     */
    public static String getPrivacyRequestTime() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(PRIVACY_REQUEST_TIME, "");
    }


    private static final String LAST_MODIFIED = "lastModified";

    /**
     * Stored as given, install-wide.
     */
    public static void setLastModified(String lastModified) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(LAST_MODIFIED, lastModified);
        editor.apply();
    }

    /**
     * Returns "" until setLastModified runs.
     */
    public static String getLastModified() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LAST_MODIFIED, "");
    }

    private static final String IF_MODIFIED_SINCE = "ifModifiedSince";

    /**
     * Stored as given, install-wide.
     */
    public static void setIfModifiedSince(String ifModifiedSince) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putString(IF_MODIFIED_SINCE, ifModifiedSince);
        editor.apply();
    }

    /**
     * Returns "" until setIfModifiedSince runs.
     */
    public static String getIfModifiedSince() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(IF_MODIFIED_SINCE, "");
    }

    private static final String IS_SHOW_PRIVACY = "isShowPrivacy";

    /**
     * Install-wide flag in the common file.
     */
    public static void setShowPrivacy(boolean isShowPrivacy) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_SHOW_PRIVACY, isShowPrivacy);
        editor.apply();
    }

    /**
     * Returns false until setShowPrivacy stores true.
     */
    public static boolean isShowPrivacy() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_SHOW_PRIVACY, false);
    }

    private static final String IS_AGREE_USER_AGREEMENT_AND_PRIVACY_POLICY = "isAgreeUserAgreementAndPrivacyPolicy";

    /**
     * Agreement flag for the whole install, not per user.
     */
    public static void setIsAgreeUserAgreementAndPrivacyPolicy(boolean isShowPrivacy) {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_AGREE_USER_AGREEMENT_AND_PRIVACY_POLICY, isShowPrivacy);
        editor.apply();
    }

    /**
     * Returns false until the agreement flag is written.
     */
    public static boolean getIsAgreeUserAgreementAndPrivacyPolicy() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_AGREE_USER_AGREEMENT_AND_PRIVACY_POLICY, false);
    }

    /**
     * Returns 0 before any check time is stored; the key is install-wide.
     */
    public static long getCheckPermissionTime() {
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(CHECK_PERMISSION_TIME, 0);
    }

    /**
     * 校验权限时间戳
     *
     * @param checkPermissionTime
     */
    public static void setCheckPermissionTime(long checkPermissionTime) {
        // Overwrites the install-wide check time.
        SharedPreferences sharedPreferences = XSLApplicationLike.getInstance()
                .getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        Editor editor = sharedPreferences.edit();
        editor.putLong(CHECK_PERMISSION_TIME, checkPermissionTime);
        editor.apply();
    }

    // Old main screen's settings (records list, guides, banner, Baidu bind), as its callers read them.

    public static boolean isRemindAll(Context context) {
        // Install-wide, false until setRemindAll stores true.
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getBoolean("remindAll", false);
    }

    /**
     * Writes the install-wide remind flag.
     */
    public static void setRemindAll(Context context, boolean remindAll) {
        context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit().putBoolean("remindAll", remindAll).apply();
    }

    /**
     * True until changeShowIndexGuideState writes false.
     */
    public static boolean isShowIndexGuideState(Context context) {
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getBoolean("showIndexGuide", true);
    }

    /**
     * One-way change: writes false, and nothing in this class writes true back.
     */
    public static void changeShowIndexGuideState(Context context) {
        context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit().putBoolean("showIndexGuide", false).apply();
    }

    /** 1 while the first OCR guide is still to be shown. */
    public static int getShowFirstOcrGuideState(Context context) {
        // Goes from 1 to 0 through changeShowFirstOcrGuideState.
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getInt("showFirstOcrGuide", 1);
    }

    /**
     * Writes 0, ending the state that the default 1 stands for.
     */
    public static void changeShowFirstOcrGuideState(Context context) {
        context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit().putInt("showFirstOcrGuide", 0).apply();
    }

    /** 0 while the add-attachment guide is still to be shown. */
    public static int getShowAddAttachmentGuideState(Context context) {
        // Goes from 0 to 1 through changeShowAddAttachmentGuideState, the reverse of the OCR guide
        // state above.
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getInt("showAddAttachmentGuide", 0);
    }

    /**
     * Writes 1, ending the state that the default 0 stands for.
     */
    public static void changeShowAddAttachmentGuideState(Context context) {
        context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit().putInt("showAddAttachmentGuide", 1).apply();
    }

    /** 0 while the follow-up tag and search guide is still to be shown. */
    public static int getShowFollowUpTagAndSearchGuideState(Context context) {
        // Same 0-to-1 scheme as the add-attachment guide, under its own key.
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getInt("showFollowUpTagAndSearchGuide", 0);
    }

    /**
     * Writes 1, ending the state that the default 0 stands for.
     */
    public static void changeShowFollowUpTagAndSearchGuideState(Context context) {
        context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit().putInt("showFollowUpTagAndSearchGuide", 1).apply();
    }

    /**
     * Same key as getSort(Context), but the caller supplies the fallback instead of the string
     * resource.
     */
    public static String getSort(Context context, String defaultSort) {
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getString("sorting_tv", defaultSort);
    }

    /**
     * Install-wide, "" until set.
     */
    public static String getGroupname(Context context) {
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getString("groupname", "");
    }

    /**
     * Writes the install-wide group name.
     */
    public static void setGroupname(Context context, String groupname) {
        context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit().putString("groupname", groupname).apply();
    }

    /**
     * Null when no set was ever stored, since null is the default passed in.
     */
    public static Set<String> getCurrentActivityBannerIDs() {
        return XSLApplicationLike.getInstance().getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getStringSet("activityBannerIDs", null);
    }

    /** A new set of banners clears the user's earlier closing of the banner. */
    public static void setCurrentActivityBannerIDs(Set<String> ids) {
        // Stores the ids and resets bannerClosed in one editor, so both changes land in a single
        // apply.
        XSLApplicationLike.getInstance().getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit().putStringSet("activityBannerIDs", ids)
                .putBoolean("bannerClosed", false).apply();
    }

    /**
     * Sets the closed flag that setCurrentActivityBannerIDs clears again; hasUserClosedBanner
     * reads it through the application instance, which names the same common file.
     */
    public static void userClosed(Context context) {
        context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit().putBoolean("bannerClosed", true).apply();
    }

    /**
     * False until userClosed runs, and false again after each new set of banner ids.
     */
    public static boolean hasUserClosedBanner() {
        return XSLApplicationLike.getInstance().getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getBoolean("bannerClosed", false);
    }

    /**
     * False until setCloseMRLibraryPrompt stores true.
     */
    public static boolean hasCloseMRLibraryPrompt() {
        return XSLApplicationLike.getInstance().getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getBoolean("mrLibraryPromptClosed", false);
    }

    /**
     * One-way flag: writes true, and nothing in this class writes false back.
     */
    public static void setCloseMRLibraryPrompt() {
        XSLApplicationLike.getInstance().getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit().putBoolean("mrLibraryPromptClosed", true).apply();
    }

    /** "userId,channelId" of the Baidu push bind. */
    public static String getBindBaiduDevice(Context context) {
        // Returns "" until the matching setter stores the pair.
        return context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getString("bindBaiduDevice", "");
    }

    /**
     * Stores the pair text as given, install-wide.
     */
    public static void setBindBaiduDevice(Context context, String ids) {
        context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE).edit().putString("bindBaiduDevice", ids).apply();
    }

}
