/*
 * Holds two public string constants, "appName" and "app_config", for use across the app.
 */
package com.drarorel.dossier.util;

public class ConstantsUtil
{

	public static String CONSTANTS_OF_APP_NAME = "appName";

	/**
	 * app_config中的字段
	 */
	public static String CONSTANTS_OF_APP_CONFIG = "app_config";
}
