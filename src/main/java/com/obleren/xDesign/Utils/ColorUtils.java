package com.obleren.xDesign.Utils;

import android.graphics.Color;

/**
 * Theme gradient colours: the default pair, a darker pressed variant and see-through variants.
 */
public class ColorUtils {

    private static final int[] DEFAULT_COLORS = {0xFF2F80ED, 0xFF56A0F5};

    /** The given colours, or the default theme pair when none are given. */
    public static int[] getDefaultColors(int[] colors) {
        if (colors == null || colors.length == 0) {
            return DEFAULT_COLORS.clone();
        }
        // a gradient needs two stops
        return colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
    }

    /** Each colour darkened by a fifth, for the pressed state. */
    public static int[] getDarkColors(int[] colors) {
        int[] source = getDefaultColors(colors);
        int[] dark = new int[source.length];
        for (int i = 0; i < source.length; i++) {
            int c = source[i];
            dark[i] = Color.argb(Color.alpha(c), Color.red(c) * 4 / 5, Color.green(c) * 4 / 5, Color.blue(c) * 4 / 5);
        }
        return dark;
    }

    /** Each colour at the given opacity in percent (0..100). */
    public static int[] getTransparentColors(int[] colors, int percent) {
        int[] source = getDefaultColors(colors);
        int alpha = Math.max(0, Math.min(100, percent)) * 255 / 100;
        int[] out = new int[source.length];
        for (int i = 0; i < source.length; i++) {
            out[i] = (source[i] & 0x00FFFFFF) | (alpha << 24);
        }
        return out;
    }
}
