/*
 * Sets up process-wide services on start: JPush, the push service when the user switch is on, a
 * stored device uuid, device registration, the day/night setting, the global ImageLoader and
 * remote config. Pages report entering and leaving through setBackgroundFlagCounter. When the
 * count reaches zero, a message scheduled 30 minutes later pops all activities, unless a page is
 * entered first.
 */
package com.calnelor.android.portal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.FetchGlobalConfig;
import com.calnelor.android.portal.util.RegisterDeviceInfoUtil;
import com.calnelor.android.portal.util.UUIDUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.ver2.push.PushManager;
import com.calnelor.android.portal.ver2.util.PushUtil;

import java.io.File;

public class YokaApplication extends Application {
	/**
	 * Assigned in onCreate; getContext returns null before that.
	 */
	private static Context context;

	private SharedPreferences sp;

	private ActivityManager activityManager;

	private int backgroundFlagCounter;

	private final String TAG = "YokaApplication";

	@Override
	public void onCreate() {
		super.onCreate();
		YokaLog.d(TAG, "YokaApplication启动");
		context = this;
		JPushInterface.setDebugMode(false); 	// 关闭调试日志
		JPushInterface.init(this);     			// 初始化 JPush
		if (PushUtil.getPushSwitch(this)) {
			PushManager.newInstance(this).startPushService();
			PushManager.newInstance(this).startPushMonitor();
		}
		sp = getSharedPreferences("YokaSP", Context.MODE_PRIVATE);
		// The uuid is written only when absent, so it stays the same across launches.
		if(!sp.contains("uuid"))
			sp.edit().putString("uuid", UUIDUtil.generateUUID()).commit();

		activityManager = ActivityManager.getActivityManagerInstance();

		// 注册设备信息到服务器
		RegisterDeviceInfoUtil registerDeviceInfoUtil = new RegisterDeviceInfoUtil(context);
		registerDeviceInfoUtil.registerDeviceInfo();
		
		DayNightSwitchUtil.readDayNight(this);
		initImageLoader(getApplicationContext());
		// 请求远程配置开关
		FetchGlobalConfig.initGlobalConfig(this);
	}

	/**
	 * 
	 * @Title: getContext
	 * @Description: 为了在非Activity类中取Context
	 */
	public static Context getContext() {
		return context;
	}

	private final int MSGID_KILLACTIVITYS = 1;

	/**
	 * 设置程序是否处于后台，如果用户在指定时间之后还没有再次打开程序就将之前打开的Activity全部关闭
	 * @param i 计数变化量，1 表示进入页面
	 */
	public void setBackgroundFlagCounter(int i){
		// Records intime only when the first page is entered from a count of zero.
		if(backgroundFlagCounter == 0 && i == 1){
			intime = System.currentTimeMillis();
		} 
		backgroundFlagCounter = backgroundFlagCounter + i;
		YokaLog.e("---------backgroundFlagCounter", backgroundFlagCounter + "");
		// Zero means no page is visible, so all activities are closed after 1,800,000 ms unless
		// the message is cancelled.
		if(backgroundFlagCounter == 0){
			mHandler.sendEmptyMessageDelayed(MSGID_KILLACTIVITYS, 1000 * 60 * 30);
			YokaLog.e("------", "30分钟后，将关闭前台程序");
		}else if(i == 1 && mHandler.hasMessages(MSGID_KILLACTIVITYS)){
			YokaLog.e("------", "预定时间内返回程序，取消关闭后台程序");
			mHandler.removeMessages(MSGID_KILLACTIVITYS);
		}
	}

	/**
	 * Created with the no-argument constructor while the application is constructed, so it uses
	 * the main thread's looper.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSGID_KILLACTIVITYS:
				YokaLog.e("-------------", "activityManager.popAllActivity();");
				activityManager.popAllActivity();
				break;
			}
		}
	};

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Drops only memory-cached bitmaps; the disc cache is kept.
		ImageLoader.getInstance().clearMemoryCache();
	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}

	public void setActivityManager(ActivityManager activityManager) {
		this.activityManager = activityManager;
	}

	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// Uses lower thread priority, MD5 file names and LIFO task order, with a disc cache capped
		// at 100 MB in DIRECTORY_FASHION_IMGCACHE.
		config.threadPriority(Thread.NORM_PRIORITY - 2)
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO).denyCacheImageMultipleSizesInMemory()
		.denyCacheImageMultipleSizesInMemory().memoryCacheSize(2* 1024 * 1024)
		.memoryCacheSizePercentage(13)
		.discCache(new TotalSizeLimitedDiscCache(new File(Directory.DIRECTORY_FASHION_IMGCACHE), 100 * 1024 * 1024));

		config.writeDebugLogs();
		ImageLoaderConfiguration configimg = config.build();

		ImageLoader.getInstance().init(configimg);
	}
	
	/**
	 * Entry time in milliseconds, set by setBackgroundFlagCounter.
	 */
	public long intime;
}
