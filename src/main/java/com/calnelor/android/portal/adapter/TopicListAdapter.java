/*
 * Feeds a list view from a TopicData's dataList, one row per Data entry. The constructor
 * guarantees a non-null list, and initoptions builds three image option sets once. getView
 * inflates one layout for every view type and caches child lookups in a
 * ChannelListAdapter.DataListViewHolder kept as the row's tag. It then loads the cover through
 * ImageLoader with options1, fills the texts, sends show reports for non-ZIXUN articles and hands
 * the row to ChannelListAdapter.setTextViewColor. As an ImageLoadingListener, onLoadingComplete
 * rescales a loaded bitmap with fitImageView.
 */
package com.calnelor.android.portal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calnelor.android.portal.bean.ArticleType;
import com.calnelor.android.portal.bean.ChannelFocusTracerParam;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.TopicData;
import com.calnelor.android.portal.constant.Channel;
import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.util.ChannelYokaTracer;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.EntranceAdTracer;
import com.calnelor.android.portal800.R;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class TopicListAdapter extends BaseAdapter implements ImageLoadingListener{

	/**
	 * Both fields come from ImageLoader.getInstance(), the library's singleton, so they refer to
	 * the same loader.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ImageLoader asynImageLoader = ImageLoader.getInstance();

	public static final String TAG = "TopicListAdapter";
	private Context context; // 上下文对象引用
	private LayoutInflater layoutInflater; 
	/**
	 * The constructor makes this and its dataList non-null, so getCount and getItem index it
	 * without checks.
	 */
	private TopicData dataitem;// topic 的
	
	/**
	 * getViewTypeCount reports TYPE_HUABAO+1 = 3 types, so every Data.showType must be 0, 1 or 2
	 * for the list's view recycler.
	 */
	final static public  int TYPE_NORMAL = 0 ;
	final static public  int TYPE_TUJI = 1 ;
	final static public  int TYPE_HUABAO = 2 ;

	/**
	 * The three sets differ only in the placeholder resource taken from DayNightSwitchUtil when
	 * they are built.
	 */
	public DisplayImageOptions options1;// 无趣标签模式
	public DisplayImageOptions options2;// 图集标签模式
	public DisplayImageOptions options3;// 画报标签
	 
	/**
	 * A null tdata becomes an empty TopicData, and a null dataList is replaced on the caller's
	 * object itself, which is then kept by reference.
	 */
	public TopicListAdapter(Context context,TopicData tdata) {

		layoutInflater = LayoutInflater.from(context);
		
		if (tdata == null) {
			tdata = new TopicData();
		}
		if (tdata.dataList == null) {
			tdata.dataList = new ArrayList<Data>();
		}
		this.dataitem = tdata;
		this.context = context;
		initoptions();

	}
	/**
	 * Each set is built only while null, so its placeholder is fixed at the first call. Each set
	 * uses one placeholder for loading, empty URI and failure, and caches in memory and on disk.
	 * It honors EXIF orientation and fades in over 300 ms when the image comes from network or
	 * disk but not from memory.
	 */
	private void initoptions() {
		if (options1 == null) {
			int viewplace1 = DayNightSwitchUtil.getItemNormalLoadingImageResid();
			
			options1 = new DisplayImageOptions.Builder()
			.showImageOnLoading(viewplace1) //是否在加载的时候显示图片
			.showImageForEmptyUri(viewplace1)
			.showImageOnFail(viewplace1).cacheInMemory(true)  //缓存在内存中
			.cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300,true,true,false))// 效果
			.build();
		}
		if (options2 == null) {
			int viewplace2 = DayNightSwitchUtil.getItemTujiLoadingImageResid();
			options2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(viewplace2) //是否在加载的时候显示图片
			.showImageForEmptyUri(viewplace2)
			.showImageOnFail(viewplace2) // 图片加载出错的时候要显示的图片
			.cacheInMemory(true)  //缓存在内存中
			.cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300,true,true,false))// 效果
			.build();
		}
		
		if (options3 == null) {
			int viewplace3 = DayNightSwitchUtil.getItemHuabaoLoadingImageResid();
			options3 = new DisplayImageOptions.Builder()
			.showImageOnLoading(viewplace3) //是否在加载的时候显示图片
			.showImageForEmptyUri(viewplace3)
			.showImageOnFail(viewplace3) // 图片加载出错的时候要显示的图片
			.cacheInMemory(true)  //缓存在内存中
			.cacheOnDisc(true)
			.considerExifParams(true)
			.displayer(new FadeInBitmapDisplayer(300,true,true,false))// 效果
			.build();
		}
	}

	@Override
	public int getCount() {
		return dataitem.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws IndexOutOfBoundsException when position is outside the list.
		return dataitem.dataList.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_HUABAO+1;
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry in dataList throws NullPointerException here, so entries must be non-null.
		Data data = (Data) getItem(position);
		return data.showType;

	}

	@Override
	public View getView(int position, View adapterView, ViewGroup viewGroup) {
		getItemViewType(position);
		ChannelListAdapter.DataListViewHolder itemVH;
		// Inflating and finding children happens only for a fresh row; recycled rows reuse the
		// holder stored in the tag.
		if (adapterView == null) {
			itemVH = new ChannelListAdapter.DataListViewHolder();

			// 所有类型都使用普通列表项布局
			adapterView = layoutInflater.inflate(
					R.layout.layout_list_view_item_type1, null);
			itemVH.image = (ImageView) adapterView.findViewById(R.id.image);
			itemVH.lovenum = (TextView) adapterView
					.findViewById(R.id.love_num);
			itemVH.summary = (TextView) adapterView
					.findViewById(R.id.summary);
			itemVH.signtype = (ImageView) adapterView.findViewById(R.id.sign_type);
			itemVH.image.setScaleType(ScaleType.CENTER_CROP);
			itemVH.other_layout = adapterView.findViewById(R.id.other_layout);
			itemVH.shortTitle = (TextView) adapterView.findViewById(R.id.short_title);
			itemVH.litview_divider_line1 = adapterView.findViewById(R.id.litview_divider_line1);
			adapterView.setTag(itemVH);

		} else {

			itemVH = (ChannelListAdapter.DataListViewHolder) adapterView.getTag();
		}

		Data data = dataitem.dataList.get(position);

		// 加载数据
		if (data != null && itemVH != null) {

			// The image URL is built from the entry's image path and the shared width
			// ChannelListAdapter.normal_cdn_w.
			String url = Url.buildImageUrl(data.getImage(),ChannelListAdapter.normal_cdn_w);
			
				// Reset on every bind because fitImageView can leave a recycled row in MATRIX
				// mode.
				itemVH.image.setScaleType(ScaleType.CENTER_CROP);
				imageLoader.displayImage(url, itemVH.image, options1);
				
				itemVH.lovenum.setText(data.getLoveCount() + " 喜欢");
				itemVH.summary.setText(data.summary);
				
				// A blank short title (null, empty or whitespace) falls back to the full title.
				String shorttitle = data.getShortTitle();
				if (StringUtils.isNotBlank(shorttitle)) {
					itemVH.shortTitle.setText(shorttitle);
				}else{
					itemVH.shortTitle.setText(data.getTitle());
				}

			// 非资讯类文章的展示上报
			if(data.articleType != ArticleType.ZIXUN.value){
				String cnurl = data.cnurl;
				if(StringUtils.isNotBlank(cnurl)){
					new EntranceAdTracer(context).execute(cnurl);
				}
				new ChannelYokaTracer(context).execute(new ChannelFocusTracerParam(data.getId(), cnurl, ChannelFocusTracerParam.TRACE_SHOW_LIST_ITEM));
			}
		}

		ChannelListAdapter.setTextViewColor(context, Channel.SPECIALTOPIC, data.getId(), itemVH,true);
		return adapterView;
	}

	public void clearCache() {

	}

	public void forceClearCache() {

	}

	/**
	 * Compares height/width ratios of the layout params and the bitmap, so both layout sizes must
	 * be explicit pixel values. Example: a 300x200 slot (0.67) and a 600x900 bitmap (1.5) give
	 * scale 300/600 = 0.5. The bitmap is then drawn 300x450 from the top-left, and only its top
	 * 200 pixels show. A bitmap that is relatively wider keeps CENTER_CROP.
	 */
	private void fitImageView(ImageView imageview, Bitmap bitmap) {
		int LayoutWidth = imageview.getLayoutParams().width;
		int LayoutHeight = imageview.getLayoutParams().height;
		int bitmaph = bitmap.getHeight();
		int bitmapw = bitmap.getWidth();
		float bmpRate = (float) LayoutHeight / (float) LayoutWidth;
		float realRate = (float) bitmaph / (float) bitmapw;

		if (realRate > bmpRate) {
			float rate = LayoutWidth / (float) bitmapw;
			Matrix matrix = new Matrix();
			matrix.postScale(rate, rate, 0, 0);
			imageview.setScaleType(ScaleType.MATRIX);
			imageview.setImageMatrix(matrix);
		} else {
			imageview.setScaleType(ScaleType.CENTER_CROP);
		}

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Assumes the view given by the loader is an ImageView.
		ImageView imageview = (ImageView) view;
		
		fitImageView(imageview,loadedImage);
		
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}
}
