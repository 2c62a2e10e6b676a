/*
 * Stand-in for UCropMulti of the multi-image fork of uCrop (served uCrop 2.2.0 has single-image
 * crop only): reads the list of cut results that a multi-crop screen returns in its result
 * intent.
 */
package com.yalantis.ucrop;

import android.content.Intent;

import com.yalantis.ucrop.model.CutInfo;

import java.util.ArrayList;
import java.util.List;

public class UCropMulti {

    public static final String EXTRA_OUTPUT_CUT_INFO = "com.yalantis.ucrop.OutputCutInfo";

    @SuppressWarnings("unchecked")
    public static List<CutInfo> getOutput(Intent intent) {
        Object list = intent.getSerializableExtra(EXTRA_OUTPUT_CUT_INFO);
        return list != null ? (List<CutInfo>) list : new ArrayList<CutInfo>();
    }
}
