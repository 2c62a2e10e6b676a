/*
 * Holds the user uid in one static field, which stays empty until assigned.
 */
package com.drarorel.dossier.util;

public class StorageUidTools {

	/**
	 * 保存用户UID信息
	 */
	public static String uid = "";
}
