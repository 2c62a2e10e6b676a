/*
 * A dialog whose content area holds one text view. setContentLayoutView, an override of the
 * parent's hook, inflates a text part into the given layout and keeps its TextView, which
 * setContent then fills.
 */
package com.AlvaTor.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.AlvaTor.R;

public class BaseDialog extends AbsBaseDialog {

    private TextView txtContentView;

    public BaseDialog(Context context) {
        // Uses button style 2 when the caller gives none.
        super(context, 2);
    }

    public BaseDialog(Context context, int currentBtnStyle) {
        super(context, currentBtnStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentLayoutView(LinearLayout contentLayout) {
    	// Inflating with a null root means the part's own root layout attributes are not applied
    	// when it is added.
    	View txtView = LayoutInflater.from(getContext()).inflate(R.layout.common_dialog_txt_part, null);
    	txtContentView = (TextView)txtView.findViewById(R.id.common_dialog_txt_view);
        contentLayout.addView(txtView);
    }

    /**
     * Works only after setContentLayoutView has stored the view; before that txtContentView is
     * null.
     */
    public void setContent(String content) {
    	txtContentView.setText(content);
    }
    
}
