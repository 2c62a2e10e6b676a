/*
 * Holds static string helpers for photo code. There is a blank test, plus two routines that slice
 * a URL or a file path by searching for marker substrings rather than parsing it.
 */
package com.welveza.discussioncircle.photo.photoutil;

import java.io.File;

public final class StringUtils{

    public static String getKeyRootFromImageUrl(String originalImageUrl)
    {
		int fromIndex = originalImageUrl.indexOf("com");
		int endIndex = originalImageUrl.indexOf("?");
		if(!originalImageUrl.contains("?")){
			endIndex = originalImageUrl.lastIndexOf(".");
		}

		String key = originalImageUrl.substring(fromIndex, endIndex);
		fromIndex = key.indexOf("/");
		endIndex = key.lastIndexOf("/");
		return key.substring(fromIndex + 1, endIndex + 1);
	}
    
    
    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }
   
    
    public static boolean isBlank(String str) {
        return !isNotBlank(str);
    }
    
    
    public static String getThumbnailImagePath(String rawPath)
    {
    	if (StringUtils.isBlank(rawPath)) 
    	{
			return null;
		}
    	
		// For "/sdcard/p/img.jpg" the result is "/sdcard/p/c_img.jpg". With no separator, cutIndex
		// is 0 and the prefix goes in front of the whole string.
		int cutIndex = rawPath.lastIndexOf(File.separator) + 1;
		String fileName = rawPath.substring(cutIndex, rawPath.length());
		
		return rawPath.substring(0, cutIndex) + "c_" + fileName;
    }

}
