/*
 * Lets the user mosaic one image in a MosaicImageView and returns the edited copy's path to the
 * caller. The image comes from the intent's filepath extra or, when the action extra is
 * "takePhoto", from a camera capture that onActivityResult rotates by its EXIF orientation and
 * rewrites as a JPEG in the temp folder. An ImageThread builds the view on a background thread and
 * posts it to the GetImage handler, which shows the progress dialog, swaps the view into
 * imageContent and dismisses the dialog when an action_init broadcast arrives. saveImage merges
 * the view's two bitmaps, writes them to a new temp file, copies it to a local path and sets that
 * path as the result.
 */
package com.drarorel.dossier.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.IOUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.welveza.discussioncircle.photo.mosaic.GlobalData;
import com.welveza.discussioncircle.photo.mosaic.ImageUtil;
import com.welveza.views.MosaicImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draw mosaic
 */
public class DrawImageActivity extends BaseActivity {

    /**
     * Request code passed by start, so callers can match it in their own onActivityResult before
     * reading EXTRA_KEY_MOSAIC_IMAGE_URL.
     */
    public static final int REQUEST_CODE_GO_TO_DRAW_PHOTO = 1000;

    /**
     * Result extra key under which saveImage returns the path of the copied image.
     */
    public static final String EXTRA_KEY_MOSAIC_IMAGE_URL = "extra_key_mosaic_image_url";

    /**
     * Path of the image being edited; ImageThread and cancelDrawImage read it, and a camera
     * capture or message 2 replaces it.
     */
    private String filePath = "";

    public Context context;

    public ImageView backButton = null;

    public TextView cancelButton;

    public ImageView okButton;
    private SeekBar seekBar;

    private MosaicImageView touchView;

