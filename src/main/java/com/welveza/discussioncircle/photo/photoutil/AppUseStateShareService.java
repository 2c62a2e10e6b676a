/*
 * Keeps app-wide user settings and usage flags in one private SharedPreferences file named
 * "usestate", handed out through a lazily created shared instance. Each key accessor first passes
 * the preferences object to CheckSharePreferrence from ShareService. It then either reads one key
 * with a fixed default, or writes it through an editor and commit, which writes synchronously
 * before the setter returns. The first-use check pairs a flag with the installed version code. So
 * setUseState must run after the intro has been shown for IsfirstUseState to turn false, and a
 * later install with a different version code turns it back to true.
 */
package com.welveza.discussioncircle.photo.photoutil;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class AppUseStateShareService extends ShareService {
    /**
     * Kept only for getVersionCode's package lookup; the preferences object is opened once in the
     * constructor.
     */
    private Context mcontext;
    private SharedPreferences sharedPreferences = null;
    /**
     * Shared instance filled by getInstance; it stays null until the first call.
     */
    public static AppUseStateShareService ausss;

    /**
     * Creates the instance on the first call and reuses it afterwards, so the context passed on
     * later calls is ignored and lookups stay bound to the first caller's context.
     */
    public static AppUseStateShareService getInstance(Context context) {
        if (ausss == null) {
            ausss = new AppUseStateShareService(context);
        }
        return ausss;

    }

    /**
     * Also callable directly; any such instance opens the same "usestate" file, so it sees the
     * same stored values as the shared one. CheckContext runs before the context is used to open
     * the preferences.
     */
    public AppUseStateShareService(Context context) {
        mcontext = context;
        CheckContext(mcontext);
        sharedPreferences = context
                .getSharedPreferences("usestate", Context.MODE_PRIVATE);
    }

    public void setUseState() {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the presence of this key is tested in IsfirstUseState; its stored value is never
        // read.
        editor.putBoolean("firstUse", true);
        // Storing the current version code ties the "already used" state to this build, so
        // installing a different build brings the first-use screen back.
        editor.putInt("VersionCode", getVersionCode());
        // commit writes to disk synchronously and returns a success flag, which is ignored here.
        editor.commit();

    }

    /**
     * 当用户手动更新以后，依然显示第一次使用界面
     *
     * @return 是否是第一次使用
     */
    public boolean IsfirstUseState() {
        CheckSharePreferrence(sharedPreferences);

        // Trace: nothing saved yet gives true; saved with code 12 and installed code 12 gives
        // false; installed code 13 gives true until setUseState stores 13.
        if (sharedPreferences.contains("firstUse")) {
            int versionCode = getVersionCode();
            if (sharedPreferences.contains("VersionCode")) {
                // The default 0 is never used, because the key's presence is checked on the line
                // before.
                int curCode = sharedPreferences.getInt("VersionCode", 0);
                if (curCode == versionCode)
                    return false;
            }
        }
        return true;

    }

    public int getVersionCode() {
        // Falls back to 1 when the package lookup fails, so a failed lookup can still match a
        // stored code of 1.
        int _versionCode = 1;
        try {
            PackageInfo packageInfo = mcontext.getPackageManager()
                    .getPackageInfo(mcontext.getPackageName(), 0);
            _versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return _versionCode;

    }

    public boolean getPhoneTrafficSettingState() {
        CheckSharePreferrence(sharedPreferences);
        return sharedPreferences.getBoolean("phoneTrafficSettingState", false);

    }

    public void SetPhoneTrafficSettingState(boolean PhoneTrafficSettingState) {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("phoneTrafficSettingState", PhoneTrafficSettingState);
        editor.commit();
    }

    public int getTextSizeStyle() {
        CheckSharePreferrence(sharedPreferences);
        return sharedPreferences.getInt("TextSizeStyle", 0);

    }

    public void SetTextSize(int style) {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("TextSizeStyle", style);
        editor.commit();
    }

    public int getDownLoadUpdatesNum() {
        CheckSharePreferrence(sharedPreferences);
        // Returns 0 when no count has been stored.
        return sharedPreferences.getInt("downLoadUpdatesNum", 0);

    }

    public void SetDownLoadUpdatesNum(int num) {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("downLoadUpdatesNum", num);
        editor.commit();

    }

    public boolean getChannelStaticSendState() {
        CheckSharePreferrence(sharedPreferences);
        return sharedPreferences.getBoolean("channelSend", false);
    }

    public void SetChannelStaticSendState(boolean sendstate) {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("channelSend", sendstate);
        editor.commit();
    }

    public void saveCurrentSearchProductSelection(int id) {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("currentSearchProductId", id);
        editor.commit();
    }

    public int getCurrentSearchProductSelection() {
        CheckSharePreferrence(sharedPreferences);
        // Returns 0 when no selection has been saved.
        return sharedPreferences.getInt("currentSearchProductId", 0);
    }

    public void saveCurrentEvaluteVersion(int id) {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("currentEvaluteVersion", id);
        editor.commit();
    }

    public int getCurrentEvaluteVersion() {
        CheckSharePreferrence(sharedPreferences);
        return sharedPreferences.getInt("currentEvaluteVersion", 0);
    }

    /**
     * 重置屏幕亮度参数
     */
    public void resetScreenBrightnessParam() {
        // -1 is also what both brightness getters return when nothing is stored, so after a reset
        // readers see the same state as before any save.
        setPreModifyScreenBrightness(-1);
        setAfterModifyScreenBrightness(-1);
    }

    /**
     * 修改前的屏幕亮度
     */
    public void setPreModifyScreenBrightness(int brightnessValue) {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("preModifyScreenBrightness", brightnessValue);
        editor.commit();
    }


    public void setPreModifyScreenBrightnessMode(int ScreenBrightnessMode) {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("preModifyScreenBrightnessMode", ScreenBrightnessMode);
        editor.commit();
    }

    public int getPreModifyScreenBrightnessMode() {
        CheckSharePreferrence(sharedPreferences);
        // When no mode was saved, the manual brightness mode constant is returned.
        return sharedPreferences.getInt("preModifyScreenBrightnessMode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public int getPreModifyScreenBrightness() {
        CheckSharePreferrence(sharedPreferences);
        // -1 means no value saved, or values cleared by resetScreenBrightnessParam.
        return sharedPreferences.getInt("preModifyScreenBrightness", -1);
    }

    /**
     * 修改后的屏幕亮度
     */
    public void setAfterModifyScreenBrightness(int brightnessValue) {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("afterModifyScreenBrightness", brightnessValue);
        editor.commit();
    }

    /**
     * 修改后的屏幕亮度
     *
     * @return brightnessValue
     */
    public int getAfterModifyScreenBrightness() {
        CheckSharePreferrence(sharedPreferences);
        return sharedPreferences.getInt("afterModifyScreenBrightness", -1);
    }


    public boolean get3GNetLimitState() {
        CheckSharePreferrence(sharedPreferences);
        return sharedPreferences.getBoolean("3GnetLimit", false);
    }

    public void Open3GNetLimitState(boolean open) {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("3GnetLimit", open);
        editor.commit();
    }

    public boolean getSavePhotoAlbum() {
        CheckSharePreferrence(sharedPreferences);
        // Default true, so saving to the album is on until it is turned off; the key string must
        // stay exactly as written to keep finding stored values.
        return sharedPreferences.getBoolean("savevPhotoAlbum", true);
    }

    public void setSavePhotoAlbum(boolean open) {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("savevPhotoAlbum", open);
        editor.commit();
    }

    /**
     * 保存高清大图
     */
    public boolean getSaveHDImg() {
        CheckSharePreferrence(sharedPreferences);
        // Default true when the setting has never been written.
        return sharedPreferences.getBoolean("saveHDImg", true);
    }

    public void setSaveHDImg(boolean open) {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("saveHDImg", open);
        editor.commit();
    }

    /**
     * 离线模式
     */
    public void setOfflineModeState(boolean open) {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("offlineMode", open);
        editor.commit();
    }

    /**
     * 获取离线模式状态
     */
    public boolean getOfflineModeState() {
        CheckSharePreferrence(sharedPreferences);
        // Default true, so offline mode counts as on until setOfflineModeState stores false.
        return sharedPreferences.getBoolean("offlineMode", true);
    }

    public boolean isOpenMyPD() {
        CheckSharePreferrence(sharedPreferences);
        // Default false when the flag was never written.
        return sharedPreferences.getBoolean("lockPwd", false);
    }

    public void isOpenMyPDedit(boolean Isnoopen) {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The argument is stored as given under "lockPwd", so passing true makes isOpenMyPD return
        // true.
        editor.putBoolean("lockPwd", Isnoopen);
        editor.commit();
    }

    public String getMyPD() {
        CheckSharePreferrence(sharedPreferences);
        // Returns the string last passed to setMyPDedit, or the empty-string default when none was
        // stored.
        return sharedPreferences.getString("pd", "");
    }

    public void setMyPDedit(String pwd) {
        CheckSharePreferrence(sharedPreferences);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pd", pwd);
        editor.commit();
    }
}
