/*
 * Board entry with id, name and icon address; there are no setters, so code cannot change it after
 * filling.
 */
package com.calnelor.android.portal.bean;

/**
 * 版块（由Gson按json字段名填充）
 */
public class ForumItem {

	private String forum_id;
	private String forum_name;
	/** 版块图标地址 */
	private String forum_image;

	public String getForum_id() {
		return forum_id;
	}
	public String getForum_name() {
		return forum_name;
	}
	public String getForum_image() {
		return forum_image;
	}
}
