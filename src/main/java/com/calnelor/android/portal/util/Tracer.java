/*
 * Records user actions as lines in text files on external storage and uploads them from time to
 * time. trace builds a line "actionID,seconds[,params]" and appends it to the current file; that
 * file's path and row count are kept in the "YokaSP" preferences. After 30 rows a new file is
 * started and registered in LogDBUtil, and an UploadTask runs. The upload joins the lines of the
 * files LogDBUtil returns, except the current one, with "|" and posts them with a counter. On any
 * non-null reply it deletes the sent files and their rows and advances the counter.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.calnelor.android.portal.bean.LogEntity;
import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.ver2.util.LogDBUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 根据Action ID进行日志的记录和上传的工具类
 */
public class Tracer {
	private static final String TAG = "Tracer";

	private Context context;
	private SharedPreferences sp;
	/**
	 * One editor is shared by all writes, and each put is committed at once.
	 */
	private SharedPreferences.Editor editor;

	// 每个日志以txt文件的形式存入
	private static final String FILE_SUFFIX = ".txt";

	// 每个文件记录30条日志
	private static final int ROWS = 30;
	// 日志目录
	private static final String LOG_FOLDER = Directory.DIRECTORY_LOG;
	// 参考时间
	private static final Calendar CALENDAR;

	static {
		// This is the reference instant for timestamps: constructLog subtracts it from the current
		// time, so logged times count seconds from it rather than from the epoch.
		CALENDAR = Calendar.getInstance();
		CALENDAR.set(2011, Calendar.FEBRUARY, 1, 0, 0, 0);
	}

	private static final String COMMA = ",";
	private static final String VERTICAL_LINE = "|";

	private static final String FILE_PATH = "file_path";
	private static final String FILE_ROWS = "file_rows";

	private static final String A_ID = "aId";
	private static final String A_LOG = "aLog";

	private static final String LOG_AID = "a_id";

	private static final String ACCESS_FILE_PERMISSION = "rw";

	/**
	 * These upload parameters are reused and overwritten by each UploadTask; they are separate
	 * from the varargs named parameters in trace.
	 */
	private HashMap<String, String> parameters;

	public Tracer(Context context) {
		this.context = context;
		sp = this.context.getSharedPreferences("YokaSP",
				Context.MODE_PRIVATE);
		editor = sp.edit();
		parameters = new HashMap<String, String>();
	}

	/**
	 * 根据传递的Action ID和相关参数记录日志
	 * 
	 * @param actionID
	 *            活动id
	 * @param parameters
	 *            活动的相关参数
	 */
	public synchronized void trace(String actionID, String... parameters) {
		// Nothing is logged while external storage is not mounted; the call only writes a debug
		// line.
		if (SDCardUtil.sdCardExists()) {
			File file = new File(LOG_FOLDER);
			if (!file.exists()) {
				file.mkdirs();
			}
			String content = constructLog(actionID, parameters);
			recordLog(content);
		} else {
			YokaLog.d(TAG, "当前sdcard不可用无法记录日志");
		}
	}

	/**
	 * 根据日志记录规则记录行为id到执行文件
	 * 
	 * @param content
	 *            需要写入到文件中的内容
	 */
	private synchronized void recordLog(String content) {
		// FILE_PATH is absent only before the first line is ever written; after that it holds the
		// file to append to.
		if (!sp.contains(FILE_PATH)) {// 第一次记录行为日志
			String filePath = constructLogFilePath();
			writeFile(filePath, content);
			editor.putString(FILE_PATH, filePath).commit();
			editor.putInt(FILE_ROWS, 1).commit();
			LogEntity logEntity = new LogEntity(filePath, 0);
			LogDBUtil.getInstance(context).insert(logEntity);
			YokaLog.d(TAG, "第一次记录日志文件");
		} else {
			String filePath = sp.getString(FILE_PATH, null);
			int fileRows = sp.getInt(FILE_ROWS, 0);
			YokaLog.d(TAG, "当前写入的文件------>" + filePath);
			YokaLog.d(TAG, "当前写入的行数------>" + fileRows);
			// Rotation example: the 30th line leaves FILE_ROWS at 30, so the 31st line goes to a
			// new file and FILE_ROWS is reset to 1.
			if (fileRows == ROWS) {// 重新创建一个日志文件
				String newFilePath = constructLogFilePath();
				writeFile(newFilePath, content);
				// The new path becomes current before the upload starts, so the file just filled
				// can be sent while the new one is skipped.
				editor.putString(FILE_PATH, newFilePath).commit();
				editor.putInt(FILE_ROWS, 1).commit();
				LogEntity logEntity = new LogEntity(newFilePath, 0);
				LogDBUtil.getInstance(context).insert(logEntity);

				// 每次创建新文件的时候都上传一次日志
				new UploadTask().execute();
			} else {// 当前文件没有记录完成，接着上次的写
				writeFile(filePath, content);
				editor.putInt(FILE_ROWS, fileRows + 1).commit();
			}
		}
	}

