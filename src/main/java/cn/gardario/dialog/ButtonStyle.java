/*
 * Holds the two looks of a footer button, each a background plus a text style, which StateButton
 * swaps on touch. applyNormal sets pressedBackground and pressedTextStyle, falling back to
 * textStyle when that is null; applyPressed sets normalBackground and textStyle. With no text
 * style set, only the background changes.
 */
package cn.gardario.dialog;

import android.graphics.drawable.Drawable;
import android.widget.Button;

public class ButtonStyle {
    TextStyle textStyle;
    TextStyle pressedTextStyle;
    Drawable normalBackground;
    Drawable pressedBackground;
    final ThemeManager owner;

    public ButtonStyle(ThemeManager owner) {
        this.owner = owner;
    }

    public void applyPressed(Button button) {
        button.setBackgroundDrawable(this.normalBackground);
        if (this.textStyle != null)
            this.textStyle.apply(button);
    }

    public void applyNormal(Button button) {
        button.setBackgroundDrawable(this.pressedBackground);

        TextStyle textStyle = this.pressedTextStyle;
        if (textStyle == null) {
            textStyle = this.textStyle;
            if (textStyle == null)
                return;
        }
        textStyle.apply(button);
    }
}
