package com.welveza.toggle;

import android.util.SparseBooleanArray;

public class FeatureToggle {

    private static SparseBooleanArray featureToggles = new SparseBooleanArray();

    static {
        // keyed by the hash code of the enabled feature code
        featureToggles.append(1899673601, true);
    }

    public static boolean isFeatureEnabled(String featureCode) {
        return featureToggles.get(featureCode.hashCode(), false);
    }
}
