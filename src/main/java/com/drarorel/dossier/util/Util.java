package com.drarorel.dossier.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.model.EnterpriseRegistrationEmployee;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.persistentconnection.PersistentConnectionService;
import com.drarorel.dossier.sync.DownloadService;
import com.drarorel.dossier.sync.DownloadTemplatesTask;
import com.drarorel.dossier.sync.UploadService;
import com.drarorel.dossier.sync.XslExecutors;
import com.drarorel.usercenter.utils.ClickUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The record app's grab bag: the current user, keyboard and screen sizes, ages, the in-memory
 * caches of diagnoses and pictures of the record list, the stored tag-name filter, starting the
 * sync services, and the flags that the old share and message screens hand each other.
 */
public class Util {

    /** Records a user who is not logged in may keep (the trial limit). */
    public static final int NOT_LOGIN_RECORD_LIMIT = 5;

    /** Running diagnosis lookups of the record list (new ones start below 9): the list that ListStringTask empties. */
    public static final List<String> AsyncTaskSize = Global.AsyncTaskSize;

    public static boolean IsLeft = false;

    private static final Map<String, String> dagnoseCache = Collections.synchronizedMap(new HashMap<String, String>());
    private static final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    private static boolean save, share, openpw, nOup, nOdown, nullLoad, show, isonDestroy, loginState;
    private static String manualUP = "", manualDOWN = "", msgType, lastID = "", groupuid, frindtotyoe = "";
    private static int messgesize;

    // ---- the current user ----

    public static String getUserId(Context context) {
        return UserSystemUtil.getCurrentUserId();
    }

    public static String getCurrentUserId() {
        return UserSystemUtil.getCurrentUserId();
    }

    public static String getCurrentUserId(Context context) {
        return UserSystemUtil.getCurrentUserId();
    }

    public static String getUserName(Context context) {
        return UserSystemUtil.getFullName();
    }

    public static boolean hasNotLogin(Context context) {
        return !UserSystemUtil.hasUserLogin();
    }

    /** Whether a user is logged in with an account (the sync services run only then). */
    public static boolean getUserState(Context context) {
        return UserSystemUtil.hasUserLogin();
    }

    public static void setLoginState(boolean state) {
        loginState = state;
    }

    /**
     * True (and the user is sent to complete the profile) where the profile must be finished
     * before the feature can be used.
     */
    public static boolean needActiveOrComplete(Context context) {
        if (!UserSystemUtil.isUserInfoComplete()) {
            if (context instanceof Activity) {
                UserSystemUtil.goToUserInfoManagerActivity((Activity) context);
            }
            return true;
        }
        return false;
    }

    public static void beforeLogout(Context context) {
        UserSystemUtil.beforeLogout(context == null ? XSLApplicationLike.getInstance() : context.getApplicationContext());
    }

    /** A user who is not logged in has reached the trial's record limit. */
    public static boolean hasReachedLimit() {
        return hasReachedLimit(XSLApplicationLike.getInstance(), MedicalRecordDao.getInstance());
    }

    public static boolean hasReachedLimit(Context context, MedicalRecordDao medicalRecordDao) {
        return hasNotLogin(context) && medicalRecordDao.getCountNotLogin() >= NOT_LOGIN_RECORD_LIMIT;
    }

    public static String getRecordCount(Context context, MedicalRecordDao medicalRecordDao) {
        int count = hasNotLogin(context) ? medicalRecordDao.getCountNotLogin()
                : medicalRecordDao.getCount(getUserId(context));
        return String.valueOf(count);
    }

    // ---- keyboard, screen ----

    public static void closeKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public static boolean isFastDoubleClick() {
        return ClickUtil.isFastDoubleClick();
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** "width,height" of the screen in pixels. */
    public static String getDisplayMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "," + dm.heightPixels;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getCurrentAPIVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The app's memory use in kilobytes (logged). */
    public static int getThisProcessMemeryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        android.os.Debug.MemoryInfo[] info = am == null ? null : am.getProcessMemoryInfo(new int[]{pid});
        int kb = info == null ? 0 : info[0].getTotalPrivateDirty();
        LogUtil.d("Util", "process memory (KB): " + kb);
        return kb;
    }

    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return ai.metaData == null ? null : ai.metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // ---- text ----

    /** The text, or "" where it is missing or the word "null". */
    public static String IsNull(String text) {
        return text == null || "null".equals(text.trim()) ? "" : text;
    }

