/*
 * Keeps a table of log files keyed by file path, each with an upload state where 0 marks a failed
 * upload and 1 a successful one. A single process-wide instance wraps the shared DatabaseHelper.
 * Each method first calls writeDatabase or readDatabase on the helper, then works through the
 * static DatabaseHelper.sqliteDatabase field. In a typical flow, insert adds a path,
 * selectAllFailedLogs lists pending ones, updateLogUploadState marks one as uploaded and delete
 * removes it. exists is the shared lookup that insert and updateLogUploadState use to skip
 * duplicates and unknown paths.
 */
package com.calnelor.android.portal.ver2.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calnelor.android.portal.bean.LogEntity;
import com.calnelor.android.portal.database.DatabaseHelper;
import com.calnelor.android.portal.util.YokaLog;

import java.util.ArrayList;

public class LogDBUtil {

	private static final String TAG = "LogDBUtil";

	/**
	 * Created lazily by getInstance; the Context passed on the first call is the one the helper is
	 * built from, and Contexts passed later are ignored.
	 */
	private static LogDBUtil instance;
	private DatabaseHelper databaseHelper;

	private LogDBUtil(Context context) {
		databaseHelper = DatabaseHelper.getInstance(context);
		databaseHelper.writeDatabase();
	}

	/**
	 * synchronized so two threads cannot both see null and build two instances.
	 */
	public static synchronized LogDBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new LogDBUtil(context);
		}
		return instance;
	}

	/**
	 * 插入
	 * @param logEntity
	 * @return
	 */
	public synchronized boolean insert(LogEntity logEntity) {
		// Returns true whenever the transaction commits, whether a new row was written or the path
		// was already present. Returns false for a null entity, or when an exception was caught
		// and logged; in that case endTransaction runs without setTransactionSuccessful and rolls
		// back.
		databaseHelper.writeDatabase();
		if (logEntity != null) {
			DatabaseHelper.sqliteDatabase.beginTransaction();
			try {
				// The existence check runs inside the transaction, so a second entity with the
				// same path leaves the first row, and its upload state, unchanged.
				if (exists(logEntity.getFilePath()) == false) {
					DatabaseHelper.sqliteDatabase.insert("TABLE_LOG", null, constructLogContentValue(logEntity));
				}				
				DatabaseHelper.sqliteDatabase.setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				YokaLog.d(TAG, "日志表插入数据出现异常  " + e.getMessage());
			} finally {
				DatabaseHelper.sqliteDatabase.endTransaction();
			}
		}
		return false;
	}

	/**
	 * 获取所有上传失败的日志
	 * 
	 * @return
	 */
	public ArrayList<LogEntity> selectAllFailedLogs() {
		// Returns null rather than an empty list when no row matches, so callers must check for
		// null before iterating.
		ArrayList<LogEntity> failedLogList = new ArrayList<LogEntity>();
		databaseHelper.readDatabase();

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append("TABLE_LOG");
		sql.append(" AS tl");
		sql.append(" WHERE tl.").append("LOG_UPLOAD_STATE");
		// Upload state 0 selects the failed logs; rows come back in whatever order SQLite returns
		// them.
		sql.append(" = ").append(0);
		Cursor cursor = DatabaseHelper.sqliteDatabase.rawQuery(sql.toString(), null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String logFileName = cursor.getString(cursor.getColumnIndex("LOG_FILE_PATH"));
				int logUploadState = cursor.getInt(cursor.getColumnIndex("LOG_UPLOAD_STATE"));
				LogEntity logEntity = new LogEntity(logFileName, logUploadState);
				failedLogList.add(logEntity);
				cursor.moveToNext();
			}
			cursor.close();
			return failedLogList;
		}
		return null;
	}

	/**
	 * 获取所有上传成功的日志
	 * 
	 * @return
	 */
	public ArrayList<LogEntity> selectAllSuccessLogs() {
		ArrayList<LogEntity> successLogList = new ArrayList<LogEntity>();
		databaseHelper.readDatabase();

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append("TABLE_LOG");
		sql.append(" AS tl");
		sql.append(" WHERE tl.").append("LOG_UPLOAD_STATE");
		// State 1 is the value updateLogUploadState writes, so this lists uploads already marked
		// successful; like the failed query, it returns null when nothing matches.
		sql.append(" = ").append(1);
		Cursor cursor = DatabaseHelper.sqliteDatabase.rawQuery(sql.toString(), null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String logFileName = cursor.getString(cursor.getColumnIndex("LOG_FILE_PATH"));
				int logUploadState = cursor.getInt(cursor.getColumnIndex("LOG_UPLOAD_STATE"));
				LogEntity logEntity = new LogEntity(logFileName, logUploadState);
				successLogList.add(logEntity);
				cursor.moveToNext();
			}
			cursor.close();
			return successLogList;
		}
		return null;
	}

	/**
	 * 根据entity更改上传状态的值
	 * 
	 * @param logEntity
	 * @return
	 */
	public boolean updateLogUploadState(LogEntity logEntity) {
		// Always writes state 1, whatever state the entity holds. Returns false for a null entity,
		// a null path or a path with no row, and returns true after the update call without
		// checking how many rows changed.
		databaseHelper.writeDatabase();
		if (logEntity != null && logEntity.getFilePath() != null) {
			if (exists(logEntity.getFilePath()) == true) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("LOG_UPLOAD_STATE", 1);// 1 为上传成功
				DatabaseHelper.sqliteDatabase.update("TABLE_LOG", contentValues, "LOG_FILE_PATH=?", new String[] { logEntity.getFilePath() });
				return true;
			}
		}
		return false;
	}

	/**
	 * 删除记录
	 * 
	 * @param filePath
	 */
	public void delete(String filePath) {
		databaseHelper.writeDatabase();
		// Removes every row with this exact path; a path that is not stored changes nothing.
		DatabaseHelper.sqliteDatabase.delete("TABLE_LOG", "LOG_FILE_PATH=?", new String[] { filePath });
	}

	/**
	 * 把业务逻辑对象转换成ContentValues
	 * 
	 * @param logEntity
	 * @return
	 */
	private ContentValues constructLogContentValue(LogEntity logEntity) {
		// Returns null for a null entity; insert never passes null here because it checks the
		// entity first.
		ContentValues values = null;
		if (logEntity == null) {
			return values;
		}
		values = new ContentValues();
		values.put("LOG_FILE_PATH", logEntity.getFilePath());
		values.put("LOG_UPLOAD_STATE", logEntity.getUploadState());
		return values;
	}

	/**
	 * 根据文件路径查询对应记录是否存在
	 * 
	 * @param filePath
	 * @return
	 */
	public boolean exists(String filePath) {
		// True only when the query returns at least one row for the exact path; the finally block
		// closes the cursor on every path out, including when query throws.
		databaseHelper.readDatabase();
		Cursor cursor = null;
		try {
			cursor = DatabaseHelper.sqliteDatabase.query("TABLE_LOG", null, "LOG_FILE_PATH=?", new String[] { filePath }, null, null, null);
			if (cursor == null) {
				return false;
			}
			if (cursor.getCount() <= 0) {
				return false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}
}
