/*
 * Shows a camera screen that captures a photo, crops it through the camera view and returns the
 * saved file path to the calling activity. Camera permission is requested first, and only when it
 * is granted does init read the intent flags, tune the scanner, inflate the layout and wire the
 * listeners. In auto mode scanning runs continuously and the shutter button is hidden. In manual
 * mode the user taps the shutter, the cropped bitmap is saved on a worker thread and handed to a
 * preview screen, whose UCrop result arrives in onActivityResult. The result carries the file path
 * in the "path" extra with RESULT_OK, and back press reports RESULT_CANCELED.
 */
package com.welveza.mediaX;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.cameraview.CameraImpl;
import com.jakewharton.rxbinding.view.RxView;
import com.welveza.mediaX.config.MediaXSelectionConfig;
import com.welveza.mediaX.takePhoto.BaseImageUtil;
import com.welveza.mediaX.tools.PictureFileUtils;
import com.welveza.mediaX.utils.CropUtil;
import com.obleren.base.utils.StringUtil;
import com.obleren.xDesign.permission.XPermissionUtils;
import com.yalantis.ucrop.UCrop;

import java.util.concurrent.TimeUnit;

import me.pqpo.smartcameralib.MaskView;
import me.pqpo.smartcameralib.SmartCameraView;
import me.pqpo.smartcameralib.SmartScanner;

import rx.Observer;

public class SmartCameraActivity extends AppCompatActivity {

    private SmartCameraView mCameraView;
    /**
     * Set when start throws on an existing camera view, so onPause then skips stopping a preview
     * that never started.
     */
    private boolean hasException;
    private ProgressDialog progressDialog;
    /**
     * Stays false until handleIntent runs inside init, so an onResume before permission never
     * starts a scan.
     */
    private boolean auto = false;
    /**
     * While this holds a non-blank value, shutter taps are ignored and the cancel button clears it
     * instead of closing the screen.
     */
    private String path;
    /**
     * Defaults to -1 when the caller passes no "maxBytes" extra.
     */
    private long maxBytes = -1;
    private TextView cancelButton;
    private TextView camera_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Until onGranted runs, no layout is set and mCameraView is null, which onResume and
        // onPause must tolerate.
        XPermissionUtils.checkAndRequestCameraPermission(SmartCameraActivity.this, new XPermissionUtils.XPermissionCallback() {
            @Override
            public void onGranted() {
                init();
                try {
                    // onResume may already have run before permission was granted, so the preview
                    // is started here as well; failures are only printed.
                    mCameraView.start();
                    if (auto) {
                        mCameraView.startScan();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied() {
                Toast.makeText(SmartCameraActivity.this, getString(R.string.request_camera_authority), Toast.LENGTH_SHORT).show();
                SmartCameraActivity.this.finish();
            }
        });

    }

    private void init() {
        handleIntent();
        // These static parameters only take effect through reloadParams below, so they must all be
        // assigned before that call.
        SmartScanner.detectionRatio = 0.2f;  //只扫描中间框的区域
        SmartScanner.checkMinLengthRatio = 0.7f; //矩形边长必须大于取景框的0.7，否则认为矩形不可信
        SmartScanner.angleThreshold = 8f;
        SmartScanner.houghLinesMinLineLength = 50;
        SmartScanner.houghLinesMaxLineGap = 15;
        SmartScanner.cannyThreshold1 = 15; //canny边缘检测参数
        SmartScanner.cannyThreshold2 = 35;  //canny边缘检测参数
        SmartScanner.reloadParams();
        // The layout is inflated here rather than in onCreate, so no views exist until permission
        // is granted.
        setContentView(R.layout.activity_smart_camera);
        mCameraView = (SmartCameraView) findViewById(R.id.camera_view);
        cancelButton = findViewById(R.id.cancel_parent);
        camera_img = findViewById(R.id.camera_btn);
        MaskView maskView = (MaskView) mCameraView.getMaskView();
        maskView.setShowScanLine(false); //设置不展示扫描线
        setListener();
    }


    private void setListener() {
        if (auto) {
            mCameraView.startScan();
            camera_img.setVisibility(View.GONE);
        } else {
            mCameraView.stopScan(); //设置不自动裁剪，用户手动选择
        }
        mCameraView.addCallback(new CameraImpl.Callback() {
            @Override
            public void onPictureTaken(CameraImpl camera, byte[] data) {
                super.onPictureTaken(camera, data);
                // The loading dialog is shown only in manual mode, where it stays up until the
                // save finishes or the crop fails.
                if (!auto) {
                    showLoading(SmartCameraActivity.this, "图片裁剪中……");
                }
                mCameraView.cropJpegImage(data, new SmartCameraView.CropCallback() {
                    @Override
                    public void onCropped(Bitmap cropped) {
                        // A null bitmap means cropping produced nothing, so the dialog is
                        // dismissed and the user can shoot again.
                        if (cropped != null) {
                            scanFinish(cropped);
                        } else {
                            dismissLoading();
                        }
                    }
                });
            }
        });

        // throttleFirst passes the first tap and drops any further taps for two seconds, so one
        // burst of taps triggers a single takePicture.
        RxView.clicks(camera_img).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                if (StringUtil.isNotBlank(path)) {
                    return;
                }
                mCameraView.takePicture();
            }
        });

