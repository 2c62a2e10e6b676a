package com.welveza.wechatemoji;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The chat emoticons: each tag such as "[smile]" with its picture, read once from the app's
 * assets folder "emoji" (file name = tag name, for example emoji/smile.png).
 */
public class LQREmotionKit {

    static final String ASSET_DIR = "emoji";

    private static Context appContext;
    private static final Map<String, String> TAG_TO_ASSET = new HashMap<>();

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        TAG_TO_ASSET.clear();
        try {
            String[] files = appContext.getAssets().list(ASSET_DIR);
            if (files != null) {
                for (String file : files) {
                    int dot = file.lastIndexOf('.');
                    TAG_TO_ASSET.put("[" + (dot > 0 ? file.substring(0, dot) : file) + "]", ASSET_DIR + "/" + file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The picture of a tag such as "[smile]", or null when the kit has none (or is not set up).
     */
    static Drawable getDrawable(String tag) {
        String asset = TAG_TO_ASSET.get(tag);
        if (asset == null || appContext == null) {
            return null;
        }
        try (InputStream in = appContext.getAssets().open(asset)) {
            return Drawable.createFromStream(in, tag);
        } catch (Exception e) {
            return null;
        }
    }
}
