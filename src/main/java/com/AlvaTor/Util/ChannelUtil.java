/*
 * Reads a distribution channel from the installed APK. getVersionString scans the APK's zip
 * entries for the first one whose name starts with "META-INF/xslChannel" and returns that name.
 * The public methods split it on underscores and take the second or third piece.
 */
package com.AlvaTor.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道号工具类
 */
public class ChannelUtil {
	//获取渠道ID
	public static String getChannel(Context context) {
		String channel = "";
		String versionStr = getVersionString(context);
		if (versionStr != null) {
			// Example: "META-INF/xslChannel_abc_Name" splits into three pieces, giving channel
			// "abc" and name "Name". Fewer than three pieces leaves "".
			String[] version = versionStr.split("_");
			if (version != null && version.length >= 3) {
				channel = version[1];
			}
		}
		return channel;
	}
	//获取渠道名称
	public static String getChannelName(Context context) {
		String channel = "";
		String versionStr = getVersionString(context);
		if (versionStr != null) {
			String[] version = versionStr.split("_");
			if (version != null && version.length >= 3) {
				channel = version[2];
			}
		}
		return channel;
	}
	
	private static String getVersionString(Context context) {
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		
		String ver = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String name = entry.getName();
				// The first matching entry wins.
				if (name.startsWith("META-INF/xslChannel")) {
					ver = name;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();			
		} finally {
			// Closing in finally releases the zip even when reading fails.
			if (null != zipfile) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return ver;
	}
}
