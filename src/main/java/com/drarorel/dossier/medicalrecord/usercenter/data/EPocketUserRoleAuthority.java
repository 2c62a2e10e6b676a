/*
 * Checks the user's role status and allows an action only for the logged-in status. The status
 * comes either from UserInfoSharedPreference or from the caller and is matched against the
 * RoleAuthority values. Each refusing state writes its own error log line through LogUtil. One
 * shared instance is created lazily by getInstance.
 */
package com.drarorel.dossier.medicalrecord.usercenter.data;

import android.content.Context;

import com.AlvaTor.exception.LogUtil;
import com.TeldeRex.Authority.UserManageConstantDialog;
import com.TeldeRex.Authority.UserRoleAuthority;
import com.TeldeRex.Util.UserInfoSharedPreference;

/**
 * 权限控制类
 */
public class EPocketUserRoleAuthority extends UserManageConstantDialog
{
    public static EPocketUserRoleAuthority eura = null;

    /**
     * The instance is created on the first call and reused afterwards; the field is public, so
     * other code can replace it.
     */
    public static EPocketUserRoleAuthority getInstance()
    {
        if (eura == null)
        {
            eura = new EPocketUserRoleAuthority();
        }
        return eura;
    }

    public Boolean JudgeUserRole(Context mcontext)
    {       
        int intRoleStatus = UserInfoSharedPreference.getInstance(mcontext).getStatus();

        return JudgeUserRole(mcontext, intRoleStatus);
    }
    
    /**
     * Only the Login value returns true. UnLogin, unActived, unCompleted and unSetting each log
     * and return false, and a status matching none of them returns false without logging.
     */
    public Boolean JudgeUserRole(Context mcontext, int intRoleStatus)
    {
        boolean blReturn = false;

        if (UserRoleAuthority.RoleAuthority.UnLogin.getValue() == intRoleStatus)
        {
            unLoginStateShow(mcontext);

            blReturn = false;
        }
        else if (UserRoleAuthority.RoleAuthority.Login.getValue() == intRoleStatus)
        {
            blReturn = true;
        }
        else if (UserRoleAuthority.RoleAuthority.unActived.getValue() == intRoleStatus)
        {
            unActivedStateShow(mcontext);

            blReturn = false;
        }
        else if (UserRoleAuthority.RoleAuthority.unCompleted.getValue() == intRoleStatus)
        {
            unCompletedStateShow(mcontext);

            blReturn = false;
        }
        else if (UserRoleAuthority.RoleAuthority.unSetting.getValue() == intRoleStatus)
        {
            unSettingStateShow(mcontext);

            blReturn = false;
        }

        return blReturn;
    }

    private void unLoginStateShow(Context mcontext)
    {
        LogUtil.e(mcontext, "未登录状态");
    }

    private void unActivedStateShow(Context mcontext)
    {
        LogUtil.e(mcontext, " 未激活用户状态");
    }

    private void unCompletedStateShow(Context mcontext)
    {
        LogUtil.e(mcontext, "未完善个人信息");
    }

    private void unSettingStateShow(Context mcontext)
    {
        LogUtil.e(mcontext, "未设置专科状态");
    }

}
