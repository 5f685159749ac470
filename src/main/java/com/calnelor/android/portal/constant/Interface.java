/*
 * Request interface codes, sent as strings and compared as text, so "10" and "102" are different
 * codes and leading zeros would matter.
 */
package com.calnelor.android.portal.constant;

public class Interface {
	/** 网络接口*/
	public static final String NO = "0";	// 无
	public static final String REGISTER_DEVICE_INFO = "11";	//设备推送的初次注册
	public static final String PUSH_MESSAGE = "102";	//服务端发布推送
	public static final String CHECK_UPDATE = "10";	//检查大小版本升级
	public static final String FETCH_ARTICLE_DETAIL = "152"; // 获取文章详细资料
	/**
	 * The channel, focus and article codes run as a group from 151 to 158, while the other request
	 * codes are scattered outside that group.
	 */
	public static final String FETCH_CHANNEL_DATA = "151";
	public static final String FETCH_FOCUS_DATA = "153";
	public static final String FETCH_ARTICLE_RELATIVE = "154"; // 获取文章相关文章
	public static final String FETCH_ENTRANCE_AD = "115";
	public static final String UPLOAD_LOG = "14";	// 上传日志文件
	public static final String FEEDBACK = "12";	// 上传反馈文件
	public static final String PUSH_CALLBACK = "21";	// 上传message检测
	public static final String LOVE_COUNT = "109"; // 获取爱心个数
	public static final String PUSH_RECEIVED = "128";	//接收到message监测
	public static final String FETCH_ARTICLE_NUMS = "155"; // 获取文章组留言数
	public static final String FETCH_SPECIAL_TOPIC = "157"; // 获取专题
	public static final String TRACE_ENTRANCE_AD_CHANNEL_FOCUS = "121";
	public static final String TRACE_ENTRANCE_AD = "123";
	public static final String TRACE_PV = "17";
	public static final String FETCH_GLOBAL_CONFIG = "158"; // 获取全局配置参数
	public static final String FETCH_LOGIN = "165"; // 登录
	public static final String FETCH_VIEW = "164";
}
