/*
 * Post summary with subject, author, time, like and reply counts as strings, images, share address
 * and a reply preview. Most fields have only getters, so they are filled from outside by field
 * name; only likes, first_img_url and position change afterwards.
 */
package com.calnelor.android.portal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 社区首页的帖子（由Gson按json字段名填充）
 */
public class ClobPost implements Serializable {

	private String tid;
	private String subject;
	private String username;
	private String dateline;
	private String likes;
	private String replies;
	private String avatar;
	private String first_img_url;
	/** 分享地址 */
	private String url_3g;
	/** 回复预览 */
	private List<Post> postlist;
	/** 列表中的位置（客户端用） */
	private int position;

	public String getTid() {
		return tid;
	}
	public String getSubject() {
		return subject;
	}
	public String getUsername() {
		return username;
	}
	public String getDateline() {
		return dateline;
	}
	public String getLikes() {
		return likes;
	}
	public void setLikes(String likes) {
		this.likes = likes;
	}
	public String getReplies() {
		return replies;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getFirst_img_url() {
		return first_img_url;
	}
	public void setFirst_img_url(String first_img_url) {
		this.first_img_url = first_img_url;
	}
	public String getUrl_3g() {
		return url_3g;
	}
	public List<Post> getPostlist() {
		return postlist;
	}
	public int getPosition() {
		return position;
	}
	/**
	 * position is not part of the fetched data and stays 0 until set here.
	 */
	public void setPosition(int position) {
		this.position = position;
	}
}
