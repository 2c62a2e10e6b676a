/*
 * Constants shared across the app: statistics endpoint prefix, a credential string, upload
 * filename prefix, folder name.
 */
package com.CyviLia;

public class StaticConfig {
    public static final String staticUrl = "http://statistics.example/Api/What.do?";
    public static final String passWord = "PASSWORD_PLACEHOLDER";
    public static final String proUpLoadPrefix = "upload_";
    public static final String StaticFolderName = "static";
}