    public static boolean Contains(String[] values, String value) {
        if (values == null || value == null) {
            return false;
        }
        for (String item : values) {
            if (value.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the text starts with a Chinese character. */
    public static boolean checkCh(String text) {
        return text != null && text.length() > 0 && Character.UnicodeScript.of(text.charAt(0)) == Character.UnicodeScript.HAN;
    }

    /** Whether the text starts with a Latin letter. */
    public static boolean checkEn(String text) {
        return text != null && text.length() > 0
                && ((text.charAt(0) >= 'a' && text.charAt(0) <= 'z') || (text.charAt(0) >= 'A' && text.charAt(0) <= 'Z'));
    }

    public static String getPinYinHeadChar(String text) {
        return PinYinUtil.getPinYinHeadChar(text);
    }

    public static boolean checkEmail(String email) {
        return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email.trim());
    }

    public static boolean isMobileNo(String mobile) {
        return mobile != null && Pattern.matches("^1\\d{10}$", mobile.trim());
    }

    /** The length of a name with each Chinese character counted twice. */
    public static int getCount(String text) {
        int count = 0;
        for (int i = 0; text != null && i < text.length(); i++) {
            count += Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN ? 2 : 1;
        }
        return count;
    }

    /** Seconds as "mm:ss". */
    public static String cal(int seconds) {
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** "yyyy-MM-dd HH:mm:ss" shortened: the time today, month and day this year, else the date. */
    public static String getShortTime(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date = DateUtil.parseDate(time, "yyyy-MM-dd HH:mm:ss");
        if (date == null) {
            return time;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
        }
        if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    // ---- ages: "value&unit", units 岁 (years), 月 (months), 天 (days) ----

    /** The age at the encounter date (today where none) of someone born on the birthday. */
    public static String getAge(String birthday, String encounterTime) {
        Date birth = DateUtil.parseDate(birthday, DateUtil.STANDARD_DATE_FORMAT);
        Date at = TextUtils.isEmpty(encounterTime) ? new Date()
                : DateUtil.parseDate(encounterTime.length() > 10 ? encounterTime.substring(0, 10) : encounterTime,
                DateUtil.STANDARD_DATE_FORMAT);
        if (birth == null || at == null || at.before(birth)) {
            return "0&岁";
        }
        Calendar b = Calendar.getInstance();
        b.setTime(birth);
        Calendar e = Calendar.getInstance();
        e.setTime(at);
        int months = (e.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + e.get(Calendar.MONTH) - b.get(Calendar.MONTH);
        if (e.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        if (months >= 12) {
            return months / 12 + "&岁";
        }
        if (months >= 1) {
            return months + "&月";
        }
        long days = (at.getTime() - birth.getTime()) / (24L * 60 * 60 * 1000);
        return days + "&天";
    }

    /** The number of an age such as "30岁", "2&月" or "30" ("0" where there is none). */
    public static String getAgeInt(String age) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; age != null && i < age.length() && Character.isDigit(age.charAt(i)); i++) {
            digits.append(age.charAt(i));
        }
        return digits.length() == 0 ? "0" : digits.toString();
    }

    /** The unit of an age such as "30岁" or "2&月"; a bare number counts in years. */
    public static String getAgeunit(String age) {
        if (age == null) {
            return "";
        }
        String unit = age.trim().replaceFirst("^\\d*", "").replace("&", "").trim();
        return unit.length() == 0 && age.trim().length() > 0 ? "岁" : unit;
    }

    // ---- caches of the record list ----

    /** The cached diagnoses of a record (",name,name"), or null where none is cached. */
    public static String getDagnoseList(String uid) {
        return dagnoseCache.get(uid);
    }

    public static void PutDagnoseCache(String uid, String diagnoses) {
        dagnoseCache.put(uid, diagnoses);
    }

    public static void clearDagnoseCache() {
        dagnoseCache.clear();
    }

    public static void clearStringCache() {
        dagnoseCache.clear();
    }

    public static void PutimageCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            imageCache.put(key, bitmap);
        }
    }

    public static Bitmap getLocalImage(String key) {
        return key == null ? null : imageCache.get(key);
    }

    public static void clearimageCache() {
        imageCache.evictAll();
    }

    public static Bitmap loadBitmapFromFile(Context context, String path) {
        return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
    }

    public static byte[] readInputStream(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    // ---- files ----

    public static long getFileSize(String path) {
        File file = path == null ? null : new File(path);
        return file != null && file.exists() ? file.length() : 0;
    }

    public static long getTotalSizeOfFilesInDir(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long total = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                total += getTotalSizeOfFilesInDir(child);
            }
        }
        return total;
    }

    public static boolean isCacheExist(String path) {
        return path != null && new File(path).exists();
    }

    public static void writeObjectToPath(String path, Object object) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(object);
        } catch (Exception e) {
            LogUtil.e("Util", "writeObjectToPath " + path, e);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    public static Object readObejctFromPath(String path) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            return in.readObject();
        } catch (Exception e) {
            LogUtil.e("Util", "readObejctFromPath " + path, e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    // ---- the stored tag-name filter of the record list (comma-joined names) ----

    public static void replaceTagName(String oldTagName, String newTagName) {
        Context context = XSLApplicationLike.getInstance();
        String[] names = MySharedPreferences.getTagnames(context).split(",");
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(oldTagName)) {
                names[i] = newTagName;
            }
        }
        MySharedPreferences.setTagnames(context, TextUtils.join(",", names));
    }

