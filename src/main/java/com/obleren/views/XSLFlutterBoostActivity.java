/*
 * Extends the FlutterBoost activity to turn a media-picker result into a list of local file paths
 * for Flutter. onActivityResult pulls the selected items and resolves each one to a path on a
 * lazily created single-thread executor. Media behind content URIs is copied into app storage
 * first. The finished list then completes XSLCloudAcadePlugin.imageResult on the UI thread, and
 * the executor is shut down in onDestroy.
 */
package com.obleren.views;

import android.content.Intent;
import android.net.Uri;

import com.idlefish.flutterboost.containers.FlutterBoostActivity;
import com.welveza.mediaX.MediaX;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.mediaX.tools.StringUtils;
import com.obleren.base.utils.FileUtils;
import com.obleren.cloudplugin.XSLCloudAcadePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XSLFlutterBoostActivity extends FlutterBoostActivity {
    /**
     * A single worker thread, so consecutive picks are processed one after another in the order
     * they arrive.
     */
    private ExecutorService executorService;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the media picker
        if (requestCode == 188) {
            // With no data, a null list or an empty selection, imageResult is never answered.
            if (data == null) {
                return;
            }
            final List<LocalMedia> list = MediaX.obtainMultipleResult(data);
                    if (list != null && list.size() > 0) {
                        if (executorService == null) {
                            executorService = Executors.newSingleThreadExecutor();
                        }
                        executorService.execute(() -> {
                            List<String> localMedias = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                LocalMedia media = list.get(i);
                                // A cropped path takes precedence over the original, so a cropped
                                // image is returned as its crop file.
                                if (!StringUtils.isEmpty(media.getCutPath())) {
                                    localMedias.add(media.getCutPath());
                                } else {
                                    // Content URIs have no usable file path, so the media is
                                    // copied into the app's external files under flutterImage.
                                    // The time and index prefix keeps two files with the same
                                    // name apart.
                                    if (("content").equals(media.getUri().getScheme())) {
                                        String path = media.getPath();
                                        // Example: path "/storage/x/a.jpg" at time 1000 with index
                                        // 1 becomes ".../flutterImage/1000_1_a.jpg" under
                                        // getExternalFilesDir(null).
                                        String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
                                        String localPath = getExternalFilesDir(null) + "/flutterImage/" + System.currentTimeMillis() + "_" + i + "_" + filename;
                                        File file = new File(localPath);
                                        if(!file.getParentFile().exists()){
                                            file.getParentFile().mkdir();
                                        }
                                        FileUtils.copyFile(XSLFlutterBoostActivity.this, media.getUri(), Uri.fromFile(file));
                                        localMedias.add(localPath);
                                    } else {
                                        localMedias.add(media.getPath());
                                    }
                                }
                            }
                            // Flutter method-channel results are sent on the main thread, hence
                            // runOnUiThread; the paths keep the order of the picked list.
                            runOnUiThread(() -> XSLCloudAcadePlugin.imageResult.success(localMedias));
                        });
                    }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (executorService != null) {
            // shutdownNow interrupts a copy that is still running; setting the field to null lets
            // a later result create a fresh executor.
            executorService.shutdownNow();
            executorService = null;
        }
    }
}
