package com.drarorel.usercenter.models.update;

/**
 * Body of the change and reset password calls. Its members come with the callers that use them (not in the build yet).
 */
public class PasswordInfo {
}
