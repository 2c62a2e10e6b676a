package com.welveza.discussioncircle;

/**
 * 通过Feature来决定是否可以点击
 */
public class FeatureList {
    //EPOCKET的权限，包含能否点击
    public static final String EPOCKET = "pureUpload|recordAudio|noNav|useTabBar|pushController|browseImage|publishRecord|uploadImage|previewImage|openBook|openGuide|goCertify|userActivity|tabRedDot|lifeCycle|deviceId|editImage|noLoin|openJournal|openCircleController|openEpocketVipPage";
    //EPOCKET的权限，包含能显示
    public static final String EPOCKET_OPERATION = "literature|circle|drugHome";

    //MEDCHART的权限，包含能否点击
    public static final String MEDCHART = "pureUpload|recordAudio|noNav|publishRecord|useTabBar|pushController|browseImage|uploadImage|previewImage|profile|userActivity|tabRedDot|lifeCycle|deviceId|editImage|openCircleController";
    //MEDCHART的权限，包含能显示
    public static final String MEDCHART_OPERATION = "circle";

    //MEDCLIPS_PLUS的权限，包含能否点击
    public static final String MEDCLIPS_PLUS = "pureUpload|recordAudio|noNav|publishRecord|useTabBar|pushController|browseImage|uploadImage|previewImage|profile|userActivity|tabRedDot|lifeCycle|deviceId|editImage|openCircleController|share";
    //MEDCLIPS_PLUS的权限，包含能显示
    public static final String MEDCLIPS_PLUS_OPERATION = "circle";
}
