/*
 * Holds a channel id as text plus boxed index and progress values, which stay null until set.
 */
package com.calnelor.android.portal.bean;

public class DownloadOfflineData {
	/**频道ID*/
	public String channelID; 
	/**排序字段*/
	public Integer index;
	/**进度值*/
	public Integer progressValue;
}
