package com.drarorel.usercenter.models;

import com.TeldeRex.VO.UserInfoVO;
import com.google.gson.Gson;

/**
 * The legacy user record (pref userInfo/user) as JSON; its fields are those of UserInfoVO.
 */
public class UserInfo extends UserInfoVO {
    public static UserInfo createFromJson(String json) {
        return new Gson().fromJson(json, UserInfo.class);
    }
}
