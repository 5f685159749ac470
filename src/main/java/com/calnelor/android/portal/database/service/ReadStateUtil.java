/*
 * Records a read flag per item id in the private SharedPreferences file yoka_readstate, through
 * one shared instance that the first getIntance call creates.
 */
package com.calnelor.android.portal.database.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnelor.android.portal.YokaApplication;

public class ReadStateUtil {

	static ReadStateUtil readStateUtil;
	
	private SharedPreferences pre;
	
	private ReadStateUtil(){
		pre = YokaApplication.getContext().getSharedPreferences("yoka_readstate",Context.MODE_PRIVATE);
	}
	
	public static ReadStateUtil getIntance(){
		if(readStateUtil == null){
			readStateUtil = new ReadStateUtil();
		}
		return readStateUtil;
	}
	
	public boolean hasReaded(String id)
	{
		// An id that was never stored reads as unread (false).
		return pre.getBoolean(id, false);
	}
	
	public void  putState(String id,boolean readed)
	{
		// commit writes the change synchronously before returning.
		pre.edit().putBoolean(id, readed).commit();
	}
}
