/*
 * Stores favourite Data objects in an embedded db4o file in the app's private files directory,
 * reached through one shared instance. The constructor opens the file. If the file's format is
 * unreadable, it deletes the file and starts empty, and it leaves the container null on other open
 * failures. getInstance reopens the container whenever it has been closed, which matters because
 * close() sets db to null and fetchAllDatasDES closes the container after reading. Inserts commit
 * at once; deletes depend on a later commit or close.
 */
package com.calnelor.android.portal.database;

import android.content.Context;

import com.db4o.Db4oEmbedded;
import com.db4o.ObjectContainer;
import com.db4o.ObjectSet;
import com.db4o.ext.DatabaseFileLockedException;
import com.db4o.ext.DatabaseReadOnlyException;
import com.db4o.ext.Db4oIOException;
import com.db4o.ext.IncompatibleFileFormatException;
import com.db4o.ext.OldFormatException;
import com.db4o.query.Query;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.util.FileUtil;
import com.calnelor.android.portal.util.YokaLog;

import java.util.ArrayList;
import java.util.List;

public class NewsFavoritesDB {
	private ObjectContainer db;
	/**
	 * The one shared instance, created lazily by getInstance.
	 */
	private static NewsFavoritesDB instance;
	private static final String DB_NAME = "/favoritesDb4o";
	private String dbPath;
	private Context mContext;

	
	/**
	 * Holding the application context keeps the singleton from keeping an activity alive.
	 */
	public NewsFavoritesDB(Context context){
		this.mContext = context.getApplicationContext();
		try {
			db = Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(), getDBPath());
		} catch (Db4oIOException e) {
			YokaLog.e(e);
		} catch (DatabaseFileLockedException e) {
			YokaLog.e(e);
		} catch (IncompatibleFileFormatException e) {
			// Deleting the file loses every stored favourite, but it lets the app keep running
			// with an empty store.
			try {
				FileUtil.deleteFile(context, getDBPath());
				db = Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(), getDBPath());
			} catch (Exception e2) {
				YokaLog.e(e2);
			}	//删除打开db4o文件有异常的数据库。
			YokaLog.e(e);
		} catch (OldFormatException e) {
			try {
				FileUtil.deleteFile(context, getDBPath());
				db = Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(), getDBPath());
			} catch (Exception e2) {
				YokaLog.e(e2);
			}	//删除打开db4o文件有异常的数据库。
			YokaLog.e(e);
		} catch (DatabaseReadOnlyException e) {
			YokaLog.e(e);
		}
	}
	
	/**
	 * The null check is repeated inside the lock so that two threads that both saw null create
	 * only one instance. On later calls the container is reopened if a previous caller closed it.
	 */
	public static NewsFavoritesDB getInstance(Context context){
		if(instance == null){
			synchronized (NewsFavoritesDB.class) {
				if (instance == null){
					instance = new NewsFavoritesDB(context);
				}
			}
		}else{
			synchronized (NewsFavoritesDB.class) {
				if(instance.db == null || instance.db.ext().isClosed()){
					instance.db = Db4oEmbedded.openFile(Db4oEmbedded.newConfiguration(), instance.getDBPath());;
				}
			}
		}
		return instance;
	}
	
	public void insertData(Data data){
		if(db != null){
			db.store(data);
			commit();
		}
	}
	
	/**
	 * Matches on the Data field named "id" and returns the first hit. It returns null when nothing
	 * matches or when the container is not open.
	 */
	public Data fetchDataById(int id){
		if (db != null){
			Query q = db.query();
			q.constrain(Data.class);
			q.descend("id").constrain(id);
			ObjectSet<Data> res = q.execute();
			if (res.hasNext()){
                return res.next();
            }
		}
		return null;
	}
	
	public void deleteData(int id){
		Data data = fetchDataById(id);
		if(data!=null){
			db.delete(data);
		}
	}
	
	public int getCounts(){
		List<Data> datas = db.query(Data.class);
		if(datas != null){
			return datas.size();
		}else{
			return 0;
		}
	}
	
	public List<Data> fetchAllDatas(){
		List<Data> datas = db.query(Data.class);
		List<Data> dataLs = new ArrayList<Data>(datas);
		return datas;
	}
	
	/**
	 * Reverses the stored order by reading the list from the end. With 3 items, it copies indexes
	 * 2, 1 and 0.
	 */
	public ArrayList<Data> fetchAllDatasDES(){
		ArrayList<Data> datasOrderByDES = new ArrayList<Data>();
		ArrayList<Data> datasOrderByASC = fetchAllDatasASC();
		int size = datasOrderByASC.size();
		// This call closes the container, so the caller must go through getInstance before using
		// the store again.
		for (int i = size; i > 0; i--) {
			datasOrderByDES.add(datasOrderByASC.get(i-1));
		}
		
		return datasOrderByDES;
	}
	
	
	/**
	 * The results are copied into an ArrayList before close(), so the list stays usable after the
	 * container is gone.
	 */
	private ArrayList<Data> fetchAllDatasASC(){
		List<Data> datas = db.query(Data.class);
		ArrayList<Data> dataLs = new ArrayList<Data>(datas);
		close();
		return dataLs;
	}
	
	
	public void commit(){
		if(db != null){
			db.commit();
		}
	}
	
	/**
	 * Setting db to null is what lets getInstance notice the closed state and reopen the
	 * container.
	 */
	public void close(){
		if(db != null){
			db.close();
			db = null;
		}
	}
	
	/**
	 * The path is computed once and cached, so every open and delete uses the same file.
	 */
	private String getDBPath(){
		if(dbPath == null){
			dbPath = mContext.getFilesDir().getAbsolutePath()+DB_NAME;
		}
		return dbPath;
	}
	
	
}
