/*
 * Checks the user's stored login status and lets subclasses decide what to show for each state
 * that is not logged in. JudgeUserRole returns true only for the logged-in status. Every other
 * known status calls its matching abstract hook and returns false.
 */
package com.TeldeRex.Authority;

import android.content.Context;

import com.TeldeRex.Util.UserInfoSharedPreference;

/**
 * 用户角色权限验证抽象类
 */
public abstract class UserRoleAuthority {

	public static UserRoleAuthority ura = null;

	/**
	 * 判定用户角色的类型
	 */
	public Boolean JudgeUserRole(Context mcontext) {
		UserInfoSharedPreference userInfoShare = UserInfoSharedPreference
				.getInstance(mcontext);
		// Reads the status saved in the user info preferences and delegates to the two-argument
		// check.
		return JudgeUserRole(mcontext, userInfoShare.getStatus());
	}

	/**
	 * 判定用户角色的类型
	 * 
	 * @param userLoginState
	 *            角色类型
	 */
	public Boolean JudgeUserRole(Context mcontext, int userLoginState) {
		// Starts false, so a status matching no enum value returns false without calling any hook.
		// Example: status -1 matches unCompleted, calls unCompletedStateShow and returns false.
		boolean flag = false;
		if (RoleAuthority.UnLogin.getValue() == userLoginState) {
			unLoginStateShow(mcontext);
			flag = false;
		} else if (RoleAuthority.Login.getValue() == userLoginState) {
			flag = true;
		} else if (RoleAuthority.unActived.getValue() == userLoginState) {
			// 未验证
			unActivedStateShow(mcontext);
			flag = false;
		} else if (RoleAuthority.unCompleted.getValue() == userLoginState) {
			// 未完善
			unCompletedStateShow(mcontext);
			flag = false;
		} else if (RoleAuthority.unSetting.getValue() == userLoginState) {
			// 缺少设置信息
			unSettingStateShow( mcontext);
			flag = false;
		}
		return flag;
	}

	public enum RoleAuthority {
		/**
		 * Each constant carries the integer status that JudgeUserRole compares against.
		 */
		UnLogin(-100), Login(1), unActived(0),	unCompleted(-1), 
		unSetting(-2);
		private final int value;

		public int getValue() {
			return value;
		}

		RoleAuthority(int value) {
			this.value = value;
		}
	}

	/**
	 * 角色为未登录时的显示界面部分，交由继承类自己处理
	 */
	protected abstract void unLoginStateShow( Context mcontext);

	/**
	 * 角色为未验证时的显示界面部分，由继承类自己处理
	 */
	protected abstract void unActivedStateShow( Context mcontext);

	/**
	 * 角色为未完善时的显示界面部分，由继承类自己处理
	 */
	protected abstract void unCompletedStateShow( Context mcontext);

	/**
	 * 角色为未设置时的显示界面部分，由继承类自己处理
	 */
	protected abstract void unSettingStateShow(Context mcontext);

}
