/*
 * Callback with the same four arguments as AdapterView's item-click listener.
 */
package com.AlvaTor.widgets;

import android.view.View;
import android.widget.AdapterView;

public interface AlphabetOnItemClickListener {
	public void OnItemClickListener(AdapterView<?> parent, View view, int position, long id);
}
