/*
 * Chooses the server address and home page URL for one of three environments from the constant
 * ENV_FLAG. A static initializer fills the public, mutable SERVER_ADDR and RM_WEB_HOME_PAGE_URL
 * once, when the class is first loaded.
 */
package com.talralin.rm.constant;

/**
 * <b>用药SDK参数配置类</b><br/>
 * 注：仅供SDK包内部开发使用
 * 
 */
public class AppConfig {
	/**
	 * 开发环境标志：test-测试环境，preRelease-预发布环境，release-发布环境
	 */
	private static final String ENV_FLAG = "release";
	/** 测试环境 */
	public static final String DEVELOPMENT_ENVIRONMENT_FLAG_TEST = "test";
	/** 预发布环境 */
	public static final String DEVELOPMENT_ENVIRONMENT_FLAG_PRE_RELEASE = "preRelease";
	/** 发布环境 */
	public static final String DEVELOPMENT_ENVIRONMENT_FLAG_RELEASE = "release";

	/** 服务器地址：测试环境 */
	public static final String SERVER_ADDR_TEST = "https://partner-test.example";
	/** 服务器地址：预发布环境 */
	public static final String SERVER_ADDR_PRE_RELEASE = "https://partner-pre.example";
	/** 服务器地址：发布环境 */
	public static final String SERVER_ADDR_RELEASE = "https://partner.example";
	/**
	 * 服务器地址
	 */
	public static String SERVER_ADDR = "";

	/** 用药平台主页地址：测试环境 */
	public static final String RM_WEB_HOME_PAGE_URL_TEST = "https://sdk-test.example/workspace/html/index.html";
	/** 用药平台主页地址：预发布环境 */
	public static final String RM_WEB_HOME_PAGE_URL_PRE_RELEASE = "https://sdk-pre.example/workspace/html/index.html";
	/** 用药平台主页地址：发布环境 */
	public static final String RM_WEB_HOME_PAGE_URL_RELEASE = "https://sdk.example/workspace/html/index.html";
	/**
	 * 用药平台主页地址
	 */
	public static String RM_WEB_HOME_PAGE_URL = "";

	static {
		// With ENV_FLAG "release", the first two comparisons fail and the third branch sets the
		// release address and home page. The flag is compared with equals, so case must match
		// exactly.
		if (DEVELOPMENT_ENVIRONMENT_FLAG_TEST.equals(ENV_FLAG)) {
			SERVER_ADDR = SERVER_ADDR_TEST;
			RM_WEB_HOME_PAGE_URL = RM_WEB_HOME_PAGE_URL_TEST;
		} else if (DEVELOPMENT_ENVIRONMENT_FLAG_PRE_RELEASE.equals(ENV_FLAG)) {
			SERVER_ADDR = SERVER_ADDR_PRE_RELEASE;
			RM_WEB_HOME_PAGE_URL = RM_WEB_HOME_PAGE_URL_PRE_RELEASE;
		} else if (DEVELOPMENT_ENVIRONMENT_FLAG_RELEASE.equals(ENV_FLAG)) {
			SERVER_ADDR = SERVER_ADDR_RELEASE;
			RM_WEB_HOME_PAGE_URL = RM_WEB_HOME_PAGE_URL_RELEASE;
		} else {
			SERVER_ADDR = SERVER_ADDR_RELEASE;
			RM_WEB_HOME_PAGE_URL = RM_WEB_HOME_PAGE_URL_RELEASE;
		}
	}

}
