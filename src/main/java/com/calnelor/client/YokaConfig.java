/*
 * Keeps shared settings and state for the whole process in static fields: a double-click guard,
 * server host names, broadcast action names and their message codes, storage keys and cache paths,
 * and the flags, counters and queues that track offline downloading. No instance is involved, so a
 * value changed by one component is seen by every other reader. Initial values, including the host
 * strings chosen from the online flag and the storage path, are computed once when the class
 * loads.
 */
package com.calnelor.client;

import android.graphics.drawable.BitmapDrawable;

import com.calnelor.android.portal.bean.DownloadOfflineData;
import com.calnelor.android.portal.bean.LoginUser;
import com.calnelor.android.portal.util.YokaUtil;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class YokaConfig {

	/**
	 * Time of the last click that was let through, in milliseconds since the epoch.
	 */
	private static long lastClickTime;

	/**
	 * Reports whether a click comes within 300 ms of the last accepted one. Example: a click at
	 * t=1000 is accepted and stored; one at t=1200 gives a gap of 200 and returns true; one at
	 * t=1350 gives 350 and is accepted. A gap of zero or less, as from two calls in the same
	 * millisecond or a clock set back, counts as a new click.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0L < timeD && timeD < 300L) {
			return true;
		}
		// Only accepted clicks move the reference time, so a burst of rapid taps is measured from
		// its first tap, not from the tap before.
		lastClickTime = time;
		return false;
	}

	/** 最小堆内存大小 */
	public final static int MIN_HEAP_SIZE = 8 * 1024 * 1024;
	/** 内存下限值 */
	public final static float TARGET_HEAP_UTILIZATION = 0.75f;

	public static void setHeapSize() {
	}

	/**
	 * 设备信息 是否在线
	 */
	public static boolean isOnline = true;

	/** 时尚登录 */
	public static String LoginHost = isOnline ? "space.portal.example"
			: "203.0.113.10:8082";
	/** 时尚bbs */
	public static String bbsHost = isOnline ? "bbs.portal.example"
			: "203.0.113.10:8081";
	/** 微博登录 */
	public static String wbLoginHost = isOnline ? "passport.portal.example"
			: "203.0.113.10:8083";

	/** 图片加载广播 */
	public static final String broadCastProgressAction = "com.calnelor.android.portal.download.offline.progress";
	/**
	 * Action strings must match the receivers' intent-filter actions exactly, or the broadcast
	 * does not reach them.
	 */
	public static final String broadCastReadDataAction = "com.calnelor.android.portal.read.data";
	public static final String broadCastDayNightAction = "com.calnelor.android.portal.daynight.switch";
	/** 清除缓存请求 */
	public static final String broadCastClearCachAction = "com.calnelor.android.portal.clear.cachdata";
	/**
	 * 0x79 is 121, outside the 1 to 10 range of the download codes below, so the two kinds cannot
	 * be confused in one handler.
	 */
	public static final int BROADCAST_CLEAR_CACH = 0x79;
	/** 下载成功 */
	public static final String broadCastSuccessAction = "com.calnelor.android.portal.download.offline.success";
	/** 下载频道成功 */
	public static final String broadCastdownLoadChannelCompleteAction = "com.calnelor.android.portal.download.offline.downLoadComplete.channel";
	/**
	 * 下载完成
	 */
	public static final String broadCastdownLoadCompleteAction = "com.calnelor.android.portal.download.offline.downLoadComplete";

	/** sd卡不可用 */
	public static final String broadCastSDSpaceAction = "com.calnelor.android.portal.download.offline.sdcard.unavaliable";
	/** 网络不可用 */
	public static final String broadCastNetworkAction = "com.calnelor.android.portal.download.offline.network.unavaliable";
	/** 暂停 */
	public static final String broadCaststopDownloadChannelAction = "com.calnelor.android.portal.stop.download.channel";
	/**
	 * The offline download codes from 1 to 10 are all distinct; a new code needs an unused value
	 * so a switch over them stays unambiguous.
	 */
	public static final int OFFLINE_DOWNLOAD_CHANNELS_Failed = 2;
	/** picture加载频道图片成功 */
	public static final int OFFLINE_DOWNLOAD_CHANNELS_IMG_SUCCESS = 3;
	/** picture下载频道成功 */
	public static final int OFFLINE_DOWNLOADED_CHANNEL_COMPLETE = 9;

	/** picture下载频道*/
	public static final int OFFLINE_DOWNLOADING_CHANNELS_DATA_IMGS=8;
	/** picture下载频道-成功 */
	public static final int OFFLINE_DOWNLOAD_CHANNELS_DATA_IMGS_SUCCESS = 6;
	/** picture下载频道-失败 */
	public static final int OFFLINE_DOWNLOAD_CHANNELS_DATA_IMGS_FAILED = 7;
	/** picture暂停下载*/
	public static final int OFFLINE_DOWNLOADED_STOP_CHANNEL=10;
	/** picture下载文章图片失败 */
	public static final int OFFLINE_DOWNLOAD_CHANNEL_IMGS_FAILED = 5;
	/** picture下载频道 */
	public static final int OFFLINE_DOWNLOAD_CHANNELS_SUCCESS = 1;
	/** picture下载频道图片出错 */
	public static final int OFFLINE_DOWNLOAD_CHANNELS_IMGS_FAILED = 4;

	/** 查看服务 */
	public static final String curRunningServiceName = "com.calnelor.android.portal.service.DownloadOffLineService";

	/**
	 * The field shares the simple name of its type; where that name could mean either, Java reads
	 * it as this field, so static members of the type need the qualified name inside this class.
	 */
	public static BitmapDrawable BitmapDrawable = null;
	/** 拍照获取的图片保存路径 */
	public static File cameraPicturePath = null;

	public static final String ForumListDataKey = "ForumListDataKey";

	/**
	 * Stored values are found again only if the same file name and keys are used to read them, so
	 * renaming one of these loses what was saved before.
	 */
	public static final String LOGIN_SP_NAME = "login_sharedPreferenceName";
	public static final String LOGIN_UID = "login_uid";
	/** 时尚 帐号 */
	public static final String LOGIN_NAME = "login_user_name";
	/** 时尚 密码 */
	public static final String LOGIN_PASSWORD = "login_password";
	/** 时尚 头像 */
	public static final String AVATAR = "avatar";
	/**
	 * Starts null, so readers must handle the case where no user has been assigned.
	 */
	public static LoginUser user = null;
	/**
	 * 每页显示的最大条数
	 */
	public static final int CACHE_PAGE_COUNT = 10;
	/**
	 * Unlike the keys around it this one is not final, so reassigning it changes the key for every
	 * reader from then on.
	 */
	public static String postDataKey = "postDataKey";

	/**
	 * 本地配置 首页标示
	 */
	public static final int ITEM__SELECTED_FINISHED = 100;
	public static final int ITEM__SELECTED_WAITING = 0;

	/**
	 * These are negative, so they never collide with the 0 and 100 values above.
	 */
	public static final int ITEM_SELECTED = -1;
	public static final int ITEM_UN_SELECTED = -2;

	public static final String channelKey = "channelID";
	/**
	 * 存贮缓存数据的key
	 */
	public static final String pageStateColor = "pageStateColor";
	/**
	 * Each cache key must stay distinct, or two kinds of cached data would overwrite each other.
	 */
	public static final String channelRelativeKey = "channel_154_";
	public static final String channelDetailsKey = "channelDetails_152_1_";
	public static final String focusDataKey = "focusData_153_";
	public static final String listDataKey = "listData_151_";
	public static final String topiclistDataKey = "topiclistData_157_";
	public static final String global_configKey = "global_configKey_158_";
	public static final String numsAboutArticleKey = "numsAboutArticle";
	public static final String viewpagerPositionKey = "viewpagerPosition";
	public static final String progressKey = "progress";

	/**
	 * 存贮dayNight状态
	 */
	public static final String dayNightStateFilename = "daynight";

	/**
	 * 图片滑动的方向
	 */
	public static boolean isSlidingRight = true;
	public static boolean isViewpagerScrowed = false;

	/**
	 * Resolved once when the class first loads, so a later change in storage state does not update
	 * this path.
	 */
	public static final String cachPath = YokaUtil
			.getStoragePath("/fashion/img");
	/**
	 * sd可用空间，均按兆计算
	 */
	public static final int SD_AVAIABLE_SIZE = 300;
	public static final int SDCARD_SPACE_UNVALIABLE = 100;
	public static final int UN_SELECTED = 100;
	/**
	 * 网络接口归一化处理
	 */
	public final static String[] interfaceParams = { "12", "2", "1", "6", "13",
			"3", "9" };

	public static boolean isDownloading = false;
	/**
	 * 保存的文件
	 */
	public static final String saveFileName = "yokafashion";
	/**
	 * 保存的imgurl的文件名
	 */
	public static final String saveImgUrlFilename = "yokafashionimg";
	// 只适用于清除
	public static final String cachImgDir = File.separator + saveFileName
			+ File.separator + "img";
	// 一级缓存使用
	public static final String cachFocusImgDir = File.separator + saveFileName
			+ File.separator + "img" + File.separator + "focusimg";
	// 一级缓存使用
	public static final String cachChannelDetailImgDir = File.separator
			+ saveFileName + File.separator + "img" + File.separator
			+ "channelDetailImg";

	public static boolean pageColorState = false;
	/**
	 * 频道正在下载的标志
	 */
	public static boolean download_start = false;
	public static int channeldownloadCount = 0;
	public static boolean isFullSuccess = true;

	public static String haveFinished = "已完成";

	/** 清除缓存字段 */
	public static boolean isClearCachData = false;
	/**
	 * Each write copies the backing array, and iterators work on a snapshot, so a loop over the
	 * queue never throws ConcurrentModificationException while another thread adds or removes
	 * entries.
	 */
	public static CopyOnWriteArrayList<String> downloadQueue = new CopyOnWriteArrayList<String>();

	public static CopyOnWriteArrayList<DownloadOfflineData> downloadOfflineDataList = new CopyOnWriteArrayList<DownloadOfflineData>();
	public static HashMap<Integer, String> newDownloadQueue = new HashMap<Integer, String>();
	/**
	 * A lookup with a key that has no entry returns null, and unboxing that result into an int
	 * throws NullPointerException, so check containsKey or the null first.
	 */
	public static HashMap<Integer, Integer> itemDownloadState = new HashMap<Integer, Integer>();

	/**
	 * 每次更新Ui的时间间隔（定时器）
	 */
	public static final int UPDATE_UI_PERIOD_TIME = 1 * 1000;

	public static boolean isCancelCurDownload = false;

	public static boolean hasStopService = false;

}
