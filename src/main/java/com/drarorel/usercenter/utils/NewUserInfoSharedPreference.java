/*
 * Stores the logged-in user's token, profile, hospitals, schools, companies and login accounts as
 * Gson JSON strings in the private "userInfo" preferences file, and parses them back into model
 * objects. saveUserInfo, saveProfile, the hospital, company and school savers and saveAccounts
 * each call UserSystem.saveOldUserInfo after apply. Getters return null, or a neutral default such
 * as 0 or "", when a key is missing, blank or unparsable. A separate AES-encrypted list of
 * recently used accounts is kept newest first and capped at CACHED_ACCOUNT_MAX_SIZE entries.
 */
package com.drarorel.usercenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.models.CachedAccount;
import com.drarorel.usercenter.models.update.Status;
import com.drarorel.usercenter.models.user.Account;
import com.drarorel.usercenter.models.user.Company;
import com.drarorel.usercenter.models.user.Department;
import com.drarorel.usercenter.models.user.Hospital;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.models.user.School;
import com.drarorel.usercenter.models.user.UserInfo;
import com.drarorel.usercenter.utils.security.AESUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class NewUserInfoSharedPreference {
    /**
     * UserInfoSharedPreference opens a file with the same name, so both classes read and write one
     * preferences file; their key names differ.
     */
    private static final String USER_INFO_SHARE = "userInfo";
    private static final String USER_TOKEN = "userToken";
    private static final String PROFILE = "profile";
    private static final String HOSPITALS = "hospitals";
    private static final String COMPANYS = "companys";
    private static final String SCHOOLS = "schools";
    private static final String ACCOUNTS = "accounts";
    /**
     * saveToAccountList drops the last, oldest entry when the list already holds this many,
     * keeping the cached list at five or fewer.
     */
    public static final int CACHED_ACCOUNT_MAX_SIZE = 5;
    /**
     * 未登录情况下的token
     */
    private static final String UNLOGIN_USER_TOKEN = "UNLOGIN_USER_TOKEN";
    /**
     * Holds the Base64 text of the AES-encrypted JSON list of CachedAccount entries, kept apart
     * from the plain ACCOUNTS JSON.
     */
    private static final String ACCOUNT_LIST = "account_list";

    /*-------------------------------------------------保存基础信息---------------------------------------------------*/
    public static void saveUserToken(Context context, String userToken) {
        // apply writes to disk in the background, but the in-memory map is updated at once, so a
        // getUserToken right after sees the new value.
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(USER_TOKEN, userToken);
        editor.apply();
    }

    public static String getUserToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        // Returns "" rather than null when no token is stored.
        return sharedPreferences.getString(USER_TOKEN, "");
    }

    public static void saveUserInfo(Context context, UserInfo userInfo) {
        // A null UserInfo leaves every stored field untouched and skips saveOldUserInfo.
        if (userInfo == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        // A null profile keeps the previously stored profile, whereas the three lists below are
        // blanked when null or empty.
        if (userInfo.getProfile() != null) {
            editor.putString(PROFILE, gson.toJson(userInfo.getProfile()));
        }
        // Null or empty lists are written as "", which getHospitals, getSchools and getCompanys
        // read back as null.
        if (userInfo.getHospitals() != null && userInfo.getHospitals().size() > 0) {
            editor.putString(HOSPITALS, gson.toJson(userInfo.getHospitals()));
        } else {
            editor.putString(HOSPITALS, "");
        }
        if (userInfo.getSchools() != null && userInfo.getSchools().size() > 0) {
            editor.putString(SCHOOLS, gson.toJson(userInfo.getSchools()));
        } else {
            editor.putString(SCHOOLS, "");
        }
        if (userInfo.getCompanys() != null && userInfo.getCompanys().size() > 0) {
            editor.putString(COMPANYS, gson.toJson(userInfo.getCompanys()));
        } else {
            editor.putString(COMPANYS, "");
        }
        editor.apply();
        // Called after apply, so reads of this preferences file within the process already see the
        // values just written.
        UserSystem.saveOldUserInfo(context);
    }

    public static void saveProfile(Context context, Profile profile) {
        // Writes only the profile key; the stored lists and accounts are left as they are.
        if (profile == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString(PROFILE, gson.toJson(profile));
        editor.apply();
        UserSystem.saveOldUserInfo(context);
    }

    public static void saveHospital(Context context, List<Hospital> hospitals) {
        // Null leaves the stored list unchanged. An empty list is written as "[]", whereas
        // saveUserInfo writes "" for an empty list.
        if (hospitals == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString(HOSPITALS, gson.toJson(hospitals));
        editor.apply();
        UserSystem.saveOldUserInfo(context);
    }

    public static void saveCompany(Context context, List<Company> companies) {
        // Same rules as saveHospital: null is ignored and an empty list is stored as "[]".
        if (companies == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString(COMPANYS, gson.toJson(companies));
        editor.apply();
        UserSystem.saveOldUserInfo(context);
    }

    public static void saveSchool(Context context, List<School> schools) {
        // Same rules as saveHospital: null is ignored and an empty list is stored as "[]".
        if (schools == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString(SCHOOLS, gson.toJson(schools));
        editor.apply();
        UserSystem.saveOldUserInfo(context);
    }

    public static void removeUserInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Only the token, profile, schools and hospitals are removed; companies, accounts, the
        // unlogged token and the cached account list stay stored.
        editor.remove(USER_TOKEN);
        editor.remove(PROFILE);
        editor.remove(SCHOOLS);
        editor.remove(HOSPITALS);
        editor.apply();
    }

    /*-------------------------------------------------获取基础信息---------------------------------------------------*/
    public static Profile getUserProfile(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String profileString = sharedPreferences.getString(PROFILE, "");
        // A missing or blank value, or JSON that fails to parse, yields null; parse errors are
        // only logged.
        if(!StringUtil.isEmpty(profileString)) {
            try {
                Profile profile = gson.fromJson(profileString, Profile.class);
                return profile;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List<Hospital> getHospitals(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String hospitalString = sharedPreferences.getString(HOSPITALS, "");
        if(!StringUtil.isEmpty(hospitalString)) {
            try {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Hospital objects rather than generic maps.
                List<Hospital> hospitals = gson.fromJson(hospitalString, new TypeToken<List<Hospital>>() {
                }.getType());
                return hospitals;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List<Company> getCompanys(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String companyString = sharedPreferences.getString(COMPANYS, "");
        if(!StringUtil.isEmpty(companyString)) {
            try {
                // Same pattern as getHospitals: a blank value or bad JSON gives null.
                List<Company> companies = gson.fromJson(companyString, new TypeToken<List<Company>>() {
                }.getType());
                return companies;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List<School> getSchools(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String schoolString = sharedPreferences.getString(SCHOOLS, "");
        if(!StringUtil.isEmpty(schoolString)) {
            try {
                // Same pattern as getHospitals: a blank value or bad JSON gives null.
                List<School> schools = gson.fromJson(schoolString, new TypeToken<List<School>>() {
                }.getType());
                return schools;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Company getCompany(Context context) {
        // Only the first stored company is used; null when none are stored or the JSON could not
        // be parsed.
        List<Company> companies = getCompanys(context);
        if (companies == null || companies.size() == 0) {
            return null;
        }
        return companies.get(0);
    }

    public static Hospital getHospital(Context context) {
        // Only the first stored hospital is used, and getDepartment builds on this choice.
        List<Hospital> hospitals = getHospitals(context);
        if (hospitals == null || hospitals.size() == 0) {
            return null;
        }
        return hospitals.get(0);
    }

    public static Department getDepartment(Context context) {
        Hospital hospital = getHospital(context);
        if (hospital == null || hospital.getDepartments() == null || hospital.getDepartments().size() == 0) {
            return null;
        }
        // With two or more departments the entry at index 1 is returned; with exactly one, index
        // 0. For example, departments [A, B, C] give B and [A] gives A.
        if (hospital.getDepartments().size() > 1) {
            return hospital.getDepartments().get(1);
        }
        return hospital.getDepartments().get(0);
    }

    public static School getSchool(Context context) {
        List<School> schools = getSchools(context);
        if (schools == null || schools.size() == 0) {
            return null;
        }
        return schools.get(0);
    }

    public static int getUserRole(Context context) {
        // Returns 0 when no profile is stored or it fails to parse.
        Profile profile = getUserProfile(context);
        if (profile != null) {
            return profile.getRoleId();
        }
        return 0;
    }

    public static String getUserRoleType(Context context) {
        // Returns "" when no profile is available, but passes on whatever getRoleType returns
        // otherwise, including null.
        Profile profile = getUserProfile(context);
        if (profile != null) {
            return profile.getRoleType();
        }
        return "";
    }

    public static String getUserName(Context context) {
        Profile profile = getUserProfile(context);
        String result = "";
        // A profile whose full name is null also gives "".
        if (profile != null && profile.getFullName() != null) {
            result = profile.getFullName();
        }
        return result;
    }

    /*-------------------------------------------------收集所有登录方式信息---------------------------------------------------*/
    public static void saveAccounts(Context context, List<Account> accounts) {
        // Null leaves the stored accounts unchanged; an empty list is written as "[]".
        if (accounts == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString(ACCOUNTS, gson.toJson(accounts));
        editor.apply();
        UserSystem.saveOldUserInfo(context);
    }

    public static List<Account> getAccounts(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        // Same parsing rules as the other getters: a blank value or bad JSON gives null.
        String accounts = sharedPreferences.getString(ACCOUNTS, "");
        Gson gson = new Gson();
        if(!StringUtil.isEmpty(accounts)) {
            try {
                List<Account> accountList = gson.fromJson(accounts, new TypeToken<List<Account>>() {
                }.getType());
                return accountList;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getAccountByType(Context context, Account.Type type) {
        List<Account> accounts = getAccounts(context);
        if (accounts == null) {
            return "";
        }
        for (Account account : accounts) {
            // Only accounts with Status.VALID count; the first match in stored order wins, and ""
            // means no match or no stored list.
            if (account.getType() != null && account.getType() == type && account.getStatus() == Status.VALID) {
                return account.getAccount();
            }
        }
        return "";
    }

    public static void updateMobile(Context context, String mobile) {
        List<Account> accounts = getAccounts(context);
        // With no stored account list the method returns without writing, so no mobile account is
        // created in that case.
        if (accounts == null) {
            return;
        }
        boolean mobileExist = false;
        // Every valid MOBILE entry is updated, not just the first, and both the mobile and account
        // fields get the new number.
        for (Account account : accounts) {
            if (account.getType() != null && account.getType() == Account.Type.MOBILE && account.getStatus() == Status.VALID) {
                mobileExist = true;
                account.setMobile(mobile);
                account.setAccount(mobile);
            }
        }
        if (!mobileExist) {
            // Gson builds an Account from the empty JSON object "{}", and the setters below then
            // fill in the mobile entry.
            Account mobileAccount = new Gson().fromJson("{}", Account.class);
            mobileAccount.setMobile(mobile);
            mobileAccount.setAccount(mobile);
            mobileAccount.setStatus(Status.VALID);
            mobileAccount.setType(Account.Type.MOBILE);
            accounts.add(mobileAccount);
        }
        // Writes through saveAccounts, which also triggers UserSystem.saveOldUserInfo.
        saveAccounts(context, accounts);
    }

    public static void updateAccount(Context context, String account, Account.Type type) {
        List<Account> accounts = getAccounts(context);
        // A missing or empty list becomes a new empty list, so the loop changes nothing and
        // saveAccounts stores "[]".
        if (accounts == null || accounts.size() == 0) {
            accounts = new ArrayList<>();
        }
        // Only existing valid entries of the given type are changed; unlike updateMobile, no entry
        // is added when none matches.
        for (Account acc : accounts) {
            if (acc.getType() != null && acc.getType() == type && acc.getStatus() == Status.VALID) {
                acc.setAccount(account);
            }
        }
        saveAccounts(context, accounts);
    }

    public static void saveUnLoginToken(Context context, String userToken) {
        // Kept under its own key, so removeUserInfo does not clear this token.
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(UNLOGIN_USER_TOKEN, userToken);
        editor.apply();
    }

    public static String getUnLoginToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_SHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(UNLOGIN_USER_TOKEN, "");
    }
    /*-------------------------------------------------其他---------------------------------------------------*/

    public static CachedAccount getLastCachedAccount(Context context) {
        // getCachedAccountList returns a non-null list, so only its size is checked; index 0 is
        // the most recently saved account.
        List<CachedAccount> cachedAccountList = getCachedAccountList(context);
        CachedAccount cachedAccount = null;
        if (cachedAccountList.size() > 0) {
            cachedAccount = cachedAccountList.get(0);
        }
        return cachedAccount;
    }

    public static void saveToAccountList(Context context, CachedAccount cachedAccount) {
        List<CachedAccount> cachedAccountList = getCachedAccountList(context);

        try {
            // Scans from the end and removes the first entry with the same account string, so
            // saving an account again moves it to the front instead of duplicating it.
            for (int i = cachedAccountList.size() - 1; i >= 0; i--) {
                CachedAccount temp = cachedAccountList.get(i);
                if (cachedAccount.getAccount().equals(temp.getAccount())) {
                    cachedAccountList.remove(i);
                    break;
                }
            }
            // Trims only when exactly five remain after the duplicate scan. For example,
            // [A,B,C,D,E] plus a new F gives [F,A,B,C,D], while saving C again gives [C,A,B,D,E].
            if (cachedAccountList.size() == CACHED_ACCOUNT_MAX_SIZE) {
                cachedAccountList.remove(cachedAccountList.size() - 1);
            }
            cachedAccountList.add(0, cachedAccount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The whole list is written as JSON, then AES-encrypted and Base64-encoded before it is
        // stored under ACCOUNT_LIST.
        String encodeAccountList = AESUtil.encryptToBase64String(new Gson().toJson(cachedAccountList));

        SharedPreferences sharedPreferences = context.getSharedPreferences(NewUserInfoSharedPreference.USER_INFO_SHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ACCOUNT_LIST, encodeAccountList);
        editor.apply();
    }


    public static List<CachedAccount> getCachedAccountList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(NewUserInfoSharedPreference.USER_INFO_SHARE, Context.MODE_PRIVATE);
        // A missing key is passed to the decryptor as "".
        String decodeAccountList = AESUtil.decryptBase64String(sharedPreferences.getString(ACCOUNT_LIST, ""));

        Gson gson = new Gson();
        List<CachedAccount> cachedAccountList = null;
        try {
            // Only JsonSyntaxException is caught here. Gson returns null for empty input.
            cachedAccountList = gson.fromJson(decodeAccountList, new TypeToken<List<CachedAccount>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // A null result from the cases above is replaced by a new ArrayList, so callers never
        // receive null.
        if (cachedAccountList == null) {
            cachedAccountList = new ArrayList<>();
        }
        return cachedAccountList;
    }
}
