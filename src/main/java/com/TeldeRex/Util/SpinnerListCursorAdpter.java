/*
 * Supplies autocomplete rows for an email field from a SQLite cursor. On filtering,
 * runQueryOnBackgroundThread stores the typed text and queries rows through
 * UserManagerUtil.SelectEmailSuffixByChar. Each row is shown, and converted back to text, as the
 * typed part before "@" followed by the row's column value. The filter thread and the UI thread
 * share the typed text through the synchronized constraint accessors.
 */
package com.TeldeRex.Util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.TeldeRex.R;

/**
 * 实现Cursor的适配器
 * 
 * <p>Class: SpinnerListCursorAdpter</p>
 *
 */
public class SpinnerListCursorAdpter extends CursorAdapter{

	public static final int CURSOR_EMAIL_TYPE = 0;
	private SQLiteDatabase db = null;
	
	
	
	private CharSequence constraint = null; 
	
	private int columnIndex = -1;
	private Context mcontext = null;
	private int currentType = CURSOR_EMAIL_TYPE;
	
	
	/**
	 * 构造方法
	 * @param context
	 * @param c
	 * @param columnIndex
	 * @param db
	 * @param type
	 */
	public SpinnerListCursorAdpter(Context context, Cursor c, int columnIndex, SQLiteDatabase db, int type) {
		super(context, c);
		this.columnIndex = columnIndex;
		this.mcontext = context;
		this.db = db;
		currentType = type;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView textview = (TextView)view.findViewById(R.id.cursor_list_item_text);
		textview.setText(getConstraint() + cursor.getString(columnIndex));
	}

	@Override
	public String convertToString(Cursor cursor) {
		String constr = getConstraint();
		return constr + cursor.getString(columnIndex);
	}


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.afum_cursor_list_item, parent, false);
		
		TextView textview = (TextView)view.findViewById(R.id.cursor_list_item_text);
		// bindView overwrites this text, adding the typed prefix; CursorAdapter calls it after
		// newView.
		textview.setText(cursor.getString(columnIndex));
		
		return view;
	}


	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor = null;
			switch (currentType) {
			case CURSOR_EMAIL_TYPE:
				// The text is stored before the query, so bindView and convertToString prefix rows
				// with the text that produced this cursor; for any other type the method returns
				// null.
				setConstraint(constraint);
				cursor = UserManagerUtil.getInstance().SelectEmailSuffixByChar(constraint, db);
				break;

			default:
				break;
			}
		
		return cursor;
	}
	
	/**
	 * 得到@前面的内容
	 * @return
	 */
	public synchronized String getConstraint() {
		String strOfConstraint = new String("");
			// Cuts the stored text at the first "@" and writes the cut value back, so later calls
			// return the same prefix: "anna@g" becomes "anna". Null or empty text yields an empty
			// string.
			if (constraint != null && constraint.length() != 0) {
				if (constraint.toString().contains("@")) {
					constraint = constraint.toString().substring(0, constraint.toString().indexOf("@"));
				}
				strOfConstraint = constraint.toString();
			}
		return strOfConstraint;
	}

	public synchronized void setConstraint(CharSequence constraint) {
		this.constraint = constraint;
	}


	/**
	 * 关闭db链接
	 */
	public void CloseDB(){
		if (db!=null){
			db.close();
		}
	}
	
}
