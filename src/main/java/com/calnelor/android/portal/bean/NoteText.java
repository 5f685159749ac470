/*
 * One segment of post content; text and type are set only in the constructor and never change.
 */
package com.calnelor.android.portal.bean;

/**
 * 帖子内容的一段：文字或图片地址
 */
public class NoteText {

	private String text;
	/** 0 文字，1 图片 */
	private int type;

	public NoteText(String text, int type) {
		this.text = text;
		this.type = type;
	}
	public String getText() {
		return text;
	}
	public int getType() {
		return type;
	}
}
