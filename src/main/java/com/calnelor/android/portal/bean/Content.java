/*
 * Mutable holder for what a share sends, a text and an image address; either may be null.
 */
package com.calnelor.android.portal.bean;

/**
 * 分享的文字或图片
 */
public class Content {

	private String text;
	private String imageUrl;

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
