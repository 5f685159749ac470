/*
 * Logged-in user's id, name and avatar address. The constructor is the only way to set them from
 * code, so an instance does not change after creation.
 */
package com.calnelor.android.portal.bean;

/**
 * 登录用户（由Gson按json字段名填充）
 */
public class LoginUser {

	private String uid;
	private String username;
	/** 头像地址 */
	private String avatar;

	public LoginUser(String uid, String username, String avatar) {
		this.uid = uid;
		this.username = username;
		this.avatar = avatar;
	}
	public String getUid() {
		return uid;
	}
	public String getUsername() {
		return username;
	}
	public String getAvatar() {
		return avatar;
	}
}
