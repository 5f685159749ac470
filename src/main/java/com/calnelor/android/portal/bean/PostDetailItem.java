/*
 * Holds a thread's detail: board id and name, counters kept as strings, the page count, the share
 * address and the list of floors. Only postlist has a setter, so it is the one part a caller can
 * replace after parsing.
 */
package com.calnelor.android.portal.bean;

import java.util.List;

/**
 * 帖子详情（由Gson按json字段名填充）
 */
public class PostDetailItem {

	private String fid;
	private String fname;
	private String replies;
	private String likes;
	private String views;
	/** 总楼层数，每页20楼 */
	private String page_count;
	/** 分享地址 */
	private String url_3g;
	private List<PdPost> postlist;

	public String getFid() {
		return fid;
	}
	public String getFname() {
		return fname;
	}
	public String getReplies() {
		return replies;
	}
	public String getLikes() {
		return likes;
	}
	public String getViews() {
		return views;
	}
	public String getPage_count() {
		return page_count;
	}
	public String getUrl_3g() {
		return url_3g;
	}
	public List<PdPost> getPostlist() {
		return postlist;
	}
	public void setPostlist(List<PdPost> postlist) {
		this.postlist = postlist;
	}
}
