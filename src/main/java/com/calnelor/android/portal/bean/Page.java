/*
 * One page of an article: number, picture, content and size, plus the public content_sub and
 * content_url, which the full-screen pager shows as caption and loads as image. Being
 * Serializable, a list of pages can be passed as an intent extra.
 */
package com.calnelor.android.portal.bean;

import java.io.Serializable;

/**
 * 文章的一页
 */
public class Page implements Serializable {

	private int number;
	private String pic;
	/** 内容，图片以[img]url[/img]标出 */
	private String content;
	private int width;
	private int height;
	public String content_sub;
	public String content_url;

	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
}
