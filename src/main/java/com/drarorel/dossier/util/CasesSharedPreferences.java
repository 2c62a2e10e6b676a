/*
 * Reads and writes the app's login account, device identifiers, screen ratio, location and
 * one-time setup flags, all in the single private preferences file named by FILENAME. Each setter
 * opens the file, edits it and commits; each getter returns an empty string, or true for the
 * flags, when the key was never written. Login state is derived from the stored uid, so storeUser
 * must run before getUserIsLogin reports true. logoutUser blanks the account keys rather than
 * removing them.
 */
package com.drarorel.dossier.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.drarorel.usercenter.utils.security.AESUtil;

public class CasesSharedPreferences {
	
	/**
	 * Public and mutable: changing it before a call sends every later read and write to another
	 * file, and values already stored in the old file are no longer seen.
	 */
	public static String FILENAME = "imediauser";
	
	public static void storeImei(Activity act,String imei){
	    SharedPreferences settings = act.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("imei", imei);
	    // commit() blocks until the write finishes and returns whether it succeeded; that result
	    // is ignored here and in every other setter.
	    editor.commit();
	}
	
	public static String getImei(Context context){
	    SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	    return settings.getString("imei", "");
	}

	/**
	 * Only the password is stored in AES Base64 form; the other three values are kept as given,
	 * and getUsePassword reverses the encoding.
	 */
	public static void storeUser(Activity act, String userId, String userPassword,String userName, String uid){
	    SharedPreferences settings = act.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("userId", userId);
	    editor.putString("userName", userName);
	    editor.putString("userPassword", AESUtil.encryptToBase64String(userPassword));
	    editor.putString("userUid", uid);
	    editor.commit();
	}
	
	/**
	 * Writes empty strings instead of removing keys, which matches the getters' defaults, so a
	 * logged-out read looks the same as a never-logged-in one; uuid, imei, ratio, location and the
	 * flags are left untouched.
	 */
	public static void logoutUser(Activity act){
	    SharedPreferences settings = act.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("userId", "");
	    editor.putString("userName", "");
	    editor.putString("userPassword","");
	    editor.putString("userUid", "");
	    editor.commit();
	}
	public static String getUserId(Context context){
	SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	    
	    return settings.getString("userId", "");
	}
	public static String getUserName(Context context){
	    SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	    return settings.getString("userName", "");
	}
	
	public static String getUsePassword(Context context){
	   SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	   String stored = settings.getString("userPassword", "");
	   // kept encrypted, as the account list is; one stored in the clear before reads as it was kept
	   String password = AESUtil.decryptBase64String(stored);
	   // Whenever decryption yields null, the raw stored string is returned as it is.
	   return password != null ? password : stored;
	}
	
	public static String getUserUid(Context context){
	    SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	    return settings.getString("userUid", "");
	}
	
	public static boolean getUserIsLogin(Context context){
	    SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	    // True only when a non-empty uid is stored; userId and userName are not consulted.
	    return !settings.getString("userUid", "").equals("");
	}
	
	public static String getUUID(Context context){
	    SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	    return settings.getString("uuid", "");
	}
	
	public static void setUUID(Context context, String uuid){
	    SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("uuid", uuid);
	    editor.commit();
	}
	
	
	/**
	 * 本地保存的分辨率比值，比如1.5，2
	 * @param context
	 * @return
	 */
	public static String getRatio(Context context){
         // Stored as text such as "1.5" and parsed by callers; an empty string comes back until
         // setRatio has run.
         SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
         return settings.getString("ratio", "");		
	}
	
	public static void setRatio(Context context,String ratio){
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("ratio", ratio);
        editor.commit();       
	}
	/**第一次拷贝原始资源文件标识  */
	public static boolean isFirstCopyRaw(Context context){
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reports a first copy until isNotFirstCopyRaw writes
        // false.
        boolean bFisetCopy=settings.getBoolean("firstcopy", true);
        return bFisetCopy;
	}
	/**拷贝原始资源文件后标识*/
	public static void isNotFirstCopyRaw(Context context){
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=settings.edit();
        editor.putBoolean("firstcopy", false);
        editor.commit();       
	}
	/** 第一次安装应用程序标识*/
	public static boolean isFirstInstall(Context context){
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        // Same default-true pattern as the copy flag, turned off by isNotFirstInstall.
        boolean bFisetCopy=settings.getBoolean("firsinstall", true);
        return bFisetCopy;
	}
	/**取消app第一次标识，即再安装时进入app标志不为第一次*/
	public static void isNotFirstInstall(Context context){
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=settings.edit();
        editor.putBoolean("firsinstall", false);
        editor.commit();       
	}
	/**第一次获取服务端的category*/
	public static boolean isFirstGetCategory(Context context){
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        // True until isNotFirstGetCategory runs; nothing here sets it back to true.
        boolean bFisetCopy=settings.getBoolean("firstcategory", true);
        return bFisetCopy;
	}
	/**第一次获取服务端的category后标记*/
	public static void isNotFirstGetCategory(Context context){
        SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=settings.edit();
        editor.putBoolean("firstcategory", false);
        editor.commit();       
	}
	
	public static void storeLocation(Context context,String longitude,String latitude){
	    SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
	    // Both coordinates go into one edit and one commit, so readers see either both old or both
	    // new values.
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString("longitude", longitude);
	    editor.putString("latitude", latitude);
	    editor.commit();
	}
	public static String getLocationLongitude(Context context){
	    SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return settings.getString("longitude", "");
	}
	public static String getLocationLatitude(Context context){
	    SharedPreferences settings = context.getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
        return settings.getString("latitude", "");
	}
}
