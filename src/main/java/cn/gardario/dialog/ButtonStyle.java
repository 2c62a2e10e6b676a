package cn.gardario.dialog;

import android.graphics.drawable.Drawable;
import android.widget.Button;

public class ButtonStyle {
    TextStyle textStyle;
    TextStyle pressedTextStyle;
    Drawable normalBackground;
    Drawable pressedBackground;
    final ThemeManager owner;

    public ButtonStyle(ThemeManager paramThemeManager) {
        this.owner = paramThemeManager;
    }

    /**
     * Called on ACTION_UP by StateButton. It installs normalBackground and textStyle.
     */
    public void applyPressed(Button paramButton) {
        paramButton.setBackgroundDrawable(this.normalBackground);
        if (this.textStyle != null)
            this.textStyle.apply(paramButton);
    }

    /**
     * Called on ACTION_DOWN. It installs pressedBackground and the pressed text style, falling
     * back to textStyle; with neither, only the background changes.
     */
    public void applyNormal(Button paramButton) {
        paramButton.setBackgroundDrawable(this.pressedBackground);

        TextStyle localTextStyle = this.pressedTextStyle;
        if (localTextStyle == null) {
            localTextStyle = this.textStyle;
            if (localTextStyle == null)
                return;
        }
        localTextStyle.apply(paramButton);
    }
}
