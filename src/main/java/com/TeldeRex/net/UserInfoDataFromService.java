/*
 * Client for a remote user-account service that turns device registration, login, sign-up,
 * verification-code, password-recovery, profile and specialty calls into lists of name/value
 * pairs. Almost every public method follows the same steps: check required arguments, add an "m"
 * action name plus its fields, and post through the inherited getDataByHttp to a URL from
 * UserManageConstantData. That URL is resolved with the Context held by one shared instance
 * obtained from getInstance. The catching methods return null on any exception, otherwise the
 * response text. PostFileByHttp and httpPost build a short-lived HttpClient per call and send
 * multipart or form-encoded bodies.
 */
package com.TeldeRex.net;

import android.content.Context;

import com.AlvaTor.netdata.AbstractHttpService;
import com.TeldeRex.UserManageConstantData;
import com.blueware.agent.android.instrumentation.HttpInstrumentation;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * 从服务器获取数据
 */
public class UserInfoDataFromService extends AbstractHttpService{
	/**
	 * 登录接口地址
	 */
	public static final String USER_AUTHENTICATE = "http://services.example/UserService/UserDataNewServlet";

	/**
	 * Private so that getInstance is the only way to create the object; the context goes to the
	 * superclass, which supplies the context field read by every URL lookup below.
	 */
	private UserInfoDataFromService(Context context) {
		super(context);
	}
	
	/**
	 * Shared instance; null until the first getInstance call and never reset by this class.
	 */
	private static UserInfoDataFromService uidfs;
	
	public static UserInfoDataFromService getInstance(Context context){
		// Lazy creation without locking. After the first call, later calls return the same object
		// and their context argument is not used.
		if(uidfs == null){
			uidfs = new UserInfoDataFromService(context);
		}
		return uidfs;
	}

	/**
	 * Convenience overload that derives deviceInfo from a SessionKeyBuildInfoVO before registering
	 * the device.
	 */
	public String getSessionKeyFromService(Context mcontext,String deviceID,SessionKeyBuildInfoVO keyInfo) {
		// A missing keyInfo ends the call with null before any network work.
		if(keyInfo == null)return null;
		String appName = keyInfo.getAppName();
		String appVersion = keyInfo.getAppVersionName();
		String AESKey = keyInfo.getAesKey();
		// SessionKeyUtil builds the device description from the context, app name, app version and
		// AES key. This line is outside any try, so an exception here reaches the caller instead
		// of becoming null.
		String deviceInfo = new SessionKeyUtil().sessionKeyNeedInfo(mcontext,appName,appVersion,AESKey);
		// The app version is reused as the version field of the registration request.
		return getSessionKeyFromService(deviceID, deviceInfo, appVersion);
	}
	
