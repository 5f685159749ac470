/*
 * Shows a full-screen entrance ad image for a set time and then hands off to SlidingActivity.
 * instantiate reads the display time from shared preferences and the EntranceAd from the launching
 * intent, then loads the cached image and crops it to the screen. It then reports the show to both
 * tracers and schedules a CLOSE message. The ad ends in exit() in one of two ways: the CLOSE
 * message reaches handleMessage, or a tap on the image reaches onClick. exit() forwards the
 * launching intent's extras to SlidingActivity and finishes. A missing intent, ad or local image
 * makes instantiate call exit() at once, so the ad screen is skipped.
 */
package com.calnelor.android.portal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.calnelor.android.portal.bean.DeviceInfo;
import com.calnelor.android.portal.bean.EntranceAd;
import com.calnelor.android.portal.bean.EntranceAdTracerParam;
import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.util.AdPicCutter;
import com.calnelor.android.portal.util.BitmapUtil;
import com.calnelor.android.portal.util.DeviceInfoUtil;
import com.calnelor.android.portal.util.EntranceAdTracer;
import com.calnelor.android.portal.util.EntranceAdYokaTracer;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;

import org.apache.commons.lang3.StringUtils;

public class EntranceAdActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

	/** Activity标签  */
	private static final String TAG = "EntranceAdActivity";
	/** 关闭本Activity的的what */
	private static final int CLOSE = -1;
	/**
	 * Shared preferences file that supplies entrance_ad_show_time.
	 */
	private SharedPreferences sp;
	/** 外部传入的启动屏广告参数 */
	private EntranceAd entranceAd;
	/** 广告展示画面*/
	private ImageView imageView;
	/** 消息处理器 */
	private Handler handler;
	/** 展示时长 默认3秒*/
	private String showTime;
	/** 广告图Bitmap*/
	private Bitmap adBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_entrance_ad);
		instantiate();
	}

	/**
	 * 实例化启动屏广告
	 */
	private void instantiate() {
		// The handler is built on the thread running onCreate and calls back into handleMessage,
		// which is how the delayed CLOSE message ends the ad.
		handler = new Handler(this);
		sp = getSharedPreferences("YokaSP", Context.MODE_PRIVATE);
		// 展示时长
		showTime = sp.getString("entrance_ad_show_time", "3000");
		Intent intent = getIntent();
		if (intent != null) {
			// 获取广告参数
			entranceAd = (EntranceAd) intent.getSerializableExtra("entranceAd");
			if(entranceAd != null){
				// 实例化广告展示的ImageView
				imageView = (ImageView) findViewById(R.id.entrance_ad_bg);
				// 获取广告图存放路径
				String phourl = entranceAd.getPhourl();
				String filePath = Directory.ENTRANCE_AD+ phourl.substring(phourl.lastIndexOf("/") + 1, phourl.length());
				// 获取广告图
				Bitmap bitmap = BitmapUtil.loadLocalBitmap(context,filePath);
				if(bitmap != null){
					// The cached image is cropped to the device's screen width and height, and
					// only the cropped bitmap is kept in adBitmap, which onDestroy recycles.
					DeviceInfo deviceInfo = DeviceInfoUtil.getDeviceInfo(context);
					// 裁剪图片
					adBitmap = AdPicCutter.getAdPic4bm(bitmap, deviceInfo.getScreenWidth(), deviceInfo.getScreenHeight());
					// 设置图片
					imageView.setImageBitmap(adBitmap);
					String showurl = entranceAd.getAdurl().getShowUrl();
					// The first tracer runs only when a show URL exists. The second tracer always
					// runs, with event code 7 and either the show URL or an empty string.
					if(StringUtils.isNotBlank(showurl)){
						// 发送请求，记录用户查看行为
						new EntranceAdTracer(context).execute(showurl);
						YokaLog.d(TAG, "\u8bf7\u6c42ID\u4e3a--->"+entranceAd.getId()+"<---\u7684showurl--->"+showurl);
						
						EntranceAdYokaTracer yokaTracer= new EntranceAdYokaTracer(context);
						yokaTracer.execute(new EntranceAdTracerParam(entranceAd.getId(), showurl, 7));
					}else{
						EntranceAdYokaTracer yokaTracer= new EntranceAdYokaTracer(context);
						yokaTracer.execute(new EntranceAdTracerParam(entranceAd.getId(), "", 7));
					}
					String url = entranceAd.getLinkurl();
				    // Integer.parseInt needs ptype to be numeric. Types 1, 3 and any unlisted
				    // value make the image clickable only when linkurl is non-blank; type 2 never
				    // gets a click listener, so a tap does nothing.
				    switch(Integer.parseInt(entranceAd.getPtype())){
				    case 1:
					case 3:
						if(StringUtils.isNotBlank(url)){
							// 广告图有URL，才绑定点击事件
							imageView.setOnClickListener(this);
						}
						break;
				    case 2:
				    	// 不跳转
				    	break;
				    default:
				    	if(StringUtils.isNotBlank(url)){
							// 广告图有URL，才绑定点击事件
							imageView.setOnClickListener(this);
						}
				    	break;
				    }
				    // 开始倒计时
					handler.sendEmptyMessageDelayed(CLOSE, Long.valueOf(showTime));
				}else{
					YokaLog.d(TAG, "\u672c\u5730\u6ca1\u6709\u5165\u53e3\u5e7f\u544a\u7684\u56fe\u7247");
					// 本地没有广告图  直接退出
					exit();
				}
			}else{
				// 外部传入参数为空 直接退出
				exit();
			}
		}else{
			// 外部传入intent为空 直接退出
			exit();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// 1 opens the in-app web view. 3 sends ACTION_VIEW, pinned to the stock browser only if
		// that package is installed; otherwise the system picks the viewer. Any other type opens
		// no link.
		switch(Integer.parseInt(entranceAd.getPtype())){
		case 1: // 启动APP内置浏览器
			intent = new Intent(EntranceAdActivity.this, BuildinWebViewActivity.class);
			intent.putExtra("url", entranceAd.getLinkurl());
			break;
		case 3: // 启动手机默认浏览器
			intent = new Intent();
			// 新建任务栈
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(entranceAd.getLinkurl()));
			try {
				getPackageManager().getPackageInfo("com.android.browser", 0);
				intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			} catch (PackageManager.NameNotFoundException e) {
				YokaLog.e(e);
			}
			break;
	    default:break;
		}
		
		// Clicks are reported the same way as shows but with event code 8, and the second tracer
		// reports even without a click URL.
		String clickUrl = entranceAd.getAdurl().getClickUrl();
		if(StringUtils.isNotBlank(clickUrl)){
			// 发送请求，记录广告点击行为
			new EntranceAdTracer(context).execute(clickUrl);
			YokaLog.d(TAG, "\u8bf7\u6c42ID\u4e3a--->"+entranceAd.getId()+"<---\u7684clickurl--->"+clickUrl);
			
			EntranceAdYokaTracer yokaTracer= new EntranceAdYokaTracer(context);
			yokaTracer.execute(new EntranceAdTracerParam(entranceAd.getId(), clickUrl, 8));
		}else{
			EntranceAdYokaTracer yokaTracer= new EntranceAdYokaTracer(context);
			yokaTracer.execute(new EntranceAdTracerParam(entranceAd.getId(), "", 8));
		}
		// exit() starts SlidingActivity and finishes this screen before the link intent is
		// started, so the web view or browser is started last and appears above the column home
		// page.
		exit();
		// 启动浏览器
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only CLOSE is handled; returning false lets the Handler's own handleMessage run as well.
		switch(msg.what){
		case CLOSE:
			// 广告展示完毕后跳转到栏目主页
			exit();
			break;
		}
		return false;
	}
	
	/**
	 * 返回键不做处理，让广告一直展示
	 */
	@Override
	public void onBackPressed() {
		// super is not called, so the back key cannot dismiss the ad before the timer or a tap
		// does.
		YokaLog.d(TAG, "\u5e7f\u544a\u9875\u9762\u70b9\u51fb\u8fd4\u56de\u952e");
	}

	private void exit(){
		// Every extra from the launching intent, including the EntranceAd, is copied onto the
		// SlidingActivity intent so that screen receives the same parameters.
		Intent intent = new Intent(this, SlidingActivity.class);
		if (getIntent() != null) {
			intent.putExtras(getIntent());
		}
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing a pending CLOSE keeps handleMessage from calling exit() after this activity is
		// destroyed.
		YokaLog.d(TAG, "\u9500\u6bc1\u5e7f\u544a\u5c55\u793a\u9875");
		// 清除Handler
		if (handler.hasMessages(CLOSE)) {
			// 清空消息队列
			handler.removeMessages(CLOSE);
			handler = null;
		}else{
			handler = null;
		}
		// The image view is cleared before the recycle so it no longer holds the freed bitmap, and
		// the isRecycled check prevents a second recycle.
		if(adBitmap != null && !adBitmap.isRecycled()){
			imageView.setImageBitmap(null);
			adBitmap.recycle();
			YokaLog.d(TAG, "\u56de\u6536\u5e7f\u544a\u56fe\u7247");
		}
	}
}
