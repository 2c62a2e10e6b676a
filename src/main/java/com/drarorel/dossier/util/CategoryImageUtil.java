/*
 * Maps a catalog ID to the drawable resource ID of its department icon, using two nearly identical
 * chains of exact-match checks. getCatalogImageResId recognizes IDs 1, 9, 21, 25, 43–50, 52, 54
 * and 100–105 and falls back to icon_default for anything else. getCatalogIconId recognizes the
 * same IDs plus 0, which maps to icon_hot, and uses its initial value as the fallback.
 */
package com.drarorel.dossier.util;

import com.drarorel.dossier.R;

/**
 * 获取科室图片图标
 * 
 */
public class CategoryImageUtil
{

	/**
	 * Each branch compares one distinct exact value, so only one can match. For example, 44
	 * returns icon_zhongliu, while 0 or 7 fall through to icon_default.
	 */
	public static int getCatalogImageResId(long CatalogID)
	{
		// This initial value is always replaced, because the final else assigns icon_default to
		// every ID that is not matched.
		int catalogImageResourceID = R.drawable.icon_default;
		if (1l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_neike;
		}
		else if (9l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_waike;
		}
		else if (21l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_fuke;
		}
		else if (25l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_erke;
		}
		else if (50l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_qita;
		}
		else if (52l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_fuzhu;
		}
		else if (43l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_shenjing;
		}
		else if (44l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_zhongliu;
		}
		else if (45l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_yanke;
		}
		
		else if (46l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_er;
		}
		else if (47l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_jizhen;
		}
		else if (48l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_mazui;
		}
		else if (49l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_pifu;
		}
		
		else if (54l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_common;
		}
		else if (100l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_zhongyi;
		}
		else if (101l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_kouqiang;
		}
		else if (102l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_zhognzheng;
		}
		else if (103l == CatalogID)
		{
			// ID 103 is listed explicitly but gets the same icon as an unmatched ID.
			catalogImageResourceID = R.drawable.icon_default;
		}
		else if (104l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_fangshe;
		}
		else if (105l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_other;
		}
		else  
		{
			catalogImageResourceID = R.drawable.icon_default;
		}
		return catalogImageResourceID;
	}

	/**
	 * Unlike getCatalogImageResId, this method recognizes ID 0 and returns icon_hot for it. For
	 * example, 0 gives icon_hot here but icon_default from the method above.
	 */
	public static int getCatalogIconId(long CatalogID)
	{
		// This method has no final else, so this initial value is what unmatched IDs such as 7 or
		// 200 return.
		int catalogImageResourceID = R.drawable.icon_default;
		if (0l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_hot;
		} 
		else if (1l == CatalogID)
		{

			catalogImageResourceID = R.drawable.icon_neike;
		}
		else if (9l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_waike;
		}
		else if (21l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_fuke;
		}
		else if (25l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_erke;
		}
		else if (50l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_qita;
		}
		else if (52l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_fuzhu;
		}
		else if (43l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_shenjing;
		}
		else if (44l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_zhongliu;
		}
		else if (45l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_yanke;
		}
		else if (46l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_er;
		}
		else if (47l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_jizhen;
		}
		else if (48l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_mazui;
		}
		else if (49l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_pifu;
		}
		else if (54l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_common;
		}
		else if (104l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_fangshe;
		}
		else if (100l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_zhongyi;
		}
		else if (101l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_kouqiang;
		}
		else if (102l == CatalogID)
		{
			catalogImageResourceID = R.drawable.icon_zhognzheng;
		}
		else if (103l == CatalogID)
		{
			// ID 103 maps to the same default icon that unmatched IDs get.
			catalogImageResourceID = R.drawable.icon_default;
		}
		else if (105l == CatalogID)
        {
            catalogImageResourceID = R.drawable.icon_other;
        } 

		return catalogImageResourceID;
	}

}
