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

/**
 * Process-wide theme. It loads text styles, images and sizes from assets once, picks the density
 * folder, and derives the dialog geometry every view reads.
 */
public class ThemeManager
        extends DialogConfig {
    private static final String SUFFIX = ".usc";
    static float titleTextSize = 19.0F;
    static float buttonTextSize = 16.0F;
    static float logoTextSize = 12.0F;
    public static ThemeManager _instance;
    protected TextStyle titleStyle = new TextStyle(this);
    protected TextStyle buttonStyle = new TextStyle(this);
    protected TextStyle buttonDownStyle = new TextStyle(this);
    protected TextStyle logoStyle = new TextStyle(this);
    protected TextStyle logoBkStyle = new TextStyle(this);
    float density;
    Bitmap alertBitmap;
    BitmapDrawable bkDrawable;
    BitmapDrawable spinnerDrawable;
    BitmapDrawable spinnerBkDrawable;
    protected BitmapDrawable stopDrawable;
    protected BitmapDrawable waitingDrawable;
    protected BitmapDrawable stopIconDrawable;
    protected BitmapDrawable speakingDrawable;
    private List<Bitmap> volumeBitmaps = new ArrayList<Bitmap>();
    List<Drawable> initDrawables = new ArrayList<Drawable>();
    ButtonStyle barRightStyle = new ButtonStyle(this);
    ButtonStyle barLeftStyle = new ButtonStyle(this);
    ButtonStyle barStyle = new ButtonStyle(this);
    ButtonStyle extraStyle = new ButtonStyle(this);
    boolean loaded = false;

    /**
     * Returns the fallback for malformed text. A null string still throws, so callers pass only
     * lines already checked to be non-null.
     */
    private static float parseFloatOr(String paramString, float paramFloat) {
        try {
            paramFloat = Float.parseFloat(paramString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return paramFloat;
    }

    /**
     * Lazy singleton. Its fields stay empty until init succeeds.
     */
    public static ThemeManager getInstance() {
        if (_instance == null) _instance = new ThemeManager();
        return _instance;
    }

    /**
     * A null listing adds nothing; entries BitmapFactory cannot decode are skipped.
     */
    private void loadBitmaps(AssetManager paramAssetManager, String paramString, List<Bitmap> paramList) throws IOException {
        String[] paramListStrings = paramAssetManager.list(paramString);
        if (paramListStrings == null) return;
        for (String str : paramListStrings) {
            InputStream localAssetStream = paramAssetManager.open(paramString + '/' + str);
            Bitmap localBitmap;
            try {
                localBitmap = BitmapFactory.decodeStream(decodeStream(localAssetStream));
            } finally {
                localAssetStream.close();
            }
            if (localBitmap != null) paramList.add(localBitmap);
        }
    }

    /**
     * Line-based file: text color, shadow color, shadow dx, dy, radius. Reading stops at the first
     * missing line, and a shadow is created only when the second line exists. Bad numbers become
     * 0, but a bad color throws IllegalArgumentException from parseColor.
     */
    private boolean loadTextStyle(AssetManager paramAssetManager, TextStyle paramTextStyle, String paramString) throws IOException {
        InputStream localAssetStream = paramAssetManager.open(paramString);
        InputStream localInputStream;
        try {
            localInputStream = decodeStream(localAssetStream);
        } finally {
            localAssetStream.close();
        }
        BufferedReader localObject = new BufferedReader(new InputStreamReader(localInputStream));
        paramString = localObject.readLine();
        if (paramString != null) {
            paramTextStyle.textColor = Color.parseColor(paramString);

            paramString = localObject.readLine();
            if (paramString != null) {
                paramTextStyle.shadow = new ShadowStyle(this);
                paramTextStyle.shadow.color = Color.parseColor(paramString);

                paramString = localObject.readLine();
                if (paramString != null) {
                    paramTextStyle.shadow.dx = parseFloatOr(paramString, 0.0F);

                    paramString = localObject.readLine();
                    if (paramString != null) {
                        paramTextStyle.shadow.dy = parseFloatOr(paramString, 0.0F);

                        paramString = localObject.readLine();
                        if (paramString != null) {
                            paramTextStyle.shadow.radius = parseFloatOr(paramString, 0.0F);
                        }
                    }
                }
            }
        }

        localObject.close();
        localInputStream.close();

        return true;
    }

    /**
     * Keeps only the first frame bitmaps, removing from the end so indices do not shift. For
     * example, 12 loaded with frame 8 leaves indices 0 to 7. Nothing changes when frame is at
     * least the count.
     */
    private void trimVolumeBitmaps(int frame) {
        if ((this.volumeBitmaps == null) || (this.volumeBitmaps.size() <= frame)) return;
        for (int i = this.volumeBitmaps.size() - 1; i >= frame; i--)
            this.volumeBitmaps.remove(i);
    }

    /**
     * Every listed entry becomes a drawable; a null listing adds nothing.
     */
    private void loadDrawables(AssetManager paramAssetManager, String paramString, List<Drawable> paramList) throws IOException {
        String[]paramListStrings = paramAssetManager.list(paramString);
        if (paramListStrings == null) return;
        for (String str : paramListStrings) {
            Drawable localDrawable = loadDrawable(paramAssetManager, paramString + '/' + str);
            if (localDrawable != null)
                paramList.add(localDrawable);
        }
    }

    //根据主题修改文字大小颜色及背景阴影
    private void loadStyles(AssetManager paramAssetManager, String paramString) throws IOException {
        // Defaults are set first so that a style file with fewer lines keeps them. Sizes come from
        // the density branch in init; for example, logo size 13 gives logo background 11.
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

        // These four files are required. A missing one throws out of loadStyles, and loadResources
        // then returns false.
        loadTextStyle(paramAssetManager, titleStyle, paramString + "/title_text");
        loadTextStyle(paramAssetManager, buttonStyle, paramString + "/button_text");
        loadTextStyle(paramAssetManager, logoStyle, paramString + "/logo_text");
        loadTextStyle(paramAssetManager, logoBkStyle, paramString + "/logo_bk_text");
        try {
            loadTextStyle(paramAssetManager, buttonDownStyle, paramString + "/button_down_text");
        } catch (IOException e) {
            // Without a pressed-text file, the pressed style is the same object as buttonStyle, so
            // changing one changes both.
            buttonDownStyle = buttonStyle;
        }
    }

    private Bitmap loadBitmap(AssetManager paramAssetManager, String paramString)
            throws IOException {
        InputStream localAssetStream = paramAssetManager.open(paramString);
        try {
            InputStream localInputStream = decodeStream(localAssetStream);
            return BitmapFactory.decodeStream(localInputStream);
        } finally {
            localAssetStream.close();
        }
    }

    private BitmapDrawable loadDrawable(AssetManager paramAssetManager, String paramString) throws IOException {
        InputStream localObject = paramAssetManager.open(paramString);
        try {
            return new BitmapDrawable(BitmapFactory.decodeStream(decodeStream(localObject)));
        } finally {
            localObject.close();
        }
    }

    /**
     * Runs once: after a success, later calls return true without reloading, even for another
     * folder. On IOException it logs and returns false, keeping any fields already set, and leaves
     * loaded false so a later init tries again.
     */
    private boolean loadResources(AssetManager paramAssetManager, String paramString) {
        if (this.loaded) {
            return true;
        }
        try {
            // Text styles always come from the color folder, never from the density folder.
            loadStyles(paramAssetManager, "color");
            // The bar styles share the button text styles. These assignments must follow
            // loadStyles, which may replace buttonDownStyle.
            this.barRightStyle.textStyle = this.buttonStyle;
            this.barRightStyle.pressedTextStyle = this.buttonDownStyle;
            this.barLeftStyle.textStyle = this.buttonStyle;
            this.barLeftStyle.pressedTextStyle = this.buttonDownStyle;
            this.barStyle.textStyle = this.buttonStyle;
            this.barStyle.pressedTextStyle = this.buttonDownStyle;
            loadBitmaps(paramAssetManager, paramString + "/volume", this.volumeBitmaps);
            loadDrawables(paramAssetManager, paramString + "/init", this.initDrawables);
            this.alertBitmap = loadBitmap(paramAssetManager, paramString + "/alert" + ".usc");
            this.bkDrawable = loadDrawable(paramAssetManager, paramString + "/bk" + ".usc");
            this.barRightStyle.pressedBackground = loadDrawable(paramAssetManager, paramString + "/bar_right_hl" + ".usc");
            this.barRightStyle.normalBackground = loadDrawable(paramAssetManager, paramString + "/bar_right" + ".usc");
            this.barLeftStyle.pressedBackground = loadDrawable(paramAssetManager, paramString + "/bar_left_hl" + ".usc");
            this.barLeftStyle.normalBackground = loadDrawable(paramAssetManager, paramString + "/bar_left" + ".usc");
            this.barStyle.pressedBackground = loadDrawable(paramAssetManager, paramString + "/bar_hl" + ".usc");
            this.barStyle.normalBackground = loadDrawable(paramAssetManager, paramString + "/bar" + ".usc");
            this.spinnerDrawable = loadDrawable(paramAssetManager, paramString + "/spinner" + ".usc");
            // spinner_bk is optional; every other image here is required.
            if (assetExists(paramAssetManager, paramString + "/spinner_bk" + ".usc")) {
                this.spinnerBkDrawable = loadDrawable(paramAssetManager, paramString + "/spinner_bk" + ".usc");
            }
            this.stopDrawable = loadDrawable(paramAssetManager, paramString + "/stop" + ".usc");
            this.waitingDrawable = loadDrawable(paramAssetManager, paramString + "/waiting" + ".usc");
            this.stopIconDrawable = loadDrawable(paramAssetManager, paramString + "/stop" + ".usc");
            this.speakingDrawable = loadDrawable(paramAssetManager, paramString + "/speaking" + ".usc");
            this.loaded = true;
            return true;
        } catch (IOException e) {
            Logger2.e(e.toString());
        }
        return false;
    }


    /**
     * Maps a 0 to 100 level onto the frames. With 10 frames, 55 gives index 5 and 100 gives 10,
     * clamped to 9. Returns null with no frames; a negative level gives a negative index, and get
     * throws.
     */
    Bitmap getVolumeBitmap(int paramInt) {
        int i = this.volumeBitmaps.size();
        if (i == 0) return null;
        i = paramInt * i / 100;
        paramInt = i;
        if (i >= this.volumeBitmaps.size()) {
            paramInt = this.volumeBitmaps.size() - 1;
        }
        return this.volumeBitmaps.get(paramInt);
    }

    public Rect getBounds(Bitmap paramBitmap) {
        return new Rect(0, 0, paramBitmap.getWidth(), paramBitmap.getHeight());
    }

    /**
     * Leaves the rect alone when both sides are within 20% of the target. Otherwise it scales to
     * width w, or to height h if that would be too tall. For example, target 200 by 100 turns a
     * 100 by 100 rect into 100 by 100. Only right and bottom are scaled, so the rect should start
     * at 0,0, as getBounds gives.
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
     * Within 20% the rect is unchanged: a target of 100 leaves heights 81 to 119 as they are,
     * while height 50 doubles both sides.
     */
    public void fitRectToHeight(int paramInt, Rect paramRect) {
        if (Math.abs(paramInt - paramRect.height()) < 0.2D * paramInt) {
            return;
        }
        float f = (float) paramInt / paramRect.height();
        paramRect.right = ((int) (f * paramRect.right));
        paramRect.bottom = ((int) (f * paramRect.bottom));
    }

    /**
     * Same rule as fitRectWithin, with the first rect as the target; only the second rect is
     * modified.
     */
    public void fitRectToRect(Rect paramRect1, Rect paramRect2) {
        if ((Math.abs(paramRect1.height() - paramRect2.height()) < 0.2D * paramRect1.height()) &&
                (Math.abs(paramRect1.width() - paramRect2.width()) < 0.2D * paramRect1.width())) {
            return;
        }
        float f = (float) paramRect1.width() / paramRect2.width();
        int i = (int) (f * paramRect2.height());
        if (i > paramRect1.height())
            f = (float) paramRect1.height() / paramRect2.height();

        paramRect2.right = ((int) (f * paramRect2.right));
        paramRect2.bottom = ((int) (f * paramRect2.bottom));
    }

    //根据分辨率选择不同style
    public boolean init(AssetManager paramAssets, DisplayMetrics paramDisplayMetrics) {
        String str;
        // Density up to 1.0 uses mdpi, up to 1.5 hdpi, and above that xhdpi. Text sizes must be
        // set before loadResources, because loadStyles reads them.
        this.density = paramDisplayMetrics.density;
        if (this.density <= 1.0D) {
            str = "mdpi";
            titleTextSize = 18.0F;
            buttonTextSize = 14.0F;
            logoTextSize = 11.0F;
        } else {
            titleTextSize = 22.0F;
            buttonTextSize = 18.0F;
            logoTextSize = 13.0F;
            if (this.density > 1.5D)
                str = "xhdpi";
            else {
                str = "hdpi";
            }
        }
        if (loadResources(paramAssets, str)) {
            // Ratios are taken from the unscaled images, before configs and scaling. dimRatio
            // needs at least one volume frame.
            this.height = this.bkDrawable.getBitmap().getHeight();
            this.width = this.bkDrawable.getBitmap().getWidth();
            this.fadeRatio = ((float) this.alertBitmap.getHeight() / this.height);
            this.scaleRatio = ((float) this.spinnerDrawable.getBitmap().getHeight() / this.height);
            this.dimRatio = ((float) getFirstVolumeBounds().height() / this.height);

            // The xhdpi config always loads as the base; a density-folder config, when present,
            // loads after it.
            loadConfig(paramAssets, "xhdpi/config.usc");
            if (assetExists(paramAssets, str + "/config.usc")) {
                loadConfig(paramAssets, str + "/config.usc");
            }

            // Above density 2 everything is scaled by density/2; for example, 3.0 gives 1.5.
            if (this.density > 2.0F)
                scale(this.density / 2.0F);

            // Trimmed after the configs, using whatever volumeFrame value is then in effect.
            trimVolumeBitmaps(this.volumeFrame);

            // Each section height is height times its weight; for example, height 300 and weight
            // 0.2 give 60.
            this.titleHeight = ((int) (this.height * this.titleWeight));
            this.bodyHeight = ((int) (this.height * this.middleWeight));
            this.footerHeight = ((int) (this.height * this.bottomWeight));

            // Each margin is the dimension minus padding on both sides; for example, width 300 and
            // padding 10 give marginVertical 280.
            this.marginHorizontal = (this.height - this.padding - this.padding);
            this.marginVertical = (this.width - this.padding - this.padding);

            return true;
        }
        return false;
    }

    /**
     * Returns null when no volume frames are loaded. Callers here use the result without a null
     * check, so at least one frame must exist.
     */
    public Rect getFirstVolumeBounds() {
        if (this.volumeBitmaps.iterator().hasNext()) {
            return getBounds(this.volumeBitmaps.iterator().next());
        }
        return null;
    }
}
