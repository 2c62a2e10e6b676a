/*
 * Long-press callback given parent, item view, position and id; returns a boolean.
 */
package com.AlvaTor.widgets;

import android.view.View;
import android.widget.AdapterView;

public interface OnGridViewItemLongClickListener {
	boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id);
}
