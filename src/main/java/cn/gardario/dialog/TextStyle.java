/*
 * Applies a text color, a size in scaled pixels through setTextSize, and an optional shadow to a
 * TextView. When shadow is null, the view's existing shadow layer is left as it was.
 */
package cn.gardario.dialog;

import android.widget.TextView;

public class TextStyle {
    int textColor;
    int textSize;
    ShadowStyle shadow;
    final ThemeManager owner;

    public TextStyle(ThemeManager owner) {
        this.owner = owner;
    }

    public void apply(TextView view) {
        view.setTextColor(this.textColor);
        view.setTextSize(this.textSize);
        if (this.shadow != null)
            view.setShadowLayer(this.shadow.radius, this.shadow.dx, this.shadow.dy, this.shadow.color);
    }
}
