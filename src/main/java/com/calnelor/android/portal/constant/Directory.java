/*
 * Local storage paths built once, when the class loads, from the external storage directory. They
 * form two trees: a visible main directory holding image, text, favorites, log and entry ad
 * folders, and a dot-prefixed directory that Unix-style listings hide, holding an image cache and
 * channel image folders. Several sibling folders hang directly off the storage root. The entry ad,
 * favourites and icon paths end with a separator so callers can append a file name directly, while
 * the rest need one added.
 */
package com.calnelor.android.portal.constant;

import android.os.Environment;

import java.io.File;

/*
 * 定义本地目录
 */
public class Directory {
	
	// SharedPreferences config property key
	public static final String SHAREDPREFERENCES = "YokaSP";
	
	//sdcard根目录
	public static final String DIRECTORY_ROOT = Environment.getExternalStorageDirectory().getPath();
	
	//yoka主目录
	public static final String DIRECTORY_MAIN = DIRECTORY_ROOT+File.separator+"Yoka";
	
	//缓存图片目录
	public static final String DIRECTORY_IMAGE = DIRECTORY_MAIN+File.separator+"Images";
	
	//缓存文本数据目录
	public static final String DIRECTORY_TEXT = DIRECTORY_MAIN+File.separator+"Texts";
	
	//收藏目录
	public static final String DIRECTORY_FAVORITES = DIRECTORY_MAIN+File.separator+"Favorites";
	
	//日志目录
	public static final String DIRECTORY_LOG = DIRECTORY_MAIN+File.separator+"Logs";
	
	// 入口广告目录
	public static final String ENTRANCE_AD = DIRECTORY_MAIN+File.separator+"EntranceAD"+File.separator;
	
	/**
	 * Same value as DIRECTORY_ROOT; both read the storage path only once, so a change of external
	 * storage while running is not seen.
	 */
	public final static String ROOT_DIR = Environment.getExternalStorageDirectory().getPath();
	/**
	 * 文件根目录
	 */
	public final static String FASHION = ROOT_DIR + File.separator + ".YokaFashion";
	/**
	 * 图片缓存目录
	 */
	public final static String DIRECTORY_FASHION_IMGCACHE = FASHION + File.separator + ".imgcache";
	/**
	 * 频道图片文件存储路径
	 */
	public final static String DIRECTORY_CHANNEL_IMAGE = FASHION + File.separator + "ChannelImages";
	/**
	 * 三级页图片存储路径
	 */
	public final static String DIRECTORY_CHANNEL_DETAIL_IMAGES = FASHION + File.separator + "ChannelDetailImages";
	/**
	 * 收藏目录
	 */
	public final static String FAVOUTITE_DIR = ROOT_DIR + File.separator + "服饰美容" + File.separator;
	
	public static final String SINA_WEIBO_ICON = ROOT_DIR + File.separator + "Sina" + File.separator;
	
}
