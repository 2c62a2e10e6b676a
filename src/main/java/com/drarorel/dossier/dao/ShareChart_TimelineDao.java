/*
 * Stores and reads shared timeline chart rows in the share_chart_timeline table of dossier.db,
 * each row tagged with a myid value that scopes it to one owner. Every public method opens a
 * writable database through the helper, runs one parameterized statement inside
 * synchronized(DBNAME), and closes the database before it returns. DBNAME holds the literal
 * "dossier.db", and Java interns string literals, so while it keeps that value the lock is the
 * same object the other share DAOs use, and their statements run one at a time. Rows are added one
 * per insert call, read back as a list per medical record, checked for existence by row uid, and
 * removed all together per myid.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.Chart_Timeline;
import com.drarorel.dossier.util.Log;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class ShareChart_TimelineDao {
	private final String TAG = "ShareChart_TimelineDao";
	private static String DBNAME = "dossier.db";
	private DossierBaseHelper dossierBaseHelper;

	public ShareChart_TimelineDao(Context context, String dbname, int flag) {
		dossierBaseHelper = new DossierBaseHelper(context, DBNAME, 1);
	}

	public ShareChart_TimelineDao(Context context) {
		this(context, DBNAME, 1);
	}

	/**
	 * 插入分享时间轴信息
	 */
	public void insertShareChart_Timeline(Chart_Timeline chart_Timeline,String myid) {
		synchronized (DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sql = "insert into share_chart_timeline(uid,medicalrecorduid,itemcontent,itemtag,itemtype,itemdate,creator,createtime,updatetime,editstatus,uploadstatus,status,myid) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// The thirteen values follow the insert's column list in order, with myid last. A new
			// column needs an entry in the list, a placeholder and a value, all at the same
			// position.
			Object bindArgs[] = new Object[] {
					chart_Timeline.getUid(), chart_Timeline.getMedicalrecorduid(),
					chart_Timeline.getItemcontent(),chart_Timeline.getItemtag(),
					chart_Timeline.getItemtype(),chart_Timeline.getItemdate(),
					chart_Timeline.getCreator(), chart_Timeline.getCreatetime(), chart_Timeline.getUpdatetime()
					, chart_Timeline.getEditstatus(), chart_Timeline.getUploadstatus(),
					chart_Timeline.getStatus(),myid
				};			
			try {
				// db is declared as SQLiteDatabase, so for any non-null db this test is false and
				// the statement goes through SQLiteInstrumentation.execSQL, which takes the
				// database as its first argument.
				if(!(db instanceof SQLiteDatabase))
					db.execSQL(sql, bindArgs);
				else{
					SQLiteInstrumentation.execSQL(db, sql, bindArgs);
				}		
			} finally {
				db.close();
				dossierBaseHelper.close();
			}
		}
	}
	
	//删除所有的时间轴信息
	public void deleteAllShareChart_Timeline(String MyId)
	{
		synchronized (DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
            // Removes every shared timeline row for this myid, whatever medical record it belongs
            // to. When no rows match, the delete changes nothing.
            String sql= "delete from share_chart_timeline where myid = ?";
            Object bindArgs[] = new Object[]{MyId};
            if(!(db instanceof SQLiteDatabase))
				db.execSQL(sql, bindArgs);
			else{
				SQLiteInstrumentation.execSQL(db, sql, bindArgs);
			}
			db.close();
		}
	}

	/**
	 * @description 查询时间轴图表
	 */
	public ArrayList<Chart_Timeline> findShareChart_Timeline(String uid,String myid) {
		synchronized (DBNAME) {
			ArrayList<Chart_Timeline> chart_Timelines = new ArrayList<Chart_Timeline>();
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			// The uid argument is matched against medicalrecorduid, not the row's own uid, so the
			// result is every timeline item of one shared medical record for this myid.
			String sql = "SELECT * FROM share_chart_timeline where medicalrecorduid=? and myid=?";
			// 参数化查询；null 按字符串 "null" 匹配
			String[] selectionArgs = new String[] { String.valueOf(uid), String.valueOf(myid) };
			Cursor cur = null;
			if(!(db instanceof SQLiteDatabase)){
				cur = db.rawQuery(sql, selectionArgs);
			}else{
				cur = SQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
			}
			// Each row becomes a new Chart_Timeline, and the myid column is not copied into it.
			// When no row matches, the loop never runs and an empty list is returned, not null.
			while (cur.moveToNext()) {
				Chart_Timeline chart_Timeline = new Chart_Timeline();
				chart_Timeline.setId(cur.getInt(cur.getColumnIndex("id")));
				chart_Timeline.setUid(cur.getString(cur.getColumnIndex("uid")));
				chart_Timeline.setMedicalrecorduid(cur.getString(cur.getColumnIndex("medicalrecorduid")));
				chart_Timeline.setItemcontent(cur.getString(cur.getColumnIndex("itemcontent")));
				chart_Timeline.setItemtag(cur.getString(cur.getColumnIndex("itemtag")));
				chart_Timeline.setItemtype(cur.getString(cur.getColumnIndex("itemtype")));
				chart_Timeline.setItemdate(cur.getString(cur.getColumnIndex("itemdate")));
				chart_Timeline.setCreator(cur.getString(cur.getColumnIndex("creator")));
				chart_Timeline.setCreatetime(cur.getString(cur.getColumnIndex("createtime")));
				chart_Timeline.setUpdatetime(cur.getString(cur.getColumnIndex("updatetime")));
				chart_Timeline.setEditstatus(cur.getString(cur.getColumnIndex("editstatus")));
				chart_Timeline.setUploadstatus(cur.getString(cur.getColumnIndex("uploadstatus")));
				chart_Timeline.setStatus(cur.getString(cur.getColumnIndex("status")));

				chart_Timelines.add(chart_Timeline);

			}
			// The cursor is closed before the database. The helper is closed too, so the next call
			// starts by reopening the database.
			cur.close();
			db.close();
			dossierBaseHelper.close();
			return chart_Timelines;
		}
	}
	/**
	 * 判断分享时间轴记录是否存在
	 * 
	 * @param uid
	 *            时间轴记录编号
	 * @param MyId
	 *            当前用户编号
	 * @return
	 */
	public synchronized boolean isFavorOpusIDExist(String uid,String MyId) {
		// The method is synchronized on this instance and also takes the DBNAME lock, so the
		// monitor on this is always acquired first.
		synchronized (DBNAME) {
			Cursor cursor = null;
			boolean isExist = false;
			try {
				SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();

				String[] selectionArgs = new String[] { uid,MyId };
				if(!(db instanceof SQLiteDatabase))
					cursor = db.rawQuery("SELECT uid FROM share_chart_timeline where uid=? and myid = ? ",
							selectionArgs);
				else{
					cursor = SQLiteInstrumentation.rawQuery(db, "SELECT uid FROM share_chart_timeline where uid=? and myid = ? ", selectionArgs);
				}

				// Any count above zero means the row exists. For example, two rows with the same
				// uid and myid still give true.
				if (cursor.getCount() > 0)
					isExist = true;
				else
					isExist = false;
				cursor.close();
				db.close();
			} catch (SQLException e) {
				Log.e(TAG, "", e);

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return isExist;
		}
	}
	

}
