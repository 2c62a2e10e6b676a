/*
 * Defines the recordVideo table inside recorder_video.db and manages its creation and upgrade for
 * RecordVideoDao. On first creation it makes the table and copies in any videos returned by
 * VideoUploadUtils.getRecordvideo, all of them with status 2. On upgrade from version 1 it adds
 * the pageRecordTime column.
 */
package io.pelvano.gopro.VideoUpload;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import java.util.List;

public class RecordVideoSQLiteOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "recorder_video.db";

    public static final String TABLE_RECORD_VIDEO = "recordVideo";

    /**
     * url is the primary key; the other columns have no constraints, so they accept null.
     */
    public static final String CREATE_RECORD_VIDEO = "CREATE TABLE IF NOT EXISTS " + TABLE_RECORD_VIDEO
            + " (url text primary key, pptId text, title text, userId integer, status integer, vid text, createTime integer, uploadTime integer, videoTime integer, fileSize integer, pageRecordTime text)";

    public RecordVideoSQLiteOpenHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);


    }

    public RecordVideoSQLiteOpenHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version, @Nullable DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_RECORD_VIDEO);
        try{
            // A null list means there is nothing to copy, and the new table stays empty.
            List<VideoModel> models = VideoUploadUtils.getRecordvideo();
            if(models==null){
                return;
            }
            // All models go into a single multi-row insert. The column is written as filesize
            // here, and SQLite column names are case-insensitive, so it matches fileSize.
            StringBuffer sqls = new StringBuffer("insert into recordVideo (url,pptId,title,userId,status,createTime,filesize) values");
            for(VideoModel model:models){
                // Text values are quoted with sqlEscapeString, and String.valueOf turns a null
                // into the text "null". A null createTime or fileSize is concatenated as the SQL
                // literal null.
                sqls.append("("+DatabaseUtils.sqlEscapeString(String.valueOf(model.getUrl()))+","+DatabaseUtils.sqlEscapeString(String.valueOf(model.getPptId()))+","+DatabaseUtils.sqlEscapeString(String.valueOf(model.getTitle()))+","+model.getUserId()+",2,"+model.getCreateTime()+","+model.getFileSize()+"),");
            }
            // Drops the comma after the last value tuple.
            sqls.deleteCharAt(sqls.length()-1);
            db.execSQL(sqls.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only version handled; it gains the pageRecordTime column that
        // CREATE_RECORD_VIDEO already includes for new databases.
        if (oldVersion==1){
            db.execSQL("Alter table " + TABLE_RECORD_VIDEO + " add column pageRecordTime TEXT ");
        }
    }
}
