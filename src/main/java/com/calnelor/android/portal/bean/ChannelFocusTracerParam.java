/*
 * Carries an article id, URL and point code for one tracking report. The point codes defined here
 * are 1 through 6 and 9, while EntranceAdTracerParam uses 7 and 8.
 */
package com.calnelor.android.portal.bean;

import java.io.Serializable;

/**
 * 封装了频道焦点的点击数据请求上报的参数
 * 
 *
 */

public class ChannelFocusTracerParam implements Serializable {
	//上报描述 显示精彩文章的焦点图
	public static final int TRACE_SHOW_ELITE_FOCUS = 1;
	
	//上报描述 点击精彩文章的焦点图
	public static final int TRACE_CLICK_ELITE_FOCUS = 2;
	
	//上报描述 显示栏目页焦点图
	public static final int TRACE_SHOW_CHANNEL_FOCUS = 3;
	
	//上报描述 显示栏列表页的列表项
	public static final int TRACE_SHOW_LIST_ITEM = 4;
	
	//上报描述 显示栏目详情页
	public static final int TRACE_SHOW_DETAIL = 5;
	
	//上报描述 点击栏目详情页
	public static final int TRACE_CLICK_DETAIL = 6;
	
	//上报描述 点击频道焦点
	public static final int TRACE_CLICK_CHANNEL_FOCUS = 9;

	private static final long serialVersionUID = -8377575972809436794L;

	public String url;

	public int articleId;

	/**
	 * Holds one of the TRACE_ constants; the topic list passes TRACE_SHOW_LIST_ITEM.
	 */
	public int pointID;
	
	/**
	 * Argument order is id, URL, point code; the URL may be blank, as the topic list passes cnurl
	 * unchecked.
	 */
	public ChannelFocusTracerParam(int articleId,String url,int pointID){
		this.url = url;
		this.articleId = articleId;
		this.pointID = pointID;
	}

}
