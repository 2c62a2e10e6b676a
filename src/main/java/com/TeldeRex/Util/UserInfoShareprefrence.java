/*
 * Keeps the logged-in user in the private "userInfo" SharedPreferences file. The whole UserInfoVO
 * is Java-serialized and Base64-encoded under "user", while the id, the status and a session key
 * decoded with an AES key from a string resource are stored as separate keys. Most getters
 * deserialize the full object on every call. getLocalSessionKey, getUserId and getStatus read
 * their own keys first and, when these are missing, fall back to the object and write the value
 * back. saveUnLoginSessionkey and ClearUserInfo both remove the user record.
 */
package com.TeldeRex.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.AlvaTor.BASE64.BASE64Decoder;
import com.AlvaTor.BASE64.BASE64Encoder;
import com.AlvaTor.exception.WelvezaError;
import com.AlvaTor.RUtil;
import com.TeldeRex.VO.DateDeserializer;
import com.TeldeRex.VO.SpecialityDeserializer;
import com.TeldeRex.VO.SpecicalityVO;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.SessionKeyUtil;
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

public class UserInfoShareprefrence {
	private Context mcontext;
	private  static final String USERINFO_SHARE="userInfo";
	private static final String USERINFO_SHARE_KEY_STATUS="status";
	/**
	 * Returned by getStatus when neither a status key nor a user object is stored.
	 */
	public static final int InitStatus=-100;//未初始化状态
	private static final String USERINFO_SHARE_KEY_USERINFO="user";
	private static final String USERINFO_SHARE_KEY_USERID="userId";
	private static final String USERINFO_SHARE_KEY_SESSION="sessionkey";
	public UserInfoShareprefrence(Context context){
		mcontext=context;
	}
	/**
	 * Created lazily on first use; later calls ignore their context argument and reuse the first
	 * one.
	 */
	public static UserInfoShareprefrence uiu=null;
	public static UserInfoShareprefrence getInstance(Context context){
		if(uiu==null){
			uiu=new UserInfoShareprefrence(context);
		}
		return uiu;
	}
	
	
	/**
	 * 保存userinfo至shareprefrence
	 */
	public boolean saveUserInfo(UserInfoVO userInfo){
		boolean contain=false;
		// An empty key resource throws WelvezaError before anything is written.
		String AESKEY=getAESKey();
		if(TextUtils.isEmpty(AESKEY)){
			throw new WelvezaError("sessonkey解密密码不能为空");
		}
		contain= saveUserInfo(userInfo, AESKEY);
		return contain;
	}
	
