/*
 * Holds two independent static helpers: one decodes a byte buffer as UTF-8 text, and the other
 * checks whether a service with a given class name is running.
 */
package com.welveza.seawater.util;

import android.app.ActivityManager;
import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.List;

public class SeaWaterUtil {
    public static String byteBufferToString(ByteBuffer buffer) {
        CharBuffer charBuffer = null;
        try {
            Charset charset = Charset.forName("UTF-8");
            CharsetDecoder decoder = charset.newDecoder();
            charBuffer = decoder.decode(buffer);
            // rewind the consumed buffer so it can be read again
            buffer.flip();
            return charBuffer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static boolean isServiceRunning(Context context, String className) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service with no cap. The match is on the exact
        // fully qualified class name, so an empty list or no match returns false.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo service : runningServiceInfos) {
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
