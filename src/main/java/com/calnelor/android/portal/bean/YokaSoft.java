/*
 * Pairs a recommended app's icon Drawable with the URL to open; both stay null until set.
 */
package com.calnelor.android.portal.bean;

import android.graphics.drawable.Drawable;

/**
 * 有咖推荐的软件，只包含软件图标的drawable对象和跳转url
 * 
 */
public class YokaSoft {
	//软件图标的drawable对象
	private Drawable softImage;
	
	//跳转的url
	private String softUrl; 
	
	/**
	 * Returns the stored Drawable reference, so changes to it are seen by every holder.
	 */
	public Drawable getSoftImage() {
		return softImage;
	}
	public void setSoftImage(Drawable softImage) {
		this.softImage = softImage;
	}
	public String getSoftUrl() {
		return softUrl;
	}
	public void setSoftUrl(String softUrl) {
		this.softUrl = softUrl;
	}
	
}
