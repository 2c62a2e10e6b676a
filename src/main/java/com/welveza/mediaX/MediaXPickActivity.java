package com.welveza.mediaX;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.welveza.mediaX.compress.Luban;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.config.MediaXSelectionConfig;
import com.welveza.mediaX.entity.LocalMedia;
import com.welveza.mediaX.utils.CropUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker screen behind {@link MediaX}: lets the system's document picker choose the files,
 * copies content files into the cache so they have a path, crops a single image with uCrop when
 * asked, compresses with Luban when asked, and returns the list under "path".
 */
public class MediaXPickActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    private final ArrayList<LocalMedia> picked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            picked.addAll((ArrayList<LocalMedia>) savedInstanceState.getSerializable("picked"));
            return;
        }
        int type = getIntent().getIntExtra(MediaXSelectionModel.EXTRA_MIME_TYPE, MediaXMimeType.ofImage());
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(type == MediaXMimeType.ofImage() ? "image/*" : type == MediaXMimeType.ofVideo() ? "video/*" : "*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(MediaXSelectionModel.EXTRA_MULTIPLE, false));
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("picked", picked);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (requestCode == UCrop.REQUEST_CROP) {
            LocalMedia media = picked.get(0);
            media.setCut(true);
            media.setCutPath(UCrop.getOutput(data).getPath());
            deliver();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int max = getIntent().getIntExtra(MediaXSelectionModel.EXTRA_MAX, 9);
        try {
            for (Uri uri : uris.subList(0, Math.min(max, uris.size()))) {
                LocalMedia media = new LocalMedia();
                media.setUri(uri);
                media.setPath(localPath(uri));
                media.setPictureType(MediaXMimeType.createImageType(media.getPath()));
                if (getIntent().getIntExtra(MediaXSelectionModel.EXTRA_MIME_TYPE, 0) == MediaXMimeType.ofVideo()) {
                    int seconds = MediaXMimeType.getLocalVideoDuration(media.getPath());
                    int maxSeconds = getIntent().getIntExtra(MediaXSelectionModel.EXTRA_VIDEO_MAX_SECONDS, 0);
                    if (maxSeconds > 0 && seconds > maxSeconds) {
                        continue;
                    }
                    media.setDuration(seconds * 1000L);
                }
                picked.add(media);
            }
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (MediaXSelectionConfig.getInstance().enableCrop && picked.size() == 1) {
            CropUtil.startCrop(this, picked.get(0).getPath());
        } else {
            deliver();
        }
    }

    private void deliver() {
        if (getIntent().getBooleanExtra(MediaXSelectionModel.EXTRA_COMPRESS, false)) {
            try {
                List<File> files = Luban.with(this)
                        .setTargetDir(getIntent().getStringExtra(MediaXSelectionModel.EXTRA_COMPRESS_PATH))
                        .ignoreBy(getIntent().getIntExtra(MediaXSelectionModel.EXTRA_COMPRESS_MIN, 100) * 1024L)
                        .loadLocalMedia(picked).get();
                for (int i = 0; i < files.size(); i++) {
                    picked.get(i).setCompressPath(files.get(i).getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(Constants.EXTRA_MEDIA_PATHS, picked));
        finish();
    }

    /** A file URI's own path; a content URI is copied into cache/mediaX under its display name. */
    private String localPath(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        File dir = new File(getCacheDir(), "mediaX");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + new File(name).getName());
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        return file.getAbsolutePath();
    }
}
