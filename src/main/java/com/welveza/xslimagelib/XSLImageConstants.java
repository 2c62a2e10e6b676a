/*
 * Intent action strings and extra keys used to pass selection and modification results between
 * image-library components.
 */
package com.welveza.xslimagelib;

public class XSLImageConstants {

  public static final String XSL_MEDIA_SELECTED_ACTION = "com.media.selected";
  public static final String EXTRA_RESULT_TYPE = "type";

  public static final String XSL_IMAGE_MODIFIED_ACTION = "com.image.modified";


  /**
   * Key for the media path extra.
   */
  public static final String EXTRA_MEDIA_PATHS = "path";

  public static final String EXTRA_KEY_CALLBACK_ID = "callbackId";
}
