/*
 * Keeps links between treatment events, attachments and medical records for shared data in
 * share_event_attach_r, each link tagged with myid. Links are inserted one per call, listed by
 * medical record, checked for existence by event uid, and deleted per myid. Each method runs one
 * parameterized statement under the DBNAME lock, on a database opened through the helper and
 * closed before the method returns.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.Event_Attach_R;
import com.drarorel.dossier.util.Log;
import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;

public class ShareEvent_Attach_RDao {
	private final String TAG = "ShareEvent_Attach_RDao";
	private static String DBNAME = "dossier.db";
	private DossierBaseHelper dossierBaseHelper;

	public ShareEvent_Attach_RDao(Context context, String dbname, int flag) {
		dossierBaseHelper = new DossierBaseHelper(context, DBNAME, 1);
	}

	public ShareEvent_Attach_RDao(Context context) {
		this(context, DBNAME, 1);
	}

	/**
	 * 插入诊疗事件附件关联
	 **/
	public void insertShareEvent_Attach_R(Event_Attach_R event_Attach_R,String myid) {
		synchronized (DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			String sql = "insert into share_event_attach_r(medicalrecorduid,eventuid,attachuid,status,myid) values(?,?,?,?,?)";
			// The five values follow the column list with myid last. The id column is not in the
			// list, so it is not bound here.
			Object bindArgs[] = new Object[] {
					event_Attach_R.getMedicalrecorduid(), event_Attach_R.getEventuid(),event_Attach_R.getAttachuid(),
					event_Attach_R.getStatus(),myid
			};
			try {
				if(!(db instanceof SQLiteDatabase))
					db.execSQL(sql, bindArgs);
				else{
					SQLiteInstrumentation.execSQL(db, sql, bindArgs);
				}
			} finally {
				// The database and the helper are closed in finally, so a failing insert still
				// releases them before the exception reaches the caller.
				db.close();
				dossierBaseHelper.close();
			}
		}
	}
	
	//删除所有的诊疗事件附件关联
	public void deleteAllShareEvent_Attach_R(String MyId)
	{
		synchronized (DBNAME) {
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
            // Deletes every link row for this myid, whatever event or record it refers to.
            String sql= "delete from share_event_attach_r where myid = ?";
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
	 * @description 查询病历的诊疗事件附件关联
	 */
	public ArrayList<Event_Attach_R> findShareEvent_Attach_R(String uid,String myid) {
		synchronized (DBNAME) {
			ArrayList<Event_Attach_R> event_Attach_Rs = new ArrayList<Event_Attach_R>();
			SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();
			// The uid argument is compared with medicalrecorduid, so the list holds every
			// event–attachment link of one shared medical record for this myid.
			String sql = "SELECT * FROM share_event_attach_r where medicalrecorduid=? and myid=?";
			// 参数化查询；null 按字符串 "null" 匹配
			String[] selectionArgs = new String[] { String.valueOf(uid), String.valueOf(myid) };
			Cursor cur = null;
			if(!(db instanceof SQLiteDatabase)){
				cur = db.rawQuery(sql, selectionArgs);
			}else{
				cur = SQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
			}
			// Each row yields a new Event_Attach_R, with id read as an integer. myid is not copied
			// onto the object. If nothing matches, an empty list is returned.
			while (cur.moveToNext()) {
				Event_Attach_R event_Attach_R = new Event_Attach_R();
				event_Attach_R.setId(cur.getInt(cur.getColumnIndex("id")));
				event_Attach_R.setEventuid(cur.getString(cur.getColumnIndex("eventuid")));
				event_Attach_R.setMedicalrecorduid(cur.getString(cur.getColumnIndex("medicalrecorduid")));
				event_Attach_R.setAttachuid(cur.getString(cur.getColumnIndex("attachuid")));
				event_Attach_R.setStatus(cur.getString(cur.getColumnIndex("status")));
				event_Attach_Rs.add(event_Attach_R);

			}
			cur.close();
			db.close();
			dossierBaseHelper.close();
			return event_Attach_Rs;
		}
	}
	/**
	 * 判断诊疗事件附件关联是否存在
	 * 
	 * @param uid
	 *            诊疗事件编号
	 * @param MyId
	 *            当前用户编号
	 * @return
	 */
	public synchronized boolean isFavorOpusIDExist(String uid,String MyId) {
		synchronized (DBNAME) {
			Cursor cursor = null;
			boolean isExist = false;
			try {
				SQLiteDatabase db = dossierBaseHelper.getWritableDatabase();

				String[] selectionArgs = new String[] { uid,MyId };
				if(!(db instanceof SQLiteDatabase))
					cursor = db.rawQuery("SELECT eventuid FROM share_event_attach_r where eventuid=? and myid = ? ",
							selectionArgs);
				else{
					// The lookup matches on eventuid, not attachuid, so true means at least one
					// link row exists for that event and MyId.
					cursor = SQLiteInstrumentation.rawQuery(db, "SELECT eventuid FROM share_event_attach_r where eventuid=? and myid = ? ", selectionArgs);
				}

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
