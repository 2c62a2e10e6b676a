/*
 * Unpacks a zipped SQLite database from a raw resource into the app's database directory and then
 * serves read-only queries on it. InstallDatabase runs on a new thread. When both the database and
 * its config file exist, it compares a version constant with the version recorded in the config
 * file and unpacks again if the config is older. With a network connection and a stored session
 * key, it also starts a config sync whose callback notifies the listener. Otherwise it opens and
 * closes the database once through DatabaseHelper and then unpacks. open lazily fills mDb, which
 * GetData queries; close closes the helper.
 */
package com.TeldeRex.OrmSqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.AlvaTor.CheckInternet;
import com.AlvaTor.netdata.CommonFileUpdateUntility;
import com.AlvaTor.RUtil;
import com.TeldeRex.UserManageConstantData;
import com.TeldeRex.Util.UserInfoShareprefrence;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * app数据库（sqlite）加载和数据读取
 *
 */
public class InitDataDBSourse {

	/**
	 * Resolved through getDatabasePath, so the config file sits in the same directory as the
	 * database.
	 */
	private static final String CONFIG_FILENAME="config.xml";// 用户数据库配置文件名称
	private static final String DATABASE_NAME = "userInfo.db";// 用户数据库名称
	private final Context mCtx;// 上下文环境
	protected OnDBInstalledListener onDBInstalledListener;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	/**
	 * Raw id of the zip archive that DBDialogTask unpacks.
	 */
	private int mDBRawResource;// 需安装数据库id

	/**
	 * 构造函数
	 * 
	 * @param ctx
	 *            传入上下文
	 * @param DBRawResource
	 *            传入需要安装的数据库id，经过zip 打包，单个sqlite文件名为userInfo.db
	 */
	public InitDataDBSourse(Context ctx,int DBRawResource) {
		mCtx = ctx;
		mDBRawResource=DBRawResource;
	}

	public InitDataDBSourse(Context ctx) {
		mCtx = ctx;
		// The id is looked up by resource name, and 0 means no such raw resource, so construction
		// fails here instead of later inside openRawResource.
		mDBRawResource = RUtil.getRawId(ctx,"userinfo_db");
		if(mDBRawResource==0){
			throw new IllegalStateException("必须指定以zip压缩的数据库Raw文件");
		}
	}

	/**
	 * UserDB 是否存在
	 * 
	 * @return true 存在，false 不存在
	 */
	public boolean isUserDbExist() {
		// getDatabasePath only builds the path; it neither creates the file nor checks that it
		// exists.
		File dbfile = mCtx.getDatabasePath(DATABASE_NAME);
		return dbfile.exists();
	}

	/**
	 * return UserDB 路径
	 */
	public String getUserDbPath() {
		File dbfile = mCtx.getDatabasePath(DATABASE_NAME);
		return dbfile.getPath();
	}
	
	/**
	 * UserDB 配置文件是否存在
	 * @return true 存在，false 不存在
	 */
	public boolean isUserDbConfigExist() {
		File dbfile = mCtx.getDatabasePath(CONFIG_FILENAME);
		return dbfile.exists();
	}

	/**
	 * return UserDB 配置文件路径
	 */
	public String getUserDbConfigPath() {
		File dbfile = mCtx.getDatabasePath(CONFIG_FILENAME);
		return dbfile.getPath();
	}
	
