package com.welveza.mediaX.config;

/**
 * Settings of the current media pick or capture, shared by the capture and crop screens.
 */
public final class MediaXSelectionConfig {

    private static MediaXSelectionConfig instance = new MediaXSelectionConfig();

    public int maxSelectNum = 9;
    public boolean enableCrop;
    public boolean previewAfterTakePhoto;
    public String capturepicturecallbackid;
    public String outputCameraPath = "";
    public int aspect_ratio_x;
    public int aspect_ratio_y;
    public int cropWidth;
    public int cropHeight;
    public int cropCompressQuality = 90;
    public boolean hideBottomControls = true;
    public boolean showCropFrame = true;
    public boolean showCropGrid = true;
    public boolean freeStyleCropEnabled;
    public boolean circleDimmedLayer;
    /** The picked media are addresses on the network, not local files. */
    public boolean fromNetwork;

    private MediaXSelectionConfig() {
    }

    public static MediaXSelectionConfig getInstance() {
        return instance;
    }

    /** Settings back to their defaults, for the next pick. */
    public static MediaXSelectionConfig getCleanInstance() {
        instance = new MediaXSelectionConfig();
        return instance;
    }
}
