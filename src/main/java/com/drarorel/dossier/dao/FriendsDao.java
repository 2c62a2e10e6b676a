/*
 * Stores and reads friend records in the Friends SQLite table, where each row links a friend's
 * UserID to the owner's MyID. Callers usually reach it through the lazily created shared instance
 * from getInstance, and closeDao drops that instance so the next call builds a new one. Every
 * public method except isFavorOpusIDExist and the delegating aliases locks on the helper object,
 * opens a writable database and runs one query, insert or update. In finally each hands the
 * database, the helper and any cursor to DatabaseUtil's quiet close methods. Exceptions are
 * printed and swallowed, so failures show up only as null, false, an empty list or an unchanged
 * table.
 */
package com.drarorel.dossier.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.db.DossierBaseHelper;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.PinYinUtil;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;

public class FriendsDao {
    /**
     * Set once in the constructor; besides giving database access it is the lock object, so calls
     * made through one DAO instance run one at a time.
     */
    private DossierBaseHelper dossierBaseHelper;
    /**
     * Marked volatile so that a thread seeing a non-null value at the unlocked first check in
     * getInstance also sees a fully built object.
     */
    private static volatile FriendsDao INSTANCE = null;
    private static final String TABLE_NAME = "Friends";


    /**
     * Public, so code can build instances beside the shared one; each takes its helper from
     * DossierBaseHelper.getDossierBaseHelper.
     */
    public FriendsDao(Context context) {
        this.dossierBaseHelper = DossierBaseHelper.getDossierBaseHelper(context);
    }