	public void setOnDBInstalledListener(
			OnDBInstalledListener onDBInstalledListener) {
		this.onDBInstalledListener = onDBInstalledListener;
	}
	/**
	 * 安装数据库
	 */
	public void InstallDatabase() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The update path needs both files; if either is missing, the else branch installs
				// the database from the zip again.
				if (isUserDbExist()&&isUserDbConfigExist()) {
					// 兼容性操作，copy数据库后对定义的文件进行判断
					if(isUserDbConfigExist()){
						File dbconfig=new File(getUserDbConfigPath());
						if(dbconfig.exists()){
							CommonFileUpdateUntility cfuu=new CommonFileUpdateUntility();
							CommonFileUpdateUntility.CommonFileVO cfo= cfuu.getCommonFileVO(dbconfig);
							// Example: a constant of 3 against a recorded version of 2 unpacks the
							// zip over the existing database, while equal versions copy nothing.
							if(UserManageConstantData.UserDBVersion>cfo.getFileVersion()){
								DBDialogTask dbdt=new DBDialogTask();
								// Only the parent directory of this path is used; each zip entry
								// is written into that directory under its own entry name.
								dbdt.execute(getUserDbPath());
							}
						}
					}
					//兼容过程结束
					// 连接互联网且key值存在时进行配置文件的同步
					try {
						if(isUserDbConfigExist()){
							CheckInternet cin=CheckInternet.getInstance(mCtx);
							if(cin.checkInternet()){
								String session=UserInfoShareprefrence.getInstance(mCtx).getLocalSessionKey();
								if(!TextUtils.isEmpty(session)){
									CommonFileUpdateUntility cfuu=new CommonFileUpdateUntility(mCtx, session, getUserDbConfigPath(), new CommonFileUpdateUntility.CommonFileUpdatedCallBack(){
										@Override
										public void onCommonFileUpdated() {
											if(onDBInstalledListener!=null){
												onDBInstalledListener.OnDBInstalled();
											}
										}});
									// In this class the listener is notified only from this sync
									// callback, not when an unpack finishes.
									cfuu.CheckNewCommonFileDataAsyncTask();
								}
							}
						}
					} catch (Exception e) {
						
					}
					
					
				} else {
					// 通过打开一次数据库使得database与databasehelper的判定关系一致
					mDbHelper = new DatabaseHelper(mCtx);
					// Getting a database through the helper creates the file and stamps helper
					// version 1; it is closed again before unpacking, so no connection stays open
					// on the file about to be overwritten.
					SQLiteDatabase sdbreader = mDbHelper.getReadableDatabase();
					sdbreader.close();
					close();
					DBDialogTask dbdt=new DBDialogTask();
					dbdt.execute(getUserDbPath());
				}
			}
		}).start();
	}

	/**
	 * 打开预加载数据库
	 * @throws SQLException
	 *             如果发生错误则抛出SQLException异常
	 * @return InitDataDBSourse 当前实例
	 */
	public InitDataDBSourse open() throws SQLException {
		// Safe to call repeatedly, because the helper and the database are created only when
		// missing.
		if (mDbHelper == null) {
			mDbHelper = new DatabaseHelper(mCtx);
		}
		if (mDb == null) {
			mDb = mDbHelper.getReadableDatabase();
		}
		// close() closes the helper's database but leaves mDb pointing at it, so a closed handle
		// is replaced here.
		if (mDb.isOpen() == false) {
			mDb = mDbHelper.getReadableDatabase();
		}

		return this;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {

		if (mDbHelper != null) {
			// After this, mDb refers to a closed database until open() is called again.
			mDbHelper.close();
		}
	}

	/**
	 * 获取数据
	 */
	public Cursor GetData(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {

		// Requires open() first; until then mDb is null and this call throws NullPointerException.
		return mDb.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy);

	}
	/**
	 * 获取外部数据库参数的数据
	 */
	public Cursor GetData(SQLiteDatabase database,String table, String[] columns, String selection,
						  String[] selectionArgs, String groupBy, String having,
						  String orderBy) {

		// Queries the caller's database and never touches mDb, so open() is not needed.
		return database.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy);

	}

	/**
	 * Unpacks every entry of the raw zip resource into the parent directory of params[0]. Progress
	 * is the byte total across all entries; the result is the declared size of the last entry, -1
	 * when the zip does not record it, and null when unpacking fails.
	 */
	class DBDialogTask extends AsyncTask<String,Integer,Integer>{
		 /**
		  * The long entry size is cast to int, so sizes beyond the int range wrap.
		  */
		 int StreamLen;
		private void closeQuietly(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException ignored) {
				}
			}
		}
		@Override
		protected Integer doInBackground(String... params) {
			String dbpathstring=params[0];
			// Progress is published after every read, that is, at most every 1024 bytes.
			int len=1024;
        	int total=0;
    		byte[] bBuffer=new byte[len];
    		InputStream is = null;
    		ZipInputStream zipinputstream = null;
    		String curfile = null;
    		try {
	    		is = mCtx.getResources().openRawResource(mDBRawResource);
	    		// Example: a path ending in databases/userInfo.db gives the databases directory as
	    		// the target.
	    		String dbPath=new File(dbpathstring).getParent();
                zipinputstream = new ZipInputStream(new BufferedInputStream(is));
                  
                ZipEntry zipentry=null;//不一定是文件 
                while((zipentry = zipinputstream.getNextEntry())!=null){  
                    // Reading returns -1 at the end of the current entry, not the end of the
                    // archive, so each inner loop copies exactly one entry; the wrapper is not
                    // closed because that would close the zip stream.
                    BufferedInputStream bufferedinputstream = new BufferedInputStream(zipinputstream);  
                    StreamLen=(int) zipentry.getSize();
                    String dbpathtemp=dbPath+File.separator+zipentry.getName();
                    // Cutting at the last '/' yields the entry's directory: entry a/b.db gives
                    // dbPath/a, and directory entry a/ gives dbPath/a as well.
                    String dpathdir=dbpathtemp.substring(0,dbpathtemp.lastIndexOf('/'));
                    File dbPathfolder=new File(dpathdir);
                    if(!dbPathfolder.exists()){
                    	dbPathfolder.mkdirs();
                    }
                    
                    File curdpath=new File(dbpathtemp);
                    // Directory entries already exist after mkdirs and are skipped; a file entry
                    // is written whether or not it exists yet.
                    if(!curdpath.isDirectory()){
                        // Remembers the file being written so the catch block can delete a partial
                        // copy.
                        curfile = dbpathtemp;
                        // FileOutputStream truncates an existing file, so an installed database is
                        // replaced in place.
                        OutputStream outputstream = new FileOutputStream(dbpathtemp);  
                        try {
                        int bytesRead = 0;
	                    while ((bytesRead = bufferedinputstream.read(bBuffer)) != -1) {  
	                        outputstream.write(bBuffer, 0, bytesRead);
	                        // The total is never reset, so progress accumulates across all
	                        // entries.
	                        total+=bytesRead;
	        		    	publishProgress(total);
	                    }  
	                    outputstream.flush();  
                        } finally {
	                    outputstream.close();  
                        }
                        // Cleared after a complete write, so a later failure does not delete a
                        // finished file.
                        curfile = null;
                    }
                }  
    		} catch (IOException e) {
    			e.printStackTrace();
    			// Only the entry in progress is removed; entries already unpacked stay on disk.
    			if (curfile != null) {
    				new File(curfile).delete();
    			}
    			return null;
    		} finally {
    			closeQuietly(zipinputstream);
    			// Closed separately so the raw stream is released even when the ZipInputStream was
    			// never created.
    			closeQuietly(is);
    		}
    		return StreamLen;
		}
		
	}
	/**
	 * 数据库帮助类
	 * 
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// Version 1 with empty onCreate and onUpgrade: the helper never creates a schema, and
			// all tables come from the unpacked file.
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	public SQLiteDatabase getmDb() {
		return mDb;
	}

	/**
	 * Replaces the database that the short GetData queries; open() keeps it as long as it is still
	 * open.
	 */
	public void setmDb(SQLiteDatabase mDb) {
		this.mDb = mDb;
	}
	public interface OnDBInstalledListener{
		public void OnDBInstalled();
	}
}
