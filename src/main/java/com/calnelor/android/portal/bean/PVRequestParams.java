/*
 * Holds a page-view request's category id and article id, both as strings.
 */
package com.calnelor.android.portal.bean;

public class PVRequestParams {
	
	private String cateID;
	private String articleID;
	/**
	 * Argument order is category id, then article id.
	 */
	public PVRequestParams(String cateID,String articleID){
		this.cateID = cateID;
		this.articleID = articleID;
	}
	public String getCateID() {
		return cateID;
	}
	public void setCateID(String cateID) {
		this.cateID = cateID;
	}
	public String getArticleID() {
		return articleID;
	}
	public void setArticleID(String articleID) {
		this.articleID = articleID;
	}

}