	/**
	 * 根据传递的文件绝对路径和内容写入文件
	 * 
	 * @param filePath
	 *            文件绝对路径
	 * @param content
	 *            需要写入的内容
	 */
	private synchronized void writeFile(String filePath, String content) {
		YokaLog.d(TAG, "当前写入的内容------>" + content);
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(filePath, Tracer.ACCESS_FILE_PERMISSION);
			// Seeking to the current length turns the "rw" open, which creates a missing file,
			// into an append. Each line ends with CRLF.
			long fileLength = raf.length();
			raf.seek(fileLength);
			raf.write(content.getBytes());
			// 追加换行
			raf.writeBytes("\r\n");
		} catch (Exception e) {
			YokaLog.d(TAG, "写入" + filePath + "日志出现异常");
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (Exception e) {
					// 关闭失败不影响已写入的内容
				}
			}
		}
	}

	/**
	 * 读取文件中的内容
	 * 
	 * @param filePath
	 *            文件的绝对路径
	 * @return 文件的所有内容
	 */
	private synchronized String readFile(String filePath) {
		StringBuffer temp = new StringBuffer();
		try {
			FileReader fr = new FileReader(filePath);
			BufferedReader br = new BufferedReader(fr);
			String content = null;
			// Each line is followed by "|", so a file with lines a and b reads as "a|b|". A read
			// error returns null, which UploadTask skips as blank.
			while ((content = br.readLine()) != null) {
				temp.append(content);
				temp.append(Tracer.VERTICAL_LINE);
			}
			br.close();
			fr.close();
		} catch (Exception e) {
			YokaLog.d(TAG, "读取" + filePath + "文件出现异常");
			return null;
		}
		return temp.toString();
	}

	/**
	 * 构造一个需要写入的日志内容
	 * 
	 * @param actionID
	 *            活动类型
	 * @param parameters
	 *            活动对应的意外数据
	 * @return 自定义的一行数据
	 */
	private synchronized String constructLog(String actionID, String... parameters) {
		// Example: with actionID "A" and parameters "x","y", a call 100000 ms after the reference
		// instant yields "A,100,x,y".
		long time = Tracer.CALENDAR.getTimeInMillis();
		long timestamp = System.currentTimeMillis() - time;
		StringBuffer temp = new StringBuffer();
		temp.append(actionID);
		temp.append(Tracer.COMMA);
		temp.append(timestamp / 1000L);
		int length = parameters.length;
		if (length > 0) {
			temp.append(Tracer.COMMA);
			for (int i = 0; i < length; i++) {
				temp.append(parameters[i]);
				if (i != length - 1) {
					temp.append(Tracer.COMMA);
				}
			}
		}
		return temp.toString();
	}

	/**
	 * 构造日志文件的绝对路径
	 */
	private synchronized String constructLogFilePath() {
		StringBuffer temp = new StringBuffer();
		temp.append(LOG_FOLDER).append(File.separator)
				.append(UUIDUtil.generateUUID()).append(FILE_SUFFIX);
		return temp.toString();
	}

	/**
	 * 上传日志的的异步任务
	 */
	private class UploadTask extends
			AsyncTask<Void, Void, ArrayList<LogEntity>> {

		@Override
		protected ArrayList<LogEntity> doInBackground(Void... params) {
			ArrayList<LogEntity> failedLogList = LogDBUtil.getInstance(context)
					.selectAllFailedLogs();
			// With no files to send, the task returns null and the counter is not advanced.
			if (failedLogList != null && failedLogList.size() != 0) {
				StringBuffer temp = new StringBuffer();
				String tempFilePath = sp.getString(FILE_PATH, null);
				for (LogEntity logEntity : failedLogList) {
					String filePath = logEntity.getFilePath();
					YokaLog.d(TAG, "读取出来的文件------>" + filePath);
					// The file still being written is skipped here and again when deleting, so it
					// is not sent while it is still being filled.
					if (!filePath.equalsIgnoreCase(tempFilePath)) {
						String content = readFile(filePath);
						YokaLog.d(TAG, "每个文件读取的内容为------>" + content);
						if (StringUtils.isNotBlank(content)) {
							temp.append(content);
						}
					}
				}
				String record = temp.toString();
				// This strips the final separator: "a|b|" followed by "c|" becomes "a|b|c". An
				// empty record stays empty and is still posted.
				if (record.lastIndexOf(Tracer.VERTICAL_LINE) >= 0) {
					record = record.substring(0, record
							.lastIndexOf(Tracer.VERTICAL_LINE));
				}
				YokaLog.d(TAG, "准备上传的内容------>" + record);
				// a_id starts at 0 and is sent as aId; it rises by one after each upload that gets
				// a reply.
				int aID = sp.getInt(LOG_AID, 0);
				parameters.put(A_ID, String.valueOf(aID));
				try {
					parameters.put(A_LOG, URLEncoder.encode(record, "UTF-8"));
				} catch (Exception e) {
					YokaLog.d(TAG, "编码上传内容抛异常不进行文件上传");
					return null;
				}
				// 发送请求
				String responseStr = Network.getInstance()
						.requestByPostMethod(context, parameters, Interface.UPLOAD_LOG);
				YokaLog.d(TAG, "上传返回数据------>" + responseStr);
				// Any non-null reply counts as success; its content is not checked.
				if (responseStr == null) {
					return null;
				} else {
					return failedLogList;
				}
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList<LogEntity> result) {
			super.onPostExecute(result);
			if (result == null) {
				YokaLog.d(TAG, "日志上传失败");
				return;
			} else {
				String tempFilePath = sp.getString(FILE_PATH, null);
				for (LogEntity logEntity : result) {
					String filePath = logEntity.getFilePath();
					// A file and its database row are removed only when the file still exists on
					// disk.
					if (!filePath.equalsIgnoreCase(tempFilePath)) {
						File file = new File(filePath);
						if (file.exists()) {
							file.delete();
							YokaLog.d(TAG, "" + filePath + "内容上传成功本地" + filePath
									+ "文件已删除");
							LogDBUtil.getInstance(context).delete(filePath);
							YokaLog.d(TAG, "" + filePath + "内容上传成功数据库" + filePath
									+ "记录已删除");
						}
					}
				}
			}
			// This is reached only after a non-null reply, so each successful upload advances a_id
			// by one.
			int aID = sp.getInt(LOG_AID, 0);
			editor.putInt(LOG_AID, aID + 1).commit();
		}

	}

}
