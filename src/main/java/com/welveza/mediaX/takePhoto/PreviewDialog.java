/*
 * Full-screen dialog that shows captured image bytes, with OK and cancel images wired to the
 * caller's listeners. The bytes are decoded in onCreate and halved repeatedly until both sides are
 * at most 4096 pixels.
 */
package com.welveza.mediaX.takePhoto;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welveza.mediaX.R;

public class PreviewDialog extends Dialog {
    private ImageView previewView;
    private ImageView okView;
    private ImageView cancelView;
    private CameraCaptureActivity activity;
    private byte[] data;
    private View.OnClickListener previewOkListener;
    private View.OnClickListener previewCancelListener;

    public PreviewDialog(Context context) {
        super(context, R.style.preview_dialog);
    }

    /**
     * context must be a CameraCaptureActivity, or the cast throws.
     */
    public PreviewDialog(Context context, byte[] data, View.OnClickListener previewOkListener, View.OnClickListener previewCancelListener) {
        super(context, R.style.preview_dialog);
        // Sets the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = (CameraCaptureActivity) context;
        this.data = data;
        this.previewOkListener = previewOkListener;
        this.previewCancelListener = previewCancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_preview_capture);
        // Only the two image buttons close or confirm the dialog; touching outside it does
        // nothing.
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }


    private void initView() {
        okView = (ImageView) findViewById(R.id.preview_ok);
        cancelView = (ImageView) findViewById(R.id.preview_cancel);
        previewView = (ImageView) findViewById(R.id.preview_view);
    }

    private void initData() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        byte[] previewData = this.data;
        Bitmap previewImage = BitmapFactory.decodeByteArray(previewData, 0, previewData.length,
                options);

        // inSampleSize starts at 0, so the first pass uses 2 and later passes double it. For
        // example, a 6000x4500 image decodes at 3000x2250 after one pass and the loop stops. Each
        // pass decodes the whole array again.
        while (previewImage.getHeight() > 4096 || previewImage.getWidth() > 4096) {  //如果宽高大于OpenGL ES的最大纹理大小,对图片进行压缩
            options.inSampleSize = Math.max(1, options.inSampleSize) * 2;  //宽高每次再缩小为1/2
            previewImage = BitmapFactory.decodeByteArray(previewData, 0, previewData.length,
                    options);
        }
        previewView.setImageBitmap(previewImage);
    }

    private void initEvent() {
        okView.setOnClickListener(previewOkListener);
        cancelView.setOnClickListener(previewCancelListener);
    }
}
