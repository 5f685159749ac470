/*
 * Downloads an update APK over HTTP into the external storage root. It reports progress through
 * local broadcasts on "android.intent.action.updateversion" and through an ongoing notification,
 * and on completion renames the file with ".apk" and posts an install notification. onStartCommand
 * runs on the main thread before the intent is queued: it reads the UpdateEntity URL and the file
 * name into fields and shows the notification. onHandleIntent then uses those fields on the worker
 * thread. Every failure path goes through interruptDownloading, which broadcasts an interrupt,
 * removes the notification and posts a toast to the main thread.
 */
package com.calnelor.android.portal.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.calnelor.android.portal.UpdateVersionActivity;
import com.calnelor.android.portal.bean.UpdateEntity;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateApkService extends IntentService {

	private static final String TAG = UpdateApkService.class.getSimpleName();
	/**
	 * 当前更新安装包是否在执行
	 */
	public static volatile boolean isRuning = false;
	private String downloadUrl = "";
	/**
	 * Read once when the instance is constructed; both the saved file and the install URI are
	 * built from it.
	 */
	private String path = Environment.getExternalStorageDirectory().toString();
	private String fileName;
	private long progress = 0;
	private long progressMax = 0;
	private NotificationManager mNotificationManager;
	private Notification mNotificationDownloading;
	/**
	 * Same id is used to post, refresh and cancel the progress notification, so each notify
	 * replaces the previous one.
	 */
	private final int NOTIFICATION_DOWNLOADING = 0;
	private final int NOTIFICATION_INSTALL_APK = 1;
	private RemoteViews rv;
	/**
	 * 通知栏进度刷新频率
	 */
	private int updatePBfrequency ;
	UpdateEntity upateEntity;
	
	private Handler handler;
	
	public UpdateApkService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Created in onCreate, which runs on the main thread, so messages sent from the worker
		// thread are handled on the main thread where a toast can be shown.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					//提示用户更新失败
					String str =getResources().getString(R.string.update_version_false);
					ToastUtil.showToast(getApplicationContext(), str, true);
				}
			}
		
		};
		YokaLog.i(TAG, "*****onCreate*****");
		updatePBfrequency=1;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		YokaLog.i(TAG, "*****onDestroy*****");
		clearNotification(NOTIFICATION_DOWNLOADING);
		isRuning = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Bundle bundle = intent.getExtras();
		if(bundle!=null&&bundle.getSerializable("updateEntity")!=null){
			upateEntity = (UpdateEntity) bundle.getSerializable("updateEntity");
			if(upateEntity!=null){
				downloadUrl =upateEntity.getUrl();
			}
		}
		// Runs before any download starts, so the notification shows the progress and progressMax
		// field values, which start at 0.
		showNotification();
		fileName = intent.getStringExtra("fileName");
		// The superclass queues the intent for onHandleIntent, which reads downloadUrl and
		// fileName as set above.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		isRuning = true;
		YokaLog.i(TAG, "*****onHandleIntent*****");
		if (NetworkUtil.isConnected(getApplicationContext())) {
			downLoadFile(downloadUrl, path, fileName);
		} else {
			interruptDownloading();
		}
		isRuning = false;
		
	}

	private void sendDownloadMaxSize(final long max) {

		Intent intent = new Intent("android.intent.action.updateversion");
		// Stored so that sendDownloadProgress can compute thresholds and the percentage against
		// the total.
		progressMax = (int) max;
		intent.putExtra("max", max);
		intent.setAction("android.intent.action.updateversion");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendDownloadProgress(final long progress) {

		Intent intent = new Intent("android.intent.action.updateversion");
		intent.putExtra("progress", progress);
		intent.putExtra("max", this.progressMax);
		intent.setAction("android.intent.action.updateversion");
		// With progressMax 3000000 the step is 100000: the first refresh happens above 100000
		// bytes and the next above 200000, about 30 in all, and 150000 bytes shows 5%. If
		// progressMax is under 30 the step is 0, so every call refreshes.
		if ((int)progress>((this.progressMax/30)*updatePBfrequency)) {//当前进度和最大长度
			mNotificationDownloading.contentView.setProgressBar(R.id.update_notification_pb, (int) progressMax,
					(int) progress, false);
			mNotificationDownloading.contentView.setTextViewText(R.id.update_notification_tv,new StringBuilder(getString(R.string.update_notification_downloading)).append(":").append(100L*(int)progress/progressMax).append("%").toString());
			mNotificationManager.notify(NOTIFICATION_DOWNLOADING, mNotificationDownloading);
			updatePBfrequency++;
		}
		// Equality means the byte count has reached the Content-Length; the rename adds ".apk" so
		// the file matches the URI built below.
		if((int)progress==progressMax){
            //apk文件下载完成
	        YokaLog.i(TAG, "****************finsih****************");
	        //给文件加扩展名
			File file = new File(path, fileName);
	    	if(file.exists()){
	    		String apkPaht = file.getAbsolutePath()+".apk";
	    		//下载完毕，给文件加扩展名.apk
	    	    file.renameTo(new File(apkPaht));
	    	}
	    	clearNotification(NOTIFICATION_DOWNLOADING);
			CharSequence contentTitle = getString(R.string.update_notification_download_finish);  //通知栏标题
			CharSequence contentText = getString(R.string.update_notification_install_apk);      //通知栏内容
			Notification instNotification = new Notification(R.drawable.app_icon,contentTitle,System.currentTimeMillis());
			//定义下拉通知栏时要展现的内容信息
			instNotification.flags |= Notification.FLAG_AUTO_CANCEL;   //通知完成后自动消失
			Intent instintent = new Intent();
			//调用其他界面（可是activity、广播等）
			instintent.setAction(Intent.ACTION_VIEW);
			instintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Uses the renamed path, so the installer opens the file produced by the rename above.
			instintent.setDataAndType(Uri.fromFile(new File(path+File.separator+fileName+".apk")), "application/vnd.android.package-archive"); 
			PendingIntent contentItent = PendingIntent.getActivity(this, 0, instintent, 0);
			instNotification.setLatestEventInfo(this,getString(com.viewpagerindicator.R.string.app_name), contentText, contentItent);
			instNotification.contentIntent = contentItent;
			//发布安装通知信息
			mNotificationManager.notify(NOTIFICATION_INSTALL_APK, instNotification);
	    }
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Copies the stream in chunks of up to 4096 bytes and reports the running byte total after
	 * each write. Copying ends at end of stream or when isRuning turns false, and the file is
	 * returned in both cases.
	 */
	private File inputSD(final String path, final String fileName, final InputStream inputstream) throws IOException {

		File file = null;
		OutputStream outputstream = null;
		try {
			//sdcard目录
			File dir = new File(path);
			//判断是否是目录
			if (!dir.exists() && !dir.isDirectory()) {
				//创建目录
				dir.mkdirs();
			}
			file = new File(path + File.separator + fileName);
			//创建文件
			file.createNewFile();
			outputstream = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int currentProgrss = 0;
			int len = -1;
			//如果用户取消安装包下载，终止掉
			while (((len = inputstream.read(buffer)) != -1)&&isRuning) {
				outputstream.write(buffer, 0, len);              
				currentProgrss += len;
				sendDownloadProgress(currentProgrss);
			}
			outputstream.flush();
		} finally {
			try {
				outputstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 
	 * @param strurl 下载地址
	 * @param path   保存目录
	 * @param fileName 文件名
	 * @return 
	 */
	private boolean downLoadFile(final String strurl, final String path, final String fileName) {

		boolean flag = false;
		InputStream inputstream = null;
		try {
			HttpGet httpGet = new HttpGet(strurl);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpGet);
			YokaLog.d(TAG, "code is " + response.getStatusLine().getStatusCode());
			if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				YokaLog.i(TAG, "网络连接成功");
				HttpEntity entity = response.getEntity();
				// A length of -1 means the server gave no Content-Length; progress and the
				// completion check both need a known total, so the download is abandoned.
				if (entity == null || entity.getContentLength()==-1) {
					interruptDownloading();
					return flag;
				}
				long contentLength = entity.getContentLength();
				// The total is broadcast before the first progress message, so receivers can size
				// their progress display.
				sendDownloadMaxSize(contentLength);
				inputstream = entity.getContent();
			} else {
				interruptDownloading();
				YokaLog.i(TAG, "网络连接失败");
				return flag;
			}
			//将apk文件存储到指定目录
			File saveFile = inputSD(path, fileName, inputstream);
			if(saveFile!=null){
				flag = true;
			}
			
		} catch (MalformedURLException e) {
			interruptDownloading();
			e.printStackTrace();
		} catch (IOException e) {
			interruptDownloading();
			e.printStackTrace();
		} catch (Exception e) {
			interruptDownloading();
			e.printStackTrace();
		} finally {
			try {
				if (inputstream != null) {
					inputstream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	/**
	 * 更新失败的时候，clear Notification并且发送广播通知更新Activity
	 */
	private void interruptDownloading(){
		Intent intent = new Intent("android.intent.action.updateversion");
		intent.putExtra("interrupt", true);
		intent.setAction("android.intent.action.updateversion");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		clearNotification(NOTIFICATION_DOWNLOADING);
		
		// Called from the worker thread, so the toast is posted to the main-thread handler rather
		// than shown here.
		Message msg = new Message();
		msg.what=1;
		handler.sendMessage(msg);
		
	}

	/**
	 * 显示notification
	 */
	private void showNotification() {
		rv = new RemoteViews(getPackageName(), R.layout.layout_update_notification);

		rv.setImageViewResource(R.id.update_notification_image, R.drawable.app_icon);
		rv.setProgressBar(R.id.update_notification_pb, (int) progressMax, (int) progress, false);
		rv.setTextViewText(R.id.update_notification_tv, new StringBuilder(getString(R.string.update_notification_downloading)).append(":").append(progress).append("%").toString());
		int icon = R.drawable.app_icon;
		CharSequence tickerText = getString(R.string.update_notification_downloading);
		mNotificationDownloading = new Notification(icon, tickerText, System.currentTimeMillis());
		
		mNotificationDownloading.contentView = rv;
		// The extra type 4096 and the UpdateEntity bundle let UpdateVersionActivity know it was
		// opened from this notification and which update it belongs to.
		Intent notificationIntent = new Intent(this, UpdateVersionActivity.class);
		// 标记为从notification点击进入
		notificationIntent.putExtra("type", 4096);
		//传递UpdateEntity的bundle
		Bundle bundle = new Bundle();
		bundle.putSerializable("updateEntity", upateEntity);
		notificationIntent.putExtras(bundle);
		PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
		mNotificationDownloading.contentIntent = contentItent;
		mNotificationManager.notify(NOTIFICATION_DOWNLOADING, mNotificationDownloading);

	}

	/**
	 * 清除notification
	 */
	private void clearNotification(final int type) {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(type);
	}
}
