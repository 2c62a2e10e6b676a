/*
 * Builds the error dialog on DialogView's title, body and footer layouts. The constructor adds a
 * left-bar cancel button to the footer, centers the alert bitmap in the body and sets the stop
 * icon as the title background. The retry and settings buttons use the right-bar style and appear
 * only when a caller adds them. Each button's click listener forwards the click to the view's
 * listener.
 */
package cn.gardario.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ErrorView
        extends DialogView {
    public ErrorView(Context context) {
        super(context);
        addBody();
        addLogo();
        setTitleBackground(style.stopIconDrawable);
    }

    //添加页脚按钮
    public void addBody() {
        StateButton button = new StateButton(context);
        button.setText("取消");
        // Text color and size come from the shared button text style; setStyle then puts on the
        // bar background and lets touches swap to the pressed look.
        style.buttonStyle.apply(button);
        button.setStyle(style.barLeftStyle);
        button.setOnClickListener(new CancelClickListener(this));
        // Width is half of marginVertical. For example, marginVertical 280 gives a 140-pixel
        // button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(style.marginVertical >> 1, 
                LinearLayout.LayoutParams.MATCH_PARENT);
        footerLayout.addView(button, layoutParams);
    }

    /**
     * Not called by the constructor; a caller adds it after the cancel button, so it takes the
     * same half-width slot.
     */
    public void addReplayButton() {
        StateButton button = new StateButton(context);
        button.setText("再说一遍");
        style.buttonStyle.apply(button);
        button.setStyle(style.barRightStyle);
        button.setOnClickListener(new RetryClickListener(this));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(style.marginVertical >> 1, 
                LinearLayout.LayoutParams.MATCH_PARENT);
        footerLayout.addView(button, layoutParams);
    }

    /**
     * Also added only by a caller, with the same right-bar style and half width as the retry
     * button.
     */
    public void addSettingsButton() {
        StateButton button = new StateButton(context);
        button.setText("网络设置");
        style.buttonStyle.apply(button);
        button.setStyle(style.barRightStyle);
        button.setOnClickListener(new SettingsClickListener(this));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(style.marginVertical >> 1, 
                LinearLayout.LayoutParams.MATCH_PARENT);
        footerLayout.addView(button, layoutParams);
    }

    public void addLogo() {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(style.alertBitmap);
        Rect rect = style.getBounds(style.alertBitmap);
        // The target height is height times fadeRatio: with height 400 and fadeRatio 0.3 it is
        // 120, so a 100-pixel alert keeps its size (20 < 24) while a 90-pixel one is scaled by
        // 120/90.
        style.fitRectToHeight((int)(style.height * style.fadeRatio), rect);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rect.width(), 
                rect.height());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        bodyLayout.addView(imageView, layoutParams);
    }
}
