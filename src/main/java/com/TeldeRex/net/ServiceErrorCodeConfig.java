/*
 * String error codes from the server that mark a session key as expired, not logged in, or timed
 * out.
 */
package com.TeldeRex.net;

public class ServiceErrorCodeConfig {
	
	/**
	 *sessionKey失效 
	 */
	public static final String SESSIONKEY_LOSE_EFFECT="20001";
	
	/**
	 *未登录
	 */
	public static final String SESSIONKEY_UNLOGIN="20002";
	
	/**
	 *过时 
	 */
	public static final String SESSIONKEY_OUT_TIME="20003";
	
}
