package cn.gardario.dialog;

/**
 * Text shadow of a TextStyle: color, offset and blur radius.
 */
public class ShadowStyle {
    int color;
    float dx;
    float dy;
    float radius;
    final ThemeManager owner;

    public ShadowStyle(ThemeManager owner) {
        this.owner = owner;
    }
}
