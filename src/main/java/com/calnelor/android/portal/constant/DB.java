/*
 * Names, version and creation SQL for the app's SQLite database, used by DatabaseHelper to build a
 * log table and a channel data table.
 */
package com.calnelor.android.portal.constant;

public class DB {
	// 日志记录表
	public static final String TABLE_LOG = "TABLE_LOG";
	public static final String ID = "ID";
	public static final String LOG_FILE_PATH = "LOG_FILE_PATH"; // 本地日志文件地址
	public static final String LOG_UPLOAD_STATE = "LOG_UPLOAD_STATE"; // 日志文件上传状态(1表示已上传)
	// 栏目详细表
    public static final String TABLE_CHANNEL_DATA = "CHANNEL_DATA"; 
	
	public static final String NAME = "YFDB";
	/**
	 * DatabaseHelper passes this to SQLiteOpenHelper, and raising it makes onUpgrade drop both
	 * tables, so every stored row is lost.
	 */
	public static final int VERSION = 1;
	
	/**
	 * ON CONFLICT FAIL makes an insert with a null path or state fail at that statement instead of
	 * rolling back the whole transaction.
	 */
	public static final String CREATE_TABLE_LOG = "CREATE TABLE IF NOT EXISTS TABLE_LOG([ID] INTEGER PRIMARY KEY AUTOINCREMENT," +
			"[LOG_FILE_PATH] VARCHAR NOT NULL ON CONFLICT FAIL,[LOG_UPLOAD_STATE] INTEGER NOT NULL ON CONFLICT FAIL)";
	/**
	 * CHANNEL_DATA has no primary key and no NOT NULL constraint, so the same _ID can be inserted
	 * twice and any column may be null.
	 */
	public static final String CREATE_TABLE_CHANNEL_DATA = "CREATE TABLE IF NOT EXISTS CHANNEL_DATA(_ID," +
			"channelID NULL," +
			"title NULL," +
			"url NULL," +
			"createTime NULL," +
			"shortTitle NULL," +
			"source NULL," +
			"tags NULL," +
			"image NULL," +
			"majorCate NULL," +
			"srcType NULL," +
			"focalImageUrl NULL," +
			"loveCount NULL)";
}
