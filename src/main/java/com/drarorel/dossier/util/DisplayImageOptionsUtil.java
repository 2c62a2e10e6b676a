/*
 * Lazily builds one DisplayImageOptions for avatar images and caches it for later calls. The
 * options enable memory and disk caching and EXIF orientation handling, and show default_avatar
 * when loading fails or the URI is empty.
 */
package com.drarorel.dossier.util;

import com.drarorel.dossier.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class DisplayImageOptionsUtil
{
	private static DisplayImageOptions options;

	/**
	 * 获取带有头像样式的 DisplayImageOptions
	 */
	public static DisplayImageOptions getOptionsWithPortrait()
	{
		if(options == null){
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.drawable.default_avatar)
					.showImageForEmptyUri(R.drawable.default_avatar).considerExifParams(true).build();
		}
		return options;
	}

}
