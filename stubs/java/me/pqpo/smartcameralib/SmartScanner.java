/*
 * Stand-in for SmartScanner of the SmartCamera library (not served; its edge detection is native
 * code): holds the detection settings that the app sets. No scanning is done here.
 */
package me.pqpo.smartcameralib;

public class SmartScanner {

    public static float detectionRatio = 0.1f;
    public static float checkMinLengthRatio = 0.8f;
    public static float angleThreshold = 5f;
    public static int houghLinesMinLineLength = 60;
    public static int houghLinesMaxLineGap = 10;
    public static int cannyThreshold1 = 20;
    public static int cannyThreshold2 = 50;

    private static float appliedDetectionRatio = detectionRatio;

    /** Applies the settings above. */
    public static void reloadParams() {
        appliedDetectionRatio = detectionRatio;
    }

    static float detectionRatio() {
        return appliedDetectionRatio;
    }
}
