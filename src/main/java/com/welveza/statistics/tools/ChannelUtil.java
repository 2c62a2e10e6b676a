/*
 * Derives a channel id and channel name from the name of a marker entry inside the installed APK.
 * getVersionString scans the package's zip entries for the first name starting with
 * "META-INF/xslChannel" and returns it, or "" when none exists or reading fails. getChannel and
 * getChannelName split that name on "_" and keep the second and third fields in static fields, so
 * the APK is read again on each call until a non-empty value is cached.
 */
package com.welveza.statistics.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {

    private static String channelName = "";
    private static String channel = "";

    public static String getChannel(Context context) {
        if (!TextUtils.isEmpty(channel)) {
            return channel;
        }
        String versionStr = getVersionString(context);
        if (versionStr != null) {
            // For an entry named "META-INF/xslChannel_12_store" the split gives three fields, so
            // channel becomes "12" and channelName "store"; with fewer fields nothing is cached
            // and the next call scans again.
            String[] versionArray = versionStr.split("_");
            if (versionArray.length >= 3) {//如果元数据长度小于3，那么取不到渠道号，不能存channel
                channel = versionArray[1];
            }
        }
        return channel;
    }

    public static String getChannelName(Context context) {
        if (!TextUtils.isEmpty(channelName)) {
            return channelName;
        }
        String versionStr = getVersionString(context);
        if (versionStr != null) {
            String[] versionArray = versionStr.split("_");
            if (versionArray.length >= 3) {//如果元数据长度小于3，那么取不到渠道号，不能存channel
                channelName = versionArray[2];
            }
        }
        return channelName;
    }

    private static String getVersionString(Context context) {
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();

            while (entries.hasMoreElements()) {

                ZipEntry entry = ((ZipEntry) entries.nextElement());

                String entryName = entry.getName();

                if (entryName.startsWith("META-INF/xslChannel")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return ret;
    }
}
