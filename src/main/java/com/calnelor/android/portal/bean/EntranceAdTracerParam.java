/*
 * Carries an ad id, URL and point code for one launch-page tracking report, behind getters and
 * setters.
 */
package com.calnelor.android.portal.bean;

import java.io.Serializable;

/**
 * 封装了首页启动页的点击数据请求上报的参数
 * 
 *
 */

public class EntranceAdTracerParam implements Serializable {

	private static final long serialVersionUID = -8377575972809436794L;

	//上报描述 首页启动页显示的图片
	public static final int TRACE_SHOW = 7;
	
	//上报描述 点击首页启动页进入栏目页
	public static final int TRACE_CLICK = 8;
	
	private String url;

	private int advID;

	/**
	 * Expected to be TRACE_SHOW (7) or TRACE_CLICK (8).
	 */
	private int pointID;
	
	/**
	 * Argument order is ad id, URL, point code, unlike the field order.
	 */
	public EntranceAdTracerParam(int advID, String url, int pointID){
		this.url = url;
		this.advID = advID;
		this.pointID = pointID;
	}

	public int getAdvID() {
		return advID;
	}

	public void setAdvID(int advID) {
		this.advID = advID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPointID() {
		return pointID;
	}

	public void setPointID(int pointID) {
		this.pointID = pointID;
	}

}
