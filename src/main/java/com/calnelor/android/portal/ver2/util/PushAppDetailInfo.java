/*
 * Serializable holder for a recommended app delivered in a push message. It carries name, title,
 * summary, image, thumbnail and download URLs, a size and an integer score.
 * PushUtil.messageParsing fills one from the hot_app object of a type 3 message and attaches it to
 * MsgInfo. The class only stores values and validates nothing.
 */
package com.calnelor.android.portal.ver2.util;

import java.io.Serializable;

/**
 * 手机推送推荐的应用详细信息类
 *
 */
public class PushAppDetailInfo implements Serializable{
	
	/**
	 * A fixed serial version keeps serialized copies readable across builds as long as the field
	 * set is unchanged.
	 */
	private static final long serialVersionUID = 3200616715661565481L;
	private String pushAppName;
	private String pushAppSummary;
	private String pushAppImageUrl;
	/**
	 * Filled from the JSON double hot_size cast to float, so values with many digits lose
	 * precision.
	 */
	private float pushAppSize;
	/**
	 * Filled from hot_score read as an int.
	 */
	private int pushAppScore;
	private String pushAppTitle;
	private String pushAppThumbUrl;
	private String pushAppDownloadUrl;

	public String getPushAppName() {
		return pushAppName;
	}

	public void setPushAppName(String pushAppName) {
		this.pushAppName = pushAppName;
	}

	public String getPushAppSummary() {
		return pushAppSummary;
	}

	public void setPushAppSummary(String pushAppSummary) {
		this.pushAppSummary = pushAppSummary;
	}

	public String getPushAppImageUrl() {
		return pushAppImageUrl;
	}

	public void setPushAppImageUrl(String pushAppImageUrl) {
		this.pushAppImageUrl = pushAppImageUrl;
	}
	
	public float getPushAppSize() {
		return pushAppSize;
	}

	public void setPushAppSize(float pushAppSize) {
		this.pushAppSize = pushAppSize;
	}

	public String getPushAppTitle() {
		return pushAppTitle;
	}

	public void setPushAppTitle(String pushAppTitle) {
		this.pushAppTitle = pushAppTitle;
	}

	public String getPushAppThumbUrl() {
		return pushAppThumbUrl;
	}

	public void setPushAppThumbUrl(String pushAppThumbUrl) {
		this.pushAppThumbUrl = pushAppThumbUrl;
	}

	public String getPushAppDownloadUrl() {
		return pushAppDownloadUrl;
	}

	public void setPushAppDownloadUrl(String pushAppDownloadUrl) {
		this.pushAppDownloadUrl = pushAppDownloadUrl;
	}

	public int getPushAppScore() {
		return pushAppScore;
	}

	public void setPushAppScore(int pushAppScore) {
		this.pushAppScore = pushAppScore;
	}

}
