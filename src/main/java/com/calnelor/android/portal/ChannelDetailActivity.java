/*
 * Shows a channel's articles one per page in a ViewPager, with a bottom bar for liking, sharing,
 * saving to favourites, voting and opening a related page. onCreate reads the article list, start
 * index and channel ID from the Intent, loads cached recommended posts for the channel, and builds
 * the pager. Page changes update the bottom bar, record a page view and mark the article read. The
 * share popup, the like request and the favourites database all act on whichever
 * ChannelDetailsItemFragment is current, found through instantiateItem. Fields such as cachef,
 * shareFilePath and startAccountData hold state between a popup or account screen opening and the
 * click or result that later reads it.
 */
package com.calnelor.android.portal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.calnelor.android.portal.bean.ArticleType;
import com.calnelor.android.portal.bean.ChannelFocusTracerParam;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.PVRequestParams;
import com.calnelor.android.portal.bean.RecommendPost;
import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.database.NewsFavoritesDB;
import com.calnelor.android.portal.database.service.ReadStateUtil;
import com.calnelor.android.portal.util.ChannelUtil;
import com.calnelor.android.portal.util.ChannelYokaTracer;
import com.calnelor.android.portal.util.EntranceAdTracer;
import com.calnelor.android.portal.util.FileUtil;
import com.calnelor.android.portal.util.LocalCachDataManagerByFile;
import com.calnelor.android.portal.util.LoveArticle;
import com.calnelor.android.portal.util.PVTracer;
import com.calnelor.android.portal.util.SDCardUtil;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal.util.Tracer;
import com.calnelor.android.portal.util.WeixinUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.ver2.util.MD5Util;
import com.calnelor.android.portal.ver2.util.WeiboStateUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/**
 * 频道文章详情Activity
 */
@SuppressLint("ShowToast")
public class ChannelDetailActivity extends BaseActivity implements OnClickListener {

	private final String TAG = ChannelDetailActivity.class.getSimpleName();

	/**
	 * Bottom bar buttons; initBottomShareUI must run before resetbottombar or any click handling,
	 * because both use these fields.
	 */
	private ImageView loveButton, shareButton, favoritesButton, voteButton,
			morebButton;
	private LinearLayout bottomBarLayout;

	private ViewPager viewPager;
	private DetailPagerAdapter detailPagerAdapter;
	/**
	 * Articles shown by the pager, trimmed in onCreate so that index 0 is the article the caller
	 * asked to open.
	 */
	private ArrayList<Data> dataList;
	PopupWindow mPop;
	private View bottom_dividerline;
	/**
	 * Channel from the Intent, -1 when absent; it picks the recommended-post cache key and goes
	 * into page-view and read-state keys.
	 */
	public int channelID;

	private int position;
	/** 已经到达最后一条新闻 */
	private Toast mToastLast;

	private LoveArticle loadLoveCounTask;
	private PVTracer pvTracer;
	private YokaApplication app;
	/**
	 * Recommended posts parsed from the cache; stays null when the channel has no cache key or
	 * parsing fails.
	 */
	private ArrayList<RecommendPost> list;
	Tracer tracer;

