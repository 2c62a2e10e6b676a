/*
 * Builds the Drawables the design components use as backgrounds: rounded solid fills, diagonal
 * gradients, a two-layer gradient that shows as a ring, and StateListDrawables for buttons and
 * check boxes. Every gradient color array passes through ColorUtils.getDefaultColors before it is
 * drawn. The two button builders fall back to packaged drawable resources when they are given no
 * colors. The state-list builders are composed from the simpler builders, so a change to
 * getXSLGradientDrawable changes every button and highlight built on it. All methods are static
 * and keep no state of their own.
 */
package com.obleren.xDesign.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import com.obleren.base.utils.ScreenUtil;
import com.obleren.xDesign.R;

public class XSLDrawableUtils {
    /**
     * 获取图片背景
     * @param context
     * @param resId
     * @param mColors
     * @return
     */
    public static BitmapDrawable getBitmapDrawable(Context context, int resId, int[] mColors) {
        // The gradient bitmap comes from BitmapGradientUtils.getGradientBitmap for the given
        // resource and colors. It is wrapped with the context's Resources so the drawable takes
        // its display density from them.
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapGradientUtils.getGradientBitmap(context, resId, mColors));
        return drawable;
    }

    /**
     * 获取圆角纯色背景图
     * @param fillColor
     * @param size
     * @return
     */
    public static Drawable getDrawable(int fillColor, int size) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // size is used directly as the corner radius in pixels; it is not converted from dp.
        gradientDrawable.setCornerRadius(size);
        gradientDrawable.setColor(fillColor);
        return gradientDrawable;
    }

    public static Drawable getDrawable(Context context, int fillColor, int borderColor, int size) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(size);
        gradientDrawable.setColor(fillColor);
        // The border is 1dp wide, converted to pixels for the current screen, while size stays a
        // raw pixel radius.
        gradientDrawable.setStroke(ScreenUtil.dip2px(context, 1), borderColor);
        return gradientDrawable;
    }

    public static Drawable getXSLGradientDrawable(int[] mColors, int radius) {
        // The gradient draws the array returned by ColorUtils.getDefaultColors, not mColors
        // itself.
        int[] mStartColor = ColorUtils.getDefaultColors(mColors);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(radius);
        // TL_BR runs the gradient diagonally from the top-left to the bottom-right corner; every
        // gradient built in this class uses this direction.
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        gradientDrawable.setColors(mStartColor);
        return gradientDrawable;
    }

    /**
     * Draws mStartColor as a full-size layer with mInnerColor on top, shrunk by inset on every
     * side, so only a ring of width inset shows the outer gradient. The inner radius is radius
     * minus inset so both curves stay concentric; for example, radius 200 and inset 3 px give an
     * inner radius of 197.
     */
    public static Drawable getXSLGradientDrawable(int[] mStartColor, int[] mInnerColor, int radius, int inset) {
        Drawable[] layers = new Drawable[2];
        layers[0] = getXSLGradientDrawable(mStartColor, radius);
        layers[1] = getXSLGradientDrawable(mInnerColor, radius - inset);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // Index 1 is the inner layer; insetting it rather than the outer one keeps the outer
        // gradient filling the full bounds.
        layerDrawable.setLayerInset(1, inset, inset, inset, inset);
        return layerDrawable;
    }

    public static Drawable getGradientButtonDrawable(Context mContext, int[] mStartColor) {
        // With null or empty colors, the packaged xsl_button_main drawable is returned instead of
        // a generated one.
        if (mStartColor == null || mStartColor.length < 1) {
            return mContext.getResources().getDrawable(R.drawable.xsl_button_main);
        }
        int[] mStartColors = ColorUtils.getDefaultColors(mStartColor);
        // StateListDrawable returns the first entry whose state set matches, so the pressed and
        // focused entries are added before the plain enabled one. An enabled, pressed view also
        // matches the enabled-only set, so if that set came first, the pressed entries would never
        // be chosen.
        StateListDrawable states = new StateListDrawable();

        //未点击状态时的背景色
        GradientDrawable gradientDrawable = new GradientDrawable();
        // All three state drawables share the 30dp radius and diagonal orientation and differ only
        // in their colors.
        gradientDrawable.setCornerRadius(ScreenUtil.dip2px(mContext, 30));
        gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
        gradientDrawable.setColors(mStartColors);

        //点击背景色
        GradientDrawable nor = new GradientDrawable();
        nor.setCornerRadius(ScreenUtil.dip2px(mContext, 30));
        nor.setOrientation(GradientDrawable.Orientation.TL_BR);
        // The pressed and focused look uses ColorUtils.getDarkColors of the same colors.
        nor.setColors(ColorUtils.getDarkColors(mStartColors));

        //disable
        GradientDrawable disable = new GradientDrawable();
        disable.setCornerRadius(ScreenUtil.dip2px(mContext, 30));
        disable.setOrientation(GradientDrawable.Orientation.TL_BR);
        disable.setColors(ColorUtils.getTransparentColors(mStartColors, 20));

        //定义按下的背景
        states.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, nor);
        //定义获得焦点的背景
        states.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, nor);
        //定义未按下时的背景
        states.addState(new int[]{android.R.attr.state_enabled}, gradientDrawable);

        // A disabled view matches this entry whatever its pressed or focused state, and gets the
        // getTransparentColors copy built above.
        states.addState(new int[]{-android.R.attr.state_enabled}, disable);
        states.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_pressed}, disable);
        states.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_focused}, disable);

        // The empty state set matches any state, so it is the fallback when no earlier entry
        // applies.
        states.addState(new int[]{}, gradientDrawable);

        return states;
    }

    public static Drawable getOptionButtonDrawable(Context mContext, int [] mStartColor){
        // Same fallback rule as getGradientButtonDrawable, but it returns xsl_button_option.
        if (mStartColor == null || mStartColor.length <= 0) {
            return mContext.getResources().getDrawable(R.drawable.xsl_button_option);
        }

        //按下及获得焦点时的背景
        Drawable normalStategeDrawables = getXSLGradientDrawable(ColorUtils.getTransparentColors(mStartColor, 20), 100);
        //未按下时的背景
        Drawable nociceptionStategeDrawables = getXSLGradientDrawable(ColorUtils.getTransparentColors(mStartColor, 55), new int[]{Color.WHITE, Color.WHITE}, 200, ScreenUtil.dip2px(mContext, 1));

        //不可用时的背景
        Drawable clickSelectStategeDrawables = getXSLGradientDrawable(ColorUtils.getTransparentColors(mStartColor, 20), new int[]{Color.WHITE, Color.WHITE}, 200, ScreenUtil.dip2px(mContext, 1));

        // Pressed or focused shows a filled gradient with radius 100. Enabled shows a 1dp gradient
        // ring around a white inside. Disabled shows the same ring built from getTransparentColors
        // with 20 instead of 55.
        StateListDrawable states = new StateListDrawable();
        //定义按下的背景
        states.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, normalStategeDrawables);
        //定义获得焦点的背景
        states.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, normalStategeDrawables);
        //定义未按下时的背景
        states.addState(new int[]{android.R.attr.state_enabled}, nociceptionStategeDrawables);

        states.addState(new int[]{-android.R.attr.state_enabled}, clickSelectStategeDrawables);
        states.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_pressed}, clickSelectStategeDrawables);
        states.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_focused}, clickSelectStategeDrawables);

        // Any state not caught above falls back to the enabled ring.
        states.addState(new int[]{}, nociceptionStategeDrawables);

        return states;
    }

    public static Drawable getCheckboxDrawable(Context mContext, int [] mStartColor) {
        // Unlike the button builders, this method has no resource fallback; the colors pass
        // through getDefaultColors and tint the checked bitmap.
        int[] mStartColors = ColorUtils.getDefaultColors(mStartColor);
        StateListDrawable dw = new StateListDrawable();
        Drawable checkBoxRight = getBitmapDrawable(mContext, R.drawable.xsl_list_selector_checked, mStartColors);
        Drawable checkBoxNormal = mContext.getResources().getDrawable(R.drawable.xsl_list_selector_unchecked);
        //disable不可点击样式
        Drawable checkBoxDisable = mContext.getResources().getDrawable(R.drawable.xsl_list_selector_disable);

        // Each entry names all three states (enabled, selected and checked), so the eight entries
        // cover every combination and exactly one matches. While the view is enabled, selected or
        // checked alone is enough to show the checked image; only when it is neither does the
        // unchecked one show.
        dw.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected, android.R.attr.state_checked}, checkBoxRight);
        dw.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected, -android.R.attr.state_checked}, checkBoxRight);
        dw.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_selected, android.R.attr.state_checked}, checkBoxRight);
        dw.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_selected, -android.R.attr.state_checked}, checkBoxNormal);

        // Any disabled combination shows the disable image, regardless of the selection or check
        // state.
        dw.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_selected, android.R.attr.state_checked}, checkBoxDisable);
        dw.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_selected, -android.R.attr.state_checked}, checkBoxDisable);
        dw.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_selected, android.R.attr.state_checked}, checkBoxDisable);
        dw.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_selected, -android.R.attr.state_checked}, checkBoxDisable);

        return dw;
    }

}
