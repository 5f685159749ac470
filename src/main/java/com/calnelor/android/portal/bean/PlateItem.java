/*
 * Holds one row of a board's thread list exactly as received. PlatePost has only getters, so the
 * thread id, counts and time all stay text and each caller converts them as it needs.
 */
package com.calnelor.android.portal.bean;

/**
 * 版块的帖子列表
 */
public class PlateItem {

	/**
	 * 版块中的一个帖子（由Gson按json字段名填充）
	 */
	public static class PlatePost {

		private String tid;
		private String subject;
		private String username;
		private String dateline;
		private String replies;
		private String views;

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
		public String getReplies() {
			return replies;
		}
		public String getViews() {
			return views;
		}
	}
}
