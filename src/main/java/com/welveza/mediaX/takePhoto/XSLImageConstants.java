/*
 * Keys for intent extras and two action name strings, kept in one class so both ends of an
 * exchange use the same values.
 */
package com.welveza.mediaX.takePhoto;

public class XSLImageConstants {
    public static final String EXTRA_RESULT_TYPE = "type";
    public static final String EXTRA_KEY_CALLBACK_ID = "callbackId";
    public static final String EXTRA_MEDIA_PATHS = "path";
    public static final String XSL_MEDIA_SELECTED_ACTION = "com.media.selected";
    public static final String XSL_IMAGE_MODIFIED_ACTION = "com.image.modified";
}