	/**
	 * 保存userinfo至shareprefrence
	 */
	public boolean saveUserInfo(UserInfoVO userInfo,String AESKEY){
		boolean contain=false;
		SharedPreferences mSharedPreferences=this.mcontext.getSharedPreferences(USERINFO_SHARE, Activity.MODE_PRIVATE);
	    try {
		    // A serialization IOException is caught below and makes the method return false, and
		    // because commit is never reached, nothing is stored.
		    String userBase64=TranslateUserInfoTOString(userInfo);
	    	Editor e=mSharedPreferences.edit();
	    	e.putString(USERINFO_SHARE_KEY_USERINFO, userBase64);
	    	e.putInt(USERINFO_SHARE_KEY_USERID, userInfo.getId());
	    	e.putInt(USERINFO_SHARE_KEY_STATUS, userInfo.getStatus());
	    	SessionKeyUtil skdu=new SessionKeyUtil();
	    	// The separate key holds the decoded session, while the serialized object keeps the
	    	// session key exactly as it came from the server.
	    	e.putString(USERINFO_SHARE_KEY_SESSION, 
	    			skdu.decodeSessionKey(userInfo.getSessionKey(),AESKEY));
			// commit writes synchronously, so readers that run right after this call see all four
			// values.
			e.commit();
			contain=true;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return contain;
	}
	
	/**
	 * 将UserInfo 转化为String
	 * @param userInfo
	 * @return
	 * @throws IOException
	 */
	public static String TranslateUserInfoTOString(UserInfoVO userInfo) throws IOException {
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		ObjectOutputStream oos=new ObjectOutputStream(baos);
		// Plain Java serialization, so reading it back needs a compatible UserInfoVO class; if it
		// fails, getUserInfo catches the error and returns null.
		oos.writeObject(userInfo);
			
		BASE64Encoder encoder=new BASE64Encoder();
		// Base64 output is ASCII, so the platform default charset does not change the text.
		String userBase64=new String(encoder.encode(baos.toByteArray()));
		return userBase64;
	}
	
	/**
	 * 将String 转化为UserInfo
	 * @param userBase64
	 * @return
	 */
	public static UserInfoVO TranslateStringTOUserInfo(String userBase64) throws IOException, ClassNotFoundException {
		if(userBase64==null){
			return null;
		}
		
		BASE64Decoder decoder=new BASE64Decoder();
		byte[] userByte=decoder.decodeBuffer(userBase64);
		ByteArrayInputStream bais=new ByteArrayInputStream(userByte);
		ObjectInputStream ois= new ObjectInputStream(bais);
		UserInfoVO mUserInfo=(UserInfoVO) ois.readObject();
		return mUserInfo;
	}
	
	/**
	 * 获取用户信息
	 */
	public UserInfoVO getUserInfo(){
			UserInfoVO userInfo=null;
		    try {	
		    	// Returns null both when no user is stored and when decoding fails, because every
		    	// exception is caught below.
		    	String userBase64=mcontext.getSharedPreferences(USERINFO_SHARE, Activity.MODE_PRIVATE).getString(USERINFO_SHARE_KEY_USERINFO, null);
		    	if(userBase64!=null){
		    		userInfo=TranslateStringTOUserInfo(userBase64);
		    	}
			} catch (Exception e) {
				e.printStackTrace();
			}
	       return userInfo;
	}
	/**
	 * 将json转化为UserVO对象
	 * @param user
	 * @return
	 */
	public UserInfoVO JSONToUserInfoVO(String user){
		        UserInfoVO mUserInfo=null;
		        if(user==null){
		        	return null;
		        }
		        // A new Gson is built on each call, with the Date and SpecicalityVO adapters;
		        // malformed JSON throws Gson's unchecked exception, which this method does not
		        // catch.
		        GsonBuilder gsonb=new GsonBuilder();
		        gsonb.registerTypeAdapter(Date.class, new DateDeserializer());//添加解码器处理gson时间类型格式不一致的问题
		        gsonb.registerTypeAdapter(SpecicalityVO.class, new SpecialityDeserializer());//添加解码器处理gson当提供value值时的数据类型与默认类型不一致的问题
		        Gson gson =gsonb.create(); 
		        Type UserInfoType = new TypeToken<UserInfoVO>(){}.getType();
		        mUserInfo = gson.fromJson(user, UserInfoType);
		        return mUserInfo;
	}
	/**
	 * 处理从服务器端得到的json并存储
	 */
	public boolean SaveUserInfo(String user){
		boolean issuccess=false;
		String AESKEY=getAESKey();
		if(TextUtils.isEmpty(AESKEY)){
			throw new WelvezaError("sessonkey解密密码不能为空");
		}
		issuccess=SaveUserInfo(user, AESKEY);
		return issuccess;
	}
	
	/**
	 * 处理从服务器端得到的json并存储
	 */
	public boolean SaveUserInfo(String user,String AESKEY){
		boolean issuccess=false;
		// A null argument, or JSON that Gson maps to null such as an empty string, returns false
		// and stores nothing.
		if(user!=null){
		UserInfoVO userInfo=JSONToUserInfoVO(user);
		if(userInfo!=null){
			issuccess=saveUserInfo(userInfo, AESKEY);
		}
		}
		return issuccess;
	}
	/**
     * 保存未登录情况下获取到的sessionkey
     * 
     */
	public void saveUnLoginSessionkey(String sessionkey){
		// The key is stored as given, without decoding, and the user, id and status are removed,
		// so getLoginState becomes false while getLocalSessionKey returns this key; a null
		// argument changes nothing.
		if(sessionkey!=null){
            SharedPreferences mSharedPreferences=mcontext.getSharedPreferences(USERINFO_SHARE, Activity.MODE_PRIVATE);
		    Editor e=mSharedPreferences.edit();
		    e.putString(USERINFO_SHARE_KEY_SESSION,sessionkey);
		    e.remove(USERINFO_SHARE_KEY_USERINFO);
		    e.remove(USERINFO_SHARE_KEY_USERID);
		    e.remove(USERINFO_SHARE_KEY_STATUS);
		    e.commit();
		}
	}

    public List<SpecicalityVO> getSpecialList(){
    	List<SpecicalityVO> SpecialList=new ArrayList<SpecicalityVO>();
    	UserInfoVO userinfo=getUserInfo();
    	if(userinfo!=null){
    		// Gives an empty list only when no user exists; otherwise it returns the object's own
    		// list, which may be null.
    		SpecialList=userinfo.getSpecialtylist();
    	}
    	return SpecialList;
    }
    /**
     * 获取本地session
     * @return
     * 无本地session返回null
     */
    public String getLocalSessionKey(){
    	String sessionkey="";
    	// Throws WelvezaError when the key resource is empty, even if a session is already stored.
    	String AESKEY=getAESKey();
		if(TextUtils.isEmpty(AESKEY)){
			throw new WelvezaError("sessonkey解密密码不能为空");
		}
		sessionkey=getLocalSessionKey(AESKEY);
    	return sessionkey;
    }
    /**
     * 获取AEsKEy
     * @return
     * 资源中配置的AES密钥
     */
    public String getAESKey(){
    	String AESKEY=this.mcontext.getResources().getString(RUtil.getStringId(mcontext,"welveza_user_aeskey"));
    	return AESKEY;
    }
    /**
     * 获取本地session
     * @return
     * 无本地session返回null
     */
    public String getLocalSessionKey(String AESKEY){
    	String sessionkey=getUserInfoStrValue(USERINFO_SHARE_KEY_SESSION);
    	// The separate key is missing, so the session is taken from the stored object, decoded and
    	// cached; later calls then take the fast path. With no user object, the result stays null.
    	if(sessionkey==null){
    		//升级兼容策略
    		UserInfoVO userInfo=getUserInfo();
    		if(userInfo!=null){
		    	sessionkey=userInfo.getSessionKey();
		    	SharedPreferences mSharedPreferences=mcontext.getSharedPreferences(USERINFO_SHARE, Activity.MODE_PRIVATE);
	    		Editor e=mSharedPreferences.edit();
	    		SessionKeyUtil skdu=new SessionKeyUtil();
	    		sessionkey=skdu.decodeSessionKey(sessionkey,AESKEY);
	    		e.putString(USERINFO_SHARE_KEY_SESSION, sessionkey);
	            e.commit();
    		}
    		//升级兼容策略
    	}
    	return sessionkey;
    }
	public boolean getLoginState(){
		UserInfoVO userInfo= getUserInfo();
		// Only a stored, decodable user object counts as logged in; an unlogged session key does
		// not.
		return userInfo!=null;
	}	
	public String getUserName(){
		String username=null;
		UserInfoVO userinfo=getUserInfo();
		if(userinfo!=null){
			// The username is preferred, with truename as the fallback, and both may be null.
			if(userinfo.getUsername()!=null){
				username=userinfo.getUsername();
			}else{
				username=userinfo.getTruename();
			}
		}
		return username;
	}
	
    public int getUserId(){
			int userId=getUserInfoIntValue(USERINFO_SHARE_KEY_USERID);
			// getInt returns 0 for a missing key, so 0 means not cached; a real id of 0 repeats
			// the fallback and writes 0 back on every call.
			if(userId==0){
			//升级兼容策略
			UserInfoVO userInfo=getUserInfo();
			if(userInfo!=null){
				userId=userInfo.getId();
				SharedPreferences mSharedPreferences=mcontext.getSharedPreferences(USERINFO_SHARE, Activity.MODE_PRIVATE);
	    		Editor e=mSharedPreferences.edit();
	    		e.putInt(USERINFO_SHARE_KEY_USERID, userId);
	            e.commit();
			}
			//升级兼容策略
			}
			return userId;
		}
    
    public String getEmail(){
    	String email=null;
    	UserInfoVO userInfo=getUserInfo();
    	if(userInfo!=null){
    		email=userInfo.getEmail();
    	}
    	return email;
    }
    public int getStatus(){
    	int status=InitStatus;
    	SharedPreferences sharePreference=mcontext.getSharedPreferences(USERINFO_SHARE, Activity.MODE_PRIVATE);
    	// contains is checked because any int, including 0, may be a valid status; with no key and
    	// no user object, the result is InitStatus (-100).
    	if(sharePreference.contains(USERINFO_SHARE_KEY_STATUS)){
    		status=getUserInfoIntValue(USERINFO_SHARE_KEY_STATUS);
    	}else{
    	//升级兼容策略
		UserInfoVO userInfo=getUserInfo();
    	if(userInfo!=null){
			status=userInfo.getStatus();
			Editor e=sharePreference.edit();
			e.putInt(USERINFO_SHARE_KEY_STATUS, status);
	        e.commit();
		}
    	//升级兼容策略
    	}
    	return status;
    }
	
	public String getTelphone(){
		String phone=null;
		UserInfoVO userInfo=getUserInfo();
		if(userInfo!=null){
			phone=userInfo.getMobile();
		}
		return phone;
	}
	
	
	public int getUserType(){
		// Returns 0 when no user object is stored.
		int usertype=0;
		UserInfoVO userInfo=getUserInfo();
		if(userInfo!=null){
			usertype=userInfo.getUsertype();
		}
    	return usertype;
	}
	public void ClearUserInfo(){
	  	SharedPreferences mSharedPreferences=mcontext.getSharedPreferences(USERINFO_SHARE, Activity.MODE_PRIVATE);
	  		Editor e=mSharedPreferences.edit();
	  		// Removes every key, including the session key, whereas saveUnLoginSessionkey keeps a
	  		// session.
	  		e.clear();
	        e.commit();
	}
	public String getUserInfoStrValue(String key){
		String value=null;
	   	SharedPreferences mSharedPreferences=mcontext.getSharedPreferences(USERINFO_SHARE, Activity.MODE_PRIVATE);
	   	value=mSharedPreferences.getString(key, null);
		return value;
	}
	public Boolean getUserInfoBooleanValue(String key){
		boolean value=false;
	    SharedPreferences mSharedPreferences=mcontext.getSharedPreferences(USERINFO_SHARE, Activity.MODE_PRIVATE);
	  	// SharedPreferences throws ClassCastException if the key holds a non-boolean value; a
	  	// missing key gives false.
	  	value=mSharedPreferences.getBoolean(key, false);
		return value;
	}
	public int getUserInfoIntValue(String key){
		int userinfovalue=0;
    	SharedPreferences mSharedPreferences=mcontext.getSharedPreferences(USERINFO_SHARE, Activity.MODE_PRIVATE);
    	// A missing key gives 0, which getUserId treats as not cached.
    	userinfovalue=mSharedPreferences.getInt(key,0);
		return userinfovalue;
	}
}