	LocalCachDataManagerByFile cachDataManagerByFile;
	public static final int RESULTCODE_POSITION = 100;
	public static final int ACCOUNT_RESULT_CODE = 1000;
	/**
	 * One Toast instance reused by showToast so repeated likes replace the same toast.
	 */
	Toast loveToast = null;
	/**
	 * 该选项用以启动不同的微博帐号分享界面
	 */
	public Data startAccountData = null;
	/**
	 * Kept together with startAccountData while the account screen is open, and read again in
	 * onActivityResult.
	 */
	public String startAccountImageURL = null;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list_view_detail_pager);
		detector = new GestureDetector(this);
		cachDataManagerByFile = new LocalCachDataManagerByFile(this);
		this.tracer = new Tracer(context);
		app = (YokaApplication) getApplication();
		initTopbar();
		initBottomShareUI();
		mToastLast = Toast.makeText(context, R.string.the_last_article,
				Toast.LENGTH_SHORT);
		// 居中显示
		mToastLast.setGravity(Gravity.CENTER, 0, 0);
		Intent intent = this.getIntent();
		channelID = intent.getIntExtra("channelID", -1);
		String listStr = "";
		// Only channels 1, 2, 3, 6 and 9 have a recommended-post cache key, formed as channelID +
		// "_" + a fixed number. Any other channel leaves listStr empty, so list stays null.
		switch (channelID) {
		case 1:
			listStr = cachDataManagerByFile.getRecommendPost(channelID
					+ "_" + 36);
			break;
		case 2:
			listStr = cachDataManagerByFile.getRecommendPost(channelID
					+ "_" + 34);
			break;
		case 3:
			listStr = cachDataManagerByFile.getRecommendPost(channelID
					+ "_" + 87);
			break;
		case 6:
			listStr = cachDataManagerByFile.getRecommendPost(channelID
					+ "_" + 97);
			break;
		case 9:
			listStr = cachDataManagerByFile.getRecommendPost(channelID
					+ "_" + 95);
			break;
		}
		// Any parse failure is caught and only printed, so list stays null and pages are built
		// without recommendations.
		try {
			if (!"".equals(listStr)) {
				Gson gson = new Gson();
				list = gson.fromJson(listStr,
						new TypeToken<List<RecommendPost>>() {
						}.getType());
				YokaLog.e("----listSize", list.size() + "----");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		YokaLog.e("qqq---", listStr);
		position = intent.getIntExtra("position", 0);
		ChannelUtil.setTitle(channelID, centerview);
		dataList = (ArrayList<Data>) intent.getSerializableExtra("list");

		// Drops the articles before the requested one. The offset then becomes position - (size -
		// remaining), which is 0 whenever position is within range. For example, position 3 in a
		// list of 10 keeps 7 items, and 3 - (10 - 7) = 0.
		ArrayList<Data> tempdatas = new ArrayList<Data>();
		for (int i = position; i < dataList.size(); i++) {
			tempdatas.add(dataList.get(i));
		}
		position = position - (dataList.size() - tempdatas.size());
		dataList = tempdatas;

		detailPagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.detail_list_view_pager);
		viewPager.setAdapter(detailPagerAdapter);
		viewPager.setCurrentItem(position);
		viewPager.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		YokaLog.d(TAG, TAG + "==onCreate()pageColorState is "
				+ YokaConfig.pageColorState);
		// Records a page view for the first page here, because onPageSelected does not fire for
		// the page the pager starts on.
		pvTracer = new PVTracer(context);
		int id = dataList.get(viewPager.getCurrentItem()).getId();
		PVRequestParams pvrp = new PVRequestParams(channelID + "", id + "");
		pvTracer.tracePV(pvrp);
		YokaLog.d(TAG, "调用17统计" + id + "的资讯");
		changeFavoritesBtnText(id);

		YokaConfig.setHeapSize();

		// Sets the bottom bar for the first article; later pages are handled in onPageSelected.
		resetbottombar(dataList.get(position));
	}

	/**
	 * 根据文章内容、状态适配底部分享栏
	 */
	public void resetbottombar(Data data) {
		// When the article has no pages, all five buttons are disabled. Otherwise share, love and
		// favourites are enabled, vote is enabled only when voteUrl is non-empty, and more only
		// when spreadurl is non-empty. Images are picked from the night mode flag.
		boolean nightMode = YokaConfig.pageColorState;
		YokaLog.e("",
				YokaConfig.pageColorState == true ? "夜间" : "日间");
		ImageView favorites_btn = (ImageView) findViewById(R.id.favorites_btn);
		if (data.getPages() == null || data.getPages().size() <= 0) {
			favorites_btn.setEnabled(false);
			favorites_btn
					.setImageResource(nightMode ? R.drawable.detail_collect
							: R.drawable.detail_collect_night);
			shareButton
					.setImageResource(nightMode ? R.drawable.detail_share
							: R.drawable.detail_share_night);
			shareButton.setEnabled(false);
			loveButton
					.setImageResource(nightMode ? R.drawable.detail_love
							: R.drawable.detail_love_night);
			loveButton.setEnabled(false);
			morebButton
					.setImageResource(nightMode ? R.drawable.detail_more_normal
							: R.drawable.detail_more_disable);
			morebButton.setEnabled(false);

			voteButton
					.setImageResource(nightMode ? R.drawable.detail_vote_normal
							: R.drawable.detail_vote_disenable);
			voteButton.setEnabled(false);
		} else {
			// Re-reads the favourites database so the icon and the Boolean tag that onClick reads
			// match the current article.
			changeFavoritesBtnText(data.getId());
			favorites_btn.setEnabled(true);
			shareButton
					.setImageResource(nightMode ? R.drawable.detail_share_night
							: R.drawable.detail_share);
			shareButton.setEnabled(true);
			loveButton.setImageResource(nightMode ? R.drawable.detail_love_night
					: R.drawable.detail_love);
			loveButton.setEnabled(true);
			voteButton.setEnabled(TextUtils.isEmpty(data.voteUrl) ? false
					: true);
			if (!voteButton.isEnabled()) {
				voteButton
						.setImageResource(nightMode ? R.drawable.detail_vote_normal
								: R.drawable.detail_vote_disenable);
			} else {

				voteButton.setImageResource(R.drawable.detail_vote_enable);
			}

			morebButton
					.setEnabled(TextUtils.isEmpty(data.spreadurl) ? false
							: true);
			if (!morebButton.isEnabled()) {
				morebButton
						.setImageResource(nightMode ? R.drawable.detail_more_normal
								: R.drawable.detail_more_disable);
			} else {
				morebButton.setImageResource(R.drawable.detail_more_click);
			}

		}

		findViewById(R.id.bottom_dividerline).setBackgroundResource(
				nightMode ? R.color.topbar_bottom_night : R.color.topbar_bottom);

	}

	/**
	 * 自定义Toast显示
	 * 
	 * @param context
	 * @param layout
	 *            自定义Toast布局
	 * @param msg
	 *            消息
	 * @param showTime
	 *            显示时长，false为短时间，true为长时间
	 */
	private void showToast(Context context, View layout, String msg,
			boolean showTime) {
		// The layout must contain a TextView with id msg, because the message is written into it.
		if (loveToast == null) {
			loveToast = new Toast(context);
		}
		if (showTime) {
			loveToast.setDuration(Toast.LENGTH_LONG);
		} else {
			loveToast.setDuration(Toast.LENGTH_SHORT);
		}
		loveToast.setView(layout);
		TextView tv = (TextView) layout.findViewById(R.id.msg);
		tv.setText(msg);
		loveToast.setGravity(Gravity.CENTER, 0, 0);
		loveToast.show();
	}

	/**
	 * 底部分享栏
	 */
	private void initBottomShareUI() {
		bottomBarLayout = (LinearLayout) findViewById(R.id.bottom_bar);
		bottom_dividerline = findViewById(R.id.bottom_dividerline);
		loveButton = (ImageView) findViewById(R.id.love_btn);
		shareButton = (ImageView) findViewById(R.id.share_btn);
		favoritesButton = (ImageView) findViewById(R.id.favorites_btn);
		voteButton = (ImageView) findViewById(R.id.vote_btn);
		morebButton = (ImageView) findViewById(R.id.more_btn);

		favoritesButton.setOnClickListener(this);
		loveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		voteButton.setOnClickListener(this);
		morebButton.setOnClickListener(this);

		bottomBarLayout
				.setBackgroundResource(YokaConfig.pageColorState ? R.color.top_footbar_bar_night
						: R.color.top_footbar_bar);
	}

	File cachef, shareFile;
	String shareFilePath;

	public void showPopupWindow(final boolean isSaveVisible,
			final String netUrl, final Bitmap mBitmap, final Data data,
			final int judgeFrom, final boolean isImgShare) {
		// Cleared on every call so that a file left from an earlier share is never sent with a
		// later one. The click listeners below read these fields when they are clicked, not when
		// they are created.
		cachef = null;
		shareFile = null;
		shareFilePath = null;

		if (!TextUtils.isEmpty(netUrl)) {
			// Reuses the copy of the image already in ImageLoader's disc cache.
			// FileUtil.createShareFile makes the file passed to the WeChat share. shareFilePath is
			// "" when that fails and stays null when there is no URL or cached file.
			cachef = DiscCacheUtils.findInCache(netUrl, ImageLoader
					.getInstance().getDiscCache());
			if (cachef != null) {
				shareFile = FileUtil.createShareFile(context,
						cachef.getAbsolutePath(), mBitmap, netUrl);
				shareFilePath = shareFile != null ? shareFile.getAbsolutePath()
						: "";
			}
		}

		String url = data.getUrl();
		// Changes the passed Data itself: an empty URL is replaced by a fixed default address, and
		// any other URL is trimmed.
		data.setUrl(TextUtils.isEmpty(url) ? "http://mobile.portal.example/home/detail/2"
				: url.trim());

		// The popup is built once and reused. Listeners are set again on every call so that they
		// capture this call's data, URL and bitmap.
		if (mPop == null) { // 创建PopupWindow实例
			View popWinView = getLayoutInflater().inflate(
					R.layout.layout_chanel_detail_share, null);
			// 指定PopupWindow宽度、高度
			mPop = new PopupWindow(popWinView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// 注意不能少了这句，否则下面的PopupWindow.dismiss()将不会起作用，比如在点击屏幕返回键时窗口将不会消失
			BitmapDrawable bd = new BitmapDrawable();
			// Alpha 204 out of 255 makes the background about 80% opaque.
			bd.setAlpha(204);
			mPop.setBackgroundDrawable(bd);
			mPop.setFocusable(true);
			// 设置触摸可使PopupWindow消失
			mPop.setOutsideTouchable(true);
		}

		View view = mPop.getContentView();

		ImageButton save = (ImageButton) view.findViewById(R.id.save);// 收藏

		ImageButton sina = (ImageButton) view.findViewById(R.id.sina);
		
		sina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismissPopwindow();
				// 新浪微博
				if (!SDCardUtil.sdCardExists()) {
					Toast.makeText(context,
							getString(R.string.sdcard_unvailable),
							Toast.LENGTH_SHORT).show();
				} else {
					// judgeFrom chooses which trace event is sent; values other than 1 and 2 send
					// none.
					switch (judgeFrom) {
					case 1:
						tracer.trace("1003054");
						break;
					case 2:
						tracer.trace("1003045");
						break;
					}

					if (!WeiboStateUtil
							.getSinaWeiboState(ChannelDetailActivity.this.context)) {
						// If the user is not logged in, the share target is saved here and the
						// share resumes in onActivityResult after AccountActivity returns
						// ACCOUNT_RESULT_CODE.
						startAccountData = data;
						startAccountImageURL = netUrl;
						// 没登录帐号就先进入帐号选择界面
						Intent intent = new Intent(
								ChannelDetailActivity.this.context,
								AccountActivity.class);
						intent.putExtra("JUDGE_SHARE", true);
						startActivityForResult(intent, ACCOUNT_RESULT_CODE);

					} else {
						// 新浪微博处理操作
						Intent intent = new Intent(
								ChannelDetailActivity.this.context,
								WeiboShareActivity.class);

						if (data != null)
							intent.putExtra("data", data);
						intent.putExtra("imageSd", netUrl);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ChannelDetailActivity.this.startActivity(intent);
					}

				}
			}
		});

		ImageButton pengyou = (ImageButton) view.findViewById(R.id.pengyou);

		ImageButton weixin = (ImageButton) view.findViewById(R.id.weixin);

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks run in order: no path means the image is not cached; SD card present and
				// no file starts the save; no SD card and an existing file each show their own
				// message. The save task is given the bitmap passed to this method.
				String cachedPath = cachef == null ? null : cachef.getAbsolutePath();
				String path = getSDImagePath(cachedPath, netUrl);
				boolean isExist = path != null && isExist(path);
				if (path == null) {
					ToastUtil.showToast(context, context.getResources()
							.getString(R.string.save_fail_reason1), false);
				} else if (SDCardUtil.sdCardExists() && !isExist) {
					SaveFavouriteImageAsyncTask saveTask = new SaveFavouriteImageAsyncTask(
							context, path);
					saveTask.execute(mBitmap);
				} else if (!SDCardUtil.sdCardExists()) {
					ToastUtil.showToast(
							context,
							context.getResources().getString(
									R.string.save_fail_reason), false);
				} else if (isExist) {
					ToastUtil
							.showToast(
									context,
									context.getResources().getString(
											R.string.file_exist), false);
				}

				dismissPopwindow();
			}

		});

		pengyou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();
				if (isSaveVisible) {
					tracer.trace("1003053");
				} else {
					tracer.trace("1003044");
				}
				String localImgUrl = shareFilePath;// 微信分享要用的本地图片路径
				YokaLog.d("CCCCC", "分享信息至朋友圈==localImgUrl is "
						+ localImgUrl);
				// Sends the same data as the weixin button, but passes 0 as the last argument
				// where weixin passes 1. localImgUrl may be null or "" when no cached image was
				// found.
				WeixinUtil.sendToWeiXin(context, localImgUrl, data,
						isSaveVisible, 0);
			}

		});
		weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();

				if (isSaveVisible) {
					tracer.trace("1003052");
				} else {
					tracer.trace("1003043");
				}
				String localImgUrl = shareFilePath;// 微信分享要用的本地图片路径
				YokaLog.d("CCCCC", "分享信息给微信好友==localImgUrl is "
						+ localImgUrl);
				WeixinUtil.sendToWeiXin(context, localImgUrl, data,
						isSaveVisible, 1);
			}

		});

		if (isSaveVisible == true) {
			save.setVisibility(View.VISIBLE);
		} else {
			save.setVisibility(View.GONE);
		}
		// Calling this method again while the popup is open closes it, so the share button works
		// as a toggle.
		if (mPop.isShowing()) {
			mPop.dismiss();
		} else {
			mPop.showAtLocation(shareButton, Gravity.CENTER, 0, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so any child activity that returns one of
		// these codes triggers the matching branch.
		switch (resultCode) {
		case RESULTCODE_POSITION:
			FragmentStatePagerAdapter f = (FragmentStatePagerAdapter) viewPager
					.getAdapter();
			ChannelDetailsItemFragment currentFragment = (ChannelDetailsItemFragment) f
					.instantiateItem(viewPager, viewPager.getCurrentItem());
			// Moves the current page to the "pager_postion" extra, or to 0 when that extra is
			// missing.
			currentFragment.seekPostion(data.getIntExtra("pager_postion", 0));
			break;
		case ACCOUNT_RESULT_CODE:
			// 帐号选择完成后进入微博分享界面
			Intent intent = new Intent(
					ChannelDetailActivity.this.context,
					WeiboShareActivity.class);
			if (startAccountData != null)
				intent.putExtra("data", startAccountData);
			if (startAccountImageURL != null)
				intent.putExtra("imageSd", startAccountImageURL);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ChannelDetailActivity.this.startActivity(intent);
			break;
		}
	}

	private void dismissPopwindow() {
		if (ChannelDetailActivity.this.mPop != null
				&& ChannelDetailActivity.this.mPop.isShowing()) {
			ChannelDetailActivity.this.mPop.dismiss();
		}
	}

	/**
	 * Static version of the popup's save action for a known image URL. The save task here gets the
	 * cached file path as a string instead of a Bitmap.
	 */
	static public void saveImageToGallery(String imageurl, Context mContext) {
		File cachef = DiscCacheUtils.findInCache(imageurl, ImageLoader
				.getInstance().getDiscCache());
		String cachedPath = cachef == null ? null : cachef.getAbsolutePath();
		String path = getSDImagePath(cachedPath, imageurl);

		boolean isExist = false;
		// A null path (the picture is not in the disk cache) starts no save task; the user is
		// told the picture has not loaded.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			isExist = file.exists();
		}
		if (TextUtils.isEmpty(path)) {
			ToastUtil.showToast(mContext, mContext.getResources()
					.getString(R.string.save_fail_reason1), false);
		} else if (SDCardUtil.sdCardExists() && !isExist) {
			SaveFavouriteImageAsyncTask saveTask = new SaveFavouriteImageAsyncTask(
					mContext, path);
			saveTask.execute(cachedPath);
		} else if (!SDCardUtil.sdCardExists()) {
			ToastUtil.showToast(mContext,
					mContext.getResources()
							.getString(R.string.save_fail_reason), false);
		} else if (isExist) {
			ToastUtil.showToast(mContext,
					mContext.getResources().getString(R.string.file_exist),
					false);
		}
	}

	/**
	 * 返回图片在sd卡中的保存路径，参数为空时返回null
	 */
	public static String getSDImagePath(String imagePath, String imageUrl) {
		// The file name is the MD5 of the local cache path, not of the URL, so the same cached
		// file always maps to the same name and a second save finds it already present. A URL
		// ending in ".GIF" in any letter case gets ".gif"; every other URL gets ".png".
		if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(imageUrl)) {
			return null;
		}

		String last = ".png";
		if (imageUrl.toLowerCase().endsWith(".gif")) {
			last = ".gif";
		}
		String md5Str = MD5Util.stringToMD5(imagePath);
		md5Str = md5Str + last;
		String path = Directory.FAVOUTITE_DIR + md5Str;

		return path;
	}

	private boolean isExist(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * instantiateItem returns the fragment the adapter already holds for that index, so this gives
	 * the page on screen without creating a new one.
	 */
	public ChannelDetailsItemFragment getCurrentFragment() {
		FragmentStatePagerAdapter f = (FragmentStatePagerAdapter) viewPager
				.getAdapter();
		return (ChannelDetailsItemFragment) f
				.instantiateItem(viewPager, viewPager.getCurrentItem());
	}

	static class DetailItem {
		String value;

		int width;
		int height;
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		/**
		 * Read when the listener is created, which happens after setCurrentItem in onCreate, so it
		 * starts at the first page shown.
		 */
		int lastest_p = viewPager.getCurrentItem();
		/**
		 * Starts at -1, so the first state change on page 0 or later takes the second branch and
		 * sends the second trace event. For example, if the current item is 0, -1 < 0 traces and
		 * sets againItem to 0.
		 */
		private int againItem = -1;

		@Override
		public void onPageSelected(final int index) {
			FragmentStatePagerAdapter f = (FragmentStatePagerAdapter) viewPager
					.getAdapter();
			ChannelDetailsItemFragment currentFragment = (ChannelDetailsItemFragment) f
					.instantiateItem(viewPager, index);
			ChannelDetailsItemFragment latestFragment = (ChannelDetailsItemFragment) f
					.instantiateItem(viewPager, lastest_p);

			YokaLog.p("onPageSelected--->" + index);
			if (currentFragment != null) {
				// The page that becomes current is told it is centred and the page being left is
				// told it left, before lastest_p moves on to the new index.
				currentFragment.backCenter();
			}
			if (latestFragment != null) {
				latestFragment.leaveCenter();
			}
			lastest_p = index;

			// 调用17的方法
			int id = dataList.get(viewPager.getCurrentItem()).getId();
			PVRequestParams pvrp = new PVRequestParams(channelID + "", id
					+ "");
			pvTracer.tracePV(pvrp);
			YokaLog.d(TAG, "调用17统计" + id + "的资讯");
			YokaLog.d("scroll", "onPageScrollStateChanged()==arg0 is " + index
					+ ",id is " + id);
			position = position + 1;
			String key = channelID + "_" + id;
			// Marks the article read under the key channelID_id, the same form used for page
			// views.
			ReadStateUtil.getIntance().putState(key, true);
			resetbottombar(currentFragment.data);
		}

		// 这个方法告诉哪个页面滑动，也包含了那个方向的百分比
		@Override
		public void onPageScrolled(int index, float offset,
				int offetPixcel) {
			// Set to true on every scroll callback and never reset to false here.
			YokaConfig.isViewpagerScrowed = true;
		}

		/**
		 * 对viewpager滑动状态进行监听 state=0，空闲 state=1，正在拖动 state=2，自动滑向目标页
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			if (this.againItem > viewPager.getCurrentItem()) {
				this.againItem = viewPager.getCurrentItem();
				tracer.trace("1003047");
			} else if (this.againItem < viewPager.getCurrentItem()) {
				this.againItem = viewPager.getCurrentItem();
				tracer.trace("1003048");
			}
			YokaLog.d("scroll", "onPageScrollStateChanged()==arg0 is " + state
					+ ",againItem is " + againItem);
			// Removes focus from any focused view when a drag starts.
			if (ViewPager.SCROLL_STATE_DRAGGING == state) {
				if (getCurrentFocus() != null) {
					getCurrentFocus().clearFocus();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		exitCurrentActivity(ChannelDetailActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		YokaLog.d(TAG, "onResume()");
		if (mPop != null) {
			// Closes the share popup whenever the activity returns to the foreground.
			if (ChannelDetailActivity.this.mPop.isShowing()) {
				ChannelDetailActivity.this.mPop.dismiss();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void showBottomBarLayout() {
		// The bottom bar, top bar and divider are always shown or hidden together, depending on
		// the bottom bar's current visibility.
		if (bottomBarLayout.getVisibility() != View.VISIBLE) {
			bottomBarLayout.setVisibility(View.VISIBLE);
			top_bar.setVisibility(View.VISIBLE);
			bottom_dividerline.setVisibility(View.VISIBLE);

		} else {
			bottomBarLayout.setVisibility(View.GONE);
			top_bar.setVisibility(View.GONE);
			bottom_dividerline.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showBottomBarLayout();
			ChannelDetailActivity.super.openOptionsMenu();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back with the popup open only closes the popup. super.onKeyDown is skipped, so the
			// activity stays open.
			if (mPop != null) {
				if (ChannelDetailActivity.this.mPop.isShowing()) {
					ChannelDetailActivity.this.mPop.dismiss();
					return false;
				}
			}

		}
		return super.onKeyDown(keyCode, e);
	}

	@Override
	protected void onStop() {
		super.onStop();
		dismissPopwindow();
	}

	private class DetailPagerAdapter extends FragmentStatePagerAdapter {

		public DetailPagerAdapter(FragmentManager fm) {
			super(fm);

		}
		
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Fragment getItem(int position) {

			List<Integer> list1 = new ArrayList<Integer>();
			List<RecommendPost> toDetail = new ArrayList<RecommendPost>();
			// With more than three recommended posts, three different random indices are drawn. A
			// repeated index decrements j so that draw is retried, and at least four posts make
			// three distinct ones always reachable. For example, with 5 posts, draws 2, 2, 4, 0
			// give posts 2, 4, 0. Otherwise the whole list, which may be null or hold up to three
			// posts, is passed on.
			if (list != null && list.size() > 3) {
				// 随机选取三条不重复的推荐文章
				Random random = new Random();
				for (int j = 1; j < 4; j++) {
					int randomInt = random.nextInt(list.size());
					if (list1.contains(randomInt)) {
						YokaLog.e("---------i", j + "");
						j--;
						YokaLog.e("---------i", j + "");
					} else {
						list1.add(randomInt);
						RecommendPost toDetailPost = list.get(randomInt);
						toDetail.add(toDetailPost);
					}

				}
				YokaLog.e("------activity-randomlist", toDetail.toString());
				return ChannelDetailsItemFragment.newInstance(
						dataList.get(position), position, toDetail);
			} else{
				return ChannelDetailsItemFragment.newInstance(
						dataList.get(position), position, list);
			}

		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			YokaLog.p("setPrimaryItem--->" + position);
			ChannelDetailsItemFragment fragment = (ChannelDetailsItemFragment) object;
			// ViewPager calls setPrimaryItem whenever it settles the primary page, which may
			// happen more than once for the same page, so initnet runs for whichever page is
			// current.
			fragment.initnet();

		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

	}

	GestureDetector detector;

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int currPosition = viewPager.getCurrentItem();
		// A leftward fling (negative velocity) on the last page shows the last-article toast. A
		// rightward fling on the first page closes the activity, and only that case returns true.
		if (velocityX < 0) {
			if (viewPager.getCurrentItem() == dataList.size() - 1) {
				mToastLast.show();
			}
		} else if (velocityX > 0 && currPosition == 0) {
			this.finish();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		ChannelDetailsItemFragment currentFragment = (ChannelDetailsItemFragment) detailPagerAdapter
				.instantiateItem(viewPager, viewPager.getCurrentItem());
		// Clicks do nothing while the current article has no pages, matching the disabled state
		// set by resetbottombar.
		if (currentFragment.data != null
				&& currentFragment.data.getPages() != null
				&& currentFragment.data.getPages().size() != 0) {
			switch (v.getId()) {
			case R.id.love_btn:
				requestLove(true);
				break;
			case R.id.share_btn:
				tracer.trace("1003042");
				if (dataList.size() > 0) {
					Data data = currentFragment.data;
					if (data.getPages() != null) {
						showPopupWindow(false, "", null, data, 2, false);
						YokaLog.e("ChannelDetailActivity", "data--11---->"
								+ data);
					}
				}
				break;
			case R.id.favorites_btn:
				NewsFavoritesDB favoritesDb = NewsFavoritesDB.getInstance(
						context);
				try {
					Data co = currentFragment.data.collectdata;
					Data listdata = dataList.get(viewPager.getCurrentItem());
					// The list item's image collection is copied onto collectdata before it is
					// stored, when the list item has one.
					if (listdata.imgCollections != null) {
						co.imgCollections = listdata.imgCollections;
					}
					// The tag was set by changeFavoritesBtnText: true means the article is already
					// stored, so this click removes it.
					Boolean tag = (Boolean) v.getTag();
					if (!tag) {
						tracer.trace("1003040");
						// Favourites are capped at 200 stored articles. The break here leaves the
						// switch after the finally block closes the database, so the icon is not
						// refreshed.
						if (favoritesDb.getCounts() >= 200) {
							Toast.makeText(context,
									getString(R.string.fav_collect_max),
									Toast.LENGTH_SHORT).show();
							break;
						} else {
							// 操作数据库
							favoritesDb.insertData(co);
							Toast.makeText(context,
									getString(R.string.fav_collect_success),
									Toast.LENGTH_SHORT).show();
							// Adding a favourite also sends a like, without the count toast.
							requestLove(false);
						}
					} else {
						// 取消
						tracer.trace("1003041");
						favoritesDb.deleteData(currentFragment.data.getId());
						Toast.makeText(context,
								getString(R.string.fav_cancel_success),
								Toast.LENGTH_SHORT).show();
					}

					if (co != null) {
						changeFavoritesBtnText(co.getId());
					}
				} finally {
					favoritesDb.close();
				}
				break;
			case R.id.vote_btn:// 投票
			{
				Intent intent = new Intent(this, BuildinWebViewActivity.class);
				intent.putExtra("url", currentFragment.data.voteUrl);
				startActivity(intent);

			}
				break;
			case R.id.more_btn:// 相关活动
			{
				Intent intent = new Intent(this, BuildinWebViewActivity.class);
				intent.putExtra("url", currentFragment.data.spreadurl);
				startActivity(intent);
				// For articles whose articleType equals ArticleType.RUANWEN.value, opening the
				// related page is also traced. EntranceAdTracer runs only when dcurl is not blank,
				// and ChannelYokaTracer always runs, with dcurl or "".
				if (currentFragment.data != null
						&& currentFragment.data.articleType == ArticleType.RUANWEN.value) {
					String showUrl = currentFragment.data.dcurl;
					if (StringUtils.isNotBlank(showUrl)) {
						EntranceAdTracer tracer = new EntranceAdTracer(context);
						tracer.execute(showUrl);
						new ChannelYokaTracer(context)
								.execute(new ChannelFocusTracerParam(
										currentFragment.data.getId(), showUrl,
										6));
					} else {
						new ChannelYokaTracer(context)
								.execute(new ChannelFocusTracerParam(
										currentFragment.data.getId(), "", 6));
					}
				}
			}
				break;
			default:
				break;
			}
		}
	}

	private void changeFavoritesBtnText(int id) {
		// Checks whether the article is stored in favourites; the icon and the Boolean tag follow
		// from that, and onClick reads the tag.
		Data data = NewsFavoritesDB.getInstance(context).fetchDataById(id);
		ImageView favoritesBtn = (ImageView) findViewById(R.id.favorites_btn);
		if (data != null) {
			favoritesBtn.setImageResource(R.drawable.detail_collected);
			favoritesBtn.setTag(Boolean.valueOf(true));
		} else {
			favoritesBtn
					.setImageResource(YokaConfig.pageColorState ? R.drawable.detail_collect_night
							: R.drawable.detail_collect);
			favoritesBtn.setTag(Boolean.valueOf(false));
		}
	}

	private void requestLove(final boolean isShowToast) {
		// Cancels any like request still running so that only one is active.
		if (loadLoveCounTask != null) {
			loadLoveCounTask.cancel(true);
		}
		loadLoveCounTask = new LoveArticle(context, isShowToast);
		loadLoveCounTask
				.setHttpResultCallback(new LoveArticle.HttpResultCallback() {

					@Override
					public void onSuccess(Object object) {
						// The result is cast to Integer, shown as the toast text when the request
						// was made with a toast, and sent to the current page's header unless the
						// activity is finishing. onFailed does nothing.
						int result = (Integer) object;
						LayoutInflater inflate = LayoutInflater.from(context);
						View view = inflate.inflate(R.layout.love_toast, null);
						if (loadLoveCounTask.isShowToast) {
							showToast(context, view, result + "", false);
						}
						ChannelDetailActivity activity = (ChannelDetailActivity) mActivity;
						ChannelDetailsItemFragment currentFragment = (ChannelDetailsItemFragment) detailPagerAdapter
								.instantiateItem(viewPager,
										viewPager.getCurrentItem());
						if (activity.detailPagerAdapter != null
								&& activity.viewPager != null
								&& !activity.isFinishing()) {
							currentFragment.updateIndexHeadView(result);
						}

					}

					@Override
					public void onFailed() {
					}

				});
		// The article ID comes from dataList at the current pager index, so it matches the page
		// that is showing when the request starts.
		String articleId = dataList.get(viewPager.getCurrentItem()).getId()
				+ "";
		loadLoveCounTask.execute(articleId);
	}
}