    public LinearLayout imageContent;
    /**
     * Created in initView, which runs before onCreate can start an ImageThread that posts to it.
     */
    private GetImage handler;
    /**
     * Shown on message 0 and dismissed on message 3, which is posted only when the action_init
     * broadcast arrives while the dialog is showing.
     */
    private ProgressDialog progressDialog = null;
    Intent intent = null;
    public BroadcastReceiver broadcastReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draw_images);
        initView();
        context = this;

        intent = getIntent();
        // Ends the loading dialog when an action_init broadcast arrives; onDestroy unregisters it.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
                if (progressDialog != null && progressDialog.isShowing()) {
                    loadingEnd();
                }

            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter("action_init"));
        // getExtras() is dereferenced directly, so a launching intent with no extras throws here;
        // start always adds filepath.
        String action = intent.getExtras().getString("action", "");
        if (!TextUtils.isEmpty(action) && action.equals("takePhoto")) {
            // Captures a photo into GlobalData.CameraPhoto; onActivityResult handles request code
            // 1.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File cameraFolder = new File(GlobalData.CameraFile);
            if (!cameraFolder.exists()) {
                cameraFolder.mkdir();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(GlobalData.CameraPhoto)));
            startActivityForResult(intent, 1);
        } else {
            // Without a non-empty filepath extra, no image is loaded.
            filePath = intent.getExtras().getString("filepath");
            if (!TextUtils.isEmpty(filePath)) {
                new ImageThread().start();
            }
        }
    }

    /**
     * Uri start
     */
    public static void startByImageUri(Activity activity, String imageUri) {
        // Resolves the URI to its file in the ImageLoader disk cache; if any step of the lookup
        // throws, such as a missing cache entry, nothing is started.
        String filePath = "";
        try {
            filePath = ImageLoader.getInstance()
                    .getDiskCache().get(imageUri)
                    .getPath();
        } catch (Exception e) {
            return;
        }
        start(activity, filePath);
    }

    /**
     * Starts the editor for a result with REQUEST_CODE_GO_TO_DRAW_PHOTO; a null or empty path does
     * nothing.
     */
    public static void start(Activity activity, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            Intent intent = new Intent();
            intent.setClass(activity, DrawImageActivity.class);
            intent.putExtra("filepath", filePath);
            activity.startActivityForResult(intent, REQUEST_CODE_GO_TO_DRAW_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of RESULT_CANCELED closes the editor, as does any request code other
        // than 1.
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
        switch (requestCode) {
            case 1:
                break;
            default:
                finish();
        }

        // Only a successful camera capture with request code 1 reaches the decode below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    try {
                        // RGB_565 uses two bytes per pixel instead of four, halving the memory for
                        // a full-size camera image.
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        option.inPreferredConfig = Bitmap.Config.RGB_565;
                        option.inInputShareable = true;
                        option.inPurgeable = true;
                        option.inJustDecodeBounds = false;
                        Bitmap photoFile = BitmapFactory.decodeFile(
                                GlobalData.CameraPhoto, option);
                        // Creates the temp folder before the rotated copy is written into it.
                        File tempFile = new File(GlobalData.tempImagePath);
                        if (!tempFile.exists()) {
                            tempFile.mkdirs();
                        }
                        String tempFileName = getMosaicImagePath();
                        tempFile = new File(tempFileName);
                        BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(tempFile));
                        try {
                            // Reads the orientation tag from the original file because the decoded
                            // Bitmap carries no EXIF data, then rotates before compressing at
                            // quality 100.
                            ExifInterface exif = new ExifInterface(
                                    GlobalData.CameraPhoto);
                            int orientation = exif
                                    .getAttributeInt(
                                            ExifInterface.TAG_ORIENTATION,
                                            ExifInterface.ORIENTATION_UNDEFINED);
                            photoFile = ImageUtil.getRotateBitmap(photoFile,
                                    orientation);
                            photoFile.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                            bos.flush();
                        } finally {
                            bos.close();
                        }
                        // The rotated image is on disk, so its bitmap is freed before ImageThread
                        // loads the new file.
                        photoFile.recycle();
                        photoFile = null;
                        System.gc();
                        // From here on the view edits the temp copy, so saveImage deletes it as a
                        // file under tempImagePath.
                        filePath = tempFileName;
                        // Replaces the takePhoto action in the stored launch intent with the new
                        // path.
                        intent.putExtra("action", filePath);
                        if (filePath != null && !filePath.equals("")) {
                            new ImageThread().start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initView() {
        imageContent = (LinearLayout) findViewById(R.id.draw_photo_view);
        handler = new GetImage();
        okButton = (ImageView) findViewById(R.id.draw_ok_text);
        backButton = (ImageView) findViewById(R.id.draw_go_back);
        cancelButton = (TextView) findViewById(R.id.draw_photo_cancel);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last value from onProgressChanged; onStopTrackingTouch applies it again and resets
            // the stroke preview.
            int progress = 0;

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                bar.setProgress(progress);
                // With the default max of 100, progress 0 to 100 maps to a stroke multiple of 1.0
                // to 2.0; for example 50 gives 50 / 100.0 + 1 = 1.5.
                touchView.setStrokeMultiples((float) (progress / 100.0) + 1);
                touchView.removeStrokeView();
                SensorsDataAutoTrackHelper.trackViewOnClick(bar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                progress = value;
                touchView.setStrokeMultiples((float) (progress / 100.0) + 1);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBackDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveImage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelDrawImage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Mosaic picture path
     *
     * @return String
     */
    private String getMosaicImagePath() {
        // Names the file by the current time in milliseconds, so two calls within the same
        // millisecond return the same path.
        return GlobalData.tempImagePath + "/" + System.currentTimeMillis() + ".jpeg";
    }

    /**
     * Cancel mosaic
     */
    public void cancelDrawImage() {
        // Asks the view to revert to filePath at screen size through revocation, then re-adds it
        // if the container has no child.
        touchView.destroyDrawingCache();
        WindowManager wm = this.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int screenHeight = wm.getDefaultDisplay().getHeight();
        touchView.revocation(filePath, screenWidth,
                screenHeight);
        if (imageContent.getChildCount() == 0) {
            imageContent.addView(touchView);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver)
            ;
        }
    }

    /**
     * Loading end
     */
    private void loadingEnd() {
        // Message 3 only dismisses the dialog; the handler runs it on the thread that created the
        // handler.
        Message msg = new Message();
        msg.what = 3;
        handler.sendMessage(msg);
    }

    /**
     * Handles the message codes on the main thread: 0 shows the progress dialog, 1 installs a new
     * view, 2 reloads from a new path and 3 dismisses the dialog.
     */
    private class GetImage extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // A background thread can post a message after the activity is destroyed; it is
            // skipped then, since showing a dialog or adding views would fail.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    // Dismisses any earlier dialog so that repeated loads don't stack dialogs.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = ProgressDialog.show(DrawImageActivity.this,
                            context.getString(R.string.drawPhoto_actionName),
                            context.getString(R.string.drawPhoto_actioning));
                }
                break;
                case 1: {
                    // Removes the previous view so that the container holds at most one image
                    // view.
                    if (touchView != null) {
                        imageContent.removeView(touchView);
                    }
                    touchView = (MosaicImageView) msg.obj;
                    touchView.destroyDrawingCache();
                    imageContent.addView(touchView);
                }
                break;
                case 2: {
                    // msg.obj must be a String path; the image is loaded again from it.
                    filePath = (String) msg.obj;
                    new ImageThread().start();
                }
                break;
                case 3: {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Loading start
     */
    private void loadingStart() {
        Message msg = new Message();
        msg.what = 0;
        handler.sendMessage(msg);
    }

    /**
     * Builds the view with filePath and the screen size off the main thread; only the message 1
     * handoff attaches it on the handler's thread.
     */
    private class ImageThread extends Thread {
        @Override
        public void run() {
            // Only posts message 0, so the dialog appears on the handler's thread while this
            // thread builds the view.
            loadingStart();
            WindowManager wm = DrawImageActivity.this.getWindowManager();
            int screenWidth = wm
                    .getDefaultDisplay().getWidth();
            int screenHeight = wm
                    .getDefaultDisplay().getHeight();
            MosaicImageView newView = new MosaicImageView(DrawImageActivity.this, null, filePath,
                    screenWidth, screenHeight);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = newView;
            handler.sendMessage(msg);

        }
    }

    /**
     * Returns the text after the last slash, or the whole string when there is none, since
     * lastIndexOf gives -1 and -1 + 1 = 0; for example "a/b.jpg" gives "b.jpg".
     */
    private String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    /**
     * When you return from the exit button
     */
    private void goBackDialog() {
        // The negative button's listener frees the bitmaps and exits, while the positive button's
        // listener only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("\u7f16\u8f91\u5c06\u4e0d\u88ab\u4fdd\u5b58\uff0c\u662f\u5426\u9000\u51fa\uff1f");
        builder.setNegativeButton("\u786e\u5b9a",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Wrapped so that a null view or bitmap, as when no image has loaded,
                        // still lets the activity finish.
                        try {
                            touchView.sourceBitmap.recycle();
                            touchView.sourceBitmapCopy.recycle();
                            touchView.destroyDrawingCache();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DrawImageActivity.this.finish();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                });
        builder.setPositiveButton("\u53d6\u6d88",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }

                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always asks for confirmation; other keys return false and are not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackDialog();
            return true;
        }
        return false;
    }

    /**
     * Save the mosaic picture
     */
    private void saveImage() {
        // Saves under a new timestamped temp name, and the copy's local path takes the same file
        // name.
        String tempFileName = getMosaicImagePath();
        String newPath = IOUtils.getLocalFilePath(FileUtils.getFileName(tempFileName));
        File file = new File(tempFileName);
        // A fresh timestamped name normally does not exist yet, so the folder and an empty file
        // are created before writing.
        if (!file.exists()) {
            try {
                File tempFile = new File(GlobalData.tempImagePath);
                if (!tempFile.exists()) {
                    tempFile.mkdirs();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Bitmap combineBitmap = touchView.combineBitmap(touchView.sourceBitmapCopy, touchView.sourceBitmap);
        com.drarorel.dossier.util.ImageUtil.saveBitmap(tempFileName, combineBitmap);
        // The view's bitmaps are recycled once the merged image is saved, so the view can't draw
        // again; the activity finishes right after.
        if (touchView.sourceBitmapCopy != null) {
            touchView.sourceBitmapCopy.recycle();
        }
        touchView.sourceBitmap.recycle();
        combineBitmap.recycle();
        touchView.destroyDrawingCache();
        // Deletes the source only when it lies under the temp folder, such as a rotated camera
        // copy; an image from the caller's own path is kept.
        if (!TextUtils.isEmpty(filePath) && filePath.contains(GlobalData.tempImagePath)) {
            File srcFile = new File(filePath);
            srcFile.delete();
        }
        // The result points at the local copy, not at the temp file.
        File destFile = new File(newPath);
        FileUtils.copyFile(file, destFile);
        Intent intent = new Intent();
        intent.putExtra(DrawImageActivity.EXTRA_KEY_MOSAIC_IMAGE_URL, newPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
