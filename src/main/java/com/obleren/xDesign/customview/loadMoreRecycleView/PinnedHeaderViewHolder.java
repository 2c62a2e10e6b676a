/*
 * Holds the views of a section header row inflated from cl_pinned_header and offers setters for
 * its title, count, right-hand text and icon. An optional color array set through setThemeColor
 * tints the top divider with a gradient and colors the right text and its icon with the array's
 * last color. Setters called before a theme is set use plain styling. By default the divider shows
 * and the shadow is hidden, and setPinned swaps them.
 */
package com.obleren.xDesign.customview.loadMoreRecycleView;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obleren.xDesign.R;
import com.obleren.xDesign.Utils.ColorUtils;
import com.obleren.xDesign.Utils.Util;
import com.obleren.xDesign.Utils.XSLDrawableUtils;

public class PinnedHeaderViewHolder extends RecyclerView.ViewHolder {

    /**
     * 右上角的文字
     */
    private TextView right_text;
    /**
     *顶部分割线
     */
    private View head_line;
    /**
     *顶部阴影
     */
    private View head_shadow;
    /**
     * 标题
     */
    private TextView title_tv;
    /**
     * 右上角的数量
     */
    private TextView count_tv;
    /**
     * 右上角的图标
     */
    private ImageView right_icon;

    /**
     * Theme colors; null or empty means untinted, and the last element colors the right text.
     */
    private int[] themeColor;

    /**
     * Inflating against parent without attaching gives the root layout params generated by parent,
     * which is what the pinned-header decoration casts when parent is the RecyclerView.
     */
    public static PinnedHeaderViewHolder getPinnedHeaderViewHolder(ViewGroup parent) {
        return new PinnedHeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cl_pinned_header, parent, false));
    }

    /**
     * The layout must contain head_line and head_shadow, since their visibility is set right away.
     */
    public PinnedHeaderViewHolder(View itemView) {
        super(itemView);
        title_tv = itemView.findViewById(R.id.title_tv);
        count_tv = itemView.findViewById(R.id.count_tv);
        right_text = itemView.findViewById(R.id.right_text);
        right_icon = itemView.findViewById(R.id.right_icon);
        head_line = itemView.findViewById(R.id.head_line);
        head_shadow = itemView.findViewById(R.id.head_shadow);
        head_line.setVisibility(View.VISIBLE);
        head_shadow.setVisibility(View.GONE);
    }

    /**
     * The array is stored even when null or empty so later setRightText calls see it; in that case
     * the divider keeps its previous background.
     */
    public void setThemeColor(int[] themeColor) {
        this.themeColor = themeColor;
        if (themeColor == null || themeColor.length <= 0) {
            return;
        }
        int colorAlpha = 30;
        int shadow = 8;
        head_line.setBackground(XSLDrawableUtils.getXSLGradientDrawable(ColorUtils.getTransparentColors(themeColor, colorAlpha), shadow));
    }

    public void setTitle(String mTitle) {
        title_tv.setText(mTitle);
    }

    /**
     * A negative count clears the text; zero or more is formatted by Util.intToKStr.
     */
    public void setCount(int count) {
        if (count < 0) {
            this.count_tv.setText("");
        } else {
            this.count_tv.setText(Util.intToKStr(count));
        }
    }

    /**
     * Without a theme the icon is set with its intrinsic bounds at the left. With a theme a tinted
     * drawable is built and given explicit bounds at its minimum size, which setCompoundDrawables
     * requires.
     */
    public void setRightText(String mRightText, @DrawableRes int icon) {
        this.right_text.setText(mRightText);
        if (themeColor == null || themeColor.length <= 0) {
            this.right_text.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            return;
        }
        this.right_text.setTextColor(themeColor[themeColor.length - 1]);
        Drawable drawable = XSLDrawableUtils.getBitmapDrawable(right_text.getContext(), icon, themeColor);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.right_text.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Removes any left icon. Without a theme the text color is left unchanged.
     */
    public void setRightText(String mRightText) {
        this.right_text.setText(mRightText);
        if (themeColor != null && themeColor.length > 0)
            this.right_text.setTextColor(themeColor[themeColor.length - 1]);
        this.right_text.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Same as the String overload, taking a string resource.
     */
    public void setRightText(@StringRes int mRightText) {
        this.right_text.setText(mRightText);
        if (themeColor != null && themeColor.length > 0)
            this.right_text.setTextColor(themeColor[themeColor.length - 1]);
        this.right_text.setCompoundDrawables(null, null, null, null);
    }

    public void setRight_icon(int res) {
        this.right_icon.setImageResource(res);
    }
    /**
     * Switches the row to its floating look: divider hidden, shadow shown.
     */
    public void setPinned() {
        head_line.setVisibility(View.GONE);
        head_shadow.setVisibility(View.VISIBLE);
    }

    public TextView getRight_text() {
        return right_text;
    }

    public ImageView getRight_icon() {
        return right_icon;
    }

    public View getHead_line() {
        return head_line;
    }
}
