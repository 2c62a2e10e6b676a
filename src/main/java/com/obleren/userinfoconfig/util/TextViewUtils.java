/*
 * Sets a TextView's text and changes its visibility to match.
 */
package com.obleren.userinfoconfig.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class TextViewUtils {

    public static void setTextAndVisibility(TextView textView, String str){
        setText(textView, str, true);
    }

    /**
     * Empty or null text hides the view only when hideawhile is true; otherwise the view keeps its
     * current visibility. The text is set in every case, so a view left visible shows blank.
     */
    public static void setText(TextView textView, String str, boolean hideawhile) {
        if (TextUtils.isEmpty(str)) {
            if (hideawhile) {
                textView.setVisibility(View.GONE);
            }
        } else {
            textView.setVisibility(View.VISIBLE);
        }
        textView.setText(str);
    }
}
