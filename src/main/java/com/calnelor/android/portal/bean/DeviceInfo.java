/*
 * Mutable holder for screen width and height, device id and model, system version and app version,
 * as returned by DeviceInfoUtil.getDeviceInfo for every activity in BaseActivity.onCreate. Ints
 * are 0 and strings null until set.
 */
package com.calnelor.android.portal.bean;

/**
 * 设备信息
 */
public class DeviceInfo {

	private int screenWidth;
	private int screenHeight;
	private String deviceID;
	private String deviceModel;
	private String systemVersion;
	private String softVersion;

	public int getScreenWidth() {
		return screenWidth;
	}
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	public int getScreenHeight() {
		return screenHeight;
	}
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public String getSystemVersion() {
		return systemVersion;
	}
	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}
	public String getSoftVersion() {
		return softVersion;
	}
	public void setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
	}
}
