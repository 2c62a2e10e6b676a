/*
 * Caches the logged-in user in a private SharedPreferences file named by USERINFO_SHARE. The whole
 * UserInfoVO is Java-serialized and Base64-encoded under one key, and the user id, status and
 * decrypted session key are also kept as separate entries. JSON input goes through Gson into a
 * UserInfoVO, then saveUserInfo writes every entry in one commit. getUserId, getStatus and
 * getLocalSessionKey try their separate entry first and, when it is missing, deserialize the
 * stored object and write the value back. One shared instance is held in uiu and bound to the
 * application context, while the static helpers take a Context instead.
 */
package com.TeldeRex.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.AlvaTor.BASE64.BASE64Decoder;
import com.AlvaTor.BASE64.BASE64Encoder;
import com.AlvaTor.exception.WelvezaError;
import com.TeldeRex.R;
import com.TeldeRex.VO.DateDeserializer;
import com.TeldeRex.VO.SpecialityDeserializer;
import com.TeldeRex.VO.SpecicalityVO;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.SessionKeyUtil;
import com.blueware.agent.android.instrumentation.GsonInstrumentation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本地缓存用户信息
 * 
 */
public class UserInfoSharedPreference {
	/**
	 * Returned by getStatus when neither a status entry nor a stored user exists.
	 */
	public static final int InitStatus = -100;
	private static final String USERINFO_SHARE = "userInfo";
	private static final String USERINFO_SHARE_KEY_SESSION = "sessionkey";
	private static final String USERINFO_SHARE_KEY_USERINFO = "user";
	private static final String USERINFO_SHARE_KEY_USERID = "userId";
	private static final String USERINFO_SHARE_KEY_STATUS = "status";
	private static final String USERINFO_USER_AUTH_STATUS = "userAuthStatus";
	private static final String USERINFO_USER_AUTH_REASON = "userAuthStatusReason";
	/**
	 * Shared instance built lazily by getInstance; it is public, so callers can also replace or
	 * reset it.
	 */
	public static UserInfoSharedPreference uiu = null;
	public static final String IS_FIRST_KNOWN_INVITE_CODE = "isFirstKnownInviteCode";

	private Context mContext;

	private UserInfoSharedPreference(Context context) {
		this.mContext = context;
	}

	public static UserInfoSharedPreference getInstance(Context context) {
		// Rebuilds the instance when none exists or its context is null; keeping the application
		// context means the static field holds no Activity.
		if (uiu == null || uiu.mContext == null) {

			uiu = new UserInfoSharedPreference(context.getApplicationContext());
		}
		return uiu;

	}

	/**
	 * 使用本地配置key 保存用户信息 并解密sessionkey
	 */
	public boolean saveUserInfo(UserInfoVO user) {
		// Throws WelvezaError instead of saving when the key resource is empty.
		String AESKey = getAESKey();
		if (TextUtils.isEmpty(AESKey)) {
			throw new WelvezaError("sessonkey解密密码不能为空");
		}
		return saveUserInfo(user, AESKey);
	}

	/**
	 * 保存用户信息 sessionkey使用 AESKey解密后存储
	 * 
	 * @param user
	 *            用户信息实体类
	 * @param AESKey
	 *            aeskey秘钥
	 */
	public boolean saveUserInfo(UserInfoVO user, String AESKey) {
		// Stays false when serialization throws IOException; nothing is committed then, because
		// commit runs only after every put succeeds.
		boolean saved = false;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(USERINFO_SHARE, Context.MODE_PRIVATE);
		try {
			String userBase64 = TranslateUserInfoTOString(user);
			Editor editor = mSharedPreferences.edit();
			editor.putString(USERINFO_SHARE_KEY_USERINFO, userBase64);
			editor.putInt(USERINFO_SHARE_KEY_USERID, user.getId());
			editor.putInt(USERINFO_SHARE_KEY_STATUS, user.getStatus());
			// 解密加密sessoinkey
			SessionKeyUtil skU = new SessionKeyUtil();
			// The session key from the user object goes through SessionKeyUtil with AESKey, and
			// that result, not the raw value, is stored under the session key entry.
			String sessionKey = skU.decodeSessionKey(user.getSessionKey(), AESKey);
			editor.putString(USERINFO_SHARE_KEY_SESSION, sessionKey);
			// commit writes synchronously, so a read from the same file right after this sees the
			// new values.
			editor.commit();
			saved = true;

		} catch (IOException e) {
			e.printStackTrace();
		}

		return saved;

	}

