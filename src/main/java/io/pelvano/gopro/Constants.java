/*
 * Holds two shared, mutable static dimensions, which read as zero until some code assigns them.
 */
package io.pelvano.gopro;

public class Constants {
    public static int PPTheight;
    public static int PPTwidth;
}
