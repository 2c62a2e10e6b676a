package com.welveza.wechatemoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the emoticon tags of a chat text ("[smile]") into their pictures.
 */
public class MoonUtils {

    private static final Pattern TAG = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * Each tag that LQREmotionKit has a picture for is drawn as that picture, sized to scale
     * times twice the default text size; other text stays as it is. align is the ImageSpan
     * alignment (0 = bottom).
     */
    public static SpannableString makeSpannableStringTags(Context context, String text, float scale, int align) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (text == null) {
            return spannable;
        }
        int size = (int) (scale * 16 * context.getResources().getDisplayMetrics().scaledDensity * 2);
        Matcher matcher = TAG.matcher(text);
        while (matcher.find()) {
            Drawable drawable = LQREmotionKit.getDrawable(matcher.group());
            if (drawable != null) {
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable, align), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
