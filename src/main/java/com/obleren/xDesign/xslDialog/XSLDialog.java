/*
 * Builds a modal alert from the xsl_dialog layout in the XAlert style, where callers chain setters
 * to fill in the title, text, image and two buttons and to show or hide the close icon. Each
 * setter looks up its view in the inflated layout and returns the dialog, so calls can be chained
 * before show().
 */
package com.obleren.xDesign.xslDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.obleren.xDesign.R;

/**
 * <p>图片,提示,确定,取消按钮弹出框</p>
 */
public class XSLDialog extends Dialog {

    public XSLDialog(@NonNull Context context) {
        super(context, R.style.XAlert);
        setContentView(R.layout.xsl_dialog);
        // The cancel view closes the dialog through cancel(), so any cancel listener fires, and
        // the click is then reported to the analytics helper.
        findViewById(R.id.cancel).setOnClickListener(v -> {
            cancel();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    private XSLDialog(@NonNull Context context,
                      @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Text, title and both buttons are made visible only when set, so a part that is never set
     * keeps whatever visibility the layout gives it.
     */
    public XSLDialog setText(String text) {
        TextView tv = (TextView) findViewById(R.id.text);
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
        return this;
    }

    public ImageView getImageView() {
        return (ImageView) findViewById(R.id.image);
    }

    public XSLDialog setImage(int resID) {
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(resID);
        return this;
    }

    /**
     * Passing true removes the close icon with GONE so it takes no space; passing false shows it
     * again.
     */
    public XSLDialog setCloseHide(boolean bool) {
        ImageView imageView = (ImageView) findViewById(R.id.cancel);
        imageView.setVisibility(bool ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Overloads Dialog.setTitle with a String parameter, so a String argument resolves here and
     * fills the layout's own title view rather than the window title.
     */
    public XSLDialog setTitle(String name) {
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(name);
        textView.setVisibility(View.VISIBLE);
        return this;
    }


    public XSLDialog setPositiveButtonOnclickListen(String name, View.OnClickListener onclickListen) {
        Button btn = (Button) findViewById(R.id.positive_button);
        btn.setText(name);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(onclickListen);
        return this;
    }


    public XSLDialog setNegativeButtonOnclickListen(String name, View.OnClickListener onclickListen) {
        Button btn = (Button) findViewById(R.id.negative_button);
        btn.setText(name);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(onclickListen);
        return this;
    }

}