    /** The tag's stored (old) name is replaced by the group's new name. */
    public static void updateTagName(MedicalRecord_Group group) {
        String oldName = MedicalRecord_ManageGroupDao.getInstance().findGroupName(group.getUid());
        if (oldName != null && !oldName.equals(group.getGroupname())) {
            replaceTagName(oldName, group.getGroupname());
        }
    }

    /** The name leaves the filter; an emptied filter falls back to all records. */
    public static void deleteTagName(String tagName) {
        Context context = XSLApplicationLike.getInstance();
        List<String> kept = new ArrayList<>();
        for (String name : MySharedPreferences.getTagnames(context).split(",")) {
            if (!name.equals(tagName) && name.length() > 0) {
                kept.add(name);
            }
        }
        MySharedPreferences.setTagnames(context, kept.isEmpty()
                ? context.getString(R.string.common_all_medical_records) : TextUtils.join(",", kept));
    }

    // ---- contacts ----

    /** The phone book's entries (name and number). */
    public static List<EnterpriseRegistrationEmployee> getContactList(Context context) {
        List<EnterpriseRegistrationEmployee> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(1);
                if (!TextUtils.isEmpty(number)) {
                    list.add(new EnterpriseRegistrationEmployee(cursor.getString(0), number.replaceAll("[\\s-]", "")));
                }
            }
        } catch (SecurityException e) {
            LogUtil.w("Util", "no contacts permission", e);
        } finally {
            DatabaseUtil.closeCursorQuietly(cursor);
        }
        return list;
    }

    // ---- tasks and sync services ----

    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public static void startUpService() {
        UploadService.start();
    }

    public static void startUpService(Context context) {
        UploadService.start();
    }

    public static void stopUpService() {
        UploadService.stop();
    }

    public static void stopUpService(Context context) {
        UploadService.stop();
    }

    public static void startDownService(Context context) {
        DownloadService.start();
    }

    public static void stopDownService(Context context) {
        DownloadService.stop();
    }

    public static void synchronizeManually() {
        UploadService.start();
        DownloadService.start();
    }

    public static void startPersistentConnectionService() {
        PersistentConnectionService.start();
    }

    public static void stopPersistentConnectionService() {
        PersistentConnectionService.stop();
    }

    /** Downloads the user's template fields in the background. */
    public static void startDownUserTempletFieldService(Context context) {
        XslExecutors.THREAD_POOL_EXECUTOR.submit(new DownloadTemplatesTask());
    }

    // ---- flags handed between the old share, message and sync screens ----

    public static boolean isSave() { return save; }
    public static void setSave(boolean value) { save = value; }
    public static boolean isShare() { return share; }
    public static void setShare(boolean value) { share = value; }
    public static boolean isOpenpw() { return openpw; }
    public static void setOpenpw(boolean value) { openpw = value; }
    public static boolean isIsLeft() { return IsLeft; }
    public static void setIsLeft(boolean value) { IsLeft = value; }
    public static boolean isNOup() { return nOup; }
    public static void setNOup(boolean value) { nOup = value; }
    public static boolean isNOdown() { return nOdown; }
    public static void setNOdown(boolean value) { nOdown = value; }
    /** Neither an upload nor a download is blocked. */
    public static boolean isupdownOK() { return !nOup && !nOdown; }
    public static boolean isNullLoad() { return nullLoad; }
    public static void setNullLoad(boolean value) { nullLoad = value; }
    public static boolean isShow() { return show; }
    public static void setShow(boolean value) { show = value; }
    public static boolean isIsonDestroy() { return isonDestroy; }
    public static void setIsonDestroy(boolean value) { isonDestroy = value; }
    public static String getManualUP() { return manualUP; }
    public static void setManualUP(String value) { manualUP = value; }
    public static String getManualDOWN() { return manualDOWN; }
    public static void setManualDOWN(String value) { manualDOWN = value; }
    public static int getMessgesize() { return messgesize; }
    public static void setMessgesize(int value) { messgesize = value; }
    public static String getMsgType() { return msgType; }
    public static void setMsgType(String value) { msgType = value; }
    public static String getLastID() { return lastID; }
    public static void setLastID(String value) { lastID = value; }
    public static String getGroupuid() { return groupuid; }
    public static void setGroupuid(String value) { groupuid = value; }
    public static String getFrindtotyoe() { return frindtotyoe; }
    public static void setFrindtotyoe(String value) { frindtotyoe = value; }
    public static List<String> getAsyncTaskSize() { return AsyncTaskSize; }
}
