/*
 * Shows one menu entry as an icon with a label, using the dynamic_custom_layout resource that
 * every constructor inflates into this view. setItem copies the text, image, label visibility and
 * click listener from a DynamicMenuItem, and getItem compares the shown label with an item's text.
 */
package com.drarorel.dossier.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.DynamicMenuItem;

public class DynamicMenuItemView extends LinearLayout
{
    private ImageView imageView;
    private TextView textView;

    public DynamicMenuItemView(Context context)
    {
        super(context);
        initView(context);
    }

    public DynamicMenuItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public DynamicMenuItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    void initView(Context context)
    {
        LayoutInflater inflater = android.view.LayoutInflater.from(context);
        // Inflating with attachToRoot true adds the layout's views to this LinearLayout, so the
        // lookups below search this view's own children.
        View view = inflater.inflate(R.layout.dynamic_custom_layout, this, true);

        imageView = (ImageView) view.findViewById(R.id.custom_image);
        textView = (TextView) view.findViewById(R.id.custom_text);
    }

    public void setItem(DynamicMenuItem item)
    {
        textView.setText(item.getText());
        imageView.setImageResource(item.getImage());
        // INVISIBLE hides the label but keeps its space in the layout.
        if (item.isHideText())
        {
            textView.setVisibility(INVISIBLE);
        }
        setOnClickListener(item.getListener());
    }

    /**
     * Returns 1 and hides the icon with GONE, so it takes no space, when the shown label equals
     * the item's text; otherwise returns 0 and changes nothing. For example, label "Home" against
     * item text "Home" gives 1.
     */
    public int getItem(DynamicMenuItem item)
    {
        if (textView.getText().toString().equals(item.getText()))
        {
            imageView.setVisibility(GONE);
            return 1;
        }
        return 0;
    }

}
