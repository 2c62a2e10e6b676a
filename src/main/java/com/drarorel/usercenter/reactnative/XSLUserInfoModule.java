/*
 * Lets JavaScript, through the XSLUserInfoPlugin module, write session state into
 * NewUserInfoSharedPreference and announce login and logout to native code. Tokens and whole
 * UserInfo objects are stored as given, while updateUserInfoFromDictionary patches single fields
 * of the stored profile, company, hospital and school. Login and logout are signalled with
 * LocalBroadcastManager intents, so only receivers in the same process see them.
 */
package com.drarorel.usercenter.reactnative;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarorel.usercenter.NewUserSystem;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.models.user.Company;
import com.drarorel.usercenter.models.user.Hospital;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.models.user.School;
import com.drarorel.usercenter.models.user.UserInfo;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.drarorel.usercenter.utils.StringUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class XSLUserInfoModule extends ReactContextBaseJavaModule {
    private Context context;
    public XSLUserInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context=reactContext;
    }
    @ReactMethod
    public void setUserToken(String token) {
        NewUserInfoSharedPreference.saveUserToken(context, token);
        //更新account
        NewUserSystem.getAccountInfo(context.getApplicationContext());
    }
    @ReactMethod
    public void setLoginAndPush(boolean isNeedPush) {
        // isNeedPush is ignored; every call just sends the login-done broadcast.
        login();
    }
    @ReactMethod
    public void setLogin(boolean isNeedPush) {

    }
    /**
     * The intent carries only its action and no extras, so receivers learn nothing beyond the fact
     * that login finished.
     */
    private void login() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(new Intent("xsl.usercenter.login.DONE"));
    }
    @ReactMethod
    public void updateUserInfo(String userInfoString) {
        // Gson maps the JSON string onto a UserInfo; fields absent from the JSON stay at their
        // Java defaults in the object handed to saveUserInfo.
        UserInfo mUserInfo = new Gson().fromJson(userInfoString, UserInfo.class);
        //更新本地用户信息
        NewUserInfoSharedPreference.saveUserInfo(context, mUserInfo);
    }
    @ReactMethod
    public void updateNonProfileUserInfo(String userInfoString) {
        UserInfo mUserInfo = new Gson().fromJson(userInfoString, UserInfo.class);
        NewUserInfoSharedPreference.saveUserInfo(context, mUserInfo);
    }
    @ReactMethod
    public void updateUserInfoFromDictionary(String userInfoString) {

        // Strings that StringUtil.isEmpty accepts return at once; any other string must parse to a
        // JSON object, since getAsJsonObject throws for arrays and primitives.
        if (StringUtil.isEmpty(userInfoString)) return;
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(userInfoString).getAsJsonObject();

        // Each recognised key is handled on its own with a separate read and save, so
        // {"name":"A","roleId":3} makes two read-modify-save rounds on the profile, name first and
        // roleId second.
        if (jsonObject.has("name")) {
            Profile userInfo = NewUserInfoSharedPreference.getUserProfile(context);
            userInfo.setFullName(jsonObject.get("name").getAsString());
            NewUserInfoSharedPreference.saveProfile(context, userInfo);
        }
        if (jsonObject.has("phoneNumber")) {
            NewUserInfoSharedPreference.updateMobile(context, jsonObject.get("phoneNumber").getAsString());
        }
        if (jsonObject.has("companyName")) {
            // With no stored companies a list holding one blank Company is made; only the first
            // entry's name is set, so any further entries keep theirs.
            List<Company> companyList=NewUserInfoSharedPreference.getCompanys(context);
            if (companyList==null||companyList.size()==0) {
                companyList=new ArrayList<>();
                companyList.add(new Company());
            }
            companyList.get(0).setCompanyName(jsonObject.get("companyName").getAsString());
            NewUserInfoSharedPreference.saveCompany(context, companyList);
        }
        if (jsonObject.has("hospitalName")) {
            // Hospitals here and schools below follow the same rule as companies: one blank entry
            // when none exist, and only index 0 renamed.
            List<Hospital> hospitalList=NewUserInfoSharedPreference.getHospitals(context);
            if (hospitalList==null||hospitalList.size()==0) {
                hospitalList=new ArrayList<>();
                hospitalList.add(new Hospital());
            }
            hospitalList.get(0).setHospitalName(jsonObject.get("hospitalName").getAsString());
            NewUserInfoSharedPreference.saveHospital(context, hospitalList);
        }
        if (jsonObject.has("schoolName")) {
            List<School> schoolList=NewUserInfoSharedPreference.getSchools(context);
            if (schoolList==null||schoolList.size()==0) {
                schoolList=new ArrayList<>();
                schoolList.add(new School());
            }
            schoolList.get(0).setSchoolName(jsonObject.get("schoolName").getAsString());
            NewUserInfoSharedPreference.saveSchool(context, schoolList);
        }
        if (jsonObject.has("roleId")) {
            Profile userInfo = NewUserInfoSharedPreference.getUserProfile(context);
            // roleId and userId are read with getAsInt, so the JSON value must be a number or a
            // numeric string.
            userInfo.setRoleId(jsonObject.get("roleId").getAsInt());
            NewUserInfoSharedPreference.saveProfile(context, userInfo);
        }
        if (jsonObject.has("roleType")) {
            Profile userInfo = NewUserInfoSharedPreference.getUserProfile(context);
            userInfo.setRoleType(jsonObject.get("roleType").getAsString());
            NewUserInfoSharedPreference.saveProfile(context, userInfo);
        }
        if (jsonObject.has("userId")) {
            Profile userInfo = NewUserInfoSharedPreference.getUserProfile(context);
            userInfo.setUserId(jsonObject.get("userId").getAsInt());
            NewUserInfoSharedPreference.saveProfile(context, userInfo);
        }
        if (jsonObject.has("type")) {
            Profile userInfo = NewUserInfoSharedPreference.getUserProfile(context);
            // valueOf needs the exact name of a Profile.UserType constant, case included; any
            // other text throws IllegalArgumentException.
            userInfo.setType(Profile.UserType.valueOf(jsonObject.get("type").getAsString()));
            NewUserInfoSharedPreference.saveProfile(context, userInfo);
        }
    }
    @ReactMethod
    public void saveUserAccountToKeyChain(ReadableMap userAccount) {

    }
    @ReactMethod
    public void setLogoutNoRequest() {
        // Broadcasts the logout action locally and then hands the current Activity to
        // UserSystem.afterLogout; this method itself issues no network call.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(new Intent("com.Aprocotforest.ACTION_LOGIN_OUT"));
        UserSystem.afterLogout(getCurrentActivity());
    }

    @Override
    public String getName() {
        return "XSLUserInfoPlugin";
    }
}
