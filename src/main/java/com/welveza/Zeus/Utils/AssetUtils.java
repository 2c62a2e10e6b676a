package com.welveza.Zeus.Utils;

import android.content.Context;

import java.io.File;
import java.io.InputStream;

public class AssetUtils {

    /**
     * Copies an asset into dir; returns the path of the copy ("" path of a missing file when the asset is absent).
     */
    public static String copyAsset(Context context, String assetName, File dir) {
        File out = new File(dir, assetName);
        try (InputStream in = context.getAssets().open(assetName)) {
            FileUtils.write(in, out.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.getAbsolutePath();
    }
}
