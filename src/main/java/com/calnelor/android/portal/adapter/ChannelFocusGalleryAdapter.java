/*
 * Supplies the image pages of a focus-picture Gallery from the channel's focusList and keeps a row
 * of indicator dots and a title inside a separate LinearLayout in step with the selected page.
 * When the list holds more than one item, the count is Integer.MAX_VALUE and every position is
 * folded back onto the list by modulo, so the gallery can scroll on in both directions. Images
 * load through the shared ImageLoader, and a custom displayer fits each bitmap to a box whose
 * width is the screen width. Callers start at getFirstPosition and report each selection to
 * movePoint, and notifyDataSetChanged rebuilds the load options and the dots.
 */
package com.calnelor.android.portal.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.calnelor.android.portal.bean.ChannelData;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.constant.Channel;
import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

public class ChannelFocusGalleryAdapter extends BaseAdapter {
	private static final String TAG="ChannelFocusGalleryAdapter";
	/**
	 * List index of the highlighted dot. movePoint stores it, and initPoint reads it so that
	 * rebuilt dots keep the same highlight.
	 */
	private int currIndex = 0;
	ChannelData itemData;
	/**
	 * Static, so one params object is shared by every image view this class creates, across all
	 * instances.
	 */
	static Gallery.LayoutParams parsms = new Gallery.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	static LinearLayout.LayoutParams layoutpar = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	/**
	 * Target box for fitImageView. The displayer reads it for every loaded bitmap, so it must be
	 * set before any image loads.
	 */
	int width;
	int height;
	LinearLayout layout;
	DisplayImageOptions options;
	private Context context;
	LayoutInflater inflater;
	protected ImageLoader imageLoader  = ImageLoader.getInstance();
	
