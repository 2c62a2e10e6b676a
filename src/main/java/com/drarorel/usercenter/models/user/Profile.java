package com.drarorel.usercenter.models.user;

/**
 * The user's profile as sent to the profile service. Its members come with the callers that use them (not in the build yet).
 */
public class Profile {
}
