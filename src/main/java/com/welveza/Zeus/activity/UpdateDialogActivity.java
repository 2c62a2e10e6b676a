package com.welveza.Zeus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.welveza.Zeus.patch.PatchInfoHttpResult;

/**
 * Tells that a patch was downloaded (extra PATCH_INFO) and offers to restart the app to load it.
 */
public class UpdateDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PatchInfoHttpResult.PatchInfo patchInfo =
                (PatchInfoHttpResult.PatchInfo) getIntent().getSerializableExtra("PATCH_INFO");
        String version = patchInfo == null ? "" : " (" + patchInfo.getPatchVersion() + ")";
        new AlertDialog.Builder(this)
                .setMessage("A fix" + version + " is ready. Restart the app to apply it?")
                .setPositiveButton("Restart", (d, w) -> restart())
                .setNegativeButton("Later", (d, w) -> finish())
                .setOnCancelListener(d -> finish())
                .show();
    }

    private void restart() {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launch);
        }
        finish();
        Process.killProcess(Process.myPid());
    }
}