	public ChannelFocusGalleryAdapter(Context con,LinearLayout layout,ChannelData data,int screenWidth) {
		this.context = con;
		inflater = LayoutInflater.from(context);
		initoptions(data);
		itemData = data;
		this.layout = layout;
		width = screenWidth;
		// Elite focus pictures are 16:9, for example 1080 px wide gives 607 px high. Other
		// channels use 0.4208, so 1080 gives 454.
		if (itemData.channelId == Channel.ELITE) {
			height = (int) (screenWidth * 0.5625f);
		} else {
			height = (int) (screenWidth * 0.4208f);
		}
		
	}
	/**
	 * Loading, empty-url and failure all show the same drawable that DayNightSwitchUtil returns
	 * for the channel. With all three animate flags false, the displayer adds no fade for any
	 * source.
	 */
	private void initoptions(ChannelData data){
		int viewplace = DayNightSwitchUtil.getFocusLoadingImageResid(data.channelId);
		options = new DisplayImageOptions.Builder().showImageOnLoading(viewplace)
		.showImageForEmptyUri(viewplace).showImageOnFail(viewplace).cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true).displayer(new MyFadeInBitmapDisplayer(300,false,false,false)).build();
	}
	@Override
	public Data getItem(int position) {
		int p = getRealPosition(position);
		// A position past the end of the list gives null, and getView then leaves the view without
		// an image.
		return p>itemData.focusList.size()-1 ? null : itemData.focusList.get(p);
	}

	/**
	 * Folds the huge virtual position onto the list, for example position 10 with 3 items gives
	 * item 1.
	 */
	public int getRealPosition(int position) {
		return position % getRealSize();
	}

	public int getRealSize() {
		return itemData.focusList.size();
	}

	/**
	 * Picks a start near the middle of the virtual range that maps to item 0. With 3 items,
	 * MAX_VALUE % 6 = 1, and (2147483647 − 1) / 2 = 1073741823, which is divisible by 3.
	 */
	public int getFirstPosition() {
		int count = getCount();
		int yushu = count % (getRealSize() * 2);
		int zhengshu = count - yushu;
		return zhengshu / 2;
	}

	@Override
	public int getCount() {
		int size = getRealSize();
		if (size > 1) {
			size = Integer.MAX_VALUE;
		}
		return size;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * When the bitmap is taller in proportion than the box, it is scaled to the box width and
	 * anchored at the top-left, so its top part shows. For example, a 600×800 bitmap in a 1080×607
	 * box is scaled by 1.8. Otherwise CENTER_CROP fills the box.
	 */
	private void fitImageView(ImageView imageview,Bitmap bitmap,int viewW,int viewH){
		Matrix matrix = null;
		int h = bitmap.getHeight();
		int w = bitmap.getWidth();
		float initSacle = (float)viewH/viewW;
		float bitmapSacle = (float)h/w;
			if(bitmapSacle>initSacle){
				float scalew = (float)viewW/w;
				matrix = new Matrix();
				matrix.postScale(scalew, scalew, 0, 0);
				imageview.setScaleType(ImageView.ScaleType.MATRIX);
				imageview.setImageMatrix(matrix);
			}else{
				imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		initoptions(itemData);
		initPoint();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view;
		if (convertView == null) {
			view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView = view;
			convertView.setLayoutParams(parsms);
			convertView.setTag(view);
		} else {
			view = (ImageView) convertView.getTag();
		}

		Data data = getItem(position);
		if (view != null && data != null) {
			String url = Url.buildImageUrl(data.getFocalImageUrl(), -1);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The placeholder is set first so that a recycled view does not keep showing the
			// previous page's picture while the new one loads.
			view.setImageResource(DayNightSwitchUtil.getFocusLoadingImageResid(itemData.channelId));
			imageLoader.displayImage(url, view,options); 
		}

		return view;
	}
	/**
	 * Non-static so that it can read the adapter's width and height. It fixes the scale type and
	 * matrix before the parent class sets the bitmap.
	 */
	public class MyFadeInBitmapDisplayer extends FadeInBitmapDisplayer {

		public MyFadeInBitmapDisplayer(int durationMillis,
				boolean animateFromNetwork, boolean animateFromDisc, boolean animateFromMemory) {
			super(durationMillis, animateFromNetwork, animateFromDisc, animateFromMemory);
		}
		
		@Override
		public void display(Bitmap bitmap, ImageAware imageAware,
				LoadedFrom loadedFrom) {
			View view = imageAware.getWrappedView();
			if(view != null){
				fitImageView((ImageView)view, bitmap, width, height);
			}
			super.display(bitmap, imageAware, loadedFrom);
		}
		
	}
	/**
	 * Recreates one dot per list item, each tagged with its index for movePoint to find later. It
	 * does nothing when the list is empty or no layout was given.
	 */
	public void initPoint() {
		int size = getRealSize();
		if (layout == null || size <= 0) {
			return;
		}
		layout.setVisibility(View.VISIBLE);
		boolean isNight = YokaConfig.pageColorState;
		Resources rs = context.getResources();
		TextView title = (TextView) layout
				.findViewById(R.id.news_title);
		title.setTextColor(isNight?rs.getColor(R.color.data_list_title_night):rs
				.getColor(R.color.data_list_title) );
		layout.setBackgroundResource(isNight
				?R.color.root_view_background_color_alpha_night:R.color.root_view_background_color_alpha);
		ViewGroup gallery_point = (LinearLayout) layout
				.findViewById(R.id.gallery_point);
		gallery_point.removeAllViews();
		for (int i = 0; i < size; i++) {
			View view = inflater.inflate(R.layout.gallery_point_item, null);
			ImageView pointView = (ImageView) view.findViewById(R.id.imageview);
			view.setTag(i);
			if (i == currIndex) {
				pointView
						.setImageResource(isNight?R.drawable.mag_gallary_point_down_night:R.drawable.mag_gallary_point_down);
			} else {
				pointView.setImageResource(isNight?R.drawable.mag_gallary_point_night:R.drawable.mag_gallary_point);
			}
			gallery_point.addView(view,layoutpar);
		}
	}

	/**
	 * Takes a gallery position and highlights the matching dot and title. It rebuilds the dots
	 * first if none exist yet.
	 */
	public void movePoint(int index) {
		boolean isNight = YokaConfig.pageColorState;
		// The same modulo as getRealPosition, so raw gallery positions can be passed in.
		int i = index % getRealSize();
		if (layout.getVisibility() != View.VISIBLE) {
			layout.setVisibility(View.VISIBLE);
		}
		LinearLayout pointLinear = (LinearLayout) layout
				.findViewById(R.id.gallery_point);
		if (pointLinear.getChildCount() == 0) {
			initPoint();
		}
		TextView title = (TextView) layout
				.findViewById(R.id.news_title);
		title.setText(itemData.focusList.get(
				i).getTitle());
		for (int index1 = 0; index1 < pointLinear.getChildCount(); index1++) {
			// The tags are Integers set in initPoint, and findViewWithTag matches them by equals
			// against the boxed loop index.
			View v = pointLinear.findViewWithTag(index1);
			ImageView im = (ImageView) v.findViewById(R.id.imageview);
			if (index1 == i) {
				im.setImageResource(isNight?R.drawable.mag_gallary_point_down_night:R.drawable.mag_gallary_point_down);
			} else {
				im.setImageResource(isNight?R.drawable.mag_gallary_point_night:R.drawable.mag_gallary_point);
			}
		}
		currIndex = i;
	}
	public void switchDayNight(){
	}
	public void clearCache(){
	}
}
