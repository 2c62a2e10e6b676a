/*
 * Stand-in for BitmapUtil of the SmartCamera library (not served): reads a JPEG's rotation from
 * its EXIF data through the served androidx ExifInterface.
 */
package me.pqpo.smartcameralib.utils;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class BitmapUtil {

    /** Degrees (0, 90, 180 or 270) to rotate the picture upright; 0 without EXIF data. */
    public static int getOrientation(byte[] jpeg) {
        try {
            return new ExifInterface(new ByteArrayInputStream(jpeg)).getRotationDegrees();
        } catch (IOException e) {
            return 0;
        }
    }
}
