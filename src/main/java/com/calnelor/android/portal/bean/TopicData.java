/*
 * Topic entity holding a Data list that starts empty and a topic id.
 */
package com.calnelor.android.portal.bean;

import java.util.ArrayList;

/**
 * 专题的实体
 */
public class TopicData {

	/** 数据集合 */
	public ArrayList<Data> dataList = new ArrayList<Data>();;

	/**
	 * Defaults to 0 until set.
	 */
	public int topicid ;

}
