/*
 * Holds service endpoint addresses, forum request codes and two helpers. One helper rewrites an
 * image address so that a resizing service returns it no wider than the screen. The other reads
 * total device memory in megabytes from the kernel's memory file.
 */
package com.calnelor.android.portal.constant;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.calnelor.android.portal.YokaApplication;
import com.calnelor.android.portal.util.DeviceInfoUtil;
import com.calnelor.client.YokaConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Url {
	public static final String TEST_URL = "http://192.168.1.213:8008/service.ashx";
	public static final String ONLINE_URL = "http://services.portal.example/service.ashx";
	public static final String TEST_PUSH_SERVICE_URL = "http://192.168.52.213:8007/PushService.ashx";
	public static final String ONLINE_PUSH_SERVICE_URL = "http://push.portal.example/PushService.ashx";
	// 论坛discuz的API接口地址
	public static final String uploadImageUrl = "http://"+ YokaConfig.bbsHost + "/services/thread_app2.php?method=uploadImage&format=json";
	/**
	 * Forum request codes are strings like the Interface codes and continue past that class's
	 * range, starting at 169.
	 */
	public static final String getNewPost = "169";	// 获取所有服务
	public static final String getForumList = "171";	// 获取板块列表
	public static final String getRecommendThreadByFid = "172";	// 获取热议话题列表
	public static final String getNewPostList = "173";	// 获取最新话题列表
	public static final String getDetailByTid = "174";	// 获取回帖详细信息
	public static final String addThreadLike = "175";	// 帖子点赞功能
	public static final String uploadImage = "176";	
	public static String deleteImage = "177";	// 删除图片
	public static final String insertThread = "178";	// 新建一个帖子
	public static final String insertPost = "179";	// 回帖
	public static final String TestVerfitiGetPhoneNum = "180";	
	public static final String checkMobileCode = "181"; // 检测验证码是否正确
	public static final String getMobileCode = "182";	// 获取验证码
	public static final String regist = "183";	// 注册
	public static final String weiBoLogin = "188";	// 微博登录
    /**
     * Returns null for an empty or non-web url. It keeps gif urls and cdn_w == 0 unchanged, and
     * otherwise wraps the url in the resize service with a width clamped to the screen. On a
     * 720-pixel screen, -1 gives 720, 1080 is cut to 720, and 300 stays 300.
     */
    public static String buildImageUrl(String url, int cdn_w) {
		int width = DeviceInfoUtil.getDeviceInfo(YokaApplication.getContext()).getScreenWidth();	// 当前设备分辨率
		if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) { // 检测string是否是一个web的url链接
			// Gifs are skipped, presumably because resizing would lose their animation; zero is
			// the caller's way to ask for the original image.
			if (url.toLowerCase().endsWith(".gif") || cdn_w == 0) {
				// gif或宽度为0时保持原地址
			} else {
				String modp = "http://cdn.portal.example/a.jpg";
				if (cdn_w == -1) {
					cdn_w = width;
				} else {
					if(cdn_w >width){
						cdn_w = width;
					}	//如果宽度过大就设置成设备宽度
				}
				// The source url is appended without encoding, so any query string it carries is
				// merged into the service's own parameters.
				url = modp + "?imageurl=" + url + "&width=" + cdn_w;
			}
		} else {
			url = null;
		}
		return url;
	}
    
	/**
	 * Takes the number from the first line of /proc/meminfo, in kB, and converts it to bytes and
	 * then to MB. For example, "MemTotal: 2048000 kB" gives 2048000 * 1024 bytes, which is 2000
	 * MB. If the file cannot be read, it returns 0.
	 */
	public static int getRam() { // 此方法获取整个设备的内存值
		int ram = 0;
		if(ram == 0){
			String path = "/proc/meminfo";
			FileReader fileReader = null;
			BufferedReader bufferedReader = null;
			long initial_memory = 0;
			try {
				fileReader = new FileReader(path);
				bufferedReader = new BufferedReader(fileReader, 8192);
				String str = bufferedReader.readLine();
				// Splitting on whitespace puts the label at index 0, the number at index 1 and the
				// unit at index 2.
				String[] arrayOfStr = str.split("\\s+");
				
				for (String num : arrayOfStr) {
					Log.i(str, num + "\t");
				}
				// 获得系统总内存，单位是KB，乘以1024转换为Byte
				initial_memory = Integer.valueOf(arrayOfStr[1]).intValue() * 1024L;
				bufferedReader.close();
				
			} catch (IOException e) {
			}
			// Dividing by 1024 twice turns bytes into MB, small enough to fit in an int.
			ram = (int) (initial_memory / 1024 / 1024);
			
		}
		return ram;// 单位：MB
	}
}
