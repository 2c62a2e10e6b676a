package cn.gardario.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Error panel: stop icon in the title, alert image centered in the body, and a Cancel button in
 * the footer. The retry and settings buttons appear only when their methods are called.
 */
public class ErrorView
        extends DialogView {
    public ErrorView(Context paramContext) {
        super(paramContext);
        addBody();
        addLogo();
        setTitleBackground(style.stopIconDrawable);
    }

    //添加页脚按钮
    public void addBody() {
        StateButton localStateButton = new StateButton(context);
        localStateButton.setText("取消");
        style.buttonStyle.apply(localStateButton);
        localStateButton.setStyle(style.barLeftStyle);
        localStateButton.setOnClickListener(new CancelClickListener(this));
        // Width is half of marginVertical, and -1 makes the button fill the footer height. For
        // example, marginVertical 280 gives a 140-pixel button.
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(style.marginVertical >> 1, 
                -1);
        footerLayout.addView(localStateButton, localLayoutParams);
    }

    public void addReplayButton() {
        StateButton localStateButton = new StateButton(context);
        localStateButton.setText("再说一遍");
        style.buttonStyle.apply(localStateButton);
        localStateButton.setStyle(style.barRightStyle);
        localStateButton.setOnClickListener(new RetryClickListener(this));
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(style.marginVertical >> 1, 
                -1);
        footerLayout.addView(localStateButton, localLayoutParams);
    }

    public void addSettingsButton() {
        StateButton localStateButton = new StateButton(context);
        localStateButton.setText("网络设置");
        style.buttonStyle.apply(localStateButton);
        localStateButton.setStyle(style.barRightStyle);
        localStateButton.setOnClickListener(new SettingsClickListener(this));
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(style.marginVertical >> 1, 
                -1);
        footerLayout.addView(localStateButton, localLayoutParams);
    }

    public void addLogo() {
        ImageView localImageView = new ImageView(context);
        localImageView.setImageBitmap(style.alertBitmap);
        Rect localRect = style.getBounds(style.alertBitmap);
        // fadeRatio is the alert height over the background height, so the image keeps that share
        // of style.height. Within 20% it stays at its own size.
        style.fitRectToHeight((int)(style.height * style.fadeRatio), localRect);

        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(localRect.width(), 
                localRect.height());
        // 13 is CENTER_IN_PARENT and -1 is TRUE.
        localLayoutParams.addRule(13, -1);
        bodyLayout.addView(localImageView, localLayoutParams);
    }
}
