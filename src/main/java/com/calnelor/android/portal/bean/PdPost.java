/*
 * One row of a thread view. Author, time, avatar, level and HTML content come from the fetched
 * data; itemType and index are set by the app to choose how the row is drawn and whether a floor
 * number appears.
 */
package com.calnelor.android.portal.bean;

/**
 * 帖子的一楼或其中的一段（由Gson按json字段名填充）
 */
public class PdPost {

	private String username;
	private String dateline;
	private String avatar;
	private String level;
	/** 内容（html） */
	private String post_content;
	/** 行类型 0 图片，1 文字，2 楼层（客户端用） */
	private int itemType;
	/** 楼层序号，-100 为不显示楼层（客户端用） */
	private int index = -100;

	public String getUsername() {
		return username;
	}
	public String getDateline() {
		return dateline;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getLevel() {
		return level;
	}
	public String getPost_content() {
		return post_content;
	}
	public void setPost_content(String post_content) {
		this.post_content = post_content;
	}
	public int getItemType() {
		return itemType;
	}
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	public int getIndex() {
		return index;
	}
	/**
	 * Rows start at -100 and keep it until this is called.
	 */
	public void setIndex(int index) {
		this.index = index;
	}
}
