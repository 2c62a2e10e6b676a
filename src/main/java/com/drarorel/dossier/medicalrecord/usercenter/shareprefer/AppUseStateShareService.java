package com.drarorel.dossier.medicalrecord.usercenter.shareprefer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.PhoneInfoUtils;
import com.drarorel.dossier.util.UserSystemUtil;

/**
 * App usage status
 */
public class AppUseStateShareService extends ShareService {


    /**
     * Created on first getInstance call from the application context. The creation has no locking.
     */
    public static AppUseStateShareService ausss;
    private SharedPreferences sharedPreferences;
    private Context mcontext;
    /**
     * The key is not suffixed with a user id, so the check counter is shared by all users.
     */
    private String CHECK_PD_TIMES = "check_pd_times";

    /**
     * Upper bound for the check counter. This class does not enforce it; callers compare against
     * it.
     */
    public static int CHECK_PD_MAX_TIMES = 5;

    public AppUseStateShareService(Context context) {
        mcontext = context;
        // A null context fails here with WelvezaError rather than later with a
        // NullPointerException.
        CheckContext(mcontext);
        // Every value of this service lives in the private "usestate" preferences file.
        sharedPreferences = context.getSharedPreferences("usestate",
                Context.MODE_PRIVATE);
    }

    public static AppUseStateShareService getInstance() {
        if (ausss == null) {
            ausss = new AppUseStateShareService(XSLApplicationLike.getInstance());
        }
        return ausss;
    }

    public static AppUseStateShareService getInstance(Context context) {
        return getInstance();
    }


    /**
     * Mark the app as used for the current version
     */
    public void setUseState() {
        // Storing the current version code makes IsfirstUseState return false until the app
        // version changes.
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("firstUse", true);
        editor.putInt("VersionCode", PhoneInfoUtils.getVersionCode());
        editor.apply();
    }

