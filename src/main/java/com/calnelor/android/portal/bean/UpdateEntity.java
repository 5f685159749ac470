/*
 * Holds the result of an update check: the update level, package address, version, size and
 * description. Each can be set and read back, except expireDays, which has only a setter. The
 * level is an int; every other value, size and expiry days included, is kept as a string.
 */
package com.calnelor.android.portal.bean;

import java.io.Serializable;

/**
 * 版本更新信息
 */
public class UpdateEntity implements Serializable {

	/** 0 不更新，1 可选更新，2 强制更新 */
	private int update;
	/** 安装包地址 */
	private String url;
	private String version;
	private String pSize;
	private String description;
	private String expireDays;

	public int getUpdate() {
		return update;
	}
	public void setUpdate(int update) {
		this.update = update;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getpSize() {
		return pSize;
	}
	public void setpSize(String pSize) {
		this.pSize = pSize;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setExpireDays(String expireDays) {
		this.expireDays = expireDays;
	}
}
