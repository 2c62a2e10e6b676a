/*
 * Stand-in for SmartCameraView of the SmartCamera library (not served; it drives the device camera
 * and detects document edges in native code). This plain stand-in has no camera: while started it
 * shows an empty grey picture under the mask, and takePicture hands a JPEG of that picture, at the
 * view's size, to the callbacks. Scanning does not detect edges; cropping keeps the mask frame.
 */
package me.pqpo.smartcameralib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.cameraview.CameraImpl;
import com.google.android.cameraview.base.Size;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SmartCameraView extends FrameLayout {

    private static final int PREVIEW_COLOR = Color.rgb(96, 96, 96);

    private final MaskView maskView;
    private final List<CameraImpl.Callback> callbacks = new ArrayList<>();
    private final CameraImpl camera = new CameraImpl() {
    };
    private boolean started;
    private boolean scanning;

    public interface CropCallback {
        void onCropped(Bitmap cropped);
    }

    public SmartCameraView(Context context) {
        this(context, null);
    }

    public SmartCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        maskView = new MaskView(context);
        addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMaskView() {
        return maskView;
    }

    public void addCallback(CameraImpl.Callback callback) {
        callbacks.add(callback);
    }

    public void start() {
        started = true;
        setBackgroundColor(PREVIEW_COLOR);
    }

    public void stop() {
        started = false;
        setBackgroundColor(Color.BLACK);
    }

    public void startScan() {
        scanning = true;
    }

    public void stopScan() {
        scanning = false;
    }

    public void takePicture() {
        if (!started) {
            return;
        }
        Bitmap picture = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        picture.eraseColor(PREVIEW_COLOR);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture.recycle();
        final byte[] data = jpeg.toByteArray();
        post(new Runnable() {
            @Override
            public void run() {
                for (CameraImpl.Callback callback : new ArrayList<>(callbacks)) {
                    callback.onPictureTaken(camera, data);
                }
            }
        });
    }

    /** The mask frame mapped onto a picture of the given size, or null without a frame. */
    protected Rect getAdjustMaskRect(Size size) {
        Rect frame = maskView.getMaskRect();
        if (frame == null) {
            return null;
        }
        float sx = size.getWidth() / (float) maskView.getWidth();
        float sy = size.getHeight() / (float) maskView.getHeight();
        return new Rect((int) (frame.left * sx), (int) (frame.top * sy), (int) (frame.right * sx), (int) (frame.bottom * sy));
    }

    public void cropJpegImage(byte[] data, CropCallback cropCallback) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Rect rect = bitmap == null ? null : getAdjustMaskRect(new Size(bitmap.getWidth(), bitmap.getHeight()));
        cropCallback.onCropped(rect == null ? null : Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height()));
    }
}
