package com.drarorel.usercenter.models.update;

/**
 * A school entry of the user's profile update. Its members come with the callers that use them (not in the build yet).
 */
public class SchoolInfo {
}
