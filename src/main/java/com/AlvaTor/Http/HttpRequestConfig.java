/*
 * Four request priority levels, numbered 0 for the session key through 3 for common requests.
 */
package com.AlvaTor.Http;

/** 本类配置请求优先级 */
public class HttpRequestConfig
{

	public static final int PRIORITY_SESSIONKEY = 0;

	public static final int PRIORITY_USERINFO = 1;

	public static final int PRIORITY_PRECOMMON = 2;

	public static final int PRIORITY_COMMON = 3;

}
