/*
 * Loads a patch archive at startup. init copies the bundled zeus.apk asset into files/zeus and
 * passes the copied path to loadPatch. loadPatch checks the context and the file, creates
 * files/zeusopt as the optimized-output directory, and has DexUtils place the dex ahead of the
 * existing ones. isPatchValid is not called on this path; it compares the file's MD5 with the
 * signature in the stored patch info.
 */
package com.welveza.Zeus;

import android.content.Context;
import android.util.Log;

import com.welveza.Zeus.Utils.AssetUtils;
import com.welveza.Zeus.Utils.DexUtils;
import com.welveza.Zeus.Utils.FileUtils;
import com.welveza.Zeus.Utils.SharedPreferenceUtils;
import com.welveza.Zeus.patch.PatchInfoHttpResult;

import java.io.File;

public class Zeus {

    public static final String TAG = "Zeus";

    public static final String ZEUS_APK = "zeus.apk";
    public static final String DEX_DIR = "zeus";
    public static final String DEX_OPT_DIR = "zeusopt";

    public static void init(Context context) {
        File dexDir = new File(context.getFilesDir(), DEX_DIR);
        dexDir.mkdir();
        String srcPath = AssetUtils.copyAsset(context, ZEUS_APK, dexDir);
        loadPatch(context, srcPath);
    }

    public static boolean isPatchValid(Context context, String path) {
        PatchInfoHttpResult.PatchInfo patchInfo = SharedPreferenceUtils.getPatchInfo(context);

        // Returns false when no patch info is stored.
        return patchInfo != null && FileUtils.getMd5ByFile(path).equals(patchInfo.getSignature());
    }

    /**
     * @param dexPath dex 或 jar 的路径
     */
    public static void loadPatch(Context context, String dexPath) {

        if (context == null) {
            Log.e(TAG, "Context is null");
            return;
        }

        if (!new File(dexPath).exists()) {
            Log.e(TAG, "Patch file not exist");
            return;
        }

        final File optDir = new File(context.getFilesDir(), DEX_OPT_DIR);
        optDir.mkdir();
        try {
            DexUtils.injectDexAtFirst(dexPath, optDir.getAbsolutePath());
            Log.i(TAG, dexPath + " injected");
        } catch (Exception e) {
            Log.e(TAG, "inject " + dexPath + " failed");
            e.printStackTrace();
        }
    }
}
