/*
 * Shows an article's picture pages in a horizontal gallery, with a bottom bar to collect, like and
 * share the article. onCreate reads the passed Data and channel id and builds the image options.
 * initview then wires the views, and initdata swaps in a file-cached copy of the article if one
 * exists, overlays a separately cached like count, and either fetches the details from the network
 * or only refreshes the like count. refreshUI keeps just the pages that carry an [img] tag, using
 * parsePager, and gives them to the gallery adapter; it runs again whenever fresh Data arrives.
 * The share popup is built once and reused, but its button handlers are bound again on every show.
 */
package com.calnelor.android.portal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.calnelor.android.portal.adapter.ImageListAdapter;
import com.calnelor.android.portal.bean.ArticleRequestParams;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.PVRequestParams;
import com.calnelor.android.portal.bean.Page;
import com.calnelor.android.portal.database.NewsFavoritesDB;
import com.calnelor.android.portal.extra.TopFocusGallery;
import com.calnelor.android.portal.util.ChannelUtil;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.DisplayUtil;
import com.calnelor.android.portal.util.FetchChannelDetails;
import com.calnelor.android.portal.util.FetchChannelDetails.OnFetchArticleDataListener;
import com.calnelor.android.portal.util.FetchLikeNum;
import com.calnelor.android.portal.util.FileUtil;
import com.calnelor.android.portal.util.LocalCachDataManagerByFile;
import com.calnelor.android.portal.util.LoveArticle;
import com.calnelor.android.portal.util.LoveArticle.HttpResultCallback;
import com.calnelor.android.portal.util.PVTracer;
import com.calnelor.android.portal.util.SDCardUtil;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal.util.Tracer;
import com.calnelor.android.portal.util.WeixinUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.ver2.util.StreamUtil;
import com.calnelor.android.portal.ver2.util.WeiboStateUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class DefaultScanPictorialActivity extends BaseActivity implements OnClickListener{

	/**
	 * Gallery of the filtered picture pages; its raw touches are sent to detector.
	 */
	TopFocusGallery imageGallery;
	/**
	 * Created with this activity as the listener, so flings reach onFling below.
	 */
	GestureDetector detector;

	DisplayImageOptions options;
	protected ImageLoader imageLoader;
	ImageListAdapter adapter;

	/**
	 * The like request in flight; starting a new one cancels the previous one, and onDestroy
	 * cancels it too.
	 */
	LoveArticle loadLoveCounTask;
	/**
	 * Non-null only while a like-count refresh runs, which keeps initdata from starting a second
	 * one.
	 */
	private FetchLikeNum fetchNums;
	Toast loveToast;

	int channelID;
	/**
	 * Id from the Data passed in; cached and fetched copies get this id set on them before use.
	 */
	private int article_id;
	/**
	 * Time from the passed Data, or "" when blank; initdata compares it with the cached copy's
	 * time to decide whether to fetch again.
	 */
	private String articleTime;

	/**
	 * Pages that have an image URL; the fullscreen viewer receives this same list on item click.
	 */
	private ArrayList<Page> imgitems;
	private View load_cover;
	TextView lovenum;
	/**
	 * Makes the exposure statistics go out once, even though refreshUI can run twice (once from
	 * cache, once from the network).
	 */
	boolean hasStatistics;
	private Data data;
	/**
	 * The Data exactly as passed in; data may later be replaced, and onClick copies
	 * olddata.imgCollections onto it before collecting.
	 */
	private Data olddata;
	ImageView collectButton;
	ImageView loveButton;
	ImageView shareButton;
	/**
	 * Set on each showPopupWindow call: cachef is the disc-cache file for the image URL, shareFile
	 * the share copy made from it, and shareFilePath its path ("" if no copy could be made).
	 */
	File cachef;
	File shareFile;
	String shareFilePath;
	/**
	 * 缓存文件夹
	 */
	private LocalCachDataManagerByFile mLocalCachDataManagerByFile;
	/**
	 * 分享的popupwindow
	 */
	PopupWindow mPop;

	/**
	 * 收藏与分享按钮的统计
	 */
	Tracer tracer;
	/**
	 * Minimum horizontal travel, 80 dp in pixels, before onFling acts; at density 2 that is 160
	 * px.
	 */
	public static final int SWIPE_MIN_DISTANCE = DisplayUtil.dipToPx(YokaApplication.getContext(),80);
	/**
	 * 新浪微博分享的数据
	 */
	public Data startAccountData = null;
	/**
	 * Kept while the login screen is open; onActivityResult uses both to open the share screen
	 * after login.
	 */
	public String startAccountImageURL = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.gc();
		YokaLog.e("-----------DefaultScanPictorialActivity", "---------onCreate");
		setContentView(R.layout.activity_default_scan_pictorial);

		imageLoader = ImageLoader.getInstance();
		tracer = new Tracer(this);
		// data and olddata start as the same object; initdata may later point data at a cached or
		// fetched copy, which leaves olddata unchanged.
		data = olddata = (Data) getIntent().getSerializableExtra("data");
		channelID = getIntent().getIntExtra("channelID", 0);
		articleTime = TextUtils.isEmpty(data.articleTime)?"":data.articleTime;
		article_id = data.getId();
		int viewplace = DayNightSwitchUtil.getDetailLoadingImageResid();
		// One placeholder drawable covers loading, an empty URI and failure; images fade in over
		// 300 ms.
		options = new DisplayImageOptions.Builder().showImageOnLoading(viewplace).showImageForEmptyUri(viewplace).showImageOnFail(viewplace).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300, true, true, false)).build();

		// initview must run before initdata, because refreshUI inside initdata uses gallery,
		// lovenum and load_cover, which initview looks up.
		initTopbar();
		initview();
		initdata();
	}
	/**
	 * 初始化数据
	 */
	private void initdata(){
		// The cache key is the id plus a fixed suffix, e.g. id 42 gives "42channelDetails_152_1_".
		mLocalCachDataManagerByFile=new LocalCachDataManagerByFile(mContext);
		Data cachedata=mLocalCachDataManagerByFile.getChannelDetailsData(data.getId()+"channelDetails_152_1_");
		if(cachedata != null){
			// The cached copy takes the id of the passed Data, and a negative like count is raised
			// to 0.
			cachedata.setId(data.getId());
			if(cachedata.getLoveCount()<0){
				cachedata.setLoveCount(0);
			}
			data=cachedata;
		}

		try {
			// The like count kept in its own cache file overrides the one in the cached Data; a
			// missing file or bad JSON is only logged, and a JSON object without "Contents" sets
			// the count to 0.
			String nums=StreamUtil.loadStringFromFile(FetchLikeNum.getNumsCacheFile(mContext,data.getId()+"").getAbsolutePath());
			JSONObject jsonObject = new JSONObject(nums);
			data.setLoveCount(jsonObject.optInt("Contents"));
		} catch (Throwable e) {
			YokaLog.e(e);
		}
		// Shows any cached pages at once, before a network fetch.
		refreshUI();
		// The time test can only be true when the cached copy was swapped in: without a cache,
		// data.articleTime is the same as articleTime and compareTo gives 0. With strings "b"
		// passed in and "a" cached, "b".compareTo("a") > 0 and a fetch starts.
		ArrayList<Page> pages = data.getPages();
		//如果更新时间大，或者page没值，执行解析网络数据
		if(pages==null||pages.size()==0||(!TextUtils.isEmpty(data.articleTime)&&articleTime.compareTo(data.articleTime)>0)){
			/**
			 * 从网络获取数据
			 */
			FetchChannelDetails fetch = new FetchChannelDetails(mContext);
			fetch.setOnFetchArticleDataListener(new OnFetchArticleDataListener() {

				@Override
				public void onFetchArticleDataFail() {
					ChannelFragment.showDataFailPrompty(mContext);
				}
				@Override
				public void onFetchArticleDataComplete(Data data,ArticleRequestParams arp) {
					// A negative count from the network keeps the count already held; otherwise
					// the new count is written to the like-count cache.
					int count = data.getLoveCount();
					if(count >=0){
						data.setLoveCount(count);
						FetchLikeNum.updateLoveCountCache(mContext,article_id+"", count);
					}else{
						data.setLoveCount(DefaultScanPictorialActivity.this.data.getLoveCount());
					}
					// The fetched Data gets the article id, replaces data, and refreshUI builds a
					// new adapter from it.
					data.setId(article_id);
					DefaultScanPictorialActivity.this.data=data;
					refreshUI();
				}
			});
			fetch.execute(article_id + "");
		}else{
			//当有缓存数据的时候，需要判断缓存时间，超过缓存时间点赞数量重新请求
			if(FetchLikeNum.needUpdateLikeNum(mContext, data.getId()+"")){
				//如果此时没有请求点赞数量的请求，则进行请求点赞数量的操作
				if(fetchNums == null){
					fetchNums = new FetchLikeNum(mContext);
					fetchNums .setHttpResultCallback(new HttpResultCallback() {

						@Override
						public void onSuccess(Object object) {
							// Only non-negative results are shown; fetchNums is cleared on success
							// and on failure so that a later check can start a new request.
							Integer result = (Integer) object;
							if(result!=null&&result>=0){
								data.setLoveCount(result);
								lovenum.setText(result+" 喜欢");
							}
							fetchNums =null;
						}

						@Override
						public void onFailed() {
							fetchNums =null;
						}
					});	
					fetchNums.execute(data.getId()+"");
				}
			}

		}

		// A page view is traced on every creation, whether the content came from cache or network.
		PVTracer pvTracer = new PVTracer(mContext);
		PVRequestParams params = new PVRequestParams(getIntent().getIntExtra("channelID", 0) + "", article_id + "");
		pvTracer.tracePV(params);
	}
	private void initview(){
		//手势检测对象
		detector=new GestureDetector(this);
		imageGallery = (TopFocusGallery) findViewById(R.id.app_app_image_gallery);
		imageGallery.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
		// img1, img2 and img3 are the collect, love and share buttons; onClick dispatches on these
		// ids.
		collectButton = (ImageView) findViewById(R.id.img1);
		loveButton = (ImageView) findViewById(R.id.img2);
		shareButton = (ImageView) findViewById(R.id.img3);
		lovenum = (TextView) findViewById(R.id.txt1);
		collectButton.setOnClickListener(this);
		loveButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		ChannelUtil.setTitle(channelID, centerview);


		// Night mode flag; every resource choice below depends on it.
		final boolean s=YokaConfig.pageColorState;
		findViewById(R.id.rootll).setBackgroundResource(s?R.color.root_view_background_color_night:R.color.root_view_background_color);
		shareButton.setImageResource(s?R.drawable.detail_share_night:R.drawable.detail_share);
		loveButton.setImageResource(s?R.drawable.detail_love_night:R.drawable.detail_love);
		collectButton.setImageResource(s?R.drawable.detail_collect_night:R.drawable.detail_collect);
		lovenum.setTextColor(getResources().getColor(s?R.color.date_color_night:R.color.date_color));
		// Placeholder until refreshUI or the like-count request sets the real number.
		lovenum.setText("0 喜欢");
		findViewById(R.id.bottom_dividerline).setBackgroundResource(YokaConfig.pageColorState?R.color.topbar_bottom_night:R.color.topbar_bottom);
		// Runs after the night-mode icon is set, so a collected article shows detail_collected;
		// the Boolean tag set here tells onClick whether to add or remove.
		changeFavoritesBtnText(article_id);
		load_cover = findViewById(R.id.load_cover);
	}

	/**
	 * 刷新状态
	 */
	private void refreshUI() {
		// With no pages, the bottom bar is left as the layout sets it and load_cover stays
		// visible.
		if(data.getPages() == null || data.getPages().size()==0){
			//没数据
		}else{
			//有数据
			findViewById(R.id.bottom_dividerline).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
			imgitems = parsePager(data,false);
			imageGallery.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
			imageGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// A new adapter is created on each call, so a network refresh replaces the adapter
			// built from cache.
			adapter = new ImageListAdapter(this,imageGallery);
			adapter.setImageList(imgitems);
			imageGallery.setAdapter(adapter);

			// The fullscreen viewer receives the filtered list, the tapped position and data; when
			// it returns with RESULTCODE_POSITION, onActivityResult selects that page here.
			imageGallery.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent i=new Intent();
					i.setClass(mContext, FullscreenScanPictorialActivity.class);
					i.putExtra("list", imgitems);
					i.putExtra("position", position);
					i.putExtra("data",data);
					startActivityForResult(i, 0);
				}
			});
			// Item size depends on the gallery height, which is known only after layout. Zero
			// itemW and itemH mean the adapter is not sized yet, so this runs once per adapter.
			// Example: height 730 px and 30 dp = 60 px give h = 670, so itemW = 670 × 0.6175772 ≈
			// 413.
			imageGallery.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if(adapter.itemW==0&&adapter.itemH==0){
						float space=DisplayUtil.dipToPx(mContext,15);
						imageGallery.setSpacing((int)space);
						float h =  (imageGallery.getHeight() - DisplayUtil.dipToPx(mContext, 30));
						float ratio = 0.6175772F;
						adapter.itemW= (int) (h * ratio);
						adapter.itemH=(int) h;
						adapter.notifyDataSetChanged();
					}
				}
			});

			// Also writes the count to the like-count cache.
			updateLikeNum(data.getLoveCount());
			load_cover.setVisibility(View.GONE);
			if(!hasStatistics){
				ChannelFragment.articleDetailexposureStatistics(mContext, data);
				hasStatistics = true;
			}
		}
	}


	/**
	 * For each page, takes the first [img]…[/img] URL, stores it as content_url, and stores as
	 * content_sub the content with every copy of that exact tag and all CR/LF removed. Pages are
	 * changed in place; pages without a URL are returned only when allowurlEqualEmpty is true.
	 * Example: "[img]u.jpg[/img]\nText" gives url "u.jpg" and content_sub "Text".
	 */
	public static ArrayList<Page> parsePager(Data data,boolean allowurlEqualEmpty ){
		ArrayList<Page> pages = data.getPages();
		ArrayList<Page> filterList = new ArrayList<Page>();
		for(int i=0;i<pages.size();i++){
			Page page = pages.get(i);
			String content = page.getContent();
			String url = getUrl(content);
			String content_sub = content;
			if(!TextUtils.isEmpty(url)){
				content_sub=StringUtils.replaceEach(content, new String[]{"[img]"+url+"[/img]","\r","\n"}, new String[]{"","",""});
			}
			page.content_sub=content_sub;
			page.content_url=url;
			if(allowurlEqualEmpty || !TextUtils.isEmpty(url))
				filterList.add(page);
		}
		return filterList;
	}
	/**
	 * The non-greedy match takes the inner text of the first tag only; the result is null for null
	 * or empty input or when there is no tag, and "[img][/img]" gives "", which parsePager treats
	 * as no URL.
	 */
	public static String getUrl(String pcontent){
		String url =null;
		if(!TextUtils.isEmpty(pcontent)){
			Pattern pattern = Pattern.compile("\\[img\\](.*?)\\[/img\\]");
			Matcher matcher = pattern.matcher(pcontent);
			if(matcher.find()){
				url =matcher.group(1);
			}
		}
		return url;
	}
	/**
	 * 改变底部导航栏中收藏按钮的状态
	 */
	private void changeFavoritesBtnText(int id) {
		// The button tag becomes true when the id is found in favorites and false otherwise.
		NewsFavoritesDB db = NewsFavoritesDB.getInstance(mContext);
		Data data = db.fetchDataById(id);
		ImageView btn1 = (ImageView) findViewById(R.id.img1);
		if (data != null) {
			btn1.setImageResource(R.drawable.detail_collected);
			btn1.setTag(true);
		} else {
			btn1.setImageResource(YokaConfig.pageColorState ? R.drawable.detail_collect_night: R.drawable.detail_collect);
			btn1.setTag(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img1:
			//收藏/取消收藏的操作
			if(olddata.imgCollections!=null){
				data.imgCollections=olddata.imgCollections;
			}
			// The favorites database is closed in finally on every path, including the break at
			// the limit.
			NewsFavoritesDB favoritesDb = NewsFavoritesDB.getInstance(mContext);
			try {
				boolean tag = (Boolean) v.getTag();
				if (tag == false) {
					tracer.trace("1003040");
					// At 200 favorites nothing is inserted, and the break skips the icon refresh.
					if (favoritesDb.getCounts() < 200) {
						favoritesDb.insertData(data.collectdata);
						// Collecting also sends a like, without its toast.
						requestLove(false);
						Toast.makeText(mContext, getString(R.string.fav_collect_success), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, getString(R.string.fav_collect_max), Toast.LENGTH_SHORT).show();
						break;
					}

				} else {
					tracer.trace("1003041");
					favoritesDb.deleteData(data.getId());
					Toast.makeText(mContext, getString(R.string.fav_cancel_success), Toast.LENGTH_SHORT).show();
				}
				changeFavoritesBtnText(data.getId());
			} finally {
				favoritesDb.close();
			}
			break;
		case R.id.img2:
			//喜欢操作
			requestLove(true);
			break;
		case R.id.img3:
			//分享的操作
			tracer.trace("1003042");
			// Share only opens when pages exist; judgeFrom 2 marks this button in the tracing.
			if(data.getPages() != null) {
				showPopupWindow(false,"",null,data,2,false);
				YokaLog.e("-----------data", data.toString());
			}
			break;
		}

	}
	/**
	 * 请求喜欢的操作
	 */
	private void requestLove(boolean needToast){
		// Only one like request is kept: an earlier unfinished one is cancelled before the new one
		// starts.
		if(loadLoveCounTask != null) {
			loadLoveCounTask.cancel(true);
		}
		loadLoveCounTask = new LoveArticle(mContext, needToast);
		loadLoveCounTask.setHttpResultCallback(new HttpResultCallback() {
			@Override
			public void onSuccess(Object object) {
				// The result is shown in the custom love_toast layout only when the task was
				// created with a toast wanted; the count is updated either way.
				int  result=(Integer)object;
				View view = LayoutInflater.from(mContext).inflate(R.layout.love_toast,null);
				if(loadLoveCounTask.isShowToast)
					showToast(mContext, view, result + "", false);
				updateLikeNum(result);
			}
			@Override
			public void onFailed() {

			}
		});

		loadLoveCounTask.execute(data.getId() + "");

	}

	/**
	 * 更新喜欢
	 */
	protected void updateLikeNum(int result){
		lovenum.setText(result+" 喜欢");
		// Shows the count and stores it, so later screens read it through initdata's cache path.
		FetchLikeNum.updateLoveCountCache(mContext,data.getId()+"", result);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(adapter != null) {
			// The adapter's cache is cleared while the screen is hidden, and onResume redraws
			// through notifyDataSetChanged.
			adapter.clearCache();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adapter != null) {
			adapter = null;
		}
		if(data != null) {
			// data may be the fetched copy rather than olddata, so the object passed in may not be
			// the one cleared.
			data.clear();
		}
		if(loadLoveCounTask != null) {
			loadLoveCounTask.cancel(true);
		}
	}
	/**
	 * toast的弹出
	 * @param context
	 * @param view
	 * @param text
	 * @param isLongTime
	 */
	private void showToast(Context context, View view,String text,boolean isLongTime){
		// A single Toast is reused; its view is swapped on each call, and the text goes into that
		// view's R.id.msg.
		if(loveToast == null) {
			loveToast = new Toast(context);
		}
		if(isLongTime){
			loveToast.setDuration(Toast.LENGTH_LONG);		
		}else{
			loveToast.setDuration(Toast.LENGTH_SHORT);
		}
		loveToast.setView(view);
		TextView textView=(TextView) view.findViewById(R.id.msg);
		textView.setText(text);
		loveToast.setGravity(Gravity.CENTER, 0, 0);
		loveToast.show();
	}
	/**
	 * 分享的弹出分享框
	 * @param isSaveVisible 是否显示保存按钮
	 * @param mUrl 图片URL
	 * @param mBitmap 图片
	 * @param data Data
	 * @param judgeFrom 分享来源，用于统计
	 */
	public void showPopupWindow(final boolean isSaveVisible,final String mUrl,final Bitmap mBitmap,final Data data,final int judgeFrom,boolean isImgShare) {
		// 如果已经开始下载图片了,则获取图片的下载
		cachef = null;
		shareFile = null;
		shareFilePath = null;
		if (!TextUtils.isEmpty(mUrl)) {
			cachef = DiscCacheUtils.findInCache(mUrl, ImageLoader.getInstance()
					.getDiscCache());
			if (cachef != null) {
				shareFile = FileUtil.createShareFile(mContext, 
						cachef.getAbsolutePath(), mBitmap,mUrl);
				shareFilePath = shareFile != null ? shareFile.getAbsolutePath()
						: "";
			}
		}
		// An empty article URL is replaced by a default one, and the trimmed URL is written back
		// into data.
		String url = data.getUrl();
		if(TextUtils.isEmpty(url)){
			url = "http://mobile.portal.example/home/detail/2" ;
		}
		data.setUrl(url.trim());
		// The popup is built once; alpha 204 of 255 gives about 80% opacity, and focusable plus
		// outside-touchable makes a tap outside close it.
		if(mPop==null){
			View menuView = getLayoutInflater().inflate(
					R.layout.layout_chanel_detail_share, null);
			mPop = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// 半透明背景
			BitmapDrawable dw = new BitmapDrawable();
			dw.setAlpha(204);
			mPop.setBackgroundDrawable(dw);
			//意味着范围外点击时，popwindow隐藏
			mPop.setFocusable(true);
			mPop.setOutsideTouchable(true);
		}
		View menuView=mPop.getContentView();
		ImageButton save = (ImageButton) menuView.findViewById(R.id.save);

		ImageButton sina = (ImageButton) menuView.findViewById(R.id.sina);
		sina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();
				// The Sina share needs an SD card. A logged-in user goes straight to the share
				// screen; otherwise data and mUrl are kept and login starts with
				// ACCOUNT_RESULT_CODE.
				if (!SDCardUtil.sdCardExists()) {
					Toast.makeText(mContext,
							getString(R.string.sdcard_unvailable), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				switch (judgeFrom) {
				case 1:
					tracer.trace("1003054");
					break;
				case 2:
					tracer.trace("1003045");
					break;
				default:
					break;
				}

				if(WeiboStateUtil.getSinaWeiboState(mContext)){
					//如果登录了新浪微博，直接跳转到分享页面
					Intent intent=new Intent(mContext,WeiboShareActivity.class);
					if(data!=null)
						intent.putExtra("data", data);
					intent.putExtra("imageSd", mUrl);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}else {
					//如果没有登录新浪微博，跳转到登录页面分享页面
					startAccountData = data;
					startAccountImageURL = mUrl;
					Intent intent2=new Intent(mContext,AccountActivity.class);
					intent2.putExtra("JUDGE_SHARE", true);
					startActivityForResult(intent2, ChannelDetailActivity.ACCOUNT_RESULT_CODE);
				}
			}
		});
		ImageButton pengyou = (ImageButton) menuView
				.findViewById(R.id.pengyou);
		ImageButton weixin = (ImageButton) menuView
				.findViewById(R.id.weixin);

		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The save path comes from the cached file and the URL. A null path fails; a file
				// that does not exist yet is saved in the background when the SD card is
				// available; the other cases only show the reason.
				final String cacheUri = cachef == null ? null : cachef.getAbsolutePath();
				final String uri = ChannelDetailActivity.getSDImagePath(cacheUri,mUrl);
				boolean bexits = uri != null && new File(uri).exists();
				if (uri == null) {
					ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.save_fail_reason1) , false);
				} else if (SDCardUtil.sdCardExists() && !bexits) {
					//文件不存在且sdcard卡可用的情况下保存。
					SaveFavouriteImageAsyncTask saveTask = new SaveFavouriteImageAsyncTask(mContext, uri);	
					saveTask.execute(mBitmap);
				} else if(!SDCardUtil.sdCardExists()){
					//sdcard卡不可用的话。
					ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.save_fail_reason) , false);
				} else if(bexits){
					//文件存在的话。
					ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.file_exist) , false);
				}

				dismissPopwindow();
			}

		});

		// 微信朋友圈
		pengyou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();
				if(isSaveVisible)
					tracer.trace("1003053");
				else tracer.trace("1003044");
				// Uses the path prepared at the start of this call, which may be null or "".
				String localImgUrl = shareFilePath;
				YokaLog.d("CCCCC", "分享信息至朋友圈==localImgUrl is "+localImgUrl);
				//微信分享，朋友圈
				WeixinUtil.sendToWeiXin(DefaultScanPictorialActivity.this.mContext,localImgUrl,data,isSaveVisible,0);

			}
		});

		// 微信好友
		weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();
				if(isSaveVisible)
					tracer.trace("1003052");
				else tracer.trace("1003043");
				String localImgUrl = shareFilePath;
				YokaLog.d("CCCCC", "分享信息给微信好友==localImgUrl is "+localImgUrl);
				//微信分享，给好友
				WeixinUtil.sendToWeiXin(DefaultScanPictorialActivity.this.mContext,localImgUrl,data,isSaveVisible,1);
			}
		});

		if (isSaveVisible)
			save.setVisibility(View.VISIBLE);
		else
			save.setVisibility(View.GONE);
		// Calling this while the popup is showing closes it instead of showing it again.
		if (mPop.isShowing()) {
			mPop.dismiss();
		} else {
			mPop.showAtLocation((View) getWindow().getDecorView().findViewById(
					android.R.id.content), Gravity.CENTER, 0, 0); 
		}
	}
	/**
	 * 隐藏popwindow
	 */
	private void dismissPopwindow() {
		if(mPop!=null&&mPop.isShowing()){
			mPop.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so any child screen that returns these
		// codes is handled here.
		switch(resultCode){
		case ChannelDetailActivity.RESULTCODE_POSITION:
			int pagerPostion = data.getIntExtra("pager_postion", 0);
			imageGallery.setSelection(pagerPostion);
			break;
		case ChannelDetailActivity.ACCOUNT_RESULT_CODE:	//从登录页面返回后进入分享页面
			Intent intent=new Intent(mContext,WeiboShareActivity.class);
			if(startAccountData!=null)
				intent.putExtra("data", startAccountData);
			if(startAccountImageURL!=null)
				intent.putExtra("imageSd", startAccountImageURL);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isExcute=false;
		// Only horizontal travel beyond SWIPE_MIN_DISTANCE counts. A leftward fling on the last
		// item shows a toast and returns false; a rightward fling on the first item closes the
		// screen and returns true.
		if(imageGallery!=null&&Math.abs(e2.getX()-e1.getX())>SWIPE_MIN_DISTANCE){
			int currPosition=imageGallery.getSelectedItemPosition();
			//fling to left
			if(velocityX<0){
				if(imageGallery.getAdapter()!=null&&
						currPosition==(imageGallery.getAdapter().getCount()-1)){
					Toast t=Toast.makeText(context, R.string.the_last_page, 	Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
			//fling to right
			else if(velocityX>0){
				if(currPosition==0){
					isExcute=true;
					finish();
				}
			}
		}
		return isExcute;	
	}
}
