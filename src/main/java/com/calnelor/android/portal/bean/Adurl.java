/*
 * Pair of tracking addresses for an ad. Must stay Serializable, because EntranceAd holds one and
 * serializing it needs that.
 */
package com.calnelor.android.portal.bean;

import java.io.Serializable;

/**
 * 广告的统计地址
 */
public class Adurl implements Serializable {

	private String showUrl;
	private String clickUrl;

	public String getShowUrl() {
		return showUrl;
	}
	public void setShowUrl(String showUrl) {
		this.showUrl = showUrl;
	}
	public String getClickUrl() {
		return clickUrl;
	}
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
}
