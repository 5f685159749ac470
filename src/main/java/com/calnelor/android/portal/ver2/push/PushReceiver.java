/*
 * Handles push-SDK broadcasts on a worker thread after runIntentInService has taken a partial wake
 * lock and redirected the intent here. onHandleIntent branches on the JPush action. Registration,
 * unregistration, notification-received and notification-opened events are only logged, while a
 * custom message goes to messageAnalysis. That method parses the message through PushUtil, records
 * an ack, and, by message type, builds a notification whose tap opens LoadActivity or
 * BrowserActivity. The wake lock is static so that the static entry point and onDestroy share it;
 * it is released when the service is destroyed after its queue empties.
 */
package com.calnelor.android.portal.ver2.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.webkit.URLUtil;

import cn.jpush.android.api.JPushInterface;

import com.calnelor.android.portal.BrowserActivity;
import com.calnelor.android.portal.LoadActivity;
import com.calnelor.android.portal.YokaApplication;
import com.calnelor.android.portal.constant.Channel;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.ver2.util.PushReceivedTracer;
import com.calnelor.android.portal.ver2.util.PushUtil;
import com.calnelor.android.portal800.R;

import org.apache.commons.lang3.StringUtils;

public class PushReceiver extends IntentService {
    private static final String TAG = "PushReceiver";

    private static final String WAKELOCK_KEY = "FASHION_PUSH"; 
	private Context mContext;
	private NotificationManager mNotificationManager;
	private static PowerManager.WakeLock mWakeLock;
	private PushReceivedTracer mPushReceivedTracer;
	
	public PushReceiver(){
		// Names the IntentService worker thread; intents are handled one at a time on it.
		super("PushReceiverService2");
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
		mContext = this;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mPushReceivedTracer = new PushReceivedTracer(mContext);
		YokaLog.d(TAG, "PushService is open..");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            YokaLog.d(TAG, "接收Registration Id : " + regId);
            
        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            YokaLog.d(TAG, "接收UnRegistration Id : " + regId);
            
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            YokaLog.d(TAG, "接收到推送下来的自定义消息: " + message);
            // Only this branch can lead to a notification.
            messageAnalysis(message);
            
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            YokaLog.d(TAG, "接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            YokaLog.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
            
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            YokaLog.d(TAG, "用户点击打开了通知");
            
        } else {
            YokaLog.d(TAG, "Unhandled intent - " + intent.getAction());
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mWakeLock!=null){
			// An IntentService stops itself once every queued intent is handled, so the lock
			// covers all of them. Nulling it makes the next runIntentInService create a fresh one.
			mWakeLock.release();
			mWakeLock = null;
		}
	}
	
	/** 
     * Acquire the wake lock and start the PushReceiver with the given intent. 
     */  
    static void runIntentInService(Context context, Intent intent) {  
        if (mWakeLock == null) {  
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);  
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_KEY);  
            // Not counted: however many intents were forwarded, onDestroy's one release frees it.
            mWakeLock.setReferenceCounted(false);
        }  
        // Acquired before startService so the device stays awake until onDestroy releases it.
        mWakeLock.acquire();  
        // Keeps the action and extras but retargets the intent. It resolves to this class only
        // when the app package name plus this suffix equals this class's full name.
        intent.setClassName(context, context.getPackageName()  
                + ".ver2.push.PushReceiver");  
        context.startService(intent);  
    }  
	
	private void messageAnalysis(String msgString){
		PushUtil.MsgInfo msg = PushUtil.newInstance(this).messageParsing(msgString, true);
		// A null result or type -1 ends here with no ack and no notification.
		if (msg == null || msg.type == -1) {
			YokaLog.d(TAG, "Cannot show notification because get response field is null or type is '-1'") ;
			return;
		}else{
		    //统计接收到push数量(ack)
	        mPushReceivedTracer.tracePush(msg.pushId);
	        
		}
		YokaLog.e(TAG, "提示：收到push！！！！");
		// Type 0 and type 1 each build a notification. Any other type has already been acked but
		// shows nothing.
		switch (msg.type) {
		case 0:
			// With the push switch off, the message is acked but not shown.
			if(PushUtil.getPushSwitch(mContext) == false) return;
			YokaApplication yokaApplication = (YokaApplication) mContext.getApplicationContext();
			int size = yokaApplication.getActivityManager().getStackSize();
			Intent mIntent = new Intent();
			mIntent.setClass(this, LoadActivity.class);
			// If LoadActivity is already in the task, the activities above it are closed.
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
		// Gives a request code from 0 to 100; for example, Math.random() 0.437 rounds to 44.
		// Differing codes keep separate PendingIntents, so one notification's extras don't
		// overwrite another's.
		int id = (int) Math.round(Math.random() * 100);
		PendingIntent contentIntent = PendingIntent.getActivity(this, id, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		notification.setLatestEventInfo(this, title, summary, contentIntent);
		// The notification id is the title's hash, so a later push with the same title replaces
		// the one shown, while different titles stack.
		mNotificationManager.notify(title.hashCode(), notification);
		YokaLog.d(TAG, "notify -> title hash code : " + title.hashCode());
	}
}
