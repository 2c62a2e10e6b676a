package com.drarorel.usercenter.models.user;

import java.util.List;

/**
 * The user's data as the profile service answers /profile/default/user/{types}: the profile and
 * the hospital, school and company lists.
 */
public class UserInfo {
    private Profile profile;
    private List<Hospital> hospitals;
    private List<School> schools;
    private List<Company> companys;

    /**
     * Every section, for the types path of getUserInfoByTypes.
     */
    public static String getAllUserInfoRequestType() {
        return "_profile,_hospital,_school,_company";
    }

    public Profile getProfile() {
        return profile;
    }

    public List<Hospital> getHospitals() {
        return hospitals;
    }

    public List<School> getSchools() {
        return schools;
    }

    public List<Company> getCompanys() {
        return companys;
    }
}
