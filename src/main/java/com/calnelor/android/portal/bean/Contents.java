/*
 * Result of a list request: total count, the Data items, and two display times in seconds read
 * through public fields.
 */
package com.calnelor.android.portal.bean;

import java.util.ArrayList;

/**
 * 列表数据的内容
 */
public class Contents {

	private int totalCount;
	private ArrayList<Data> data;
	/** 首条展示时间（秒） */
	public double showTimeFirst;
	/** 其余展示时间（秒） */
	public double showTimeOther;

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public ArrayList<Data> getData() {
		return data;
	}
	public void setData(ArrayList<Data> data) {
		this.data = data;
	}
}
