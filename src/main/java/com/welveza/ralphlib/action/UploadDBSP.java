package com.welveza.ralphlib.action;

import android.content.Context;

import com.welveza.ralphlib.TaskMan;
import com.welveza.ralphlib.module.BaseResult;
import com.welveza.ralphlib.module.Report;
import com.welveza.ralphlib.onTaskCompleteListener;
import com.welveza.ralphlib.plugin.onRalphPlugin;
import com.welveza.ralphlib.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipOutputStream;

/**
 * Zips the app's databases and shared preferences and hands the zip to the host's
 * "uploadFilePlugin"; reports the plugin's result.
 */
public class UploadDBSP implements Action {
    private onTaskCompleteListener onTaskCompleteListener;

    @Override
    public void doAction(Context context, final BaseResult.Event dataBean) {
        Report report = new Report(dataBean.getUid(), Report.RESULT_FAILED);
        onRalphPlugin upload = TaskMan.getPlugin("uploadFilePlugin");
        if (upload == null) {
            onTaskCompleteListener.onComplete(report.setResultStr("no upload plugin"), dataBean.getEventRule());
            return;
        }
        File zip = new File(TaskMan.getApp().getCacheDir(), "dbsp-" + dataBean.getUid() + ".zip");
        String dataDir = TaskMan.getApp().getDatabasePath("aa").getParentFile().getParent() + File.separator;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String dir : new String[]{"databases", "shared_prefs"}) {
                if (new File(dataDir, dir).isDirectory()) {
                    ZipUtils.ZipFiles(dataDir, dir, out);
                }
            }
        } catch (Exception e) {
            onTaskCompleteListener.onComplete(report.setResultStr("zip failed: " + e.getMessage()), dataBean.getEventRule());
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("uploadFile", zip);
        upload.doAction(map, params -> {
            zip.delete();
            boolean ok = Boolean.TRUE.equals(params.get("uploadResult"));
            onTaskCompleteListener.onComplete(report.setResult(ok ? Report.RESULT_SUCCESS : Report.RESULT_FAILED)
                    .setResultStr((String) params.get("uploadResultMsg")), dataBean.getEventRule());
        });
    }

    @Override
    public void doCompleteListener(onTaskCompleteListener onTaskCompleteListener) {
        this.onTaskCompleteListener = onTaskCompleteListener;
    }
}
