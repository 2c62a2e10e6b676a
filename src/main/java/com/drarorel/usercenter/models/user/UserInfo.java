package com.drarorel.usercenter.models.user;

/**
 * The user's data as the profile service returns it. Its members come with the callers that use them (not in the build yet).
 */
public class UserInfo {
}
