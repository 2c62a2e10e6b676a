/*
 * Shows a captured image full-screen in a dialog with OK and cancel buttons whose actions come
 * from listeners supplied by the caller. The four-argument constructor stores the encoded image
 * bytes and the listeners, and stretches the window. onCreate then inflates the layout, finds the
 * views, decodes the bytes into the preview and wires the buttons, in that order.
 */
package com.welveza.xslimagelib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welveza.xslimagelib.R;
import com.welveza.xslimagelib.activity.ShareContinuousCaptureActivity;

public class PreviewDialog extends Dialog{
    private ImageView okView;
    private ImageView cancelView;
    private ImageView previewView;
    private ShareContinuousCaptureActivity activity;
    private View.OnClickListener previewOkListener;
    private View.OnClickListener previewCancelListener;
    private byte[] data;

    public PreviewDialog(Context context) {
        super(context, R.style.preview_dialog);
    }

    public PreviewDialog(Context context, byte[] _data,View.OnClickListener previewOkListener, View.OnClickListener
        previewCancelListener) {
        super(context,R.style.preview_dialog);
        // The window is stretched to match its parent in both directions, so the preview covers
        // the whole screen.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = (ShareContinuousCaptureActivity) context;
        this.data = _data;
        this.previewOkListener = previewOkListener;
        this.previewCancelListener = previewCancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_preview_capture);
        // Touches outside the window are ignored rather than dismissing the dialog.
        this.setCanceledOnTouchOutside(false);
        // The views exist only after setContentView, and initData and initEvent both use them, so
        // this call must come between those steps.
        initView();
        initData();
        initEvent();
    }

    private void initView(){
        okView = (ImageView) this.findViewById(R.id.preview_ok);
        cancelView = (ImageView) this.findViewById(R.id.preview_cancel);
        previewView = (ImageView) this.findViewById(R.id.preview_view);
    }

    private void initData() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap btm = BitmapFactory.decodeByteArray(data, 0, data.length,options);
        // downsample until the bitmap fits into 4096 x 4096
        while(btm.getHeight()>4096 || btm.getWidth()>4096){
            // inSampleSize starts at 0, which decodes at full size, so the first pass jumps to 2
            // and later passes double it. For example, a 10000x6000 image decodes to 5000x3000 at
            // 2, which is still too wide, then to 2500x1500 at 4.
            options.inSampleSize = options.inSampleSize < 2 ? 2 : options.inSampleSize * 2;
            btm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        previewView.setImageBitmap(btm);
    }

    private void initEvent() {
        okView.setOnClickListener(previewOkListener);
        cancelView.setOnClickListener(previewCancelListener);
    }
}
