package com.drarorel.dossier.activity.set;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.util.IOUtils;

import java.io.File;

/**
 * Storage management: how much room the record files and the cache take on the device, and a
 * button that empties the cache (the record files stay).
 */
public class SdManageActivity extends BaseActivity {

    private TextView recordSize;
    private TextView cacheSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        recordSize = new TextView(this);
        cacheSize = new TextView(this);
        Button clear = new Button(this);
        clear.setText(R.string.sd_manage_clear_cache);
        clear.setOnClickListener(v -> {
            clearDir(IOUtils.getCacheDir());
            showSizes();
        });
        root.addView(recordSize);
        root.addView(cacheSize);
        root.addView(clear);
        setContentView(root);
        setTitle(R.string.sd_manage_title);
        showSizes();
    }

    private void showSizes() {
        recordSize.setText(getString(R.string.sd_manage_record_size,
                Formatter.formatFileSize(this, sizeOf(IOUtils.getExternalDirForRecord()))));
        cacheSize.setText(getString(R.string.sd_manage_cache_size,
                Formatter.formatFileSize(this, sizeOf(IOUtils.getCacheDir()))));
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** Deletes what the folder holds; the folder itself stays. */
    private static void clearDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clearDir(child);
            }
            child.delete();
        }
    }
}
