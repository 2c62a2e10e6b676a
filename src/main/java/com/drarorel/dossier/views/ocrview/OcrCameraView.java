/*
 * Overlay view built into this RelativeLayout: each constructor inflates a fixed layout and binds
 * three children, leaving the apply button hidden. Callers then add behaviour: setBtnListener
 * reveals the apply button and swaps the back image, while setDismissListener wires the close
 * image.
 */
package com.drarorel.dossier.views.ocrview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;

public class OcrCameraView extends RelativeLayout {

    @BindView(R.id.back_img)
    ImageView backImg;
    @BindView(R.id.close_view)
    ImageView closeView;
    @BindView(R.id.apply_btn)
    Button applyBtn;

    public OcrCameraView(Context context) {
        super(context);
        init(context);
    }

    public OcrCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OcrCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * All three constructors come here, so the layout is inflated and bound whether the view is
     * created in code or from XML.
     */
    private void init(Context context) {
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this view itself, so binding
        // against the result finds its own children.
        View view = layoutInflater.inflate(R.layout.ocr_camera_layout, this);
        ButterKnife.bind(this, view);
        applyBtn.setVisibility(GONE);
    }

    /**
     * Calling this is the only thing that makes the apply button appear; without it the button
     * stays gone.
     */
    public void setBtnListener(OnClickListener listener) {
        applyBtn.setVisibility(VISIBLE);
        backImg.setImageResource(R.drawable.ocr_deep);
        applyBtn.setOnClickListener(listener);
    }

    public void setDismissListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }
}
