package com.calnelor.android.portal.constant;

import android.os.Environment;

import java.io.File;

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
}
