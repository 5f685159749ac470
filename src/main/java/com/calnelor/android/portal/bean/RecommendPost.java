/*
 * Holds one recommended community thread under an article. It is read-only once filled and
 * Serializable, so it can travel in a Bundle or Intent. All values, dateline included, stay
 * strings.
 */
package com.calnelor.android.portal.bean;

import java.io.Serializable;

/**
 * 文章下推荐的社区帖子（由Gson按json字段名填充）
 */
public class RecommendPost implements Serializable {

	private String tid;
	private String subject;
	private String username;
	private String dateline;
	private String views;
	private String replies;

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
	public String getViews() {
		return views;
	}
	public String getReplies() {
		return replies;
	}
}
