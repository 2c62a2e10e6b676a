/*
 * Looks up medical department records in the local SQLite table mediacalspeciality: names by id,
 * ids by name, parent ids and the names of child departments. Each query method locks on the
 * shared helper, opens a readable database and runs a parameterized query. In its finally block it
 * closes the cursor and the database and passes the helper to closeHelperQuietly. A failure is
 * printed and the method falls back to its default: true, "", "0" or an empty array.
 * getMedicalSpecialityString chains these lookups into a display label for the current doctor.
 */
package com.drarorel.dossier.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.db.DataBaseHelper;
import com.drarorel.dossier.util.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;

public class MediacalspecialityDao
{
    /**
     * 数据库名字
     */
    public static String DB_NAME = "cases_system.db";

    /**
     * Serves as both the source of database handles and the lock for every query, so queries on
     * one instance run one at a time.
     */
    private DataBaseHelper dossierBaseHelper;

    /**
     * volatile so that a thread skipping the lock in getInstance sees a fully constructed
     * instance.
     */
    private static volatile MediacalspecialityDao INSTANCE;

    public MediacalspecialityDao(Context context)
    {
        // Keeping only the application context means the shared instance holds no reference to a
        // shorter-lived caller context.
        dossierBaseHelper = new DataBaseHelper(context.getApplicationContext(), DB_NAME, 1);
    }

    /**
     * 获取数据库的实例
     */
    public static MediacalspecialityDao getInstance(Context context)
    {
        // Double-checked locking: only the first caller's context is used, and later contexts are
        // ignored while the instance exists.
        if (INSTANCE == null) {
            synchronized (MediacalspecialityDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MediacalspecialityDao(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 关闭dao
     */
    public static void closeDao()
    {
        // Only drops the shared reference; the next getInstance builds a new instance and helper,
        // while callers already holding the old one can still use it.
        INSTANCE = null;
    }

    /**
     * 用 sqlite_master 表检查 需要查询的表 是否创建
     */
    public boolean tableIsMissing(String tablename)
    {
        // Starts true, so an exception during the check reports the table as missing.
        boolean flag = true;
        synchronized (this.dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getReadableDatabase();
                cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] {tablename});
                String result = DatabaseUtils.dumpCursorToString(cursor);
                // The query matches the exact table name, so only a table with that name counts
                // as present.
                flag = cursor.getCount() == 0;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed before the database it reads from, and every query repeats
                // this cleanup.
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(this.dossierBaseHelper);
            }
        }
        return flag;
    }
    public String getDepartmentNameById(String deparmentId) {
        // Stays "" when no row has this id or the query fails.
        String deparmentName = "";
        synchronized (this.dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.dossierBaseHelper.getReadableDatabase();
                String sql = "SELECT tagname FROM mediacalspeciality WHERE id= ?";
                cursor = db.rawQuery(sql, new String[] {deparmentId});

                // Only the first matching row is read.
                if (cursor.moveToNext()) {
                    deparmentName = cursor.getString(cursor.getColumnIndex("tagname"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(this.dossierBaseHelper);
            }
            return deparmentName;
        }
    }
    public String getDepartmentIdByName(String deparmentName) {
        synchronized (this.dossierBaseHelper) {
            // Stays "0" when no department has this name or the query fails.
            String departmentId = "0";
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.dossierBaseHelper.getReadableDatabase();
                String sql = "SELECT id FROM mediacalspeciality WHERE tagname= ?";
                cursor = db.rawQuery(sql, new String[] {deparmentName});

                // Reads every match, so if several rows share a tagname the id of the last row
                // returned wins.
                while (cursor.moveToNext()) {
                	departmentId = cursor.getString(cursor.getColumnIndex("id"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(this.dossierBaseHelper);
            }
            return departmentId;
        }
    }

    public Object[] getAllDepartments() {

    	// The top-level list is the set of children of the fixed parent id "1532".
    	return getSubDepartmentByParentId("1532");
    }
    public Object[] getSubDepartmentByParentId(String parentId) {
    	//获取指定父科室下的子科室
    	List<String> list = new ArrayList<String>();
        synchronized (this.dossierBaseHelper) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
            	db = this.dossierBaseHelper.getReadableDatabase();
            	// Only names are returned, in SQLite's row order; a caller that needs an id maps
            	// the name back with getDepartmentIdByName.
            	String sql = "SELECT tagname FROM mediacalspeciality WHERE ParentID= ?";
                cursor = db.rawQuery(sql, new String[] {parentId});
                if (cursor != null) {
                	while (cursor.moveToNext()) {
                		list.add(cursor.getString(cursor.getColumnIndex("tagname")));
                	}
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(this.dossierBaseHelper);
            }
        }
        // The elements are Strings; the array is empty when there are no children or the query
        // fails.
        return list.toArray();
    }
    
    public String getParentDepartmentId(String deparmentId) {
        
        synchronized (this.dossierBaseHelper) {
            // Stays "0" when the id has no row or the query fails.
            String parentId = "0";
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = this.dossierBaseHelper.getReadableDatabase();
                String sql = "SELECT parentid FROM mediacalspeciality WHERE id= ?";
                cursor = db.rawQuery(sql, new String[] {deparmentId});

                if (cursor.moveToNext()) {
                	parentId = cursor.getString(cursor.getColumnIndex("parentid"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeCursorQuietly(cursor);
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(this.dossierBaseHelper);
            }
            return parentId;
        }
        
    }
   

    /** The older name of {@link #getDepartmentNameById(String)}. */
    public String findParentname(String deparmentId) {
        return getDepartmentNameById(deparmentId);
    }

    /**
     * The current doctor's department for display: "parent-department" when it lies under another
     * department, else its own name; "" when it is unknown.
     */
    public static String getMedicalSpecialityString(Context context) {
        MediacalspecialityDao dao = getInstance(context);
        // Each of the three lookups below takes the helper lock and opens the database separately.
        String id = String.valueOf(com.drarorel.dossier.util.UserSystemUtil.getDoctorDepartmentId());
        String name = dao.getDepartmentNameById(id);
        // Example: id 12 with parentid 3, where 3 is "Surgery" and 12 is "Orthopedics", gives
        // "Surgery-Orthopedics". A parent id with no row, including the "0" fallback when no such
        // row exists, yields "", so the label is the name alone.
        String parentName = dao.getDepartmentNameById(dao.getParentDepartmentId(id));
        return parentName.isEmpty() ? name : parentName + "-" + name;
    }

}
