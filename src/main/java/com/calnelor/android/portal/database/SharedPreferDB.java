/*
 * A thin wrapper over one SharedPreferences file whose name is given at construction. It falls
 * back to a file called "fileName" when YokaUtil.checkStr rejects the name. Each method fetches
 * the preferences again, so nothing is cached between calls except the last editor and preferences
 * object.
 */
package com.calnelor.android.portal.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnelor.android.portal.util.YokaUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SharedPreferDB {
	
	
	private static final String TAG = "SharedPreferDB";
	
	private SharedPreferences.Editor mEditor;
	
	private SharedPreferences mSharedPreferences;
	
	private Context mContext;
	
	private String mFileName;
	
	private SharedPreferDB(){
		
	}
	
	/**
	 * The private no-argument constructor above forces callers to use this one, so mContext is
	 * always set.
	 */
	public SharedPreferDB(Context context, String fileName){
		this.mContext = context;
		this.mFileName = fileName;
	}
	
	/**
	 * Writes all entries in one commit, which rewrites the file synchronously. A null or empty map
	 * leaves the file untouched, and keys that already exist are overwritten.
	 */
	public void saveData(Map<String, String> map){
		if (map != null && map.size() > 0){
			mSharedPreferences = mContext.getSharedPreferences(YokaUtil.checkStr(mFileName) ? mFileName : "fileName", Context.MODE_PRIVATE);
			mEditor = mSharedPreferences.edit();
			Set<Entry<String, String>> set =  map.entrySet();
			Iterator<Entry<String, String>> iterator = set.iterator();
			while(iterator.hasNext()){
				Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();
				mEditor.putString(key, value);
			}
			mEditor.commit();
		}
	}
	
	/**
	 * Returns null when the key is absent.
	 */
	public String getDataByKey(String key){
		mSharedPreferences = mContext.getSharedPreferences(YokaUtil.checkStr(mFileName) ? mFileName : "fileName", Context.MODE_PRIVATE);
		return mSharedPreferences.getString(key, null);
	}
	
	/**
	 * Clears the file named by the argument, not this object's own file, and also falls back to
	 * "fileName" when that name is rejected.
	 */
	public void deletePreference(String name){
		mSharedPreferences = mContext.getSharedPreferences(!YokaUtil.checkStr(name) ? "fileName" : name, Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();
		mEditor = mEditor.clear();
		mEditor.commit();
	}
}
