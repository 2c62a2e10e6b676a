/*
 * Shows one menu entry as an icon and a label inflated from a layout, filled from a
 * DynamicMenuItem and made clickable through the item's listener.
 */
package com.welveza.xslimagelib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveza.xslimagelib.R;
import com.welveza.xslimagelib.domain.DynamicMenuItem;

public class DynamicMenuItemView extends LinearLayout{

    private ImageView imageView;
    private TextView textView;

    public DynamicMenuItemView(Context context) {
        super(context);
        initView(context);
    }

    public DynamicMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DynamicMenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with attachToRoot true returns this layout itself, so both lookups find the
     * freshly inflated children.
     */
    void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.xsl_image_lib_dynamic_custom_layout, this, true);
        imageView = (ImageView)view.findViewById(R.id.custom_image);
        textView = (TextView)view.findViewById(R.id.custom_text);
    }

    public void setItem(DynamicMenuItem item) {
        textView.setText(item.getText());
        imageView.setImageResource(item.getImage());
        // INVISIBLE keeps the label's space in the layout, and nothing here makes it visible
        // again.
        if (item.isHideText()) {
            textView.setVisibility(INVISIBLE);
        }
        setOnClickListener(item.getListener());
    }

    /**
     * Compares the shown label with the item's text; on a match the icon is hidden with GONE and 1
     * is returned, otherwise 0 is returned and nothing changes.
     */
    public int getItem(DynamicMenuItem item) {
        if(textView.getText().toString().equals(item.getText())) {
            imageView.setVisibility(GONE);
            return 1;
        } else {
            return 0;
        }
    }
}
