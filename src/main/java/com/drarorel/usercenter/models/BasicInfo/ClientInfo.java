package com.drarorel.usercenter.models.BasicInfo;

/**
 * Device details sent when a device binds to the passport service. Its members come with the callers that use them (not in the build yet).
 */
public class ClientInfo {
}
