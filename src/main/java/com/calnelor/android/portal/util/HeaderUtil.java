/*
 * Builds Apache HttpClient requests for service calls, each carrying the same set of URL-encoded
 * headers. The headers hold customer and agency ids read from asset files, the stored uuid, the
 * device model, the screen size, the app and system versions, the network type name and the
 * interface id. constructHeader chooses the endpoint from the manifest "debug" value and the
 * interface id, then posts the map as a UTF-8 form. constructHeader4Url does the same against a
 * URL the caller supplies, and constructGetHeader adds the headers to a GET for a given URL. All
 * three return null when no network type name is available or when UTF-8 encoding fails.
 */
package com.calnelor.android.portal.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnelor.android.portal.bean.DeviceInfo;
import com.calnelor.android.portal.ver2.util.ManifestMetaData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class HeaderUtil {
	private static final String TAG = "HeaderUtil";
	// 代理号文件名
	private static final String AGENCY_FILE = "agency.txt";
	// 客户号文件名
	private static final String CUSOTMER_FILE = "customer.txt";
	
	/**
	 * 构建HttpPost请求
	 * @param paramsMap
	 *            表单参数
	 * @param context
	 *            上下文
	 * @param interfaceid
	 *            接口号
	 * @return 根据header参数以及路径构建的HttpPost请求
	 */
	public static HttpUriRequest constructHeader(Context context, Map<String, String> paramsMap,
			String interfaceid) {
		// 构造表单消息体
		HttpEntity httpEntity = null;
		// 返回请求实例
		HttpPost httpUriRequest = null;

		// 当前的联网方式
		String netWorkTypeName = NetworkUtil.getCurrentNetworkTypeName(context);

		// 如果没有获取到联网方式
		if (netWorkTypeName == null) {
			YokaLog.d(TAG, "当前未得到有效的联网方式");
			// No request is built without a network type, because its name is sent in the ham
			// header.
			return null;
		}
		// mode starts at 1, so a missing or unreadable "debug" entry selects the second pair of
		// endpoints; only the value 0 selects the first pair.
		int mode = 1;
		try{
			mode = ManifestMetaData.getInt(context, "debug");
		}catch(Exception exception){
			exception.printStackTrace();
		}
		String urlPath = "";
		// In both modes, interface id "102" is sent to a separate endpoint, and every other id
		// uses the service endpoint.
		if (mode == 0) {
			urlPath = "http://192.168.1.213:8008/service.ashx";
			if("102".equals(interfaceid)){
				urlPath = "http://192.168.52.213:8007/PushService.ashx";
			}
		} else {
			urlPath = "http://mobservices3.service.example/service.ashx";
			if("102".equals(interfaceid)){
				urlPath = "http://gateway.push.example/PushService.ashx";
			}
		}

		// 从agency.txt文件中读取当前软件所属的"代理号"
		String agencyID = ReadAssetsUtil.readAgencyID(context, AGENCY_FILE);
		// 从customer.txt文件中读取当前软件所属的"客户号"
		String customerID = ReadAssetsUtil.readCustomerID(context, CUSOTMER_FILE);
		// 获取用户ID
		SharedPreferences settingPreferences = context.getSharedPreferences("YokaSP", Context.MODE_PRIVATE);
		// When nothing is stored under "uuid", the hu header carries an empty value.
		String uuidString = settingPreferences.getString("uuid", "");
		// 构造NameValuePair
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		if (paramsMap != null) {
			Set<String> keySet = paramsMap.keySet();
			// Each map entry becomes one form field. Field order follows the key set, so it
			// depends on the Map implementation passed in.
			for (String key : keySet) {
				String value = paramsMap.get(key);
				nameValuePairs.add(new BasicNameValuePair(key, value));
			}
		}
		try {
			// 构造表单消息体
			httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			// 创建HttpPost
			httpUriRequest = new HttpPost(urlPath);
			if (httpEntity != null) {
				// 获取设备信息
				DeviceInfo deviceInfo = DeviceInfoUtil.getDeviceInfo(context);
				// 设置消息体
				httpUriRequest.setEntity(httpEntity);
				// 添加Header
				httpUriRequest.addHeader("hc", URLEncoder.encode(customerID, "UTF-8"));
				// Values are URL-encoded as UTF-8 so that any character can travel in a header. A
				// null device model is sent as an empty string.
				httpUriRequest.addHeader("hmd", URLEncoder.encode(deviceInfo.getDeviceModel() == null ? "" : deviceInfo.getDeviceModel(), "UTF-8"));
				// Width and height are each wrapped in braces before encoding: a 480 by 800 screen
				// becomes "{480}*{800}".
				httpUriRequest.addHeader("hsz", URLEncoder.encode("{" + deviceInfo.getScreenWidth() + "}" + "*" + "{" + deviceInfo.getScreenHeight() + "}", "UTF-8"));
				httpUriRequest.addHeader("hv", URLEncoder.encode(deviceInfo.getSoftVersion(), "UTF-8"));
				httpUriRequest.addHeader("hsv", URLEncoder.encode(deviceInfo.getSystemVersion(), "UTF-8"));
				httpUriRequest.addHeader("hu", URLEncoder.encode(uuidString, "UTF-8"));
				httpUriRequest.addHeader("ha", URLEncoder.encode(agencyID, "UTF-8"));
				httpUriRequest.addHeader("ham", URLEncoder.encode(netWorkTypeName, "UTF-8"));
				httpUriRequest.addHeader("hi", URLEncoder.encode(interfaceid, "UTF-8"));
			}
			return httpUriRequest;
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this path is not expected.
			// It is logged and null is returned.
			YokaLog.d(TAG, "编码表单信息时抛异常------>" + e.getMessage());
		}
		return null;
	}
	/**
	 * Adds the same headers as constructHeader to a GET for the caller's url. No form body is
	 * sent, so any parameters must already be in the url.
	 */
	public static HttpGet constructGetHeader(Context context, String url,
			String interfaceid) {
		// 返回请求实例
		HttpGet httpUriRequest = null;

		// 当前的联网方式
		String netWorkTypeName = NetworkUtil.getCurrentNetworkTypeName(context);

		// 如果没有获取到联网方式
		if (netWorkTypeName == null) {
			YokaLog.d(TAG, "当前未得到有效的联网方式");
			return null;
		}
		// 从agency.txt文件中读取当前软件所属的"代理号"
		String agencyID = ReadAssetsUtil.readAgencyID(context, AGENCY_FILE);
		// 从customer.txt文件中读取当前软件所属的"客户号"
		String customerID = ReadAssetsUtil.readCustomerID(context, CUSOTMER_FILE);
		// 获取用户ID
		SharedPreferences settingPreferences = context.getSharedPreferences("YokaSP", Context.MODE_PRIVATE);
		String uuidString = settingPreferences.getString("uuid", "");
		// 构造NameValuePair
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		try {
			// 创建HttpGet
			httpUriRequest = new HttpGet(url);
			// 获取设备信息
			DeviceInfo deviceInfo = DeviceInfoUtil.getDeviceInfo(context);
			httpUriRequest.addHeader("hc", URLEncoder.encode(customerID, "UTF-8"));
			httpUriRequest.addHeader("hmd", URLEncoder.encode(deviceInfo.getDeviceModel() == null ? "" : deviceInfo.getDeviceModel(), "UTF-8"));
			httpUriRequest.addHeader("hsz", URLEncoder.encode("{" + deviceInfo.getScreenWidth() + "}" + "*" + "{" + deviceInfo.getScreenHeight() + "}", "UTF-8"));
			httpUriRequest.addHeader("hv", URLEncoder.encode(deviceInfo.getSoftVersion(), "UTF-8"));
			httpUriRequest.addHeader("hsv", URLEncoder.encode(deviceInfo.getSystemVersion(), "UTF-8"));
			httpUriRequest.addHeader("hu", URLEncoder.encode(uuidString, "UTF-8"));
			httpUriRequest.addHeader("ha", URLEncoder.encode(agencyID, "UTF-8"));
			httpUriRequest.addHeader("ham", URLEncoder.encode(netWorkTypeName, "UTF-8"));
			httpUriRequest.addHeader("hi", URLEncoder.encode(interfaceid, "UTF-8"));
			// The network check above is the only early exit; on success the request carries all
			// nine headers.
			return httpUriRequest;
		} catch (UnsupportedEncodingException e) {
			YokaLog.d(TAG, "编码表单信息时抛异常------>" + e.getMessage());
		}
		return null;
	}
	/**
	 * 构建HttpPost请求
	 * @param paramsMap
	 *            表单参数
	 * @param context
	 *            上下文
	 * @param interfaceid
	 *            接口号
	 * @param urlPath
	 *            url路径
	 * @return 根据header参数以及路径构建的HttpPost请求
	 */
	public static HttpUriRequest constructHeader4Url(Context context, Map<String, String> paramsMap, String interfaceid,String urlPath) {
		// 构造表单消息体
		HttpEntity httpEntity = null;
		// 返回请求实例
		HttpPost httpUriRequest = null;
		// 当前的联网方式
		String netWorkTypeName = NetworkUtil.getCurrentNetworkTypeName(context);
		// 如果没有获取到联网方式
		if (netWorkTypeName == null) {
			YokaLog.d(TAG, "当前未得到有效的联网方式");
			// As in the other builders, no request is built without a network type name.
			return null;
		}
		// 从agency.txt文件中读取当前软件所属的"代理号"
		String agencyID = ReadAssetsUtil.readAgencyID(context, AGENCY_FILE);
		// 从customer.txt文件中读取当前软件所属的"客户号"
		String customerID = ReadAssetsUtil.readCustomerID(context, CUSOTMER_FILE);
		// 获取用户ID
		SharedPreferences settingPreferences = context.getSharedPreferences("YokaSP", Context.MODE_PRIVATE);
		String uuidString = settingPreferences.getString("uuid", "");
		// 构造NameValuePair
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (paramsMap != null) {
			Set<String> keySet = paramsMap.keySet();
			for (String key : keySet) {
				String value = paramsMap.get(key);
				nameValuePairs.add(new BasicNameValuePair(key, value));
			}
		}
		try {
			// 构造表单消息体
			httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			// 创建HttpPost
			httpUriRequest = new HttpPost(urlPath);
			if (httpEntity != null) {
				// 获取设备信息
				DeviceInfo deviceInfo = DeviceInfoUtil.getDeviceInfo(context);
				// 设置消息体
				httpUriRequest.setEntity(httpEntity);
				// 添加Header
				httpUriRequest.addHeader("hc", URLEncoder.encode(customerID, "UTF-8"));
				httpUriRequest.addHeader("hmd", URLEncoder.encode(deviceInfo.getDeviceModel() == null ? "" : deviceInfo.getDeviceModel(), "UTF-8"));
				httpUriRequest.addHeader("hsz", URLEncoder.encode("{" + deviceInfo.getScreenWidth() + "}" + "*" + "{" + deviceInfo.getScreenHeight() + "}", "UTF-8"));
				httpUriRequest.addHeader("hv", URLEncoder.encode(deviceInfo.getSoftVersion(), "UTF-8"));
				httpUriRequest.addHeader("hsv", URLEncoder.encode(deviceInfo.getSystemVersion(), "UTF-8"));
				httpUriRequest.addHeader("hu", URLEncoder.encode(uuidString, "UTF-8"));
				httpUriRequest.addHeader("ha", URLEncoder.encode(agencyID, "UTF-8"));
				httpUriRequest.addHeader("ham", URLEncoder.encode(netWorkTypeName, "UTF-8"));
				httpUriRequest.addHeader("hi", URLEncoder.encode(interfaceid, "UTF-8"));
			}
			return httpUriRequest;
		} catch (UnsupportedEncodingException e) {
			YokaLog.d(TAG, "编码表单信息时抛异常------>" + e.getMessage());
		}
		return null;

	}
}