	/**
	 * Static, so it works without the singleton by reading, editing and rewriting the serialized
	 * user; it returns true whenever no exception is thrown, including when no user is stored and
	 * nothing is written.
	 */
	public static boolean updateUserInfoMoible(Context mContext, String mobileStr) {
		boolean updated = false;
		try {
			SharedPreferences mSharedPreferences = mContext.getSharedPreferences(USERINFO_SHARE, Context.MODE_PRIVATE);
			String userBase64 = mSharedPreferences.getString(USERINFO_SHARE_KEY_USERINFO, null);
			if (userBase64 != null) {
				UserInfoVO userInfoVO = TranslateStringTOUserInfo(userBase64);
				if (userInfoVO != null) {
					userInfoVO.setMobile(mobileStr);
				}
				userBase64 = TranslateUserInfoTOString(userInfoVO);
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString(USERINFO_SHARE_KEY_USERINFO, userBase64);
				editor.commit();
			}

			updated = true;
		} catch (Exception e) {
			e.getStackTrace();
		}

		return updated;
	}

	/**
	 * ObjectOutputStream is used, so UserInfoVO and its fields must be Serializable; the bytes are
	 * Base64-encoded so they fit in a string preference.
	 */
	public static String TranslateUserInfoTOString(UserInfoVO user) throws IOException {
		// 将用户信息先转化为Byte
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(user);
		// 再将对象转化为Base64形式的字符串 便于存储到SharedPreference中
		String userBase64 = new String(new BASE64Encoder().encode(baos.toByteArray()));
		return userBase64;

	}

	/**
	 * Inverse of TranslateUserInfoTOString: null input gives null, otherwise the Base64 text is
	 * decoded and read back, and a stored object of another class fails the cast.
	 */
	public static UserInfoVO TranslateStringTOUserInfo(String userStr) throws IOException, ClassNotFoundException {
		UserInfoVO vo = null;
		if (userStr == null) {
		} else {
			// 将Base64 形式的string转化成对象
			byte[] base64Bytes = new BASE64Decoder().decodeBuffer(userStr);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			ObjectInputStream ois = new ObjectInputStream(bais);
			vo = (UserInfoVO) ois.readObject();
		}

		return vo;
	}

