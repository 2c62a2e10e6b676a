/*
 * Launches the uCrop screen from an Activity context, either as a configurable cropper or as a
 * gesture-free viewer. Both paths style the toolbar and status bar the same way and turn a remote
 * address or a local path into a source Uri. Both write into a new JPEG in the app's cache
 * directory, named by the current time in milliseconds. startCrop takes every crop setting from
 * the shared MediaXSelectionConfig singleton, so that config must be filled in before it is
 * called.
 */
package com.welveza.mediaX.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.welveza.mediaX.R;
import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.config.MediaXSelectionConfig;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;

public class CropUtil {

    /**
     * The aspect ratio, maximum output size and compression quality come from the selection
     * config, as do the frame, grid, circle-dim and free-style flags. The result goes back to the
     * calling Activity through uCrop's activity-result flow.
     */
    public static void startCrop(Context context, String originPath) {
        MediaXSelectionConfig selectionMode = MediaXSelectionConfig.getInstance();
        UCrop.Options options = new UCrop.Options();
        int primaryColor = ContextCompat.getColor(context, R.color.bar_grey);
        int statusColor = ContextCompat.getColor(context, R.color.bar_grey);
        int whiteColor = ContextCompat.getColor(context, R.color.white);
        options.setToolbarColor(primaryColor);
        options.setStatusBarColor(statusColor);
        options.setToolbarWidgetColor(whiteColor);
        options.setCircleDimmedLayer(selectionMode.circleDimmedLayer);
        options.setShowCropFrame(selectionMode.showCropFrame);
        options.setShowCropGrid(selectionMode.showCropGrid);
        options.setCompressionQuality(selectionMode.cropCompressQuality);
        options.setHideBottomControls(selectionMode.hideBottomControls);
        options.setFreeStyleCropEnabled(selectionMode.freeStyleCropEnabled);
        // Strings that MediaXMimeType.isHttp accepts are parsed as URIs unchanged; anything else
        // is treated as a filesystem path and wrapped as a file Uri.
        Uri uri = MediaXMimeType.isHttp(originPath) ? Uri.parse(originPath) : Uri.fromFile(new File(originPath));
        // The cast in start requires context to be an Activity; any other Context throws
        // ClassCastException.
        UCrop.of(uri, Uri.fromFile(new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg")))
                .withAspectRatio(selectionMode.aspect_ratio_x, selectionMode.aspect_ratio_y)
                .withMaxResultSize(selectionMode.cropWidth, selectionMode.cropHeight)
                .withOptions(options)
                .start((Activity) context);
    }

    public static void startPreview(Context context, String originPath) {
        UCrop.Options options = new UCrop.Options();
        int primaryColor = ContextCompat.getColor(context, R.color.bar_grey);
        int statusColor = ContextCompat.getColor(context, R.color.bar_grey);
        int whiteColor = ContextCompat.getColor(context, R.color.white);
        options.setToolbarColor(primaryColor);
        options.setStatusBarColor(statusColor);
        options.setToolbarWidgetColor(whiteColor);
        options.setHideBottomControls(true);
        // Setting all three gesture slots to NONE, with the bottom controls hidden, leaves the
        // image fixed so the screen only shows it; no aspect ratio or size limit is set here.
        options.setAllowedGestures(UCropActivity.NONE, UCropActivity.NONE, UCropActivity.NONE);
        Uri uri = MediaXMimeType.isHttp(originPath) ? Uri.parse(originPath) : Uri.fromFile(new File(originPath));
        UCrop.of(uri, Uri.fromFile(new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg")))
                .withOptions(options)
                .start((Activity) context);
    }
}
