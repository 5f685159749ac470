/*
 * Holds the parameters of one article list request: mode, category id, previous id, page size and
 * context. It also carries public stid and preArttime fields. toString both logs and returns a
 * multi-line dump.
 */
package com.calnelor.android.portal.bean;

import android.content.Context;

import com.calnelor.android.portal.util.YokaLog;

public class ArticleRequestParams {
	
	 private static final String TAG = "ArticleRequestParams";	
	 /**
	  * Mode codes are 0, 1 and 3; no constant uses 2.
	  */
	 public static final int NORMAL = 0 ;
	 public static final int PULL_DOWN = 1 ;
	 public static final int LOAD_MORE = 3 ;
	 private int mode ;
	 private int cateID ;
	 public String previd ;
	 public int stid;
	 public String preArttime = "0"; // 时间点 默认为0
	 private Context context ;
	 private String pageSize ;
	 /**
	  * Ignores its argument, leaving mode 0 (NORMAL), cateID 0, stid 0, null strings and
	  * preArttime "0".
	  */
	 public ArticleRequestParams(Context context){
		 
	 }
	 /**
	  * stid and preArttime keep their defaults, 0 and "0".
	  */
	 public ArticleRequestParams(Context context,int mode,int cateID,String previd,String pageSize){
		 this.mode = mode;
		 this.cateID = cateID;
		 this.context = context ;
		 this.pageSize = pageSize;
		 this.previd = previd ;
	 }
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getCateID() {
		return cateID;
	}
	public void setCateID(int cateID) {
		this.cateID = cateID;
	}
	public String getPageSize() {
		return pageSize;
	}
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	@Override 
	public String toString() {
		// Each call writes a debug log line as well, so printing this object logs it. stid and
		// preArttime are left out of the dump.
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("\r\n");
		sBuilder.append("cateID    ").append("--->").append(cateID).append("\r\n");
		sBuilder.append("previd").append("--->").append(previd).append("\r\n");
		sBuilder.append("pageSize  ").append("--->").append(pageSize).append("\r\n");
		sBuilder.append("context   ").append("--->").append(context).append("\r\n");
		sBuilder.append("mode      ").append("--->").append(mode);
		YokaLog.d(TAG,"请求参数为------>"+sBuilder.toString());
		return sBuilder.toString();
	}
}
