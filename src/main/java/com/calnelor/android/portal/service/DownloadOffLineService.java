/*
 * Runs a full offline download on a worker thread each time the service is started, handing the
 * work to LocalCachDataManagerByFile and registering itself as that manager's listener. Progress,
 * per-channel success, stop, completion, SD-card and network problems come back through the
 * listener callbacks. They are turned into system broadcasts with fixed action strings and a
 * "channelID" or "progress" extra. Progress is also written to the shared
 * YokaConfig.itemDownloadState map. The shared YokaConfig.download_start flag is cleared when the
 * service is destroyed.
 */
package com.calnelor.android.portal.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.calnelor.android.portal.util.LocalCachDataManagerByFile;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.util.YokaUtil;
import com.calnelor.client.YokaConfig;

public class DownloadOffLineService extends IntentService implements LocalCachDataManagerByFile.DownloadOffLineListener {
	private static final String TAG = "DownloadOffLineService";
	private Context mContext;
	private LocalCachDataManagerByFile mLocalCachDataManagerByFile;

	public DownloadOffLineService() {
		super("DownloadOffLineService");
	}

	@Override
	public void onCreate() {

		super.onCreate();
		YokaLog.d(TAG, "DownloadOffLineService is onCreate()");
		mContext = this;
		// One manager per service instance, reused for every intent the IntentService queues while
		// it stays alive.
		mLocalCachDataManagerByFile=new LocalCachDataManagerByFile(this);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		// The intent's extras are never read, so every start triggers the same full download;
		// IntentService handles queued intents one at a time on its worker thread.
		downloadOfflineData();
	}

	/**
	 * 全部下载
	 * 
	 */
	private void downloadOfflineData() {
		YokaLog.d(TAG, "开始全部下载");
		// The listener must be set before saveDataStruct so that callbacks raised during the save
		// reach this service.
		mLocalCachDataManagerByFile.setDownloadOffLineListener(this);
		mLocalCachDataManagerByFile.saveDataStruct();
	}
	@Override
	public void downLoadOneChannel(String channelId) {

	}
	@Override
	public void downLoading(final String channelID, final int progress) {

		YokaLog.d("PPP", "DownloadOffLineService==downLoading()==progress is " + progress + ",channelID is "
				+ channelID);
		// The map is keyed by the int form of the id, while the broadcast below carries the
		// original string.
		int channel = YokaUtil.getChannelID(channelID);
		YokaConfig.itemDownloadState.put(channel, progress);
		// 发送进度更新
		Intent intent = new Intent();
		intent.putExtra("progress", progress);
		intent.putExtra("channelID", channelID);
		intent.setAction("com.calnelor.android.portal.download.offline.progress");
		sendBroadcast(intent);
	}

	@Override
	public void downLoadChannelsDataFailed() {


	}

	@Override
	public void downLoadComplete() {

		Intent intent = new Intent();
		intent.setAction("com.calnelor.android.portal.download.offline.downLoadComplete");
		sendBroadcast(intent);
	}

	@Override
	public void sdcardSpaceUnvailable() {

		Intent intent = new Intent();
		intent.setAction("com.calnelor.android.portal.download.offline.sdcard.unavaliable");
		sendBroadcast(intent);
	}

	@Override
	public void networkUnAvailable() {

		Intent intent = new Intent();
		intent.setAction("com.calnelor.android.portal.download.offline.network.unavaliable");
		sendBroadcast(intent);

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// IntentService stops itself once its queue is empty, so this resets the shared flag after
		// the last queued download has been handled.
		YokaConfig.download_start=false;
	}

	@Override
	public void downLoadChannelFailed(String channelID) {

	}

	@Override
	public void downLoadChannelSuccess(String channelID) {
		YokaLog.d("MMM", "频道" + channelID + "下载成功");

		Intent intent = new Intent();
		intent.putExtra("channelID", channelID);
		intent.setAction("com.calnelor.android.portal.download.offline.downLoadComplete.channel");
		sendBroadcast(intent);
	}

	@Override
	public void downLoadChannelsImgFailed() {

	}

	@Override
	public void downLoadChannelsImgFailed(String channelID) {


	}
	@Override
	public void stopDownloadChannel(String channelID) {
		Intent intent = new Intent();
		intent.putExtra("channelID", channelID);
		intent.setAction("com.calnelor.android.portal.stop.download.channel");
		sendBroadcast(intent);
		
	}

}
