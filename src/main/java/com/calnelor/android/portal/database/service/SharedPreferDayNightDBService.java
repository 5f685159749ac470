/*
 * Stores and reads the day/night mode flag in a SharedPreferDB store named daynight, under the key
 * pageStateColor.
 */
package com.calnelor.android.portal.database.service;

import android.content.Context;
import android.util.Log;

import com.calnelor.android.portal.database.SharedPreferDB;
import com.calnelor.android.portal.util.YokaUtil;

import java.util.Map;

/**
 * 用来缓存日夜间模式切换的状态值
 */
public class SharedPreferDayNightDBService {
	private static final String TAG = "SharedPreferDayNightDBService";
	private SharedPreferDB mSharedPreferDB;
	public SharedPreferDayNightDBService(Context context) {
		mSharedPreferDB=new SharedPreferDB(context,"daynight");
	}
		
	/**保存日夜间模式切换的状态值**/
	public void saveDayNightState(Map<String, String> maps){
		clearDayNightStateData();
		mSharedPreferDB.saveData(maps);	
	}
	/**获取是否切换夜间模式标志判断**/
	public boolean getDayNightState(){
		// The flag is only found if the map last passed to saveDayNightState contained
		// pageStateColor.
		String value=mSharedPreferDB.getDataByKey("pageStateColor");
		Log.d(TAG, "日夜间模式切换的状态值==value is "+value);
		if(YokaUtil.checkStr(value)){
			// Only the exact string "1" yields true; a missing, blank or any other value yields
			// false.
			if("1".equals(value)){
				return true;
			}
			return false;
		}
		return false;
	}
	/**删除日夜间模式切换数据**/
	public void clearDayNightStateData(){
		mSharedPreferDB.deletePreference("daynight");
	}
}
