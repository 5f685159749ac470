package com.calnelor.android.portal.bean;

import java.util.ArrayList;

/**
 * 频道的实体
 */
public class ChannelData {
	/** 频道的焦点集合 */
	public ArrayList<Data> focusList = new ArrayList<Data>();;
	/** 频道的数据集合 */
	public ArrayList<Data> dataList = new ArrayList<Data>();;
	/** 栏目ID */
	public int channelId;



}