	/**
	 * 注册设备获取SessionKey
	 * @param deviceID
	 * @param deviceInfo
	 * @param version
	 * @return
	 */
	public String getSessionKeyFromService(String deviceID,String deviceInfo,String version){
		// result stays null unless getDataByHttp returns; any exception thrown before or during
		// the request leaves it null.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			// Only deviceInfo and version are checked; deviceID is sent even when it is null. An
			// exception from this check jumps to the catch, so no request is made.
			checkNullParams(deviceInfo,version);
			param.add(new NameValuePair("m", "DeviceRegister"));
			param.add(new NameValuePair("deviceInfo", deviceInfo));
			param.add(new NameValuePair("version", version));
			// The device ID travels under the name "sessionKey", the same field later calls use
			// for the key this registration returns.
			param.add(new NameValuePair("sessionKey", deviceID));
			// Device registration goes to getOldUserInfoUrl, like login and the older registration
			// calls; most other calls use getUserInfoUrl.
			result = getDataByHttp(UserManageConstantData.getOldUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Older specialty query ("GetMyDefineDataSpeciality"); getSpeciallistDataFromService below
	 * sends the same fields with "GetSpecialtys".
	 */
	@Deprecated
	/**
	 * 获取科室信息列表
	 * @param sessionkey 
	 * @return
	 */
	public String getSpecialistDataFromService(String sessionkey) {
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			// Throwing here turns into a null return through the catch below.
			checkNullParams(sessionkey);
			param.add(new NameValuePair("m", "GetMyDefineDataSpeciality"));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取科室信息列表
	 * @param sessionkey 
	 * @return
	 */
	public String getSpeciallistDataFromService(String sessionkey) {
		// Same shape as the deprecated method above: only the session key plus a different action
		// name, sent to getUserInfoUrl.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey);
			param.add(new NameValuePair("m", "GetSpecialtys"));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * 修改登录用户信息
	 * @param sessionkey
	 * @param idArr
	 * @return
	 */
	public String UpdateSpecialistDataFromService(String sessionkey,String idArr) {
		// Saves the chosen specialties for the session's user.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			// Both values are required; idArr goes out unchanged, so its format is set by the
			// caller.
			checkNullParams(sessionkey,idArr);
			param.add(new NameValuePair("m", "dodefineSpeciality"));
			param.add(new NameValuePair("sessionKey", sessionkey));
			// The ID list is sent as "Specialty"; SaveSpecialtyByDeviceIDFromService sends a
			// similar list as "idArr".
			param.add(new NameValuePair("Specialty", idArr));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 登录，获取sessionkey
	 * @param sessionkey
	 * @param userName
	 * @param passWord
	 * @return
	 */
	public  String LoginFromService(String sessionkey,String userName,String passWord){
		// Account-name login against the older endpoint; the newer NewLoginV2FromService sends
		// "Account" to getUserInfoUrl instead.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			// All three arguments are checked before the password is added to the request.
			checkNullParams(sessionkey, userName, passWord);
			param.add(new NameValuePair("m", "Login"));
			param.add(new NameValuePair("UserName", userName));
			param.add(new NameValuePair("UserPassword", passWord));
			param.add(new NameValuePair("sessionKey", sessionkey));
			// Uses getOldUserInfoUrl, matching the device registration that produced the key.
			result = getDataByHttp(UserManageConstantData.getOldUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提交注册信息
	 * @param sessionkey
	 * @param userName
	 * @param address
	 * @param mobile
	 * @param email
	 * @param hospital
	 * @param position
	 * @param mediacalSpeciality
	 * @param university
	 * @param nickName
	 * @param province
	 * @param degree
	 * @param userType
	 * @param city
	 * @param universitySpeciality
	 * @return
	 */
	public  String SubmitUserInfoToService(String sessionkey,String userName,String password,String address,String mobile,String email,String hospital,String position,String mediacalSpeciality,String doctorLicenceNum,String idcard,String university,String nickName,String province,String degree,String userType,String city,String universitySpeciality){
		// Full registration form. The required fields depend on userType, but every field is sent
		// either way.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			// "200" requires the hospital-side fields (province, city, hospital, medical
			// speciality, position) besides the account fields. For example, a "200" call with a
			// null city fails the check and returns null without posting.
			if("200".equals(userType)){
				checkNullParams(sessionkey, userName, password, email, province, city, hospital, mediacalSpeciality, position);
			}else if ("100".equals(userType)) {
				// "100" requires university, university speciality and degree instead. Any other
				// userType skips the checks entirely and posts whatever values were given.
				checkNullParams(sessionkey, userName, password, email, university, universitySpeciality, degree);
			}
			// Address, mobile, doctor licence number and ID card are never checked, so they may be
			// null in the posted list.
			param.add(new NameValuePair("m", "SubmitUserInfo"));
			param.add(new NameValuePair("sessionKey", sessionkey));
			param.add(new NameValuePair("UserName", userName));
			param.add(new NameValuePair("UserPassword", password));
			param.add(new NameValuePair("Address", address));
			param.add(new NameValuePair("Mobile", mobile));
			param.add(new NameValuePair("Email", email));
			param.add(new NameValuePair("Hospital", hospital));
			param.add(new NameValuePair("Position", position));
			param.add(new NameValuePair("University", university));
			// nickName is sent under "TrueName".
			param.add(new NameValuePair("TrueName", nickName));
			param.add(new NameValuePair("Province", province));
			param.add(new NameValuePair("Degree", degree));
			param.add(new NameValuePair("UserType", userType));
			param.add(new NameValuePair("City", city));
			param.add(new NameValuePair("UniversitySpeciality", universitySpeciality));
			param.add(new NameValuePair("MediacalSpeciality", mediacalSpeciality));
			param.add(new NameValuePair("DoctorLicenceNum", doctorLicenceNum));
			param.add(new NameValuePair("IdCard", idcard));
			// Registration posts to the older endpoint, like LoginFromService.
			result = getDataByHttp(UserManageConstantData.getOldUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取 用户注册级联选择数据
	 * @param sessionkey
	 * @return
	 */
	public  String InitSelectDataFromService(String sessionkey){
		// Fetches the data used to fill the linked selection lists of the registration form.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey);
			param.add(new NameValuePair("m", "InitSelectData"));
			param.add(new NameValuePair("sessionKey", sessionkey));
			// Older endpoint; doGetCityByProvinceIdFromService fetches the city level for one
			// province.
			result = getDataByHttp(UserManageConstantData.getOldUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 修改密码
	 * @param sessionkey
	 * @param newPassWord
	 * @param oldPassword
	 * @return
	 */
	public  String UpdatePasswordFromService(String sessionkey,String newPassWord,String oldPassword){
		// Same request as NewUpdatePasswordFromService except that it posts to getOldUserInfoUrl.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			// Both passwords and the key must pass the check; otherwise no request is sent.
			checkNullParams(sessionkey, newPassWord, oldPassword);
			param.add(new NameValuePair("m", "UpdatePassword"));
			param.add(new NameValuePair("newUserPassword", newPassWord));
			param.add(new NameValuePair("oldUserPassword", oldPassword));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getOldUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 根据省份获取城市。
	 * @param sessionkey
	 * @param provinceid
	 * @return
	 */
	public  String doGetCityByProvinceIdFromService(String sessionkey,String provinceid){
		// Returns the cities under one province ID as the service's raw response text.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			// provinceid is sent unchanged as "provinceid".
			checkNullParams(sessionkey, provinceid);
			param.add(new NameValuePair("m", "doGetCityByProvinceId"));
			param.add(new NameValuePair("provinceid", provinceid));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getOldUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Email-based password reset on the older endpoint; FindPasswordByEmailFromServcice sends the
	 * same "SubmitForgetPassword" fields to getUserInfoUrl.
	 */
	@Deprecated
	/**
	 * 找回密码，发送邮件（弃用）
	 * @param sessionkey
	 * @param username
	 * @param email
	 * @return
	 */
	public String FindPasswordFromService(String sessionkey,String username,String email){
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey, username, email);
			param.add(new NameValuePair("m", "SubmitForgetPassword"));
			param.add(new NameValuePair("UserName", username));
			param.add(new NameValuePair("Email", email));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getOldUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 查询用户名是否可用
	 * @param sessionkey
	 * @param username
	 * @return
	 */
	public String GetUserNameIsExistFromService(String sessionkey,String username){
		// Asks whether a user name is already taken; the answer is returned as raw response text
		// for the caller to parse.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey, username);
			param.add(new NameValuePair("m", "GetUserNameIsExist"));
			param.add(new NameValuePair("UserName", username));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getOldUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 注册时获取验证码
	 * @param sessionkey
	 * @param Mobile
	 * @return
	 */
	public  String SendVerificationFromService(String sessionkey,String Mobile){
		// Registration code request ("doSendRegVerification"); doSendVerificationFromService is
		// identical apart from its action name "doSendVerification".
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey, Mobile);
			param.add(new NameValuePair("m", "doSendRegVerification"));
			param.add(new NameValuePair("Mobile", Mobile));
			param.add(new NameValuePair("sessionKey", sessionkey));
			// Verification-code calls use the newer getUserInfoUrl.
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 发验证码
	 * @param sessionkey
	 * @param mobile
	 * @return
	 */
	public  String doSendVerificationFromService(String sessionkey,String mobile){
		// Same fields and URL as SendVerificationFromService with a different action name.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey, mobile);
			param.add(new NameValuePair("m", "doSendVerification"));
			param.add(new NameValuePair("Mobile", mobile));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Third variant of the same request, with action "doSendFindMobileVerification".
	 */
	@Deprecated
	/**
	 * 发验证码
	 * @param sessionkey
	 * @param mobile
	 * @return
	 */
	public  String doSendFindMobileVerificationFromService(String sessionkey,String mobile){
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey, mobile);
			param.add(new NameValuePair("m", "doSendFindMobileVerification"));
			param.add(new NameValuePair("Mobile", mobile));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取验证码（传sessionKey）
	 * @param sessionkey
	 * @return
	 */
	public String doSendWithdrawVerificationFromService(String sessionkey){
		// Unlike every other request builder here, this one neither checks its argument nor sends
		// an "m" action; only the session key is posted.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			param.add(new NameValuePair("sessionKey", sessionkey));
			// The target URL comes from getWithdrawVerifyCode rather than the user-info URLs.
			result = getDataByHttp(UserManageConstantData.getWithdrawVerifyCode(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 获取SSO
	 * @param sessionkey
	 * @return
	 */
	public  String SSOLoginFromService(String sessionkey){
		// Exchanges the session key for an SSO key ("GetSSOSessionKey");
		// DelSSOSessionKeyFromService sends the same fields with "DelSSOSessionKey".
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey);
			param.add(new NameValuePair("m", "GetSSOSessionKey"));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 删除SSOSessionKey
	 * @param sessionkey
	 * @return
	 */
	public  String DelSSOSessionKeyFromService(String sessionkey){
		// Removes the SSO key tied to this session; same request shape as SSOLoginFromService.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey);
			param.add(new NameValuePair("m", "DelSSOSessionKey"));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends action "Login" like LoginFromService, but with an "Account" field and to
	 * getUserInfoUrl.
	 */
	@Deprecated
	/**
	 * 新登录接口（弃用）
	 * @param sessionkey
	 * @param account
	 * @param password
	 * @return
	 */
	public  String NewLoginFromService(String sessionkey,String account,String password){
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey, account, password);
			// NewLoginV2FromService sends the same three fields with action "LoginV2".
			param.add(new NameValuePair("m", "Login"));
			param.add(new NameValuePair("Account", account));
			param.add(new NameValuePair("UserPassword", password));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 提交注册信息
	 * @param sessionkey
	 * @param Mobile
	 * @param UserPassword
	 * @param verification
	 * @param AcceptNews
	 * @param invitationNum
	 * @return
	 */
	public  String SubmitUserInfoToService(String sessionkey, String Mobile, String UserPassword, String verification, String AcceptNews,String invitationNum){
		// Mobile-based registration overload; SubmitUserInfoByReceiptCodeToService sends a receipt
		// code in place of the verification code.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			// AcceptNews and invitationNum are not checked and are sent even when null.
			checkNullParams(sessionkey, Mobile, UserPassword, verification);
			param.add(new NameValuePair("m", "SubmitUserInfo"));
			param.add(new NameValuePair("Mobile", Mobile));
			param.add(new NameValuePair("sessionKey", sessionkey));
			param.add(new NameValuePair("UserPassword", UserPassword));
			param.add(new NameValuePair("verification", verification));
			param.add(new NameValuePair("AcceptNews", AcceptNews));
			// The invitation number travels as "InvitationCode".
			param.add(new NameValuePair("InvitationCode", invitationNum));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 注册成功统计渠道号
	 * @param sessionkey
	 * @param channelNo
	 * @return
	 */
	public String StatisticChannelAfterRegisterToService(String sessionkey,String channelNo){
		// Fixes the position value to "register" for the shared channel-statistics request.
		return StatisticChannelToService(sessionkey, "register", channelNo);
	}
	
	/**
	 * app操作时上传渠道号
	 * @param sessionkey
	 * @param channelNo
	 * @return
	 */
	public String StatisticChannelOnAppOpenToService(String sessionkey,String channelNo){
		// Same request as above with position "open".
		return StatisticChannelToService(sessionkey, "open", channelNo);
	}
	
	/**
	 * 统计渠道号
	 * @param sessionkey
	 * @param position
	 * @param channelNo
	 * @return
	 */
	public String StatisticChannelToService(String sessionkey,String position,String channelNo){
		// Reports a channel number together with the point in the app where it was recorded.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			// position is not part of the check, so callers other than the two wrappers may send a
			// null position.
			checkNullParams(sessionkey, channelNo);
			param.add(new NameValuePair("m", "channelStatictis"));
			param.add(new NameValuePair("channel", channelNo));
			// The position string is sent under the same "Position" name used for job titles in
			// the profile calls.
			param.add(new NameValuePair("Position", position));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Older single-step profile completion; UpdateUserInfoOneV2ToService sends the same fields
	 * with action "UpdateUserInfoOneV2".
	 */
	@Deprecated
	/**
	 * 根据组选项补全用户信息（弃用）
	 * @param sessionKey
	 * @param trueName
	 * @param hospital
	 * @param position
	 * @param mediacalSpeciality
	 * @param userType
	 * @param university
	 * @param universityspeciality
	 * @param degree
	 * @param Status
	 * @return
	 */
	public String UpdateUserInfoOneToService(String sessionKey, String trueName, String hospital,String position, String mediacalSpeciality, 
			String userType, String university, String universityspeciality, String degree,String Status) {
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			// No null check: every field is optional, and the session key goes out unchanged.
			param.add(new NameValuePair("m", "UpdateUserInfoOne"));
			param.add(new NameValuePair("sessionKey", sessionKey));
			// getValue turns null or the text "null" into an empty string, so each field is always
			// present in the request.
			param.add(new NameValuePair("Hospital", getValue(hospital)));
			param.add(new NameValuePair("Position", getValue(position)));
			param.add(new NameValuePair("University", getValue(university)));
			param.add(new NameValuePair("TrueName", getValue(trueName)));
			param.add(new NameValuePair("Degree", getValue(degree)));
			param.add(new NameValuePair("UserType", getValue(userType)));
			param.add(new NameValuePair("UniversitySpeciality", getValue(universityspeciality)));
			param.add(new NameValuePair("MediacalSpeciality", getValue(mediacalSpeciality)));
			param.add(new NameValuePair("Status", getValue(Status)));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Saves the user's specialty on its own ("UpdateUserInfoSecond").
	 */
	@Deprecated
	/**
	 * 单独获取所属科室，并修改
	 */
	public String UpdateUserInfoSecondTOService(String sessionkey,String Specialty){
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey, Specialty);
			param.add(new NameValuePair("m", "UpdateUserInfoSecond"));
			param.add(new NameValuePair("Specialty", Specialty));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取用户信息
	 */
	public String getUserInfoFromService(String sessionkey){
		// Fetches the full profile for the session; compare GetLoginBasicUserInfoFromServcice for
		// the login-state query.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey);
			param.add(new NameValuePair("m", "getUserInfo"));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 保存修改的用户信息
	 */
	public String UpdateUserInfoToService(String sessionkey, String mobile, String trueName, String email, String hospital,
			String position, String mediacalSpeciality, String doctorLicenceNum, String idcard, String userType,
			String university, String universitySpeciality, String degree, String regstatus) {
		// Saves an edited profile; all fields pass through getValue and none are checked.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			param.add(new NameValuePair("m", "UpdateUserInfo"));
			param.add(new NameValuePair("sessionKey", sessionkey));
			// For example, a mobile of null or "null" is sent as "" instead of being left out.
			param.add(new NameValuePair("Mobile", getValue(mobile)));
			param.add(new NameValuePair("Email", getValue(email)));
			param.add(new NameValuePair("Hospital", getValue(hospital)));
			param.add(new NameValuePair("Position", getValue(position)));
			param.add(new NameValuePair("University", getValue(university)));
			param.add(new NameValuePair("TrueName", getValue(trueName)));
			param.add(new NameValuePair("Degree", getValue(degree)));
			param.add(new NameValuePair("UserType", getValue(userType)));
			param.add(new NameValuePair("UniversitySpeciality", getValue(universitySpeciality)));
			param.add(new NameValuePair("MediacalSpeciality", getValue(mediacalSpeciality)));
			param.add(new NameValuePair("DoctorLicenceNum", getValue(doctorLicenceNum)));
			param.add(new NameValuePair("IdCard", getValue(idcard)));
			// regstatus is sent as "Status".
			param.add(new NameValuePair("Status", getValue(regstatus)));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 判断空
	 */
	private String getValue(String param){
		// Normalises optional profile values: null becomes "".
		if(param == null){
			return "";
		}else{
			// The literal text "null" also becomes "", so a value that was stringified from null
			// is not stored as the word "null"; anything else is returned as is.
			if (param.equals("null") || param.equals(0)) {
				return "";
			}else {
				return param;
			}
		}
	}
	
	/**
	 * 根据旧密码修改密码
	 */
	public String NewUpdatePasswordFromService(String sessionkey, String newPassWord, String oldPassword) {
		// Old-password change on the newer endpoint; fields and order match
		// UpdatePasswordFromService.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey, newPassWord, oldPassword);
			param.add(new NameValuePair("m", "UpdatePassword"));
			param.add(new NameValuePair("newUserPassword", newPassWord));
			param.add(new NameValuePair("oldUserPassword", oldPassword));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Email reset overload that also sends the user name.
	 */
	@Deprecated
	/**
	 * 修改密码，需要输入用户名、邮箱
	 */
	public String FindPasswordByEmailFromServcice(String sessionkey, String userName, String email) {
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey, userName, email);
			param.add(new NameValuePair("m", "SubmitForgetPassword"));
			param.add(new NameValuePair("UserName", userName));
			param.add(new NameValuePair("Email", email));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same action as the overload above but without a user name; only the email and key are sent.
	 */
	@Deprecated
	/**
	 * 找回密码
	 */
	public String FindPasswordByEmailFromServcice(String sessionkey, String email) {
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey, email);
			param.add(new NameValuePair("m", "SubmitForgetPassword"));
			param.add(new NameValuePair("Email", email));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Checks a mobile verification code ("ConfirmationVerification");
	 * OldUserConfirmationVerificationFromServcice sends the same fields with its own action name.
	 */
	@Deprecated
	/**
	 * 判断验证码正确否
	 * @param sessionKey
	 * @param Mobile
	 * @param verification
	 * @return
	 */
	public String ConfirmationVerificationFromService(String sessionKey, String Mobile, String verification) {
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionKey, Mobile, verification);
			param.add(new NameValuePair("m", "ConfirmationVerification"));
			param.add(new NameValuePair("Mobile", Mobile));
			param.add(new NameValuePair("verification", verification));
			param.add(new NameValuePair("sessionKey", sessionKey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 根据注册手机号，通过验证码修改密码
	 * @param sessionKey
	 * @param Mobile
	 * @param newpwd
	 * @return
	 */
	public String FindPasswordByMobileFromServcice(String sessionKey, String Mobile, String newpwd) {
		// Sets a new password for a mobile number; the request carries no verification code, only
		// the mobile, new password and session key.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			// All three arguments are required.
			checkNullParams(sessionKey, Mobile, newpwd);
			param.add(new NameValuePair("m", "SubmitMobileForgetPassword"));
			param.add(new NameValuePair("Mobile", Mobile));
			param.add(new NameValuePair("newUserPassword", newpwd));
			param.add(new NameValuePair("sessionKey", sessionKey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 旧用户判断验证码正确否
	 * @param sessionKey
	 * @param Mobile
	 * @param verification
	 * @return
	 */
	public String OldUserConfirmationVerificationFromServcice(String sessionKey, String Mobile, String verification) {
		// Same request shape as ConfirmationVerificationFromService with action
		// "OldUserConfirmationVerification".
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionKey, Mobile, verification);
			param.add(new NameValuePair("m", "OldUserConfirmationVerification"));
			param.add(new NameValuePair("Mobile", Mobile));
			param.add(new NameValuePair("verification", verification));
			param.add(new NameValuePair("sessionKey", sessionKey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 用户选择关注的科室
	 */
	public String GetUserSpecialtyFromServcice(String sessionKey){
		// Only the session key is sent; the result lists the specialties for that session.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionKey);
			param.add(new NameValuePair("m", "GetUserSpecialty"));
			param.add(new NameValuePair("sessionKey", sessionKey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 判断是否登录，与getUserInfoFromService（sessionkey）比较
	 * @param sessionkey
	 * @return
	 */
	public String GetLoginBasicUserInfoFromServcice(String sessionkey){
		// Sends only the session key with "GetLoginBasicUserInfo"; the response is returned raw
		// for the caller to read the login state.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey);
			param.add(new NameValuePair("m", "GetLoginBasicUserInfo"));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 重新绑定手机号
	 * @param isNewBingTel
	 * @param sessionKey
	 * @param Mobile
	 * @param verification
	 * @return
	 */
	public String RebindingMobileFromServcice(boolean isNewBingTel,String sessionKey, String Mobile, String verification) {
		// Rebinds the account's mobile number after code verification.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionKey, Mobile, verification);
			param.add(new NameValuePair("m", "RebindingMobile"));
			param.add(new NameValuePair("Mobile", Mobile));
			// The extra "newType" pair is sent only when isNewBingTel is true; otherwise the
			// request omits it entirely.
			if (isNewBingTel) {
				param.add(new NameValuePair("newType", "newType"));
			}
			param.add(new NameValuePair("verification", verification));
			param.add(new NameValuePair("sessionKey", sessionKey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Older binding call ("TieMobile") without a password.
	 */
	@Deprecated
	/**
	 * 绑定手机号（弃用）
	 * @param sessionKey
	 * @param Mobile
	 * @param verification
	 * @return
	 */
	public String TieMobileFromServcice(String sessionKey, String Mobile, String verification) {
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionKey, Mobile, verification);
			param.add(new NameValuePair("m", "TieMobile"));
			param.add(new NameValuePair("Mobile", Mobile));
			param.add(new NameValuePair("verification", verification));
			param.add(new NameValuePair("sessionKey", sessionKey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 绑定手机号2
	 * @param sessionKey
	 * @param Mobile
	 * @param verification
	 * @param password
	 * @return
	 */
	public String TieMobileFromServcice(String sessionKey, String Mobile, String verification, String password) {
		// Binding with a password ("TieMobile2").
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			// The password is not part of the check and is sent even if null.
			checkNullParams(sessionKey, Mobile, verification);
			param.add(new NameValuePair("m", "TieMobile2"));
			param.add(new NameValuePair("Mobile", Mobile));
			param.add(new NameValuePair("verification", verification));
			param.add(new NameValuePair("UserPassword", password));
			param.add(new NameValuePair("sessionKey", sessionKey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 绑邮箱
	 * @param sessionKey
	 * @param email
	 * @param passWord
	 * @return
	 */
	public String TieEmailFromServcice(String sessionKey, String email, String passWord) {
		// Binds an email address; the password is required alongside it.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionKey, email, passWord);
			param.add(new NameValuePair("m", "TieEmail2"));
			param.add(new NameValuePair("Email", email));
			param.add(new NameValuePair("UserPassword", passWord));
			param.add(new NameValuePair("sessionKey", sessionKey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 登录接口
	 * @param sessionkey
	 * @param account
	 * @param password
	 * @return
	 */
	public String NewLoginV2FromService(String sessionkey,String account,String password){
		// Current account login ("LoginV2"); same fields as NewLoginFromService.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey, account, password);
			param.add(new NameValuePair("m", "LoginV2"));
			param.add(new NameValuePair("Account", account));
			param.add(new NameValuePair("UserPassword", password));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 注册时获取验证码
	 * @param sessionkey
	 * @param Mobile
	 * @return
	 */
	public String SendVerificationV2ByRegFromService(String sessionkey,String Mobile){
		// Fixes newType to "reg" for the shared code request below.
		return SendVerificationV2FromService(sessionkey, Mobile, "reg");
	}
	/**
	 * 找回密码时获取验证码
	 * @param sessionkey
	 * @param Mobile
	 * @return
	 */
	public String SendVerificationV2ByFindPwdFromService(String sessionkey,String Mobile){
		// Fixes newType to "fp" for the same request.
		return SendVerificationV2FromService(sessionkey, Mobile, "fp");
	}
	
	/**
	 * 注册/找回密码时获取验证码
	 * @param sessionkey
	 * @param Mobile
	 * @param newType
	 * @return
	 */
	public String SendVerificationV2FromService(String sessionkey,String Mobile,String newType){
		// Sends "doSendRegVerificationV2" with the mobile number and a newType string that tells
		// the two wrappers' purposes apart.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey, Mobile);
			param.add(new NameValuePair("m", "doSendRegVerificationV2"));
			param.add(new NameValuePair("Mobile", Mobile));
			param.add(new NameValuePair("sessionKey", sessionkey));
			// newType is not checked, so a direct caller may send null here.
			param.add(new NameValuePair("newType", newType));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 新接口，根据邮箱修改密码
	 * @param sessionkey
	 * @param email
	 * @return
	 */
	public String FindPasswordV2FromService(String sessionkey,String email){
		// Starts an email-based reset on the V2 action; only the email and key are sent.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey, email);
			param.add(new NameValuePair("m", "SubmitForgetPasswordV2"));
			param.add(new NameValuePair("Email", email));
			param.add(new NameValuePair("sessionKey", sessionkey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 注册成功重新发送邮件
	 * @param sessionkey
	 * @param email 
	 * @return
	 */
	public String SendEmailAgainForGuiFromService(String sessionkey,String email){
		// Resends the registration email; newType is always "register" here.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionkey, email);
			param.add(new NameValuePair("m", "SendEmailAgainForGui"));
			param.add(new NameValuePair("Email", email));
			param.add(new NameValuePair("sessionKey", sessionkey));
			param.add(new NameValuePair("newType", "register"));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 新接口，根据验证码重置密码
	 * @param sessionKey
	 * @param Mobile
	 * @param verification
	 * @param password
	 * @return
	 */
	public String ConfirmationVerificationV2FromService(String sessionKey, String Mobile, String verification, String password) {
		// Verifies a code and sets the password in one request.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			// The password is not part of the check; a null password still reaches the request.
			checkNullParams(sessionKey, Mobile, verification);
			param.add(new NameValuePair("m", "ConfirmationVerificationV2"));
			param.add(new NameValuePair("Mobile", Mobile));
			param.add(new NameValuePair("verification", verification));
			param.add(new NameValuePair("sessionKey", sessionKey));
			param.add(new NameValuePair("UserPassword", password));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 上行完善单个信息
	 * @param sessionKey
	 * @param trueName
	 * @param hospital
	 * @param position
	 * @param mediacalSpeciality
	 * @param userType
	 * @param university
	 * @param universityspeciality
	 * @param degree
	 * @param Status
	 * @return
	 */
	public String UpdateUserInfoOneV2ToService(String sessionKey, String trueName, String hospital,String position, String mediacalSpeciality, 
			String userType, String university, String universityspeciality, String degree,String Status) {
		// Same fields as UpdateUserInfoOneToService; only the action name "UpdateUserInfoOneV2"
		// differs.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			param.add(new NameValuePair("m", "UpdateUserInfoOneV2"));
			param.add(new NameValuePair("sessionKey", sessionKey));
			// Each optional field goes through getValue so a missing value is sent as "".
			param.add(new NameValuePair("Hospital", getValue(hospital)));
			param.add(new NameValuePair("Position", getValue(position)));
			param.add(new NameValuePair("University", getValue(university)));
			param.add(new NameValuePair("TrueName", getValue(trueName)));
			param.add(new NameValuePair("Degree", getValue(degree)));
			param.add(new NameValuePair("UserType", getValue(userType)));
			param.add(new NameValuePair("UniversitySpeciality", getValue(universityspeciality)));
			param.add(new NameValuePair("MediacalSpeciality", getValue(mediacalSpeciality)));
			param.add(new NameValuePair("Status", getValue(Status)));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取注册送的信息
	 * @param sessionKey
	 * @param Mobile
	 * @return
	 */
	public String GetRegisterReceiptInfoFromService(String sessionKey,String Mobile) {
		// Looks up the registration receipt information for a mobile number.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionKey, Mobile);
			param.add(new NameValuePair("m", "GetRegisterReceiptInfo"));
			param.add(new NameValuePair("Mobile", Mobile));
			param.add(new NameValuePair("sessionKey", sessionKey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Same fields as GetRegisterReceiptInfoFromService; only the action name
	 * "VerifyRegisterReceiptInfo" differs.
	 */
	public String VerifyRegisterReceiptInfoFromServiceService(String sessionKey,String Mobile) {
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionKey, Mobile);
			param.add(new NameValuePair("m", "VerifyRegisterReceiptInfo"));
			param.add(new NameValuePair("Mobile", Mobile));
			param.add(new NameValuePair("sessionKey", sessionKey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提交注册信息
	 */
	public  String SubmitUserInfoByReceiptCodeToService(String sessionkey, String Mobile, String UserPassword,String receiptCode, String AcceptNews,
			String invitationNum){
		// Registration that proves the mobile number with a receipt code rather than a
		// verification code.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			// Receipt code, mobile and password are required; AcceptNews and the invitation number
			// are optional.
			checkNullParams(sessionkey, receiptCode, Mobile, UserPassword);
			param.add(new NameValuePair("m", "SubmitUserInfoByReceiptCode"));
			param.add(new NameValuePair("Mobile", Mobile));
			param.add(new NameValuePair("sessionKey", sessionkey));
			param.add(new NameValuePair("ReceiptCode", receiptCode));
			param.add(new NameValuePair("UserPassword", UserPassword));
			param.add(new NameValuePair("AcceptNews", AcceptNews));
			param.add(new NameValuePair("InvitationCode", invitationNum));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 查询用户所有科室
	 * @param sessionKey 
	 * @return
	 */
	public String GetSpecialtyByDeviceIDFromService(String sessionKey) {
		// Only the session key is sent with "GetSpecialtyByDeviceID".
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionKey);
			param.add(new NameValuePair("m", "GetSpecialtyByDeviceID"));
			param.add(new NameValuePair("sessionKey", sessionKey));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 修改登录用户科室信息
	 * @param sessionKey
	 * @param idArr
	 * @return
	 */
	public String SaveSpecialtyByDeviceIDFromService(String sessionKey,String idArr) {
		// Saves a specialty ID list; both arguments are required.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			checkNullParams(sessionKey,idArr);
			param.add(new NameValuePair("m", "SaveSpecialtyByDeviceID"));
			param.add(new NameValuePair("sessionKey", sessionKey));
			param.add(new NameValuePair("idArr", idArr));
			// The group name is always "literature".
			param.add(new NameValuePair("groupName", "literature"));
			result = getDataByHttp(UserManageConstantData.getUserInfoUrl(context), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 以multipart方式提交，名为uploadFile的参数作为文件上传
	 */
	@Override
	public synchronized String PostFileByHttp(String url, 	List<NameValuePair> nameValuePairs){
		// synchronized serialises uploads on the shared instance. Each call builds its own client,
		// which is shut down in the finally block.
		HttpClient httpClient = initHttpClient();
		HttpPost httpPost = new HttpPost(url);
		String result = null;
		try {
			// Builds the multipart body before sending; an UnsupportedEncodingException from it is
			// an IOException and is caught below.
			setRequestEntity(nameValuePairs, httpPost);
			HttpResponse httpResponse;
			// The freshly built client is always an HttpClient, so the request runs through
			// HttpInstrumentation.execute.
			if (!(httpClient instanceof HttpClient)) {
				httpResponse = httpClient.execute(httpPost);
			} else {
				httpResponse = HttpInstrumentation.execute(httpClient, httpPost);
			}
			// Any status other than 200 leaves result null, and the response body is then not
			// read.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on an IOException, releasing the connections of this call's
			// client.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Every client speaks HTTP/1.1, with a 15000 ms (15 s) connect timeout and a 30000 ms (30 s)
	 * read timeout.
	 */
	private HttpClient initHttpClient(){
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		return httpClient;
	}

	private void setRequestEntity(List<NameValuePair> nameValuePairs, HttpPost httpPost) throws UnsupportedEncodingException{
		// BROWSER_COMPATIBLE mode writes part headers the way browsers do for form uploads.
		MultipartEntity requestEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		for (NameValuePair nameValuePair : nameValuePairs) {
			// The name "uploadFile" is matched case-insensitively, so "UploadFile" is also sent as
			// a file.
			if (nameValuePair.getName().equalsIgnoreCase("uploadFile")) {
				// The value is a file path; a null path leaves the file part out instead of
				// failing.
				if (nameValuePair.getValue() != null) {
					requestEntity.addPart(nameValuePair.getName(), new FileBody(new File(nameValuePair.getValue())));
				}
			} else {
				// All other pairs become text parts.
				requestEntity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue()));
			}
		}
		// The request body is only attached once every pair has been added.
		httpPost.setEntity(requestEntity);
	}
	
	/**
	 * 网络请求
	 * @param url
	 * @param nameValuePairs
	 * @return
	 */
	
	public synchronized String httpPost(String url, List<BasicNameValuePair> nameValuePairs) {
		// Same execute-and-read steps as PostFileByHttp, but the body is a URL-encoded form.
		HttpClient httpClient = initHttpClient();
		HttpPost httpPost = new HttpPost(url);
		String result = null;
		try {
			// The form is encoded as UTF-8, matching the UTF-8 decoding of the reply.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			HttpResponse httpResponse;
			if (!(httpClient instanceof HttpClient)) {
				httpResponse = httpClient.execute(httpPost);
			} else {
				httpResponse = HttpInstrumentation.execute(httpClient, httpPost);
			}
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * 验证邀请码是否正确
	 * @param sessionKey
	 * @param inviteCode
	 * @param deviceid
	 * @return
	 */
	public String VerifyInviteCodeFromService(String sessionKey,String inviteCode,String deviceid) {
		// Checks an invitation code against its own URL, which is resolved without the context.
		String result = null;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		try {
			// deviceid is not checked here; if it is null, the hashCode call below throws, and the
			// catch returns null.
			checkNullParams(sessionKey,inviteCode);
			param.add(new NameValuePair("sessionKey", sessionKey));
			param.add(new NameValuePair("inviteCode", inviteCode));
			param.add(new NameValuePair("deviceId", deviceid));
			// Sends the device ID's String.hashCode as decimal text. For example, "abc" gives
			// 97·31² + 98·31 + 99 = 96354, sent as "96354".
			param.add(new NameValuePair("deviceIdMix", String.valueOf(deviceid.hashCode())));
			// The app name is fixed and is the only call that sends one.
			param.add(new NameValuePair("appName", "medclipsAndroid"));
			result = getDataByHttp(UserManageConstantData.getVerifyInviteCodeUrl(), param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
