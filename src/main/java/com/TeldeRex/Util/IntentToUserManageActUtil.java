/*
 * Opens the account-related screens of the app. Each method builds an explicit Intent for one
 * target Activity class, attaches its inputs as extras under fixed string keys, and starts it from
 * the caller; none of them keeps any state. The Context overloads add FLAG_ACTIVITY_NEW_TASK when
 * the caller is not an Activity. The activation jumps close the login screen, and after
 * registration the register screen too, by simple class name once the next screen has been
 * started.
 */
package com.TeldeRex.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.AlvaTor.CloseActivityClass;
import com.TeldeRex.EmailActiveActivity;
import com.drarorel.usercenter.activities.LoginActivity;
import com.drarorel.usercenter.utils.LoginBroadcastReceiver;
import com.TeldeRex.MobileActiveByLoginActivity;
import com.TeldeRex.MobileActiveByRegActivity;
import com.TeldeRex.QuickLoginActivity;
import com.TeldeRex.RegisterActivity;
import com.TeldeRex.RegisterForthActivity;
import com.drarorel.usercenter.activities.RegisterSecondActivity;
import com.TeldeRex.SpecialClass.SpecialListV2Activity;
import com.TeldeRex.SpecialClass.SpecialistActivity;
import com.TeldeRex.TieMobileActivity;
import com.TeldeRex.TurnToDoctorManagerActivity;
import com.drarorel.usercenter.activities.UpdatePasswordActivity;
import com.drarorel.usercenter.activities.UserInfoManagerActivity;
import com.TeldeRex.UserVerityActivity;
import com.TeldeRex.VO.UserInfoVO;
import com.TeldeRex.net.SessionKeyBuildInfoVO;

/**
 * 利用Intent跳转至指定的页面
 * 
 * <p>Class: IntentToUserManageActUtil </p>
 * <p>Function: 利用Intent跳转至指定的页面 </p>
 *
 */
public class IntentToUserManageActUtil {

	/**
	 * 进入单点登录的登录页面
	 * @param activity
	 * @param ssoUserInfoVO
	 */
	public static void IntentToSSOLoginAct(Activity activity, UserInfoVO ssoUserInfoVO){
		// The user object goes under "UserInfo" here, while the activation jumps use "UserInfoVO",
		// so the key is specific to each target screen.
		Intent it = new Intent();
		it.putExtra("UserInfo", ssoUserInfoVO);
		it.setClass(activity, QuickLoginActivity.class);
		activity.startActivity(it);
	}
	
