package com.TeldeRex.net;

import java.io.Serializable;

/** What a device session key is built from: the app's name and version and the AES key. */
public class SessionKeyBuildInfoVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appName;
	private String appVersionName;
	private String aesKey;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}

	public String getAesKey() {
		return aesKey;
	}

	public void setAesKey(String aesKey) {
		this.aesKey = aesKey;
	}
}