    /**
     * Obtain the App startup status
     */
    public boolean IsfirstUseState() {
        // Returns true when either key is missing or the stored version differs. For example, a
        // stored 41 against a current 42 gives true. A stored 0 is also treated as a mismatch
        // unless the current version is 0.
        CheckSharePreferrence(sharedPreferences);
        if (sharedPreferences.contains("firstUse")) {
            int version = PhoneInfoUtils.getVersionCode();
            if (sharedPreferences.contains("VersionCode")) {
                if (sharedPreferences.getInt("VersionCode", 0) == version) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Gets the configuration state of the current mobile network download picture, which is false by default
     */
    public boolean getPhoneTrafficSettingState() {
        CheckSharePreferrence(sharedPreferences);
        boolean state = sharedPreferences.getBoolean("phoneTrafficSettingState",
                false);
        return state;
    }

    /**
     * Sets the download picture state of the current mobile network
     *
     * @param state
     */
    public void SetPhoneTrafficSettingState(boolean state) {
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("phoneTrafficSettingState", state);
        editor.apply();
    }

    /**
     * Font size, which is 0 [normal font] by default
     */
    public int getTextSizeStyle() {
        CheckSharePreferrence(sharedPreferences);
        int state = sharedPreferences.getInt("TextSizeStyle", 0);
        return state;
    }


    /**
     * Set the font size. The default setting is normal font(0)
     *
     * @param value
     */
    public void SetTextSize(int value) {
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        editor.putInt("TextSizeStyle", value);
        editor.apply();
    }

    /**
     * Get the version to be updated
     */
    public int getDownLoadUpdatesNum() {
        CheckSharePreferrence(sharedPreferences);
        int num = sharedPreferences.getInt("downLoadUpdatesNum", 0);
        return num;

    }

    /**
     * Set the pending version number that needs to be updated
     *
     * @param num
     */
    public void SetDownLoadUpdatesNum(int num) {
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        editor.putInt("downLoadUpdatesNum", num);
        editor.apply();
    }

    /**
     * Get channel send
     *
     * @return boolean
     */
    public boolean getChannelStaticSendState() {
        CheckSharePreferrence(sharedPreferences);
        boolean state = sharedPreferences.getBoolean("channelSend", false);
        return state;
    }

    /**
     * Set channel delivery status
     *
     * @param state
     */
    public void SetChannelStaticSendState(boolean state) {
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("channelSend", state);
        editor.apply();
    }

    /**
     * Save the selected product for search filtering
     *
     * @param productId
     */
    public void saveCurrentSearchProductSelection(int productId) {
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        editor.putInt("currentSearchProductId", productId);
        editor.apply();
    }

    /**
     * Get the selected product for search filtering
     *
     * @return productId
     */
    public int getCurrentSearchProductSelection() {
        CheckSharePreferrence(sharedPreferences);
        int productId = sharedPreferences.getInt("currentSearchProductId", 0);
        return productId;
    }


    /**
     * Record the latest evaluation version
     *
     * @param version
     */
    public void saveCurrentEvaluteVersion(int version) {
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        editor.putInt("currentEvaluteVersion", version);
        editor.apply();
    }

    /**
     * Get the latest evaluation version
     *
     * @return version
     */
    public int getCurrentEvaluteVersion() {
        CheckSharePreferrence(sharedPreferences);
        int version = sharedPreferences.getInt("currentEvaluteVersion", 0);
        return version;
    }

    /**
     * Reset the stored screen brightness values
     */
    public void resetScreenBrightnessParam() {
        // -1 matches the getters' default and stands for "no value recorded".
        setPreModifyScreenBrightness(-1);
        setAfterModifyScreenBrightness(-1);
    }

    /**
     * screen brightness mode
     * 0 manual
     * 1 automatic
     *
     * @return preModifyLightMode
     */
    public int getPreModifyScreenBrightnessMode() {
        CheckSharePreferrence(sharedPreferences);
        int preModifyLightMode = sharedPreferences.getInt("preModifyScreenBrightnessMode", 0);
        return preModifyLightMode;
    }

    /**
     * screen brightness mode
     * 0 manual
     * 1 automatic
     *
     * @param mode
     */
    public void setPreModifyScreenBrightnessMode(int mode) {
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        editor.putInt("preModifyScreenBrightnessMode", mode);
        editor.apply();
    }

    /**
     * screen brightness value
     *
     * @return preModifyScreenBrightness
     */
    public int getPreModifyScreenBrightness() {
        CheckSharePreferrence(sharedPreferences);
        int preModifyScreenBrightness = sharedPreferences.getInt("preModifyScreenBrightness", -1);
        return preModifyScreenBrightness;
    }

    /**
     * screen brightness value
     *
     * @param preModifyScreenBrightness
     */
    public void setPreModifyScreenBrightness(int preModifyScreenBrightness) {
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        editor.putInt("preModifyScreenBrightness", preModifyScreenBrightness);
        editor.apply();
    }

    /**
     * screen brightness value
     *
     * @return afterModifyScreenBrightness
     */
    public int getAfterModifyScreenBrightness() {
        CheckSharePreferrence(sharedPreferences);
        int afterModifyScreenBrightness = sharedPreferences.getInt("afterModifyScreenBrightness", -1);
        return afterModifyScreenBrightness;
    }

    /**
     * screen brightness value
     *
     * @param afterModifyScreenBrightness
     */
    public void setAfterModifyScreenBrightness(int afterModifyScreenBrightness) {
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        editor.putInt("afterModifyScreenBrightness", afterModifyScreenBrightness);
        editor.apply();
    }

    /**
     * 3G network connection, false by default
     */
    public boolean isSaveDataModeOff() {
        // The stored key name must stay as it is so existing values are still read. true means
        // save-data mode is off, and the default false means it is on.
        CheckSharePreferrence(sharedPreferences);
        boolean state = sharedPreferences.getBoolean("3GnetLimit", false);
        return state;
    }

    /** The older name of {@link #isSaveDataModeOff()} (the key it reads). */
    public boolean get3GNetLimitState() {
        return isSaveDataModeOff();
    }

    /**
     * Set 3G network connection
     */
    public void setIsSaveDataModeOff(boolean state) {
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("3GnetLimit", state);
        editor.apply();
    }

    /**
     * Save to the album
     *
     * @return saveHDImg
     */
    public boolean getSavePhotoAlbum() {
        CheckSharePreferrence(sharedPreferences);
        // The key spelling must stay exactly as it is, or previously saved choices are lost. The
        // default is true.
        boolean saveHDImg = sharedPreferences.getBoolean("savevPhotoAlbum", true);
        return saveHDImg;
    }

    /**
     * Set whether to save photos to the album
     *
     * @param state
     */
    public void setSavePhotoAlbum(boolean state) {
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("savevPhotoAlbum", state);
        editor.apply();
    }

    /**
     * Save the HD image
     *
     * @return saveHDImg
     */
    public boolean getSaveHDImg() {
        CheckSharePreferrence(sharedPreferences);
        boolean saveHDImg = sharedPreferences.getBoolean("saveHDImg", true);
        return saveHDImg;
    }

    /**
     * Set whether to save HD images
     *
     * @param state
     */
    public void setSaveHDImg(boolean state) {
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("saveHDImg", state);
        editor.apply();
    }

    /**
     * Offline mode, true by default
     */
    public boolean getOfflineModeState() {
        CheckSharePreferrence(sharedPreferences);
        // When nothing is stored, offline mode defaults to true.
        boolean state = sharedPreferences.getBoolean("offlineMode", true);
        return state;
    }

    /**
     * Set offline mode
     *
     * @param state
     */
    public void setOfflineModeState(boolean state) {
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("offlineMode", state);
        editor.apply();
    }

    /**
     * Carry the legacy password-lock flag over to the current user
     */
    public void updateOpenMyPD() {
        // The unsuffixed legacy "lockPwd" flag is copied into the current user's key only when the
        // user's flag is false. A true per-user flag is never overwritten. The legacy entry is
        // kept, so later calls copy it again.
        CheckSharePreferrence(sharedPreferences);
        boolean openMyPd = isOpenMyPD();
        if (!openMyPd) {
            boolean prevIsOpenPD = sharedPreferences.getBoolean("lockPwd", false);
            setOpenMyPD(prevIsOpenPD);
        }
    }

    /**
     * Whether to turn on the password
     */
    public boolean isOpenMyPD() {
        CheckSharePreferrence(sharedPreferences);
        // The key is suffixed with the current user id, so each user has a separate lock flag that
        // defaults to false.
        boolean isOpenMyPD = sharedPreferences.getBoolean("lockPwd_" + UserSystemUtil.getCurrentUserId(), false);
        return isOpenMyPD;
    }

    /**
     * Set whether to enable the password
     *
     * @param state
     */
    public void setOpenMyPD(boolean state) {
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("lockPwd_" + UserSystemUtil.getCurrentUserId(), state);
        editor.apply();
    }

    /**
     * Get the password, falling back to the legacy entry
     */
    public String getMyPD() {
        CheckSharePreferrence(sharedPreferences);
        // The legacy unsuffixed "pd" entry is used only when the user's own entry is absent or
        // empty.
        String myPD = sharedPreferences.getString("pd_" + UserSystemUtil.getCurrentUserId(), "");
        if (TextUtils.isEmpty(myPD)) {
            myPD = sharedPreferences.getString("pd", "");
        }
        return myPD;
    }

    /**
     * Set the password
     *
     * @param md
     */
    public void setMyPDedit(String md) {
        CheckSharePreferrence(sharedPreferences);
        Editor editor = sharedPreferences.edit();
        // Writes only the per-user entry and leaves legacy "pd" untouched. Storing an empty value
        // makes getMyPD fall back to the legacy entry again.
        editor.putString("pd_" + UserSystemUtil.getCurrentUserId(), md);
        editor.apply();
    }

    /**
     * Get the number of times you have checked your password
     */
    public int getPdTimes() {
        CheckSharePreferrence(sharedPreferences);
        // The counter starts at 1, not 0, and clearPdTimes resets it to 1.
        int doctorShare = sharedPreferences.getInt(CHECK_PD_TIMES, 1);
        return doctorShare;
    }

    /**
     * Set the number of times the password is entered
     *
     * @param times
     */
    public void setPdTimes(int times) {
        CheckSharePreferrence(sharedPreferences);
        // apply writes asynchronously. A read through this same instance sees the new value at
        // once.
        sharedPreferences.edit().putInt(CHECK_PD_TIMES, times).apply();
    }

    /**
     * Reset the number of times the password is entered
     */
    public void clearPdTimes() {
        CheckSharePreferrence(sharedPreferences);
        sharedPreferences.edit().putInt(CHECK_PD_TIMES, 1).apply();
    }

}
