package com.calnelor.android.portal.ver2.constant;

import android.os.Environment;

import java.io.File;

/*
 * 定义本地目录
 */
public class Directory2 {
    
    /**
     * Resolved once at class load, so every path below is fixed to the external storage path seen
     * at that moment.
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
