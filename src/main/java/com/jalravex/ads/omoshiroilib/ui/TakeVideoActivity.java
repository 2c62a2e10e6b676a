package com.jalravex.ads.omoshiroilib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalravex.ads.omoshiroilib.constant.Constant;
import com.jalravex.ads.omoshiroilib.debug.removeit.VideoModuleConfig;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records one video. The recorder itself is the device's camera app (a plain hand-off, no own
 * camera pipeline): it gets the duration limit and quality extras, and the recorded file is copied
 * to the path given as MediaStore.EXTRA_OUTPUT before RESULT_OK is returned.
 */
public class TakeVideoActivity extends Activity {

    private static final int REQUEST_RECORD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        VideoModuleConfig.output = getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT);
        VideoModuleConfig.durationLimit = getIntent().getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0);
        Intent record = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, getIntent().getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1));
        if (VideoModuleConfig.durationLimit > 0) {
            record.putExtra(MediaStore.EXTRA_DURATION_LIMIT, VideoModuleConfig.durationLimit);
        }
        startActivityForResult(record, REQUEST_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int result = RESULT_CANCELED;
        if (resultCode == RESULT_OK && data != null && data.getData() != null && VideoModuleConfig.output != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out;
                try {
                    out = new FileOutputStream(VideoModuleConfig.output);
                } catch (IOException e) {
                    if (in != null) {
                        in.close();
                    }
                    throw e;
                }
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    out.close();
                }
                result = RESULT_OK;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setResult(result);
        // the recorder's own broadcast, which the web view's video plugin waits for
        Intent done = new Intent(Constant.INTENT_NEW_VIDEO);
        if (result != RESULT_OK) {
            done.putExtra("cancel", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(done);
        finish();
    }
}
