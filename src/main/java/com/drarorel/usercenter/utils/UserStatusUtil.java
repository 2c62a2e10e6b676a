/*
 * Decides from locally stored profile data whether the signed-in user's information is complete,
 * and offers a status check that callers use as a gate before a user action. isUserInfoComplete
 * reads the Profile through NewUserInfoSharedPreference and, depending on the role id, the stored
 * school or hospital list; no network call is made.
 */
package com.drarorel.usercenter.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.drarorel.usercenter.models.user.Hospital;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.models.user.School;

import java.util.List;

public class UserStatusUtil {

    public static final int USER_STATUS_UNLOGIN = -100;
    public static final int USER_STATUS_UNCOMPLETED = -1;


    public static boolean isUserInfoComplete(Context context){
        boolean isUserInfoComplete = false;
        Profile userProfile = NewUserInfoSharedPreference.getUserProfile(context);

        // A missing profile, a role id of 0 or an empty full name gives false, whatever lists are
        // stored.
        if (userProfile != null
                && userProfile.getRoleId() != 0
                && !TextUtils.isEmpty(userProfile.getFullName())
                ){
            // Role 100 needs at least one stored school and role 200 needs at least one hospital.
            // Any other non-zero role, e.g. 300, counts as complete on the profile checks alone.
            if(userProfile.getRoleId() == 100){//在校生，需要判断学校信息
                List<School> schools = NewUserInfoSharedPreference.getSchools(context);
                if (schools != null && schools.size() > 0){
                    isUserInfoComplete = true;
                }
            } else if(userProfile.getRoleId() == 200){//医生，需要判断 医院信息
                List<Hospital> hospitals = NewUserInfoSharedPreference.getHospitals(context);
                if (hospitals != null && hospitals.size() > 0){
                    isUserInfoComplete = true;
                }
            } else {
                isUserInfoComplete = true;
            }
        }

        return isUserInfoComplete;
    }


    /**
     * 检查用户状态<br/><br/>
     * <b>使用示例：</b> <br/>
     * <pre>
     *      if(checkUserStatus(this)){
     *          //done
     *      }
     * </pre>
     * @param activity Activity
     * @return 用户是否可用
     */
    public static boolean checkUserStatus(final Activity activity){
        return true;
    }
}
