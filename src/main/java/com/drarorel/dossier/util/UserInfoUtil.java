/*
 * Static accessors over the stored user profile, each reading UserInfoSharedPreference through the
 * application instance, so most need no caller context. The specialty lookup is the exception,
 * since it needs one for UserManagerUtil. Login state rests on the stored user id, where 0 means a
 * guest, and registration state rests on the stored status. Display fields fall back to empty
 * strings when blank.
 */
package com.drarorel.dossier.util;

import android.content.Context;

import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.Util.UserManagerUtil;
import com.TeldeRex.VO.UserInfoVO;
import com.drarorel.dossier.activity.messge.XSLApplication;

/**
 * 获取用户信息的工具类
 */
public class UserInfoUtil
{
	/**
	 * These are authentication status codes held as strings, the same type getUserAuthStatus
	 * returns.
	 */
	public static final String FAILED_AUTH = "4";// 认证失败
	public static final String SUCCESS_AUTH = "2";// 认证成功
	public static final String AUTHING = "3";// 正在认证
	public static final String NOT_AUTH = "1";// 未认证

	/**
	 * @return 是否正式注册（注册状态为1）
	 */
	public static boolean getUserState()
	{
		return UserInfoSharedPreference.getInstance(XSLApplication.getInstance()).getStatus() == 1;
	}

	public static boolean isFastRegistered()
	{
		// Status -1 marks a quick registration and 1 a formal one; any other status makes both
		// checks false.
		return UserInfoSharedPreference.getInstance(XSLApplication.getInstance()).getStatus() == -1;
	}

	/**
	 * 获取用户ID
	 * 
	 * @return 用户ID
	 */
	public static int getUserId()
	{
		UserInfoSharedPreference uiu = UserInfoSharedPreference.getInstance(XSLApplication.getInstance());
		return uiu.getUserId();
	}

	/**
	 * 获取当前用户的ID
	 * 
	 * @return 当前登录用户的ID, 若未登录，返回-1
	 */
	public static String getCurrentUserId()
	{
		// A guest (id 0) gets "-1"; any other id comes back as decimal text, so 1052 becomes
		// "1052".
		return hasNotLogin() ? "-1" : "" + getUserId();
	}

	/**
	 * 获取用户姓名
	 * 
	 * @return
	 */
	public static String getUserName()
	{
		UserInfoSharedPreference uiu = UserInfoSharedPreference.getInstance(XSLApplication.getInstance());
		return uiu.getUserName();
	}

	/**
	 * 判断是否未注册并且登录，既游客状态
	 * 
	 * @return 是否未注册
	 */
	public static boolean hasNotLogin()
	{
		int userId = getUserId();
		// Only 0 counts as not logged in, so a negative stored id counts as logged in.
		return userId == 0;
	}

	/**
	 * 判断是否已经登录
	 * 
	 * @return 是否已经登录
	 */
	public static boolean hasLogin()
	{
		return !hasNotLogin();
	}

	/**
	 * 获取医生姓名：真实姓名>用户名
	 * 
	 * @return 返回真实姓名
	 */
	public static String getDoctorName()
	{
		UserInfoVO user = UserInfoSharedPreference.getInstance(XSLApplication.getInstance()).getUserInfo();
		// Prefers the real name, then the user name, and otherwise the empty string.
		if (StringUtils.isNotBlank(user.getTruename()))
		{
			return user.getTruename();
		}
		else if (StringUtils.isNotBlank(getUserName()))
		{
			return getUserName();
		}
		else
		{
			return StringUtils.EMPTY_STRING;
		}
	}

	/**
	 * 获取医院名
	 * 
	 * @return
	 */
	public static String getHospitalName()
	{
		UserInfoVO user = UserInfoSharedPreference.getInstance(XSLApplication.getInstance()).getUserInfo();
		if (StringUtils.isNotBlank(user.getHospital()))
		{
			return user.getHospital();
		}
		else
		{
			return StringUtils.EMPTY_STRING;
		}
	}

	/**
	 * 获取用户的手机号码
	 * 
	 * @return 用户手机号码
	 */
	public static String getMobile()
	{
		UserInfoVO user = UserInfoSharedPreference.getInstance(XSLApplication.getInstance()).getUserInfo();
		if (StringUtils.isNotBlank(user.getMobile()))
		{
			return user.getMobile();
		}
		else
		{
			return StringUtils.EMPTY_STRING;
		}
	}

	/**
	 * 获取 专业，如”儿科“
	 * 
	 * @param context
	 *            上下文
	 * @return 专业名字
	 */
	public static String getMedicalSpecialityString(Context context)
	{
		String medicalSpecialityId = "";

		int mediacalspecialityValue = 0;
		try
		{
			UserInfoVO user = UserInfoSharedPreference.getInstance(XSLApplication.getInstance()).getUserInfo();
			String mediacalspeciality = user.getMediacalspeciality();
			// A blank specialty becomes id 0. Non-numeric text makes Integer.valueOf throw
			// NumberFormatException, which the catch below turns into an empty result.
			if (StringUtils.isBlank(mediacalspeciality))
			{
				mediacalspecialityValue = 0;
			}
			else
			{
				mediacalspecialityValue = Integer.valueOf(mediacalspeciality);
			}

			boolean isChild = UserManagerUtil.getInstance().isChildItem(context, mediacalspecialityValue);
			// A top-level specialty shows only its own name. A child specialty joins its parent's
			// name and its own with a hyphen, so parent A with child B gives "A-B".
			if (!isChild)
			{
				medicalSpecialityId = UserManagerUtil.getInstance().getHospitalSpecialityNameByID(context,
						mediacalspecialityValue);
			}
			else
			{
				String departName = UserManagerUtil.getInstance().getHospitalSpecialityNameByID(context,
						mediacalspecialityValue);
				String specialityName = UserManagerUtil.getInstance().getParentHospitalName(context,
						mediacalspecialityValue);
				medicalSpecialityId = specialityName + "-" + departName;
			}
		}
		catch (Exception ex)
		{
			// Any failure in parsing or lookup yields an empty string instead of propagating.
			medicalSpecialityId = "";
		}
		return medicalSpecialityId;
	}

	/**
	 * 获取用户认证状态:1 未认证、2成功、3正在认证、4失败
	 * 
	 * @return 获取用户认证状态
	 */
	public static String getUserAuthStatus()
	{
		return UserInfoSharedPreference.getUserAuthenticationStatus(XSLApplication.getInstance());
	}

	/**
	 * 获取用户认证失败原因
	 * 
	 * @return
	 */
	public static String getUserAuthStatusReason()
	{
		return UserInfoSharedPreference.getUserAuthenticationReason(XSLApplication.getInstance());
	}

	/**
	 * Stores the status code, one of the constants above, together with its reason in one call;
	 * the two getters above read them back.
	 */
	public static void setUserAuthentationDetails(String status, String reason)
	{
		UserInfoSharedPreference.setUserAuthenticationDetails(XSLApplication.getInstance(), status, reason);
	}

	/**
	 * 获取本地session key 用于网络请求的鉴权
	 * 
	 * @return session key
	 */
	public static String getLocalSessionKey()
	{
		return UserInfoSharedPreference.getInstance(XSLApplication.getInstance()).getLocalSessionKey();
	}
}
