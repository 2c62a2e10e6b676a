package com.TeldeRex.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存科室信息
 * 
 * <p>Class: SpecialityInfoShare </p>
 * <p>Function: 保存科室信息</p>
 *
 */
public class SpecialityInfoShare {

	public static SpecialityInfoShare ausss = null;
	private SharedPreferences sharedPreferences = null;
	private Context mcontext = null;
	
	public SpecialityInfoShare(Context mcontext) {
		this.mcontext = mcontext.getApplicationContext();
		sharedPreferences = this.mcontext.getSharedPreferences("Drarorel_specialityInfo", Context.MODE_PRIVATE);
	}
	
	
	/**
	 * SpecialityInfoShare单例
	 * @param mcontext
	 * @return
	 */
	public static SpecialityInfoShare getInstance(Context mcontext) {
		// Only the first caller's application Context is kept. Later arguments are ignored.
		if (ausss == null) {
			ausss = new SpecialityInfoShare(mcontext);
		}
		return ausss;
	}
	
	
	/**
	 * 保存科室信息，每个用户特有的
	 * @param userId
	 * @param specialityInfo
	 */
	public void saveSpecialityInfo(int userId, String specialityInfo){
		SharedPreferences.Editor edit = sharedPreferences.edit();
		// Each user has a separate key, for example userId 42 gives "specialityInfo_42". Users on
		// one device therefore don't overwrite each other.
		edit.putString("specialityInfo_"+userId, specialityInfo);
		edit.commit();
	}
	
	/**
	 * 拿去科室信息
	 * @param userId
	 * @return
	 */
	public String getLocalSpecialityInfo(int userId){
		String result = null;
		// Null when nothing was saved for this user, or after removeSpecialityInfo.
		result = sharedPreferences.getString("specialityInfo_"+userId, null);
		return result;
	}
	
	/**
	 * 根据userId删除本地的specialityInfo
	 * @param userId
	 */
	public void removeSpecialityInfo(int userId){
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.remove("specialityInfo_"+userId);
		edit.commit();
	}
}
