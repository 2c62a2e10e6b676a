/*
 * A thin View used as a divider that switches between three backgrounds: a plain color, a rounded
 * gradient highlight and a remind color. The highlight drawable is built from theme colors through
 * XSLDrawableUtils and cached. A flag records whether the highlight is showing, so a later theme
 * change can be applied while it is visible.
 */
package com.obleren.xDesign.XSLView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.XSLDrawableUtils;

public class XSLDiviDeLine extends View {
    private int color = 0x0C000000;
    /**是否高亮*/
    private boolean isHightLight;
    private Drawable  hightlightDrawable;
    /**提示*/
    private int remindColor = 0xFFFF0C0C;
    public XSLDiviDeLine(Context context) {
        super(context);
    }

    public XSLDiviDeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor applies the default color; the one-argument constructor leaves the
        // background unset.
        setBackgroundColor(color);
    }

    /**
     * 设置常规颜色
     */
    public void setCommon(){
        isHightLight = false;
        setBackgroundColor(color);
    }

    /**
     * 设置主题色
     * @param colors
     */
    public void setThemeColor(int [] colors){
        hightlightDrawable = XSLDrawableUtils.getXSLGradientDrawable(ColorUtils.getTransparentColors(colors,55),8);
        // isHightLight is reset by setCommon and setRemind. A later theme change therefore
        // reapplies the highlight only while it is active.
        if(isHightLight){
            setBackground(hightlightDrawable);
        }
    }

    /**
     * 设置高亮
     */
    public void setHightlight(){
        isHightLight = true;
        if(hightlightDrawable == null){
            // Without an earlier setThemeColor call, the highlight is built from
            // ColorUtils.getDefaultColors(null).
            hightlightDrawable = XSLDrawableUtils.getXSLGradientDrawable(ColorUtils.getTransparentColors(ColorUtils.getDefaultColors(null),55),8);
        }
        setBackground(hightlightDrawable);
    }

    /**
     * 设置提示颜色
     */
    public void setRemind(){
        isHightLight = false;
        setBackgroundColor(remindColor);
    }

    /**
     * Only stores the color; it shows after the next setCommon call.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setRemindColor(int remindColor) {
        this.remindColor = remindColor;
    }
}
