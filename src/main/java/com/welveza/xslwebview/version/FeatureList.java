/*
 * Builds one shared pipe-separated feature string starting with "init": appending "audio" then
 * "|share" gives "init|audio|share". Null or empty input is skipped, and duplicates are kept.
 */
package com.welveza.xslwebview.version;

import android.text.TextUtils;

public class FeatureList {
    private static final String CORE_FEATURE = "init";

    private static String features = CORE_FEATURE;

    public static void appendFeature(String feature) {
        if (TextUtils.isEmpty(feature))
            return;
        if (feature.startsWith("|"))
            features += feature;
        else
            features += "|" + feature;
    }

    public static String getFeatures() {
        return features;
    }
}
