/*
 * Opens and creates the app's SQLite database through SQLiteOpenHelper, using the name, version
 * and table SQL from DB. One shared instance is handed out by getInstance. readDatabase and
 * writeDatabase store the opened handle in a static field that all callers share.
 */
package com.calnelor.android.portal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnelor.android.portal.constant.DB;
import com.calnelor.android.portal.util.YokaLog;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "DatabaseHelper";

	public static DatabaseHelper instance;
	
	public static SQLiteDatabase sqliteDatabase;
	
	/**
	 * synchronized ensures that two threads starting at the same time cannot create two helpers.
	 * The constructor is still public, though, so it can be bypassed.
	 */
	public static synchronized DatabaseHelper getInstance(Context context){
		if (instance == null){
			instance = new DatabaseHelper(context);
		}
		return instance;
	}
	
	
	public DatabaseHelper(Context context) {
		super(context, DB.NAME, null, DB.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An exception here is only logged, so creation can finish without the tables, and later
		// queries will then fail.
		try {
			db.execSQL(DB.CREATE_TABLE_LOG);
			db.execSQL(DB.CREATE_TABLE_CHANNEL_DATA);
			YokaLog.d(TAG, "创建日志记录表");
			db.setLockingEnabled(false);
		} catch (Exception e) {
			YokaLog.d(TAG, "创建日志记录表出错------"+e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading throws away all logs and channel data before the tables are recreated,
			// because nothing is migrated.
			db.execSQL("DROP TABLE IF EXISTS TABLE_LOG");
			db.execSQL("DROP TABLE IF EXISTS CHANNEL_DATA");
			
            // 创建新表
            onCreate(db);
	}
	
	/**
	 * Each call replaces the shared static handle, so the last caller decides whether other users
	 * see a readable or a writable database.
	 */
	public void readDatabase(){
		sqliteDatabase = getReadableDatabase();
	}
	
	public void writeDatabase(){
		sqliteDatabase = getWritableDatabase();
	}
	
}
