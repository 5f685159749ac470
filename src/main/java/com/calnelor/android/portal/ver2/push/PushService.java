/*
 * Runs on an IntentService worker thread each time the alarm set by PushManager fires. It first
 * records the wake time that PushServiceMonitor checks and calls PushUtil.activePushService, then
 * pulls one message through PushUtil. A message that is present and not type -1 is acked through
 * PushReceivedTracer. By type, it is then turned into a notification that opens LoadActivity or
 * BrowserActivity, under the same rules as PushReceiver.
 */
package com.calnelor.android.portal.ver2.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.webkit.URLUtil;

import com.calnelor.android.portal.BrowserActivity;
import com.calnelor.android.portal.LoadActivity;
import com.calnelor.android.portal.YokaApplication;
import com.calnelor.android.portal.constant.Channel;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.ver2.util.PushReceivedTracer;
import com.calnelor.android.portal.ver2.util.PushUtil;
import com.calnelor.android.portal800.R;

import org.apache.commons.lang3.StringUtils;

public class PushService extends IntentService {

	private static final String TAG = "PushService";

	private Context mContext;
	private NotificationManager mNotificationManager;
	
	public PushService(){
		super("FashionPushService");
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
		mContext = this;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		YokaLog.d(TAG, "PushService is open..");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		//记录唤醒时的系统时间
		long currentActiveTime = SystemClock.elapsedRealtime();
		// Saved before the pull, on the same elapsedRealtime clock the monitor reads, so a run
		// whose pull fails or returns nothing still counts as alive.
		PushUtil.newInstance(this).saveActivePushServiceTime(currentActiveTime);
		PushUtil.newInstance(this).activePushService("push service opening the will to activate every time!");
		
		// Null or type -1 returns before the ack, so nothing is counted or shown.
		PushUtil.MsgInfo msg = PushUtil.newInstance(this).pullMessage();
		if (msg == null || msg.type == -1) {
			YokaLog.d(TAG, "Cannot show notification because get response field is null or type is '-1'") ;
			return;
		}
		//统计接收到push数量(ack)
		new PushReceivedTracer(this).tracePush(msg.pushId);
		YokaLog.e(TAG, "提示：收到push！！！！");
		switch (msg.type) {
		case 0:
			// With the switch off, the message is acked above but no notification is shown.
			if(PushUtil.getPushSwitch(mContext) == false) return;
			YokaApplication yokaApplication = (YokaApplication) mContext.getApplicationContext();
			int size = yokaApplication.getActivityManager().getStackSize();
			Intent mIntent = new Intent();
			mIntent.setClass(this, LoadActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mIntent.putExtra("channelID", Channel.ELITE);
			mIntent.putExtra("push_id", msg.pushId);
			showNotification(msg.title, msg.summary, mIntent);
			break;
		case 1:
			if(StringUtils.isBlank(msg.apkUrl)){
				YokaLog.d(TAG, "Type is '1' but cannot show notify because apk url is null");
			}else{
			    if(URLUtil.isHttpUrl(msg.apkUrl)){
                    Intent mIntent1 = new Intent(this, BrowserActivity.class);
                    mIntent1.putExtra("Url", msg.apkUrl);
                    mIntent1.putExtra("push_id", msg.pushId);
                    mIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    showNotification(msg.title, msg.summary, mIntent1);
                }else{
                    YokaLog.d(TAG, "Url is error for server response!");
                }
			}
			break;
			default :break;
		}
	}

	private void showNotification(String title, String summary, Intent intent){
		Notification notification = new Notification(R.drawable.app_icon, title, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_ALL;
		// A random request code from 0 to 100 keeps the PendingIntents of separate notifications
		// apart.
		int id = (int) Math.round(Math.random() * 100);
		PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.setLatestEventInfo(this, title, summary, contentIntent);
		// Same title gives the same id, so a newer notification with that title replaces the older
		// one.
		mNotificationManager.notify(title.hashCode(), notification);
		YokaLog.d(TAG, "notify -> title hash code : " + title.hashCode());
	}
}
