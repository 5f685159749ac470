package com.calnelor.android.portal.bean;

import java.util.ArrayList;

public class TopicContents{

	public String image;// 封面
	public int width;//宽w
	public int height;// 高h
	public int totalCount;// 总数 
	/**
	 * data is not initialised and stays null until assigned.
	 */
	public ArrayList<Data> data ;// 列表集合
	
}