	/**
	 * 获取用户对象
	 */
	public UserInfoVO getUserInfo() {
		// Any decode or deserialization failure is caught and ends as null, so callers treat a
		// corrupt entry the same as no stored user.
		UserInfoVO vo = null;
		try {
			SharedPreferences mSharedPreferences = mContext.getSharedPreferences(USERINFO_SHARE, Context.MODE_PRIVATE);
			String userBase64 = mSharedPreferences.getString(USERINFO_SHARE_KEY_USERINFO, null);
			if (userBase64 != null) {
				vo = TranslateStringTOUserInfo(userBase64);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return vo;

	}

	/**
	 * Builds a Gson with custom deserializers for Date and SpecicalityVO fields, then parses
	 * through the GsonInstrumentation wrapper; null JSON returns null without parsing.
	 */
	public UserInfoVO JSONToUserInfoVO(String json) {
		UserInfoVO vo = null;
		if (json == null) {
		} else {
			GsonBuilder gsonb = new GsonBuilder();
			DateDeserializer ds = new DateDeserializer();
			gsonb.registerTypeAdapter(Date.class, ds);
			SpecialityDeserializer sd = new SpecialityDeserializer();
			gsonb.registerTypeAdapter(SpecicalityVO.class, sd);
			Gson gson = gsonb.create();
			Type userInfoType = new TypeToken<UserInfoVO>() {
			}.getType();
			vo = GsonInstrumentation.fromJson(gson,json,userInfoType);
		}
		return vo;
	}

	/**
	 * 使用本地默认key解密存储
	 * 
	 * @param user
	 *            userInfo json string
	 */
	public boolean SaveUserInfo(String user) {
		String AESKey = getAESKey();
		if (TextUtils.isEmpty(AESKey)) {
			throw new WelvezaError("sessonkey解密密码不能为空");
		}
		return SaveUserInfo(user, AESKey);
	}

	/**
	 * 存储用户信息 并解密 sessionkey
	 * 
	 * @param user
	 *            用户信息存储string json串
	 * @param AESKey
	 *            解密秘钥key
	 * @return true:存储成功 false:存储失败
	 */
	public boolean SaveUserInfo(String user, String AESKey) {
		boolean saved = false;
		// Null JSON, or JSON that parses to null, returns false without touching storage.
		if (user != null) {
			UserInfoVO userInfo = JSONToUserInfoVO(user);
			if (userInfo != null) {
				saved = saveUserInfo(userInfo, AESKey);
			}
		}
		return saved;
	}

	/**
	 * Stores a session key for a user who is not logged in and removes the cached user, id and
	 * status, so getLoginState turns false and getLocalSessionKey returns this key as is, with no
	 * decryption.
	 */
	public void saveUnLoginSessionkey(String sessionKey) {
		if (sessionKey != null) {
			SharedPreferences mSharedPreferences = mContext.getSharedPreferences(USERINFO_SHARE, Context.MODE_PRIVATE);
			Editor editor = mSharedPreferences.edit();
			editor.putString(USERINFO_SHARE_KEY_SESSION, sessionKey);
			editor.remove(USERINFO_SHARE_KEY_USERINFO);
			editor.remove(USERINFO_SHARE_KEY_USERID);
			editor.remove(USERINFO_SHARE_KEY_STATUS);
			editor.commit();
		}

	}

	public List<SpecicalityVO> getSpecialList() {
		List<SpecicalityVO> SpecialList = new ArrayList<SpecicalityVO>();
		UserInfoVO userInfo = this.getUserInfo();
		if (userInfo != null) {
			// The empty default is returned only when no user is stored; otherwise whatever list
			// the user object holds comes back.
			SpecialList = userInfo.getSpecialtylist();
		}
		return SpecialList;
	}

	/**
	 * 获取SessionKey
	 */
	public String getLocalSessionKey() {
		String AESKey = getAESKey();
		if (TextUtils.isEmpty(AESKey)) {
			throw new WelvezaError("sessonkey解密密码不能为空");
		}
		return getLocalSessionKey(AESKey);
	}

	public String getAESKey() {
		// The key comes from a string resource, not from stored data.
		return mContext.getResources().getString(R.string.welveza_user_aeskey);
	}

	public String getLocalSessionKey(String AESKey) {
		// A stored entry, including one written by saveUnLoginSessionkey, is returned unchanged;
		// only the fallback path below decrypts.
		String sessionKey = getUserInfoStrValue(USERINFO_SHARE_KEY_SESSION);
		if (sessionKey == null) {
			// sessionkey未单独存储时从用户对象中读取
			UserInfoVO userInfo = this.getUserInfo();
			if (userInfo != null) {
				sessionKey = userInfo.getSessionKey();

				SharedPreferences mSharedPreferences = mContext.getSharedPreferences(USERINFO_SHARE, Context.MODE_PRIVATE);
				Editor editor = mSharedPreferences.edit();
				SessionKeyUtil skU = new SessionKeyUtil();
				// 解密加密sessoinkey
				String decodesessionKey = skU.decodeSessionKey(sessionKey, AESKey);
				editor.putString(USERINFO_SHARE_KEY_SESSION, decodesessionKey);
				sessionKey = decodesessionKey;
				editor.commit();
			}
		}
		return sessionKey;
	}

	/**
	 * 获取登录状态
	 */
	public boolean getLoginState() {
		// Login state depends only on whether the serialized user can be read back.
		UserInfoVO userInfo = this.getUserInfo();
		if (userInfo != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取用户名称
	 */
	public String getUserName() {
		String userName = null;
		UserInfoVO userInfo = this.getUserInfo();
		if (userInfo != null) {
			// Prefers username and falls back to the true name when username is null; the result
			// is null when no user is stored.
			if (userInfo.getUsername() != null)
				userName = userInfo.getUsername();
			else
				userName = userInfo.getTruename();
		}
		return userName;
	}

	/**
	 * 获取用户id
	 */
	public int getUserId() {
		int userId = this.getUserInfoIntValue(USERINFO_SHARE_KEY_USERID);
		// Zero is also the missing-entry default of getUserInfoIntValue, so an id of 0 always
		// triggers the fallback; for example, a file with a user but no id entry gets the user's
		// id copied into that entry on the first call.
		if (userId == 0) {
			UserInfoVO userInfo = this.getUserInfo();
			if (userInfo != null) {
				userId = userInfo.getId();

				SharedPreferences mSharedPreferences = mContext.getSharedPreferences(USERINFO_SHARE, Context.MODE_PRIVATE);
				Editor editor = mSharedPreferences.edit();
				editor.putInt(USERINFO_SHARE_KEY_USERID, userId);
				editor.commit();
			}
		}
		return userId;
	}

	/**
	 * 获取邮箱
	 */
	public String getEmail() {
		String email = null;
		UserInfoVO userInfo = this.getUserInfo();
		if (userInfo != null) {
			email = userInfo.getEmail();
		}
		return email;
	}

	/**
	 * 获取用户状态 无法获取时返回 InitStatus
	 * 
	 */
	public int getStatus() {
		int status = InitStatus;
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(USERINFO_SHARE, Context.MODE_PRIVATE);
		// Checks contains rather than the int default because 0 can be a real status; with neither
		// an entry nor a user, InitStatus (-100) is returned.
		if (mSharedPreferences.contains(USERINFO_SHARE_KEY_STATUS)) {
			status = getUserInfoIntValue(USERINFO_SHARE_KEY_STATUS);
		} else {
			// status未单独存储时从用户对象中读取
			UserInfoVO userInfo = this.getUserInfo();
			if (userInfo != null) {
				status = userInfo.getStatus();
				Editor editor = mSharedPreferences.edit();
				editor.putInt(USERINFO_SHARE_KEY_STATUS, status);
				editor.commit();
			}
		}
		return status;
	}

	/**
	 * 获取手机号
	 */
	public String getTelphone() {
		String phone = null;
		UserInfoVO userInfo = this.getUserInfo();
		if (userInfo != null) {
			phone = userInfo.getMobile();
		}
		return phone;

	}

	/**
	 * 获取用户类型
	 */
	public int getUserType() {
		// 0 is returned when no user is stored.
		int userType = 0;
		UserInfoVO userInfo = this.getUserInfo();
		if (userInfo != null) {
			userType = userInfo.getUsertype();
		}
		return userType;

	}

	/**
	 * 清空用户信息
	 */
	public void ClearUserInfo() {
		// Clears the whole file, including the session key and the authentication status and
		// reason.
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(USERINFO_SHARE, Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * 获取String型字段
	 */
	public String getUserInfoStrValue(String key) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(USERINFO_SHARE, Context.MODE_PRIVATE);
		return mSharedPreferences.getString(key, null);
	}

	/**
	 * 获取Boolean字段
	 */
	public Boolean getUserInfoBooleanValue(String key) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(USERINFO_SHARE, Context.MODE_PRIVATE);
		// false when the key is absent.
		return mSharedPreferences.getBoolean(key, false);
	}

	/**
	 * 获取int字段
	 */
	public int getUserInfoIntValue(String key) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(USERINFO_SHARE, Context.MODE_PRIVATE);
		// 0 when the key is absent; getUserId relies on this default.
		return mSharedPreferences.getInt(key, 0);
	}

	public static String getUserAuthenticationStatus(Context mContext) {
		
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(USERINFO_SHARE, Context.MODE_PRIVATE);
		// Defaults to "1" when no status was saved; this entry is separate from the cached user
		// object.
		return mSharedPreferences.getString(USERINFO_USER_AUTH_STATUS, "1");
	}

	public static String getUserAuthenticationReason(Context mContext) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(USERINFO_SHARE, Context.MODE_PRIVATE);
		// Empty string when no reason was saved.
		return mSharedPreferences.getString(USERINFO_USER_AUTH_REASON, "");
	}

	/**
	 * Writes status and reason in one commit so they are read back as a pair.
	 */
	public static void setUserAuthenticationDetails(Context mContext, String status, String reason) {

		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(USERINFO_SHARE, Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putString(USERINFO_USER_AUTH_STATUS, status);
		editor.putString(USERINFO_USER_AUTH_REASON, reason);
		editor.commit();
	}

}
