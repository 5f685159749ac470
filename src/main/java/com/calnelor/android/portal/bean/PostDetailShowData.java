/*
 * Holds a gallery's share data: 3g URL, title, first image and subject. All four are set by the
 * constructor and each can be replaced by its setter.
 */
package com.calnelor.android.portal.bean;

import java.io.Serializable;

/**
 * 图集分享数据对象
 * 
 *
 */
public class PostDetailShowData implements Serializable {

	/**
	 * Fields are package-private, so code in this package can read them without the getters.
	 */
	String url_3g;
	String title ;
	String firstImage ;
	String subject ;
	/**
	 * Lists all four fields, printing "null" for unset ones.
	 */
	@Override
	public String toString() {
		return "PostDetailShowData [url_3g=" + url_3g + ", title=" + title
				+ ", firstImage=" + firstImage + ", subject=" + subject + "]";
	}
	public PostDetailShowData(String url_3g, String title, String firstImage,
			String subject) {
		super();
		this.url_3g = url_3g;
		this.title = title;
		this.firstImage = firstImage;
		this.subject = subject;
	}
	public String getUrl_3g() {
		return url_3g;
	}
	public void setUrl_3g(String url_3g) {
		this.url_3g = url_3g;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFirstImage() {
		return firstImage;
	}
	public void setFirstImage(String firstImage) {
		this.firstImage = firstImage;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	
	
}