	/**
	 * Context overload that also passes a LoginBroadcastReceiver as an extra; the flag check below
	 * lets it be called from a non-Activity Context as well as from an Activity.
	 */
	public static void IntentToSSOLoginAct(Context mcontext, UserInfoVO ssoUserInfoVO, LoginBroadcastReceiver loginBroadCaseReceiver){
		Intent it = new Intent();
		it.putExtra("UserInfo", ssoUserInfoVO);
		it.putExtra("loginBroadCaseReceiver", loginBroadCaseReceiver);
		it.setClass(mcontext, QuickLoginActivity.class);
		// Starting an Activity from a non-Activity Context without FLAG_ACTIVITY_NEW_TASK makes
		// Android throw at startActivity; an Activity caller keeps the new screen in its own task.
		if (!(mcontext instanceof Activity)) {
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mcontext.startActivity(it);
	}
	
	/**
	 * 进入系统的登录页面
	 * @param activity
	 * @param sKBIV
	 */
	public static void IntentToLoginAct(Activity activity, SessionKeyBuildInfoVO sKBIV){
		Intent it = new Intent();
		it.setClass(activity, LoginActivity.class);
		it.putExtra("sessionKeyInfo", sKBIV);
		activity.startActivity(it);
	}
	
	/**
	 * 可用带结果的广播进行登录
	 * @param mcontext
	 * @param sKBIV
	 * @param loginBroadCaseReceiver
	 */
	public static void IntentToLoginAct(Context mcontext, SessionKeyBuildInfoVO sKBIV, LoginBroadcastReceiver loginBroadCaseReceiver){
		Intent it = new Intent();
		it.setClass(mcontext, LoginActivity.class);
		it.putExtra("sessionKeyInfo", sKBIV);
		it.putExtra("loginBroadCaseReceiver", loginBroadCaseReceiver);
		// Same rule as the quick-login overload: the flag is added only for non-Activity callers,
		// such as an application Context.
		if (!(mcontext instanceof Activity)) {
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mcontext.startActivity(it);
	}
	
	/**
	 * 进入系统的注册页面
	 * @param activity
	 * @param sKBIV
	 */
    public static void IntentToRegisterAct(Activity activity, SessionKeyBuildInfoVO sKBIV){
		Intent it = new Intent();
		it.setClass(activity, RegisterActivity.class);
		it.putExtra("sessionKeyInfo", sKBIV);
        activity.startActivity(it);
	}
	
	/**
	 * 进入系统的注册补充页面
	 * @param activity
	 */
	public static void IntentToRegisterSecondAct(Activity activity){
		Intent it = new Intent();
		it.setClass(activity, RegisterSecondActivity.class);
        activity.startActivity(it);
	}
		
	
	/**
	 * 进入系统的注册补充页面（四个医学专业）
	 * @param activity
	 */
	public static void IntentToRegisterForthAct(Activity activity){
		Intent it = new Intent();
		it.setClass(activity, RegisterForthActivity.class);
        activity.startActivity(it);
	}
	

	/**
	 * 进入医学专业认证的补充页面（两个医学专业的 入口）
	 * @param activity
	 */
	public static void IntentToUserVerifyAct(Activity activity){
		Intent it = new Intent();
		it.setClass(activity, UserVerityActivity.class);
        activity.startActivity(it);
	}
		
	/**
	 * 进入系统标记已绑定手机账号需要激活（通过登录进行触发）
	 * @param activity
	 * @param userInfoVO
	 * @param refer
	 */
	public static void IntentToActiveMobileByLoginAct(Activity activity, UserInfoVO userInfoVO, String refer){
		// Carries the user object and the caller's refer string to the mobile activation screen.
		Intent it = new Intent();
		it.setClass(activity, MobileActiveByLoginActivity.class);
		it.putExtra("UserInfoVO", userInfoVO);
		it.putExtra("referInfo", refer);
		activity.startActivity(it);
		// The close runs after startActivity, so the next screen is already requested before the
		// login screen is removed; the lookup is by simple class name only.
		CloseActivityClass.closeActivityBySimpleName(LoginActivity.class.getSimpleName());
	}	
	
	/**
	 * 进入系统标记已绑定邮箱账号需要激活（通过登录进行触发）
	 * @param activity
	 * @param userInfoVO
	 * @param refer
	 */
	public static void IntentToActiveEmailAct(Activity activity, UserInfoVO userInfoVO, String refer){
		Intent it = new Intent();
		it.setClass(activity, EmailActiveActivity.class);
		it.putExtra("UserInfoVO", userInfoVO);
		it.putExtra("referInfo", refer);
		activity.startActivity(it);
		// Same order as the mobile case: start the email activation screen first, then close the
		// login screen.
		CloseActivityClass.closeActivityBySimpleName(LoginActivity.class.getSimpleName());
	}	
	
	/**
	 * 第三方登陆之后，补绑手机号
	 * @param activity
	 * @param userInfoVO
	 * @param md5PasswordString
	 */
	public static void IntentToTieMobileActivity(Activity activity, UserInfoVO userInfoVO, String md5PasswordString){
		Intent it = new Intent();
		it.setClass(activity, TieMobileActivity.class);
		// Only the mobile number is read from userInfoVO, so a null userInfoVO throws here before
		// anything starts; the password string is passed through unchanged.
		it.putExtra("Mobile", userInfoVO.getMobile());
		it.putExtra("fromLogin", "fromLogin");
		it.putExtra("password", md5PasswordString);
		activity.startActivity(it);	
	}	
	/**
	 * 跳转更改密码
	 * @param activity
	 */
	public static void IntentToUpdatePasswordActivity(Activity activity){
		Intent it = new Intent();
		it.setClass(activity, UpdatePasswordActivity.class);
		activity.startActivity(it);	
	}
	
	/**
	 * 进入入站当医生认证页面
	 * @param activity
	 * @param userInfoVO
	 */
	public static void IntentToTurnToDoctorActivity(Activity activity, UserInfoVO userInfoVO){
		Intent it = new Intent();	
		it.putExtra("UserInfo", userInfoVO);
		it.setClass(activity, TurnToDoctorManagerActivity.class);
		activity.startActivity(it);	
	}
	
	/**
	 * 注册之后需要用户激活
	 * @param mcontext
	 * @param mobile
	 */
	public static void IntentToMobileActiveByRegAct(Context mcontext, String mobile){
		// When either argument is null, no screen is started and neither the login nor the
		// register screen is closed.
		if (mcontext!=null && mobile != null){
			Intent it = new Intent();
			it.setClass(mcontext, MobileActiveByRegActivity.class);
			it.putExtra("Mobile", mobile);
			// No NEW_TASK flag is set here, so mcontext must be an Activity for startActivity to
			// succeed.
			mcontext.startActivity(it);
			CloseActivityClass.closeActivityBySimpleName(LoginActivity.class.getSimpleName());
			// Both the login and the register screens are closed by simple class name, after the
			// activation screen has been started.
			CloseActivityClass.closeActivityBySimpleName(RegisterActivity.class.getSimpleName());
		}
	}	
	
	/**
	 * 进入个人中心
	 * @param mcontext
	 */
	public static void IntentToUserInfoManagerActivity(Context mcontext){
		Intent it = new Intent();
		it.setClass(mcontext, UserInfoManagerActivity.class);
		// As in the registration jump, no NEW_TASK flag is added, so mcontext must be an Activity.
		mcontext.startActivity(it);
	}	
	/**
	 * 进入 科室列表 旧版本
	 * @param activity
	 */
	@Deprecated
	public static void IntentToSpecialListActivity(Activity activity){
		// Marked @Deprecated; IntentToSpecialListV2Activity opens SpecialListV2Activity instead.
		Intent it = new Intent();
		it.setClass(activity, SpecialistActivity.class);
		activity.startActivity(it);
	}	
	
	/**
	 * 进入 科室列表
	 * @param activity
	 */
	public static void IntentToSpecialListV2Activity(Activity activity){
		Intent it = new Intent();
		it.setClass(activity, SpecialListV2Activity.class);
		activity.startActivity(it);
	}	
}
