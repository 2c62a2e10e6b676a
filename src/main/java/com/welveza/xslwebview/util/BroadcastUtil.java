/*
 * Pushes title bar changes to receivers as one ordered broadcast whose extras are the map's
 * key-value pairs.
 */
package com.welveza.xslwebview.util;

import android.content.Context;
import android.content.Intent;

import androidx.collection.ArrayMap;

public class BroadcastUtil {
    public static int priority = 1000;
    public static void notifyUIChange(Context context,ArrayMap<String,String> uiMap){
        Intent intent = new Intent("com.welveza.webview.TitleBar.update");
        for (int i = 0; i < uiMap.size(); i++) {
            intent.putExtra(uiMap.keyAt(i),uiMap.valueAt(i));
        }
        // Ordered, so receivers get it one at a time by priority; no permission is required.
        context.sendOrderedBroadcast(intent,null);
    }

}
