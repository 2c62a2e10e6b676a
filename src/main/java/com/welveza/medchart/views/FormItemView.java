/*
 * Shows one key/value pair. Every constructor inflates form_item_view into this LinearLayout and
 * keeps its two text views, which setContent and setTextColor then update together.
 */
package com.welveza.medchart.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;

public class FormItemView extends LinearLayout {

    private TextView keyView;
    private TextView valueView;

    public FormItemView(Context context) {
        super(context);
        init(context);
    }

    public FormItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FormItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context){
        // Inflated without a parent, then added below as a child. With a null parent, the root's
        // layout_ attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.form_item_view, null);
        keyView = (TextView) view.findViewById(R.id.form_item_key);
        valueView = (TextView) view.findViewById(R.id.form_item_value);
        addView(view);
    }

    public void setContent(String key, String value){
        keyView.setText(key);
        valueView.setText(value);
    }

    public void setTextColor(int color){
        keyView.setTextColor(color);
        valueView.setTextColor(color);
    }
}
