/*
 * Shows one medicine's name, quantity, usage and a message by inflating medication_item_layout
 * into this LinearLayout in every constructor. initView keeps references to the four text fields,
 * the row container and the divider, and the setters write to them, so they work any time after
 * construction.
 */
package com.drarorel.dossier.followup.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;

/**
 * FileName: PatientMedicationView.java
 * <p/>
 * Description : 聊天页面药品
 */
public class PatientMedicationView extends LinearLayout {
    private TextView name;
    private TextView quantity;
    private TextView usage;
    private TextView message;
    private LinearLayout linearLayout;
    private View divider;
    public PatientMedicationView(Context context) {
        super(context);
        initView();
    }

    public PatientMedicationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PatientMedicationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Because it is inflated without a parent and then added, the layout_ attributes on its
        // root are dropped and addView gives it this LinearLayout's default params.
        View view = View.inflate(getContext(), R.layout.medication_item_layout, null);
        addView(view);
        name = (TextView) view.findViewById(R.id.medicine_name);
        quantity = (TextView) view.findViewById(R.id.medicine_quantity);
        usage = (TextView) view.findViewById(R.id.medicine_usage);
        message = (TextView) view.findViewById(R.id.medicine_message);
        // Looked up from this view rather than the inflated one; both searches find the ids
        // because the inflated tree is now a child.
        linearLayout = (LinearLayout) findViewById(R.id.medication_item_view);
        divider = findViewById(R.id.medication_item_divider);
    }

    public void setName(String string) {
        name.setText(string);
    }

    public void setQuantity(String string) {
        quantity.setText(string);
    }

    public void setUsage(String string) {
        usage.setText(string);
    }

    public void setMessage(String string) {
        message.setText(string);
    }

    public void setBottomLayoutBackGround() {
        // Replaces the container's background; no method here sets it back.
        linearLayout.setBackgroundResource(R.drawable.followup_chat_medication_content_bottom_bg);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden divider also takes no space.
     */
    public void setDividerVisible(boolean isVisiable) {
        if (isVisiable) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }
    }

}