        RxView.clicks(cancelButton).throttleFirst(2, TimeUnit.SECONDS).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                // Cancel is two-step: the first press discards a chosen path, and a press with no
                // path closes the screen.
                if (StringUtil.isNotBlank(path)) {
                    path = null;
                } else {
                    finish();
                }
            }
        });
    }


    /**
     * Writing the bitmap runs off the UI thread. In auto mode the worker thread stores the path
     * and delivers the result itself. In manual mode it posts back to the UI thread to dismiss the
     * dialog and open the preview.
     */
    private void scanFinish(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Creates a new file location under the configured outputCameraPath, and the
                // cropped bitmap is written there.
                final String picPath = PictureFileUtils.createCameraFile(SmartCameraActivity.this, 1, MediaXSelectionConfig.getInstance().outputCameraPath).getPath();

                BaseImageUtil.saveBitmap(bitmap, picPath);

                if (auto) {
                    path = picPath;
                    setResult();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            CropUtil.startPreview(SmartCameraActivity.this, picPath);
                        }
                    });
                }

            }
        }).start();
    }


    /**
     * The caller reads the chosen file from the "path" extra, and finish closes the screen after
     * the result is set.
     */
    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra("path", path);

        setResult(RESULT_OK, intent);
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            mCameraView.start();
            // Cleared after a successful start so that onPause stops the preview again.
            hasException = false;
            if (auto) {
                mCameraView.startScan();
            }
        } catch (Exception ignore) {
            // Only a camera view that failed to start counts; before permission there is none.
            hasException = mCameraView != null;
        }

    }

    @Override
    protected void onPause() {
        // Both guards are needed because onPause can run before permission is granted, while
        // mCameraView is still null.
        if (auto && null != mCameraView)
            mCameraView.stopScan(); //暂停扫描
        if (!hasException && null != mCameraView) {
            mCameraView.stop(); //停止预览
        }
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            // Only a successful UCrop request sets the path and returns. Other OK results are
            // ignored, and the camera stays open.
            if (requestCode == UCrop.REQUEST_CROP) {
                final Uri resultUri = UCrop.getOutput(data);

                this.path = resultUri.getPath();

                setResult();

            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // On a crop error the message is shown as a toast and the activity stays on the
            // camera.
            final Throwable cropError = (Throwable) data.getSerializableExtra(UCrop.EXTRA_ERROR);
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public ProgressDialog showLoading(Context context, String message) {
        // If a dialog is already showing it is returned as is, so repeated calls never stack
        // dialogs.
        if (progressDialog != null && progressDialog.isShowing()) {
            return progressDialog;
        }
        progressDialog = ProgressDialog.show(context, "", message, true, false);
        // Overrides the non-cancelable flag passed to show, so the back key can dismiss the dialog
        // while outside touches cannot.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;
    }

    public void dismissLoading() {
        if (progressDialog == null) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Dropping the reference lets the next showLoading build a fresh dialog.
        progressDialog = null;
    }


    /**
     * The extra keys here must match the ones handleIntent reads.
     */
    public static void startForResult(Activity activity, int code, boolean auto, long maxBytes) {
        Intent intent = new Intent(activity, SmartCameraActivity.class);
        intent.putExtra("auto", auto);
        intent.putExtra("maxBytes", maxBytes);
        activity.startActivityForResult(intent, code);
    }

    public void handleIntent() {

        Intent i = getIntent();

        // Without extras, auto is false (manual mode) and maxBytes is -1.
        auto = i.getBooleanExtra("auto", false);
        maxBytes = i.getLongExtra("maxBytes", -1);

    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_CANCELED, even when a path has already been chosen.
        cancel();
    }
}
