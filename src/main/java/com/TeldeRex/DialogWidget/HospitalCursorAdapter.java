/*
 * Shows one text column of a cursor as list rows and records which kind of list the cursor
 * currently holds, from empty through medical college. Callers swap data with changeCursor(cursor,
 * type), which replaces the cursor and stores the type that getCurrentCursorType reports.
 */
package com.TeldeRex.DialogWidget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.TeldeRex.R;

public class HospitalCursorAdapter extends CursorAdapter {

	private int columnIndex;
	private Context mcontext;
	private SQLiteDatabase db = null;

	public HospitalCursorAdapter(Context context, Cursor c, int columnIndex,
			SQLiteDatabase db) {
		super(context, c);
		this.columnIndex = columnIndex;
		this.mcontext = context;
		this.db = db;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView textview = ((TextView) view
				.findViewById(R.id.cursor_list_item_text));
		// columnIndex is fixed at construction, so every cursor passed in later must keep the
		// display text at that position.
		String text = cursor.getString(columnIndex);
		textview.setText(text);
	}

	@Override
	public String convertToString(Cursor cursor) {
		// CursorAdapter uses this as the text a row converts to during filtering.
		return cursor.getString(columnIndex);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// 通过inflate方法得到一个view对象
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.afum_cursor_list_item, parent,
				false);
		// 用textview显示列表项
		TextView textview = (TextView) view
				.findViewById(R.id.cursor_list_item_text);
		// 从cursor中取出列表项
		String text = cursor.getString(columnIndex);
		// 用textview显示列表项
		textview.setText(text);

		return view;
	}

	public static final int CURSOR_TYPE_EMPTY = 0;
	public static final int CURSOR_TYPE_PROVINCE = 1;
	public static final int CURSOR_TYPE_CITY = 2;
	public static final int CURSOR_TYPE_HOSPITAL = 3;
	public static final int CURSOR_TYPE_MEDICALCOLLEGE = 4;
	/**
	 * 当前显示的adapter的类型
	 * 
	 * 0代表empty，1代表province，2代表city，3代表hospital，4代表medicalcollege
	 */
	private int currentCursorType;

	public int getCurrentCursorType() {
		return currentCursorType;
	}

	private void setCurrentCursorType(int currentCursorType) {
		this.currentCursorType = currentCursorType;
	}

	public void changeCursor(Cursor cursor, int type) {
		// The base changeCursor closes the previous cursor, so a wrapper from SelectByChar
		// releases its data source at this point.
		super.changeCursor(cursor);
		setCurrentCursorType(type);
	}

	public void CloseDB() {
		// Closes only the database handed to the constructor and skips it when it is null.
		if (db != null) {
			db.close();
		}
	}

}
