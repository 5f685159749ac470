/*
 * Pairs a log file path with an integer upload state; the state codes are not defined here, so
 * callers give them meaning.
 */
package com.calnelor.android.portal.bean;

import java.io.Serializable;

public class LogEntity implements Serializable{
	
	private static final long serialVersionUID = -4253510261223524839L;
	//日志文件路径
	private String filePath;
	//日志上传的状态
	private int uploadState;
	
	/**
	 * Both values are required at construction and can be changed later through setters.
	 */
	public LogEntity(String filePath,int uploadState){
		this.filePath = filePath;
		this.uploadState = uploadState;
	}
	
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public int getUploadState() {
		return uploadState;
	}
	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}
	
}
