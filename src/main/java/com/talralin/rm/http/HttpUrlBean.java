/*
 * Builds request URLs by joining the server address, the /sdk prefix and an endpoint path once at
 * class load. Reassigning SERVER_ADDR or PROJECT_NAME later does not rebuild them.
 */
package com.talralin.rm.http;

import com.talralin.rm.constant.AppConfig;

public class HttpUrlBean {
	
	/**
	 * 服务器地址
	 */
	public static String SERVER_ADDR = AppConfig.SERVER_ADDR;
	
	/**
	 * 项目目录名称：/sdk
	 */
	public static String PROJECT_NAME = "/sdk";
	
	/**
	 * 获取日期和时间
	 */
	public static String GET_SERVICE_TIME = SERVER_ADDR + PROJECT_NAME + "/getServiceTime";
	
	/**
	 * 请求验证渠道用户是否有效
	 */
	public static String CHECK_CHANNEL_INFO = SERVER_ADDR + PROJECT_NAME + "/channelUser/checkUser";
	
}
