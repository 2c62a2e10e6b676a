/*
 * Builds one medication entry by inflating an item layout into this LinearLayout. Its setters fill
 * four text fields, swap the entry background and show or hide a divider. All three constructors
 * run initView, so every view reference is looked up before any setter can be called.
 */
package com.obleren.xDesign.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obleren.xDesign.R;

/**
 * 病历用药内容
 */
public class PatientMedicationView extends LinearLayout {

    private TextView name;
    private TextView quantity;
    private TextView usage;
    private TextView message;
    private View divider;
    private LinearLayout linearLayout;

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
        // Inflated without a parent and then added as the only child, so the item root gets this
        // LinearLayout's default layout params rather than the ones in its XML.
        View layout = View.inflate(getContext(), R.layout.cl_medication_item_layout, null);
        addView(layout);
        name = (TextView) layout.findViewById(R.id.medicine_name);
        quantity = (TextView) layout.findViewById(R.id.medicine_quantity);
        usage = (TextView) layout.findViewById(R.id.medicine_usage);
        message = (TextView) layout.findViewById(R.id.medicine_message);

        // Searched from this view, not from layout; findViewById also walks the added child's
        // subtree, so ids inside the inflated item are found.
        linearLayout = (LinearLayout) findViewById(R.id.medication_item_view);
        divider = findViewById(R.id.medication_item_divider);

    }

    public void setName(String nameText) {
        name.setText(nameText);
    }

    public void setQuantity(String quantityText) {
        quantity.setText(quantityText);
    }

    public void setUsage(String usageText) {
        usage.setText(usageText);
    }

    public void setMessage(String messageText) {
        message.setText(messageText);
    }

    public void setBottomLayoutBackGround() {
        linearLayout.setBackgroundResource(R.drawable.xsl_followup_chat_medication_content_bottom_bg);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden divider also gives up its space in the layout.
     */
    public void setDividerVisible(boolean visible) {
        if (visible) {
            divider.setVisibility(VISIBLE);
        } else {
            divider.setVisibility(GONE);
        }

    }

}
