/*
 * Holds a reply preview. It is Serializable, so it can go into an Intent or Bundle. uid can be set
 * but has no getter here. Every field, the content included, is a plain string.
 */
package com.calnelor.android.portal.bean;

import java.io.Serializable;

/**
 * 帖子的回复预览（由Gson按json字段名填充）
 */
public class Post implements Serializable {

	private String uid;
	private String username;
	private String avatar;
	private String post_content;

	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getPost_content() {
		return post_content;
	}
	public void setPost_content(String post_content) {
		this.post_content = post_content;
	}
}