    // 单例
    public static FriendsDao getInstance() {
        // Double-checked locking: the outer check skips the class lock once the instance exists,
        // and the inner check stops two threads that both saw null from each building one.
        if (INSTANCE == null) {
            synchronized (FriendsDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FriendsDao(XSLApplicationLike.getInstance());
                }
            }
        }
        return INSTANCE;
    }

    // 释放单例
    public static void closeDao() {
        // Only clears the reference; a thread already holding the old instance keeps using it, and
        // the next getInstance call builds a new one.
        INSTANCE = null;
    }

    // 添加数据
    public void insertFriends(Friends friends) {
        // 好友不能是自己
        if (UserSystemUtil.getCurrentUserId().equals(friends.getUserID())) {
            // A friend whose UserID equals the logged-in user's id is dropped without any write.
            return;
        }

        // The existence check and the insert happen under one lock, so two calls through this
        // instance for the same UserID and MyID pair can't both see the pair as absent and add it
        // twice. If the pair is already stored nothing changes, even when other fields differ;
        // updateFriendsToUserID is the way to change them.
        synchronized (dossierBaseHelper) {
            // 查询数据是否存在，若存在则不新增
            boolean isExist = isFavorOpusIDExist(friends.getUserID(), friends.getMyID());

            // 数据不存在时添加数据
            if (!isExist) {
                SQLiteDatabase db = null;
                try {
                    // isFavorOpusIDExist has already run its own finally block and passed its
                    // database and helper to the close methods, so the database is requested again
                    // here instead of being reused.
                    db = dossierBaseHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("UserID", friends.getUserID());
                    values.put("MyID", friends.getMyID());
                    values.put("RemarkName", friends.getRemarkName());
                    values.put("Truename", friends.getTruename());
                    values.put("FriendMobile", friends.getFriendMobile());
                    values.put("FriendPic", friends.getFriendPic());
                    values.put("FriendStatus", friends.getFriendStatus());
                    values.put("University", friends.getUniversity());
                    values.put("UniversitySpeciality", friends.getUniversitySpeciality());
                    values.put("Hospital", friends.getHospital());
                    values.put("Username", friends.getUsername());
                    values.put("MediacalSpeciality", friends.getMediacalSpeciality());
                    values.put("GroupUID", friends.getGroupUID());
                    values.put("BuddyMessageUID", friends.getBuddyMessageUID());
                    values.put("MessageType", friends.getMessageType());
                    values.put("CreateTime", friends.getCreateTime());
                    values.put("UpdateTime", friends.getUpdateTime());
                    values.put("Status", friends.getStatus());

                    // The row id returned by insert is not read, so the caller cannot tell whether
                    // a row was added.
                    db.insert(TABLE_NAME, null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DatabaseUtil.closeDatabaseQuietly(db);
                    DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                }
            }
        }
    }

    // 查询数据
    public Friends findFriends(String userID) {
        synchronized (dossierBaseHelper) {
            Cursor cursor = null;
            SQLiteDatabase db = null;
            Friends friends = null;

            try {
                // Matches on UserID alone, so rows stored under any MyID value qualify.
                db = dossierBaseHelper.getWritableDatabase();
                // 按 UserID 查询数据，返回cursor
                cursor = db.query(TABLE_NAME,
                        null,
                        "UserID = ?",
                        new String[]{userID},
                        null, null, null);

                // 循环遍历cursor，获取数据
                while (cursor.moveToNext()) {
                    // Each pass overwrites the previous result, so with several matching rows the
                    // last one the cursor returns wins; with none, or when the query throws, null
                    // is returned.
                    friends = setFriendsByCursor(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }

            return friends;
        }
    }

    // 查询数据
    public ArrayList<Friends> findAllFriendsForFriendStatus(String myID) {
        synchronized (dossierBaseHelper) {
            // Created before the try, so callers get an empty list rather than null when nothing
            // matches or the query fails.
            ArrayList<Friends> friendsList = new ArrayList<>();
            Cursor cursor = null;
            SQLiteDatabase db = null;

            try {
                // The filter keeps this owner's rows whose FriendStatus is '2' and whose Status
                // lies strictly between '0' and '5'; lowercase status names the same column as
                // Status because SQLite column names ignore case. The bounds are quoted literals,
                // so how they compare depends on the column's declared type.
                db = dossierBaseHelper.getWritableDatabase();
                // 按 MyID 及状态查询数据，返回cursor
                cursor = db.query(TABLE_NAME,
                        null,
                        "status >'0' and status <'5' and FriendStatus='2' and MyID = ?",
                        new String[]{myID},
                        null,
                        null,
                        null);

                // 循环遍历cursor，获取数据
                while (cursor.moveToNext()) {
                    // The query selects every column, which setFriendsByCursor needs since it
                    // looks each one up by name.
                    friendsList.add(setFriendsByCursor(cursor));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }

            return friendsList;
        }
    }

    // 封装 cursor ---》 friends
    private Friends setFriendsByCursor(Cursor cursor) {
        // Expects a cursor already positioned on a row holding all the Friends columns read below;
        // it reads that one row and does not move the cursor.
        Friends friends = new Friends();
        friends.setId(cursor.getInt(cursor.getColumnIndex("id")));
        friends.setUserID(cursor.getString(cursor.getColumnIndex("UserID")));
        friends.setMyID(cursor.getString(cursor.getColumnIndex("MyID")));
        friends.setRemarkName(cursor.getString(cursor.getColumnIndex("RemarkName")));
        friends.setTruename(cursor.getString(cursor.getColumnIndex("Truename")));
        friends.setFriendMobile(cursor.getString(cursor.getColumnIndex("FriendMobile")));
        friends.setFriendPic(cursor.getString(cursor.getColumnIndex("FriendPic")));
        friends.setFriendStatus(cursor.getString(cursor.getColumnIndex("FriendStatus")));
        friends.setUniversity(cursor.getString(cursor.getColumnIndex("University")));
        friends.setUniversitySpeciality(cursor.getString(cursor.getColumnIndex("UniversitySpeciality")));
        friends.setHospital(cursor.getString(cursor.getColumnIndex("Hospital")));
        friends.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
        friends.setMediacalSpeciality(cursor.getString(cursor.getColumnIndex("MediacalSpeciality")));
        friends.setGroupUID(cursor.getString(cursor.getColumnIndex("GroupUID")));
        friends.setBuddyMessageUID(cursor.getString(cursor.getColumnIndex("BuddyMessageUID")));
        friends.setMessageType(cursor.getString(cursor.getColumnIndex("MessageType")));
        friends.setCreateTime(cursor.getString(cursor.getColumnIndex("CreateTime")));
        friends.setUpdateTime(cursor.getString(cursor.getColumnIndex("UpdateTime")));
        friends.setStatus(cursor.getString(cursor.getColumnIndex("Status")));

        // 联系人姓名 转成拼音
        friends.setPyName(PinYinUtil.getPinYinHeadChar(friends.getTruename()).toUpperCase());
        return friends;
    }

    // 查询 朋友ID
    public String findUserID(String userID, String myID) {
        // Returns the UserID of the row matching both ids, which equals the userID argument, so a
        // non-null result only confirms the pair is stored; null means no such row or a failed
        // query.
        synchronized (dossierBaseHelper) {
            String UserID = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.query(TABLE_NAME,
                        new String[]{"UserID"},
                        "UserID = ? and MyID = ?",
                        new String[]{userID, myID},
                        null, null, null);

                // With duplicate rows the loop keeps the last value, which is the same string each
                // time.
                while (cursor.moveToNext()) {
                    UserID = cursor.getString(cursor.getColumnIndex("UserID"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }

            return UserID;
        }
    }

    // 更新朋友的信息
    public void updateFriendsToUserID(Friends friends, String myID) {
        // The row is found by the friend's UserID and the myID argument, not by friends.getMyID().
        // UserID is written back with the value it was matched on, while MyID, FriendMobile,
        // GroupUID, BuddyMessageUID, MessageType and CreateTime keep their stored values. When no
        // row matches, nothing is inserted.
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;

            try {
                db = dossierBaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();

                values.put("UserID", friends.getUserID());
                values.put("RemarkName", friends.getRemarkName());
                values.put("Truename", friends.getTruename());
                values.put("FriendPic", friends.getFriendPic());
                values.put("FriendStatus", friends.getFriendStatus());
                values.put("UpdateTime", friends.getUpdateTime());
                values.put("University", friends.getUniversity());
                values.put("UniversitySpeciality", friends.getUniversitySpeciality());
                values.put("Hospital", friends.getHospital());
                values.put("Username", friends.getUsername());
                values.put("MediacalSpeciality", friends.getMediacalSpeciality());
                values.put("Status", friends.getStatus());

                db.update(TABLE_NAME,
                        values,
                        "UserID = ? and MyID = ?",
                        new String[]{friends.getUserID(), myID});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    // 更新朋友的状态
    public void updateFriendsStatus(String buddyMessageUID, String status) {
        // Every row carrying this BuddyMessageUID gets the new Status whatever its UserID or MyID,
        // as rows are not filtered by owner.
        synchronized (dossierBaseHelper) {
            SQLiteDatabase db = null;

            try {
                db = dossierBaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("Status", status);
                db.update(TABLE_NAME, values, "BuddyMessageUID = ?", new String[]{buddyMessageUID});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            }
        }
    }

    // 查询 ID是否存在
    public boolean isFavorOpusIDExist(String userID, String myID) {
        // Takes no lock itself: insertFriends calls it while already holding the helper lock, but
        // an outside caller runs it unlocked.
        Cursor cursor = null;
        SQLiteDatabase db = null;
        boolean ret = false;

        try {
            db = dossierBaseHelper.getWritableDatabase();

            cursor = db.query(TABLE_NAME,
                    new String[]{"id"},
                    "UserID = ? and MyID = ?",
                    new String[]{userID, myID},
                    null, null, null);

            // Only the row count is read; one or more rows for the pair gives true, and a failed
            // query leaves ret false.
            if (cursor.getCount() > 0) {
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseUtil.closeDatabaseQuietly(db);
            DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
            DatabaseUtil.closeCursorQuietly(cursor);
        }

        return ret;
    }

    // 较早的调用形式 (the old share and message screens call these names)
    public String finduserID(String userID, String myID) {
        // Each of these four forwards its arguments unchanged and returns whatever the matching
        // camel-case method returns, with the same locking.
        return findUserID(userID, myID);
    }

    public ArrayList<Friends> findAllFriends_for_FriendStatus(String myID) {
        return findAllFriendsForFriendStatus(myID);
    }

    public void updateFriends_toUserID(Friends friends, String myID) {
        updateFriendsToUserID(friends, myID);
    }

    public void updateFriends_Status(String buddyMessageUID, String status) {
        updateFriendsStatus(buddyMessageUID, status);
    }

    // 查询好友状态: the Status of the pair's row, or null when it isn't stored
    public String findStatus(String userID, String myID) {
        // Unlike findUserID, only the first matching row is read, through column 0 since Status is
        // the only column requested.
        synchronized (dossierBaseHelper) {
            String status = null;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dossierBaseHelper.getWritableDatabase();
                cursor = db.query(TABLE_NAME, new String[]{"Status"}, "UserID = ? and MyID = ?",
                        new String[]{userID, myID}, null, null, null);
                if (cursor.moveToNext()) {
                    status = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseUtil.closeDatabaseQuietly(db);
                DatabaseUtil.closeHelperQuietly(dossierBaseHelper);
                DatabaseUtil.closeCursorQuietly(cursor);
            }
            return status;
        }
    }
}
