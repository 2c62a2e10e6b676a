package com.drarorel.usercenter.models.user;

/**
 * The user's profile as the profile service sends and takes it: id, type, role (100 student,
 * 200 doctor), full name, avatar, review state and whether the info is complete.
 */
public class Profile {
    public enum UserType {
        DOCTOR, STUDENT
    }

    private int userId;
    private UserType type;
    private Audit audit;
    private int roleId;
    private String roleType;
    private String fullName;
    private String avatar;
    private Boolean userInfoCompleted;

    public Profile() {
    }

    public Profile(String fullName) {
        this.fullName = fullName;
    }

    public Profile(String fullName, int roleId) {
        this.fullName = fullName;
        this.roleId = roleId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public UserType getType() {
        return type;
    }

    public void setType(UserType type) {
        this.type = type;
    }

    public Audit getAudit() {
        return audit;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setUserInfoCompleted(boolean userInfoCompleted) {
        this.userInfoCompleted = userInfoCompleted;
    }
}
