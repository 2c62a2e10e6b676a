/*
 * Plugin action that uploads one file, read from the input map under "uploadFile", to cloud
 * storage and reports the outcome through that same map. It first asks the server for an upload
 * token, then builds a key prefix from the user, the time and the device. It hands a one-path list
 * to the shared FileUploader. The upload callback, or the empty-token branch, writes uploadResult
 * (a boolean) and uploadResultMsg into the map and passes the map to listener.onComplete.
 */
package com.welveza.ralph.plugins;

import android.os.Build;
import android.text.TextUtils;

import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;
import com.welveza.cloud.callback.UploadCallback;
import com.welveza.cloud.domain.UploadToken;
import com.welveza.cloud.qiniu.QiniuFileUploaderOptions;
import com.welveza.ralphlib.plugin.onPluginCompleteListener;
import com.welveza.ralphlib.plugin.onRalphPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UploadFilePlugin implements onRalphPlugin {
    @Override
    public void doAction(Map<String, Object> map, onPluginCompleteListener listener) {
        //请求七牛上传token
        File file = (File) map.get("uploadFile");
        // The token is requested for the "feedback" scope and parsed in the thread that called
        // doAction; only its token string is used below.
        UploadToken uploadToken = UploadToken.parse(HttpServese.getUpTokenWithQiNiu("feedback"));
        String token = uploadToken.getToken();
        // With an empty token nothing is uploaded and a failed uploadResult is reported.
        if (!TextUtils.isEmpty(token)) {
            // The prefix is userId/userId-date-time-model-release/, with every colon in the time
            // turned into a dash. For example, user 42 gives
            // "42/42-<date>-<time>-<model>-<release>/", so each upload lands in its own folder
            // under the user.
            String keyRoot = UserSystemUtil.getCurrentUserId() + "/" + UserSystemUtil.getCurrentUserId() + "-" + TimeUtil.getTimeYMD() + "-" + TimeUtil.getTime().replace(":", "-") + "-" + android.os.Build.MODEL + "-" + Build.VERSION.RELEASE + "/";
            QiniuFileUploaderOptions options = new FileUploaderOptions.Builder()
                    .token(token)
                    .keyRoot(keyRoot)
                    .build();
            List<String> filePaths = new ArrayList<>();
            filePaths.add(file.getAbsolutePath());
            // Only one path is passed, so both callbacks refer to this single file.
            FileUploader.getInstance().uploadFiles(filePaths,
                    options,
                    new UploadCallback() {
                        @Override
                        public void onSuccess() {
                            // Results go into the caller's own map, not a copy, and that map is
                            // what onComplete receives.
                            map.put("uploadResult", true);
                            map.put("uploadResultMsg", "keyRoot:" + keyRoot + "   file:" + file.getName());
                            listener.onComplete(map);
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            // The error text from the uploader is appended to the fixed failure
                            // prefix so the caller can show or log it.
                            map.put("uploadResult", false);
                            map.put("uploadResultMsg", "数据上传失败：" + errorMessage);
                            listener.onComplete(map);
                        }

                    });
        } else {
            map.put("uploadResult", false);
            map.put("uploadResultMsg", "数据上传失败：token为空");
            listener.onComplete(map);
        }

    }
}
