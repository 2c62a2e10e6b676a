package com.welveza.Zeus.Utils;

import android.content.Context;

import com.google.gson.Gson;
import com.welveza.Zeus.patch.PatchInfoHttpResult;

/** Keeps the last downloaded patch's info. */
public class SharedPreferenceUtils {

    private static final String PREFS = "zeus_patch";
    private static final String KEY_PATCH_INFO = "patch_info";

    public static PatchInfoHttpResult.PatchInfo getPatchInfo(Context context) {
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_PATCH_INFO, null);
        return json == null ? null : new Gson().fromJson(json, PatchInfoHttpResult.PatchInfo.class);
    }

    public static void setPatchInfo(Context context, PatchInfoHttpResult.PatchInfo patchInfo) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_PATCH_INFO, new Gson().toJson(patchInfo)).apply();
    }
}
