/*
 * Builds a custom toast made of an optional icon and a text, centred on screen and given its own
 * window animation. Callers either create one through makeText and call show(), or use the
 * Builder. The makeWarn, makeSuccess and makeFailure shortcuts fill the Builder with a fixed icon
 * and show it at once. show() inflates xtoast_layout, fills in the text and icon, wraps the layout
 * in a new platform Toast and sets the animation through the Toast's private fields. The XToast
 * view itself only serves as the inflation context; the inflated layout is what appears.
 */
package com.obleren.xDesign;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

/**
 * A Toast that contains an icon and a text, show it anywhere
 *
 */
public class XToast extends RelativeLayout {
    /**
     * Show the view or text notification for a short period of time.
     * This is the default.
     *
     */
    public static final int LENGTH_SHORT = 0;

    /**
     * Show the view or text notification for a long period of time.
     *
     */
    public static final int LENGTH_LONG = 1;

    /**
     * Created anew by each show(); null until the first show.
     */
    private Toast toast;

    /**
     * The application context when built through Builder, the caller's context when built through
     * makeText.
     */
    private Context context;

    private LinearLayout rootLayout;

    private TextView textView;

    private ImageView iconView;

    /**
     * Zero means no icon is applied; instances from makeText always have zero.
     */
    private int iconRes;

    private String text;

    /**
     * Any value other than LENGTH_LONG is shown as LENGTH_SHORT.
     */
    private int length;

    private XToast(Context context, String text,int length) {
        super(context);
        this.context = context;
        this.text = text;
        this.length = length;
    }

    private XToast(Builder builder) {
        super(builder.context);
        // The Toast is later created with this application context, while the view itself is built
        // from the context given to the Builder.
        this.context = builder.context.getApplicationContext();
        this.iconRes = builder.iconRes;
        this.text = builder.text;
        this.length = builder.length;
    }

    /**
     * Unset fields default to no text, LENGTH_SHORT (0) and no icon (0); each call to show()
     * builds and shows a new XToast.
     */
    public static class Builder {
        private final Context context;
        private int iconRes;
        private String text;
        private int length;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder length(int length) {
            this.length = length;
            return this;
        }

        public Builder icon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public void show() {
            new XToast(this).show();
        }
    }

    /**
     * Make a standard xToast with the given text and length.
     *
     * @param context  The context to use
     * @param text  The text to show.
     * @param length  How long to display the message. Either {@link #LENGTH_LONG} or {@link #LENGTH_SHORT}
     */
    public static XToast makeText(Context context, String text, int length) {
        XToast xToast = new XToast(context, text, length);
        return xToast;
    }

    /**
     * Make a standard xToast with the given text and length == LENGTH_SHORT.
     *
     * @param context  The context to use
     * @param text  The text to show.
     */
    public static XToast makeText(Context context, String text) {
        XToast xToast = new XToast(context, text,LENGTH_SHORT);
        return xToast;
    }

    public static void makeWarn(Context context, String text, int length){
        Builder builder = new Builder(context)
                .text(text)
                .length(length)
                .icon(R.drawable.icon_warn);
        builder.show();
    }

    public static void makeWarn(Context context, String text){
        Builder builder = new Builder(context)
                .text(text)
                .length(LENGTH_SHORT)
                .icon(R.drawable.icon_warn);
        builder.show();
    }

    public static void makeSuccess(Context context, String text, int length){
        Builder builder = new Builder(context)
                .text(text)
                .length(length)
                .icon(R.drawable.icon_success);
        builder.show();
    }

    public static void makeSuccess(Context context, String text){
        Builder builder = new Builder(context)
                .text(text)
                .length(LENGTH_SHORT)
                .icon(R.drawable.icon_success);
        builder.show();
    }

    public static void makeFailure(Context context, String text, int length){
        Builder builder = new Builder(context)
                .text(text)
                .length(length)
                .icon(R.drawable.icon_failure);
        builder.show();
    }

    public static void makeFailure(Context context, String text){
        Builder builder = new Builder(context)
                .text(text)
                .length(LENGTH_SHORT)
                .icon(R.drawable.icon_failure);
        builder.show();
    }

    /**
     * Must run before the Toast is built, because show() hands rootLayout to it; xtoast_layout is
     * expected to contain the ids root, textview and icon.
     */
    private void initXToast() {
        View layout = inflate(this.getContext(), R.layout.xtoast_layout, null);
        rootLayout = layout.findViewById(R.id.root);
        textView = (TextView) layout.findViewById(R.id.textview);
        iconView = layout.findViewById(R.id.icon);
        textView.setText(text);
        makeIcon();
    }

    /**
     * Sets the icon and makes it visible only when a resource is given; otherwise the icon view
     * keeps whatever visibility the layout declares.
     */
    private void makeIcon(){
        if (iconRes != 0) {
            iconView.setBackgroundResource(iconRes);
            iconView.setVisibility(VISIBLE);
        }
    }


    public void show() {
        initXToast();
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Example: a length of 5 is not LENGTH_LONG, so the toast lasts LENGTH_SHORT.
        toast.setDuration(length == LENGTH_LONG ? LENGTH_LONG : LENGTH_SHORT);
        toast.setView(rootLayout);
        try {
            // Toast keeps its window parameters in mParams on its private mTN object, and setting
            // windowAnimations there applies the xToast style. If either field is not found, the
            // exception is printed and the toast still shows with the default animation.
            Field mTNField = toast.getClass().getDeclaredField("mTN");
            mTNField.setAccessible(true);
            Object mTN = mTNField.get(toast);
            Field mParamsField = mTN.getClass().getDeclaredField("mParams");
            mParamsField.setAccessible(true);
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) mParamsField.get(mTN);
            mParams.windowAnimations = R.style.xToast;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        toast.show();
    }

    @Deprecated
    public Toast getXToast() {
        // Returns the Toast from the last show(), or null if show() has not run.
        return this.toast;
    }

}
