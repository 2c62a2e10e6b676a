/*
 * Loads the dialog theme from assets and holds it in a shared instance that the dialog views read
 * for text styles, button looks, bitmaps and layout sizes. init picks a density folder and text
 * sizes. loadResources then reads the text styles from the color folder and the images from the
 * density folder, passing each asset through decodeStream, and it does this work only until a run
 * succeeds. After a successful load, init derives size ratios from the images, reads config files,
 * scales above density 2, trims the volume frames and computes section heights and margins. The
 * fit methods rescale a Rect in place and skip changes under 20 percent.
 */
package cn.gardario.dialog;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import cn.gardario.asr.util.Logger2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ThemeManager
        extends DialogConfig {
    private static final String SUFFIX = ".usc";
    static float titleTextSize = 19.0F;
    static float buttonTextSize = 16.0F;
    static float logoTextSize = 12.0F;
    public static ThemeManager _instance;
    /**
     * Sizes come from the static text sizes and colors from the color folder, both set in
     * loadStyles.
     */
    protected TextStyle titleStyle = new TextStyle(this);
    protected TextStyle buttonStyle = new TextStyle(this);
    /**
     * Becomes the same object as buttonStyle when button_down_text is missing.
     */
    protected TextStyle buttonDownStyle = new TextStyle(this);
    protected TextStyle logoStyle = new TextStyle(this);
    protected TextStyle logoBkStyle = new TextStyle(this);
    /**
     * Taken from the metrics passed to init; it picks the image folder and triggers scaling above
     * 2.
     */
    float density;
    Bitmap alertBitmap;
    BitmapDrawable bkDrawable;
    BitmapDrawable spinnerDrawable;
    BitmapDrawable spinnerBkDrawable;
    protected BitmapDrawable stopDrawable;
    protected BitmapDrawable waitingDrawable;
    protected BitmapDrawable stopIconDrawable;
    protected BitmapDrawable speakingDrawable;
    /**
     * Volume frames in asset listing order; getVolumeBitmap indexes them by level, and init trims
     * them to volumeFrame.
     */
    private List<Bitmap> volumeBitmaps = new ArrayList<Bitmap>();
    List<Drawable> initDrawables = new ArrayList<Drawable>();
    ButtonStyle barRightStyle = new ButtonStyle(this);
    ButtonStyle barLeftStyle = new ButtonStyle(this);
    ButtonStyle barStyle = new ButtonStyle(this);
    ButtonStyle extraStyle = new ButtonStyle(this);
    /**
     * Set only after every required asset loaded; later loadResources calls then return true at
     * once without reloading.
     */
    boolean loaded = false;

    /**
     * Returns the parsed value, or fallback after a stack trace when text is not a float: "1.5"
     * gives 1.5, "x" gives fallback.
     */
    private static float parseFloatOr(String text, float fallback) {
        try {
            fallback = Float.parseFloat(text);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return fallback;
    }

    /**
     * Creates the instance on the first call; later calls return the same object, so its loaded
     * state carries over.
     */
    public static ThemeManager getInstance() {
        if (_instance == null) _instance = new ThemeManager();
        return _instance;
    }

    /**
     * Decodes every file in folder through decodeStream and BitmapFactory, skipping files that do
     * not decode. An IOException from open stops the loop and keeps the bitmaps added before it. A
     * null listing adds nothing.
     */
    private void loadBitmaps(AssetManager assets, String folder, List<Bitmap> bitmaps) throws IOException {
        String[] names = assets.list(folder);
        if (names == null) return;
        for (String name : names) {
            InputStream raw = assets.open(folder + '/' + name);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(decodeStream(raw));
            } finally {
                raw.close();
            }
            if (bitmap != null) bitmaps.add(bitmap);
        }
    }

    /**
     * Reads up to five lines: text color, shadow color, shadow dx, dy and radius. Reading stops at
     * the first missing line, so a two-line file sets the color and creates a shadow whose offsets
     * and radius keep ShadowStyle's initial values. A color that Color.parseColor rejects throws
     * IllegalArgumentException, and bad numbers become 0. Returns true whenever it returns; a
     * missing file throws IOException.
     */
    private boolean loadTextStyle(AssetManager assets, TextStyle style, String path) throws IOException {
        InputStream raw = assets.open(path);
        InputStream in;
        try {
            in = decodeStream(raw);
        } finally {
            raw.close();
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line = reader.readLine();
        if (line != null) {
            style.textColor = Color.parseColor(line);

            line = reader.readLine();
            if (line != null) {
                style.shadow = new ShadowStyle(this);
                style.shadow.color = Color.parseColor(line);

                line = reader.readLine();
                if (line != null) {
                    style.shadow.dx = parseFloatOr(line, 0.0F);

                    line = reader.readLine();
                    if (line != null) {
                        style.shadow.dy = parseFloatOr(line, 0.0F);

                        line = reader.readLine();
                        if (line != null) {
                            style.shadow.radius = parseFloatOr(line, 0.0F);
                        }
                    }
                }
            }
        }

        reader.close();
        in.close();

        return true;
    }

    /**
     * Keeps only the first frame entries, removing from the end so indexes do not shift: 10 frames
     * with frame 6 leave indexes 0 to 5. A frame at or above the size removes nothing.
     */
    private void trimVolumeBitmaps(int frame) {
        if ((this.volumeBitmaps == null) || (this.volumeBitmaps.size() <= frame)) return;
        for (int i = this.volumeBitmaps.size() - 1; i >= frame; i--)
            this.volumeBitmaps.remove(i);
    }

    /**
     * Same walk as loadBitmaps, but each file becomes a drawable through loadDrawable; an
     * IOException stops the loop.
     */
    private void loadDrawables(AssetManager assets, String folder, List<Drawable> drawables) throws IOException {
        String[]names = assets.list(folder);
        if (names == null) return;
        for (String name : names) {
            Drawable drawable = loadDrawable(assets, folder + '/' + name);
            if (drawable != null)
                drawables.add(drawable);
        }
    }

    //根据主题修改文字大小颜色及背景阴影
    private void loadStyles(AssetManager assets, String folder) throws IOException {
        // Defaults go in first: sizes from the static sizes that init set, and fixed colors with
        // no shadow, so a file holding only a color leaves no shadow. No size is read from a file.
        // The logo background size is two less, so a logo size of 11 gives 9.
        titleStyle.textSize = ((int) titleTextSize);
        buttonStyle.textSize = ((int) buttonTextSize);
        buttonDownStyle.textSize = ((int) buttonTextSize);
        logoStyle.textSize = ((int) logoTextSize);
        logoBkStyle.textSize = (logoStyle.textSize - 2);

        titleStyle.textColor = Color.LTGRAY;
        titleStyle.shadow = null;
        buttonStyle.textColor = Color.LTGRAY;
        buttonStyle.shadow = null;
        buttonDownStyle.textColor = Color.LTGRAY;
        buttonDownStyle.shadow = null;
        logoStyle.textColor = Color.GRAY;
        logoStyle.shadow = null;
        logoBkStyle.textColor = Color.rgb(0, 153, 204);
        logoBkStyle.shadow = null;

        // These four files are required: a missing one throws IOException out to loadResources,
        // which then fails.
        loadTextStyle(assets, titleStyle, folder + "/title_text");
        loadTextStyle(assets, buttonStyle, folder + "/button_text");
        loadTextStyle(assets, logoStyle, folder + "/logo_text");
        loadTextStyle(assets, logoBkStyle, folder + "/logo_bk_text");
        // A missing pressed-text file makes buttonDownStyle the same object as buttonStyle, so
        // pressed buttons keep the normal text look.
        try {
            loadTextStyle(assets, buttonDownStyle, folder + "/button_down_text");
        } catch (IOException e) {
            buttonDownStyle = buttonStyle;
        }
    }

    private Bitmap loadBitmap(AssetManager assets, String path)
            throws IOException {
        // Returns null when BitmapFactory cannot decode the stream; the raw asset stream is closed
        // either way.
        InputStream raw = assets.open(path);
        try {
            InputStream in = decodeStream(raw);
            return BitmapFactory.decodeStream(in);
        } finally {
            raw.close();
        }
    }

    private BitmapDrawable loadDrawable(AssetManager assets, String path) throws IOException {
        // Wraps the decoded bitmap in a new BitmapDrawable on each call, so two loads of one file
        // give two objects.
        InputStream raw = assets.open(path);
        try {
            return new BitmapDrawable(BitmapFactory.decodeStream(decodeStream(raw)));
        } finally {
            raw.close();
        }
    }

    private boolean loadResources(AssetManager assets, String folder) {
        // Text styles always come from the color folder; only images come from folder. Any
        // IOException is logged and false returned with loaded still false, so the next init runs
        // the load again.
        if (this.loaded) {
            return true;
        }
        try {
            loadStyles(assets, "color");
            // Runs after loadStyles so the bar styles get buttonDownStyle as it stands after any
            // fallback to buttonStyle.
            this.barRightStyle.textStyle = this.buttonStyle;
            this.barRightStyle.pressedTextStyle = this.buttonDownStyle;
            this.barLeftStyle.textStyle = this.buttonStyle;
            this.barLeftStyle.pressedTextStyle = this.buttonDownStyle;
            this.barStyle.textStyle = this.buttonStyle;
            this.barStyle.pressedTextStyle = this.buttonDownStyle;
            loadBitmaps(assets, folder + "/volume", this.volumeBitmaps);
            loadDrawables(assets, folder + "/init", this.initDrawables);
            this.alertBitmap = loadBitmap(assets, folder + "/alert" + ".usc");
            this.bkDrawable = loadDrawable(assets, folder + "/bk" + ".usc");
            this.barRightStyle.pressedBackground = loadDrawable(assets, folder + "/bar_right_hl" + ".usc");
            this.barRightStyle.normalBackground = loadDrawable(assets, folder + "/bar_right" + ".usc");
            this.barLeftStyle.pressedBackground = loadDrawable(assets, folder + "/bar_left_hl" + ".usc");
            this.barLeftStyle.normalBackground = loadDrawable(assets, folder + "/bar_left" + ".usc");
            this.barStyle.pressedBackground = loadDrawable(assets, folder + "/bar_hl" + ".usc");
            this.barStyle.normalBackground = loadDrawable(assets, folder + "/bar" + ".usc");
            this.spinnerDrawable = loadDrawable(assets, folder + "/spinner" + ".usc");
            // spinner_bk is the only named image checked first; every other named image must exist
            // or the load fails.
            if (assetExists(assets, folder + "/spinner_bk" + ".usc")) {
                this.spinnerBkDrawable = loadDrawable(assets, folder + "/spinner_bk" + ".usc");
            }
            this.stopDrawable = loadDrawable(assets, folder + "/stop" + ".usc");
            this.waitingDrawable = loadDrawable(assets, folder + "/waiting" + ".usc");
            // Reads the same stop.usc as stopDrawable, giving a separate drawable object.
            this.stopIconDrawable = loadDrawable(assets, folder + "/stop" + ".usc");
            this.speakingDrawable = loadDrawable(assets, folder + "/speaking" + ".usc");
            this.loaded = true;
            return true;
        } catch (IOException e) {
            Logger2.e(e.toString());
        }
        return false;
    }


    /**
     * Maps level linearly onto the frames with integer division, clamping to the last: with 6
     * frames, level 50 gives index 3, and level 100 gives 6, clamped to 5. Returns null when no
     * frames are loaded.
     */
    Bitmap getVolumeBitmap(int level) {
        int i = this.volumeBitmaps.size();
        if (i == 0) return null;
        i = level * i / 100;
        level = i;
        if (i >= this.volumeBitmaps.size()) {
            level = this.volumeBitmaps.size() - 1;
        }
        return this.volumeBitmaps.get(level);
    }

    /**
     * Bounds at the origin, which the fit methods rely on since they scale right and bottom as the
     * width and height.
     */
    public Rect getBounds(Bitmap bitmap) {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Leaves rect alone when both sides are within 20 percent of w and h. Otherwise it scales to
     * width w, or to height h when the width-based height would exceed h, and keeps the aspect
     * ratio: w 300, h 300 and a 100 by 50 rect give factor 3 and 300 by 150.
     */
    public void fitRectWithin(int w, int h, Rect rect) {
        if ((Math.abs(h - rect.height()) < 0.2D * h) &&
                (Math.abs(w - rect.width()) < 0.2D * w)) {
            return;
        }
        float f = (float) w / rect.width();
        int i = (int) (f * rect.height());
        if (i > h)
            f= (float) h / rect.height();

        rect.right = ((int) (f * rect.right));
        rect.bottom = ((int) (f * rect.bottom));
    }

    /**
     * Scales rect so its height becomes h and keeps the aspect ratio, unless the height is already
     * within 20 percent of h: h 120 leaves a 100-high rect alone, while h 200 turns 200 by 100
     * into 400 by 200.
     */
    public void fitRectToHeight(int h, Rect rect) {
        if (Math.abs(h - rect.height()) < 0.2D * h) {
            return;
        }
        float f = (float) h / rect.height();
        rect.right = ((int) (f * rect.right));
        rect.bottom = ((int) (f * rect.bottom));
    }

    /**
     * Same fit as fitRectWithin, with the target rect's width and height as the limits.
     */
    public void fitRectToRect(Rect target, Rect rect) {
        if ((Math.abs(target.height() - rect.height()) < 0.2D * target.height()) &&
                (Math.abs(target.width() - rect.width()) < 0.2D * target.width())) {
            return;
        }
        float f = (float) target.width() / rect.width();
        int i = (int) (f * rect.height());
        if (i > target.height())
            f = (float) target.height() / rect.height();

        rect.right = ((int) (f * rect.right));
        rect.bottom = ((int) (f * rect.bottom));
    }

    //根据分辨率选择不同style
    public boolean init(AssetManager assets, DisplayMetrics metrics) {
        // Density at most 1 picks mdpi with smaller text; above 1.5 picks xhdpi, otherwise hdpi,
        // both with larger text. Density 2.0 gives xhdpi unscaled and 3.0 gives xhdpi scaled by
        // 1.5. The text sizes are set before loadResources, which reads them only on its first
        // successful run.
        String folder;
        this.density = metrics.density;
        if (this.density <= 1.0D) {
            folder = "mdpi";
            titleTextSize = 18.0F;
            buttonTextSize = 14.0F;
            logoTextSize = 11.0F;
        } else {
            titleTextSize = 22.0F;
            buttonTextSize = 18.0F;
            logoTextSize = 13.0F;
            if (this.density > 1.5D)
                folder = "xhdpi";
            else {
                folder = "hdpi";
            }
        }
        if (loadResources(assets, folder)) {
            // Ratios come from the raw image sizes against the background, before config and
            // scaling; dimRatio needs at least one volume frame.
            this.height = this.bkDrawable.getBitmap().getHeight();
            this.width = this.bkDrawable.getBitmap().getWidth();
            this.fadeRatio = ((float) this.alertBitmap.getHeight() / this.height);
            this.scaleRatio = ((float) this.spinnerDrawable.getBitmap().getHeight() / this.height);
            this.dimRatio = ((float) getFirstVolumeBounds().height() / this.height);

            // The xhdpi config is always read first, then the density folder's config when
            // present, so its values are applied last.
            loadConfig(assets, "xhdpi/config.usc");
            if (assetExists(assets, folder + "/config.usc")) {
                loadConfig(assets, folder + "/config.usc");
            }

            if (this.density > 2.0F)
                scale(this.density / 2.0F);

            trimVolumeBitmaps(this.volumeFrame);

            // Each section height is a fraction of height: height 400 with titleWeight 0.2 gives
            // 80.
            this.titleHeight = ((int) (this.height * this.titleWeight));
            this.bodyHeight = ((int) (this.height * this.middleWeight));
            this.footerHeight = ((int) (this.height * this.bottomWeight));

            // Each margin is a size less padding on both sides: width 300 and padding 10 give
            // marginVertical 280, which the dialog views halve for each of two footer buttons.
            this.marginHorizontal = (this.height - this.padding - this.padding);
            this.marginVertical = (this.width - this.padding - this.padding);

            return true;
        }
        return false;
    }

    /**
     * Bounds of the first volume frame, or null when no frames are loaded.
     */
    public Rect getFirstVolumeBounds() {
        if (this.volumeBitmaps.iterator().hasNext()) {
            return getBounds(this.volumeBitmaps.iterator().next());
        }
        return null;
    }
}
