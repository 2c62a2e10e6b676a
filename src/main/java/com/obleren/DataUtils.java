package com.obleren;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts Android containers into plain maps that can cross the Flutter channel.
 */
public class DataUtils {

    /**
     * Every key of the bundle with its value as stored; an empty map for a null bundle.
     */
    public static Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle == null) {
            return map;
        }
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map;
    }
}
