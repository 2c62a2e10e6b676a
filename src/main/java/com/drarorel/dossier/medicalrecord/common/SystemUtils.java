/*
 * Small system helpers: random UUID strings for ids, a check of user ids against the system id
 * "0", the build channel read through Walle, and a main-process test that compares
 * /proc/<pid>/cmdline with the package name.
 */
package com.drarorel.dossier.medicalrecord.common;

import android.content.Context;
import android.text.TextUtils;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.IOUtils;
import com.meituan.android.walle.WalleChannelReader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.UUID;

/**
 * 系统相关工具类
 */
public class SystemUtils {

    /**
     * 生成唯一的UUID
     *
     * @return 生成后的UUID
     */
    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /** A new unique id for a row, the same as {@link #generateUUID()}. */
    public static String getUid() {
        return generateUUID();
    }

    /**
     * 是否为系统用户
     *
     * @param userId
     */
    public static boolean isSystemUserID(final String userId) {
        // userId must not be null, because equals is called on it; only the exact string "0"
        // counts.
        return userId.equals("0");
    }

    /**
     * 是否不为系统用户
     *
     * @param userId
     */
    public static boolean isNotSystemUserID(final String userId) {
        return !isSystemUserID(userId);
    }

    /**
     * 渠道名称
     *
     * @return
     */
    public static String getChannelName() {
        String channelStr = "";
        try {
            // Keeps the part after the first colon, so "x:y" gives "y". A null channel, or one
            // with no colon, throws, and the method then returns the empty string.
            channelStr = WalleChannelReader.getChannel(XSLApplicationLike.getInstance()).split(":")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelStr;
    }


    /**
     * 当前进程是否在主进程去
     *
     * @return true:主进程
     */
    public static boolean isMainProcess(Context applicationContext) {
        String processName = getProcessName(android.os.Process.myPid());
        // When the name cannot be read, the process is assumed to be the main one.
        if (TextUtils.isEmpty(processName)) {
            return true;
        }
        String packageName = applicationContext.getApplicationContext().getPackageName();
        // A secondary process such as "pkg:remote" does not match the package name.
        return packageName.equals(processName);
    }

    /**
     * 根据Pid获取再进程名称
     *
     * @param pid
     * @return 进程名称
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        String processName = null;
        try {
            // cmdline separates its arguments with NUL bytes and has no newline, so readLine
            // returns the whole content. trim then removes the trailing NULs, since it strips
            // every char up to the space.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // The reader is closed on both the success path and the failure path.
            IOUtils.closeQuietly(reader);
        }
        return null;
    }


}
