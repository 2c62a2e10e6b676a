/*
 * Extends OrmLite's config utility with an empty class array, empty constructor and empty main.
 */
package com.CyviLia.sqlite;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class TableUtil extends OrmLiteConfigUtil {
	private static final Class<?>[] classes = new Class[] {
	};

	public TableUtil() {
		
	}

	public static void main(String[] args) throws Exception {
	}

}
