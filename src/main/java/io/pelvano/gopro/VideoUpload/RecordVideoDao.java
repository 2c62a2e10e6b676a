/*
 * Stores and reads records of recorded videos in a single SQLite table, through
 * RecordVideoSQLiteOpenHelper, keyed by the file path in url. Every method opens a database from
 * the helper and closes it before returning, so no connection stays open between calls. Reads,
 * counts and the batch status update are limited to the current user id from UserCenterUtil. Both
 * select methods split rows into three lists: drafts, videos that VideoUploadTasks reports as
 * uploading, and the rest. During that read, rows with status -1 are removed along with their
 * files.
 */
package io.pelvano.gopro.VideoUpload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obleren.base.utils.UserCenterUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RecordVideoDao {


    private SQLiteOpenHelper helper;
    private Context context;

    public RecordVideoDao(Context context) {
        this.context = context;
        // Asks for database version 2; a database still at version 1 is migrated by the helper's
        // onUpgrade, which adds pageRecordTime.
        helper = new RecordVideoSQLiteOpenHelper(context,RecordVideoSQLiteOpenHelper.DATABASE_NAME,null,2);

    }

    public void insert(VideoModel model){
        // Deleting by url first makes insert behave as a replace, because url is the primary key
        // and a second plain insert of the same path would be rejected. Inserting the same path
        // twice leaves one row holding the second model's values.
        delete(model.getUrl());
        String sql = "insert into "+ RecordVideoSQLiteOpenHelper.TABLE_RECORD_VIDEO+" (url,pptId,title,userId,status,createTime,filesize,pageRecordTime) values(?,?,?,?,?,?,?,?)";
        // vid, uploadTime and videoTime are not written here, so a freshly inserted row has no
        // value in those columns.
        Object[] params = new Object[]{model.getUrl(),model.getPptId(),model.getTitle(),model.getUserId(),model.getStatus(),model.getCreateTime(),model.getFileSize(),model.getPageRecordTime()};
        SQLiteDatabase readableDatabase = helper.getWritableDatabase();
        readableDatabase.execSQL(sql,params);
        readableDatabase.close();
    }

    public void delete(String url) {
        String sql = "delete from "+ RecordVideoSQLiteOpenHelper.TABLE_RECORD_VIDEO+" where url= ? ";
        SQLiteDatabase readableDatabase = helper.getWritableDatabase();
        readableDatabase.execSQL(sql, new Object[]{url});
        readableDatabase.close();
    }

    public void updateStatus(String url ,int status) {
        // The int status is concatenated into the SQL, while the url is bound as a parameter.
        String sql = "update "+ RecordVideoSQLiteOpenHelper.TABLE_RECORD_VIDEO+"  set status= "+status+" where url= ?";
        SQLiteDatabase readableDatabase = helper.getWritableDatabase();
        readableDatabase.execSQL(sql, new Object[]{url});
        readableDatabase.close();


    }

    public void updateStatus(List<VideoModel> urlslist ,int status) {
        StringBuffer sql = new StringBuffer("update "+ RecordVideoSQLiteOpenHelper.TABLE_RECORD_VIDEO+"  set status= "+status+" where userId= "+ UserCenterUtil.getUserId(context)+" ");
        // With a null or empty list no statement runs, so nothing changes rather than every row of
        // the user.
        if(urlslist!=null&&urlslist.size()>0){
            sql.append(" and url in( ");
            List<Object> args = new ArrayList<>();
            for(VideoModel url:urlslist){
                sql.append(" ? ,");
                args.add(url.getUrl());
            }
            // Removes the comma after the last placeholder. Two models give " and url in(  ? , ?
            // ," which becomes " and url in(  ? , ? ) " after this step and the next append.
            sql.deleteCharAt(sql.length()-1);
            sql.append(") ");
            SQLiteDatabase readableDatabase = helper.getWritableDatabase();
            readableDatabase.execSQL(sql.toString(), args.toArray());
            readableDatabase.close();
        }
    }

    /**
     * 查询
     * @param models
     * @return
     */
    public List<VideoModel>[] select(List<VideoModel>[] models){
        // The caller's array is reused when it has at least three slots, but slots 0 to 2 are
        // always replaced with new lists, so anything they held before is dropped.
        if(models==null||models.length<3){
            models = new List[3];
        }
        models[0] = new LinkedList<>();
        models[1] = new LinkedList<>();
        models[2] = new LinkedList<>();
        // Sorting by createTime descending puts the newest video first in each of the three lists.
        String sql = "select url,pptId,title,userId,status,vid,createTime,uploadTime,videoTime,fileSize,pageRecordTime from "+ RecordVideoSQLiteOpenHelper.TABLE_RECORD_VIDEO+" where userId= "+ UserCenterUtil.getUserId(context)+" order by createTime desc";
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()){
            // Cursor indexes follow the order of the select column list above; changing one means
            // changing the other.
            VideoModel videoModel = new VideoModel().setUrl(cursor.getString(0)).setPptId(cursor.getString(1)).setTitle(cursor.getString(2)).setUserId(cursor.getInt(3)).setStatus(cursor.getInt(4)).setVid(cursor.getString(5)).setCreateTime(cursor.getLong(6)).setUploadTime(cursor.getLong(7)).setVideoTime(cursor.getLong(8)).setFileSize(cursor.getLong(9)).setPageRecordTime(cursor.getString(10));
            if(videoModel.getStatus()==0){
                models[0].add(videoModel);
            }else{

                // A non-draft row that is uploading goes to slot 2 whatever its status, so even a
                // -1 row survives this read while its upload runs.
                if(VideoUploadTasks.isVideoUploading(videoModel.getUrl())){
                    models[2].add(videoModel);
                }else{
                    // A -1 row that is not uploading is deleted from the table and its file
                    // removed, and it appears in no list. delete opens and closes a database
                    // handle of its own.
                    if(-1 == videoModel.getStatus()){
                        File file = new File(videoModel.getUrl());
                        delete(videoModel.getUrl());
                        if(file.exists()){
                            file.delete();
                        }
                    }else{
                        // Slot 1 gets every other non-draft status, such as 1, 2 or 3.
                        models[1].add(videoModel);
                    }
                }
            }
        }
        cursor.close();
        db.close();
        return models;
    }

    /**
     * 查询
     * @param models
     * @param pptIds
     * @return
     */
    public List<VideoModel>[] select(List<VideoModel>[] models,List<String> pptIds){
        // Gives the same three-way split as the other select, but only for rows whose pptId is in
        // the list. With null or empty pptIds no query runs and three empty lists are returned. An
        // exception is printed, and the lists are returned holding whatever had been added before
        // it.
        if(models==null||models.length<3){
            models = new List[3];
        }
        models[0] = new LinkedList<>();
        models[1] = new LinkedList<>();
        models[2] = new LinkedList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            StringBuffer sql = new StringBuffer("select url,pptId,title,userId,status,vid,createTime,uploadTime,videoTime,fileSize,pageRecordTime from "
                    + RecordVideoSQLiteOpenHelper.TABLE_RECORD_VIDEO
                    + " where userId= " + UserCenterUtil.getUserId(context));
            if (pptIds != null && pptIds.size() > 0) {
                sql.append(" and pptId in( ");
                List<String> args = new ArrayList<>();
                for (String pptId : pptIds) {
                    sql.append(" ?,");
                    args.add(String.valueOf(pptId));
                }
                sql.deleteCharAt(sql.length() - 1);
                sql.append(" ) ");
                sql.append(" order by createTime desc ");
                db = helper.getReadableDatabase();
                // Each pptId is bound as a string parameter, one per placeholder.
                cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
                while (cursor.moveToNext()) {
                    VideoModel videoModel = new VideoModel().setUrl(cursor.getString(0)).setPptId(cursor.getString(1)).setTitle(cursor.getString(2)).setUserId(cursor.getInt(3)).setStatus(cursor.getInt(4)).setVid(cursor.getString(5)).setCreateTime(cursor.getLong(6)).setUploadTime(cursor.getLong(7)).setVideoTime(cursor.getLong(8)).setFileSize(cursor.getLong(9)).setPageRecordTime(cursor.getString(10));
                    if (videoModel.getStatus() == 0) {
                        models[0].add(videoModel);
                    } else if(VideoUploadTasks.isVideoUploading(videoModel.getUrl())) {
                        models[2].add(videoModel);
                    }else{
                        if(-1 == videoModel.getStatus()){
                            File file = new File(videoModel.getUrl());
                            delete(videoModel.getUrl());
                            if(file.exists()){
                                file.delete();
                            }
                        }else{
                            models[1].add(videoModel);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // The finally block closes the cursor and the database whether the query ran, finished
            // or threw.
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null){
                db.close();
            }
        }
        return models;
    }

    /**
     * 统计已投稿视频数量
     * @return
     */
    public int getUploadedVideoByUser() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Counts the user's rows with a status above 1.
            String sql = "select count(1) from "+ RecordVideoSQLiteOpenHelper.TABLE_RECORD_VIDEO+" where status>1 and userId= "+ UserCenterUtil.getUserId(context);
            db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()){
                // count(1) yields exactly one row, so the first pass returns its value; the
                // finally block still closes the cursor and the database before the method exits.
                return cursor.getInt(0);
            }
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                try {
                    cursor.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(db!=null){
                try {
                    db.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
        // Reached only if no row came back or the query threw, so 0 stands for both.
        return 0;
    }

    /**
     * 统计已投稿视频数量
     * @return
     */
    public int getUploadedVideoByUser(List<String> pptIds) {
        Cursor cursor = null;
        SQLiteDatabase readableDatabase = null;
        int videoByCourseId =0;
        try {
            StringBuffer sql = new StringBuffer("select count(1) from " + RecordVideoSQLiteOpenHelper.TABLE_RECORD_VIDEO + " where status>1 and userId= " + UserCenterUtil.getUserId(context) + " ");
            // With null or empty pptIds no query runs and 0 is returned, not the count across all
            // of the user's ptts.
            if (pptIds != null && pptIds.size() > 0) {
                sql.append(" and pptId in( ");
                List<String> args = new ArrayList<>();
                for (String pptId : pptIds) {
                    sql.append(" ? ,");
                    args.add(String.valueOf(pptId));
                }
                sql.deleteCharAt(sql.length() - 1);
                sql.append(" ) ");
                readableDatabase = helper.getReadableDatabase();
                cursor = readableDatabase.rawQuery(sql.toString(), args.toArray(new String[0]));
                while (cursor.moveToNext()) {
                    // The count query yields a single row, so the loop reads it once and stops.
                    videoByCourseId = cursor.getInt(0);
                    break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                try {
                    cursor.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(readableDatabase!=null){
                try {
                    readableDatabase.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return videoByCourseId;

    }


}
