/*
 * Builds and reads encrypted session-key data for the server. sessionKeyNeedInfo joins a device
 * id, app and OS details into one string and AES-encrypts it. decodeSessionKey reverses that for a
 * key taken from a server reply. Both derive the AES key the same way, as the upper-case MD5 of
 * the given key, so the same key string must be used in both directions. The device id comes from
 * a fallback chain whose generated result is cached in private shared preferences, so it stays
 * stable between runs.
 */
package com.TeldeRex.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.AlvaTor.PhoneInfoUtils;
import com.AlvaTor.netdata.AES_ForAndroid;
import com.AlvaTor.netdata.BaseObjectVO;
import com.AlvaTor.netdata.Md5Encrypt;
import com.AlvaTor.netdata.ReturnDataUtil;

import java.util.UUID;

/**
 * 获取SessionKey的辅助
 *
 */
public class SessionKeyUtil {

	/**
	 * 获取加密的SessionKey原始信息
	* @param mcontext
	* @param sessionKeyInfo
	* @return
	 */
	public String sessionkeyNeedInfo(Context mcontext,SessionKeyBuildInfoVO sessionKeyInfo){
		String sessionkey = null;
		// A null info object gives null without reading the device.
		if(sessionKeyInfo!=null){
			sessionkey=sessionKeyNeedInfo(mcontext, sessionKeyInfo.getAppName(), sessionKeyInfo.getAppVersionName(), sessionKeyInfo.getAesKey());
		}
		return sessionkey;
	}
	
	/**
	 * 获取加密的SessionKey原始信息
	* @param mcontext
	* @param appNameStr
	* @param appNum
	* @param key
	* @return
	 */
	public  String sessionKeyNeedInfo(Context mcontext,String appNameStr,String appNum,String key){
		String result=null;
		try {
			String deviceid=getDeviceUnicodeCode(mcontext);
			String osname=PhoneInfoUtils.getInstance(mcontext).getOSVersionNum();
			String mobliename=android.os.Build.BRAND+android.os.Build.MODEL;
			// For example app "X", version "1.0", OS "4.4" and brand+model "AbCd1" give
			// "X_1.0_Android4.4_AbCd1", and the whole plain text becomes
			// "<deviceid>,X_1.0_Android4.4_AbCd1,4.4".
			String appInfoString=appNameStr+"_"+appNum+"_Android"+osname+"_"+mobliename;
			String tmpStr=deviceid+","+appInfoString+","+osname;
			byte []bytestr=tmpStr.getBytes("utf-8");
			// The MD5 of key, upper-cased, is the AES key; decodeSessionKey applies the same
			// derivation. The encrypted bytes are then Base64-encoded, and any exception leaves
			// the result null.
			byte[] cc=AES_ForAndroid.encrypt(bytestr, Md5Encrypt.md5(key).toUpperCase());
			result=AES_ForAndroid.parseByte2Base64Str(cc);
		} catch (Exception e) {
			e.getStackTrace();
		}
		return result;
	}
	
	//获取：每个设备仅保存一份； UUID，   本地缓存   IMEI>mac地址>UUID(带缓存标识)
	/**
	 * 获取设备的ID号
	* @param context
	* @return
	 */
	public String getDeviceUnicodeCode(Context context){
			// Tries the phone's own id first. It is used only if isValidDeviceId accepts it.
			String realDeviceId = PhoneInfoUtils.getInstance(context).getDeviceId();
	        if (isValidDeviceId(realDeviceId)) {
	            return realDeviceId;
	        }
	        // The cache is checked before the MAC, so once an id is generated it is returned on
	        // every later call and the MAC is not read again.
	        String localDeviceUUId = getLocalCacheDeviceUUID(context);
	        if (!TextUtils.isEmpty(localDeviceUUId)) {
	            return localDeviceUUId;
	        }else {
	        	String UUIDStr =PhoneInfoUtils.getInstance(context).getMac();
	        	// A MAC that is empty or at most 4 characters long counts as unusable, and a
	        	// random UUID is used instead.
	        	if (TextUtils.isEmpty(UUIDStr)||UUIDStr.length()<=4) {
	        		UUIDStr=getUUID();
				}
	        	// Prefixing brand and product, as in "Brand_Product_<mac or uuid>", and caching
	        	// the result keeps later calls returning this same string.
	        	localDeviceUUId=android.os.Build.BRAND+"_"+android.os.Build.PRODUCT+"_"+UUIDStr;
				saveLocalCacheDeviceUUID(context, localDeviceUUId);
				return localDeviceUUId;
	        }
	}
	
	private String getUUID(){
		String str=UUID.randomUUID().toString();
		// Skips the hyphens at offsets 8, 13, 18 and 23 of the 36-character UUID, leaving its 32
		// hex digits.
		String result=str.substring(0, 8)+str.substring(9, 13)+str.substring(14, 18)+str.substring(19, 23)+str.substring(24);
		return result;
	}

	/**
	 * 从网络上获取的业务数据中抽取SessionKey
	* @return
	 */
	public String getsessionKeyFromData(String datastr,String key) {
		String result=null;
		BaseObjectVO bvo=new BaseObjectVO();
		bvo=ReturnDataUtil.getBaseObjectResult(datastr);
		// Only a result that carries an object is decrypted; otherwise null is returned.
		if (bvo.isResultObj()) {
			result=bvo.getObj();
			result=decodeSessionKey(result, key);
		}
		return result;
	}

public String decodeSessionKey(String sessionkeyString, String key) {
	String result=null;
	try {
		byte []sessionkeybyte=AES_ForAndroid.parseBase64Str2Byte(sessionkeyString);
		// Reverses sessionKeyNeedInfo: Base64 to bytes, AES-decrypt with the same MD5-derived key,
		// then UTF-8. Any exception gives null.
		sessionkeybyte=AES_ForAndroid.decrypt(sessionkeybyte, Md5Encrypt.md5(key).toUpperCase());
		result=new String(sessionkeybyte, "utf-8");
	} catch (Exception e) {
		e.printStackTrace();
	}
	return result;
}

	
	private String getLocalCacheDeviceUUID(Context mcontext){
		// The preference file and entry name must match saveLocalCacheDeviceUUID, or the cached id
		// is never found.
		SharedPreferences sharedPreferences = mcontext.getSharedPreferences("DeviceUUIDCache", Context.MODE_PRIVATE);  
		return sharedPreferences.getString("DeviceUUID", null);
	}
	
	private void saveLocalCacheDeviceUUID(Context mcontext,String deviceuuid){
		SharedPreferences sharedPreferences = mcontext.getSharedPreferences("DeviceUUIDCache", Context.MODE_PRIVATE);  
		// 实例化SharedPreferences.Editor对象  
        SharedPreferences.Editor editor = sharedPreferences.edit();  
        //用putString的方法保存数据  
        editor.putString("DeviceUUID", deviceuuid);
        // 提交当前数据  
        editor.commit();  
	}
	
	private boolean isValidDeviceId(String deviceId) {
        boolean valid = true;
        // Empty ids, and ids of 8 characters or fewer after trimming, are rejected.
        if (TextUtils.isEmpty(deviceId) || deviceId.trim().length() <= 8) {
            return false;
        }
        // Builds a pattern of the first character repeated length times, so a uniform id is
        // rejected. For example, fifteen zeros give "0{15}", which matches and is refused, while
        // "358240051111110" does not match and is kept.
        String regex = deviceId.substring(0, 1) + "{" + deviceId.length() + "}";
        if (deviceId.matches(regex)) {
            valid = false;
        }
        return valid;
    }
	
	
}
