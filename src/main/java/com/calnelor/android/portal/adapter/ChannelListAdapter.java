/*
 * Binds a channel's dataList to list rows of three layouts chosen by each item's showType: a
 * normal row with one picture, summary and sign icon, a three-picture set, and a single large
 * picture. Rows reuse a DataListViewHolder stored as the view's tag. Binding loads images through
 * the shared ImageLoader with a placeholder per row type and sets title text. For non-news
 * articles it also sends exposure tracers each time a row is bound. The adapter serves as the
 * ImageLoader listener for picture-set and large-picture rows, refitting their bitmaps once
 * loaded. It holds a reference to the top focus gallery and forwards cache-clearing and refresh
 * calls to that gallery's adapter.
 */
package com.calnelor.android.portal.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calnelor.android.portal.bean.ArticleType;
import com.calnelor.android.portal.bean.ChannelData;
import com.calnelor.android.portal.bean.ChannelFocusTracerParam;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.database.service.ReadStateUtil;
import com.calnelor.android.portal.extra.TopFocusGallery;
import com.calnelor.android.portal.util.ChannelUtil;
import com.calnelor.android.portal.util.ChannelYokaTracer;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.DeviceInfoUtil;
import com.calnelor.android.portal.util.DisplayUtil;
import com.calnelor.android.portal.util.EntranceAdTracer;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ChannelListAdapter extends BaseAdapter implements
		ImageLoadingListener {
	
	/**
	 * These values are compared against Data.showType to choose the row layout and the image
	 * options.
	 */
	public static final int TYPE_NORMAL=0;
	public static final int TYPE_TUJI=1;
	public static final int TYPE_HUABAO=2;
	/**
	 * Image widths in pixels, used both for request sizes and for picture-set views. They are
	 * static, so each new adapter recomputes them for every instance.
	 */
	public static int tuji_cdn_w;
	public static int normal_cdn_w;
	public static int huabao_cdn_w;
	private Context context;
	private ChannelData dataitem;
	private LayoutInflater layoutInflater;
	private TopFocusGallery gallery;
	private View headerView;
	private View footerView;
	DisplayImageOptions options1,options2,options3;
	protected ImageLoader imageLoader;
	public TopFocusGallery getGallery() {
		return gallery;
	}

	public void setGallery(TopFocusGallery gallery) {
		this.gallery = gallery;
	}

	public View getHeaderView() {
		return headerView;
	}

	public void setHeaderView(View headerView) {
		this.headerView = headerView;
	}

	public View getFooterView() {
		return footerView;
	}
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	@Override
	public int getItemViewType(int position) {
		return ((Data)getItem(position)).showType;
	}
	public void setFooterView(View footerView) {
		this.footerView = footerView;
	}

	public ChannelListAdapter(Context context, ChannelData data) {
		layoutInflater = LayoutInflater.from(context);
		this.context = context;
		// Three images share the screen width less 40 dp. For example, a 1080 px screen at density
		// 3 gives (1080 − 120) / 3 = 320 px.
		tuji_cdn_w = (int) ((DeviceInfoUtil.getDeviceInfo(context).getScreenWidth()-DisplayUtil.dipToPx(context, 40))/3f); 
		normal_cdn_w = DisplayUtil.dipToPx(context,101 );
		huabao_cdn_w = DisplayUtil.dipToPx(context,112 );
		// Missing data or list is replaced by an empty one so getCount and getItem can index it.
		if (data == null) {
			data = new ChannelData();
		}
		if (data.dataList == null) {
			data.dataList = new ArrayList<Data>();

		}
		this.dataitem = data;
		imageLoader = ImageLoader.getInstance();
		initoptions();
	}
	private void initoptions(){
		int viewplace1 = DayNightSwitchUtil.getItemNormalLoadingImageResid();
		options1 = new DisplayImageOptions.Builder().showImageOnLoading(viewplace1)
		.showImageForEmptyUri(viewplace1).showImageOnFail(viewplace1).cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300,true,true,false)).build();
		int viewplace2 =DayNightSwitchUtil.getItemTujiLoadingImageResid();
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(viewplace2)
		.showImageForEmptyUri(viewplace2).showImageOnFail(viewplace2).cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300,true,true,false)).build();
		int viewplace3 =DayNightSwitchUtil.getItemHuabaoLoadingImageResid();
		options3 = new DisplayImageOptions.Builder().showImageOnLoading(viewplace3)
		.showImageForEmptyUri(viewplace3).showImageOnFail(viewplace3).cacheInMemory(true).cacheOnDisc(true)
		.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300,true,true,false)).build();
	}
	@Override
	public void notifyDataSetChanged() {
		// Options are rebuilt before the list is notified, so the rebound rows get placeholders
		// for the current state.
		initoptions();
		super.notifyDataSetChanged();
	};

	@Override
	public int getCount() {
		return dataitem.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataitem.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DataListViewHolder viewHolder = null;
		View view = convertView;
		int type = getItemViewType(position);
		if (view == null) {
			viewHolder = new DataListViewHolder();
			switch(type){
			case TYPE_TUJI:
				view = layoutInflater.inflate(R.layout.layout_list_view_item_type2, null);
				viewHolder.image1 = (ImageView) view.findViewById(R.id.image1);
				viewHolder.image2 = (ImageView) view.findViewById(R.id.image2);
				viewHolder.image3 = (ImageView) view.findViewById(R.id.image3);
				// The same LayoutParams object is applied to all three images, so all of them take
				// this width and height.
				ViewGroup.LayoutParams params = viewHolder.image1.getLayoutParams();
				params.width = tuji_cdn_w;
				// For example, 320 px wide gives 237 px high.
				params.height = (int) (tuji_cdn_w*0.7416667f);
				viewHolder.image1.getLayoutParams().width = tuji_cdn_w;
				viewHolder.image2.setLayoutParams(params);
				viewHolder.image3.setLayoutParams(params);
				viewHolder.image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolder.image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
				viewHolder.image3.setScaleType(ImageView.ScaleType.CENTER_CROP);
				break;
			case TYPE_HUABAO:
				view = layoutInflater.inflate(R.layout.layout_list_view_item_type3, null);
				viewHolder.image = (ImageView) view.findViewById(R.id.image);
				viewHolder.lovenum = (TextView) view.findViewById(R.id.love_num);
				viewHolder.summary = (TextView) view.findViewById(R.id.summary);
				viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				break;
			default:
				view = layoutInflater.inflate(R.layout.layout_list_view_item_type1, null);
				viewHolder.image = (ImageView) view.findViewById(R.id.image);
				viewHolder.lovenum = (TextView) view.findViewById(R.id.love_num);
				viewHolder.summary = (TextView) view.findViewById(R.id.summary);
				viewHolder.signtype = (ImageView) view.findViewById(R.id.sign_type);
				viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				break;
			}
			viewHolder.other_layout = view.findViewById(R.id.other_layout);
			viewHolder.shortTitle = (TextView) view
					.findViewById(R.id.short_title);
			viewHolder.litview_divider_line1 = view
					.findViewById(R.id.litview_divider_line1);
			view.setTag(viewHolder);
		} else {
			viewHolder = (DataListViewHolder) view.getTag();
		}

		Data item = dataitem.dataList.get(position);

		YokaLog.e("item----------", item.toString());

		if (item != null && viewHolder != null) {

			switch (type) {
			case TYPE_TUJI:
				String[] urls = item.imgCollections;
				if (urls != null && urls.length > 0) {
					ImageView[] imgs = new ImageView[] { viewHolder.image1,
							viewHolder.image2, viewHolder.image3 };
					for (int i = 0; i < 3; i++) {
						imgs[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
						// A set of one or two pictures leaves the other images to the empty-url
						// placeholder.
						String url = i < urls.length ? Url.buildImageUrl(urls[i],tuji_cdn_w
								) : null;
						// Passing this as the listener makes onLoadingComplete refit each
						// picture-set image once its bitmap arrives.
						imageLoader.displayImage(url, imgs[i],
								options2,this);
					}
				}
				break;
			case TYPE_HUABAO:
				if (item.imgCollections != null
						&& item.imgCollections.length > 0) {
					viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageLoader.displayImage(Url.buildImageUrl(item.imgCollections[0], huabao_cdn_w),
							viewHolder.image,
							options3,this);
				} else {
					// With no pictures, the failure placeholder is shown directly, and no load is
					// started.
					viewHolder.image
							.setImageDrawable(options3.getImageOnFail(context
									.getResources()));
				}
				viewHolder.lovenum.setText(item.getLoveCount() + " 喜欢");
				break;
			default:
				String url = Url.buildImageUrl(item.getImage(),normal_cdn_w
									);
				viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// No listener is passed, so normal rows keep CENTER_CROP and are not refitted.
				imageLoader.displayImage(url, viewHolder.image,
										options1);
				viewHolder.lovenum.setText(item.getLoveCount() + " 喜欢");
				int signIconRes = ChannelUtil.getSignTypeIcon(item.signType);
				// Only a positive resource id shows the icon. Otherwise the icon is hidden, so a
				// recycled row cannot keep an earlier item's icon.
				if (signIconRes > 0) {
					viewHolder.signtype.setImageResource(signIconRes);
					viewHolder.signtype.setVisibility(View.VISIBLE);
				} else {
					viewHolder.signtype.setVisibility(View.GONE);
				}
				if (viewHolder.summary != null) {
					viewHolder.summary.setText(item.summary);
				}
				break;
			}
			
			String shortTitle = item.getShortTitle();
			// A blank short title falls back to the full title.
			if (StringUtils.isNotBlank(shortTitle)) {
				viewHolder.shortTitle.setText(shortTitle);
			} else {
				viewHolder.shortTitle.setText(item.getTitle());
			}
			// The tracers run on every bind of a non-news row, so the same row scrolled back into
			// view is traced again.
			if (item.articleType != ArticleType.ZIXUN.value) {
				String showUrl = item.cnurl;
				if (StringUtils.isNotBlank(showUrl)) {
					// 入口页广告有效曝光
					new EntranceAdTracer(context).execute(showUrl);
				}
				ChannelFocusTracerParam param = new ChannelFocusTracerParam(
						item.getId(), showUrl, ChannelFocusTracerParam.TRACE_SHOW_LIST_ITEM);
				new ChannelYokaTracer(context).execute(param);

			}
			setTextViewColor(context, dataitem.channelId, item.getId(),viewHolder,true);
		}
		return view;
	}

	/**
	 * Which fields are filled depends on the row layout. Picture-set rows leave image, lovenum,
	 * summary and signtype null, and large-picture rows leave signtype and image1 to image3 null.
	 */
	public static class DataListViewHolder {
		public TextView shortTitle;
		public ImageView image;
		public TextView lovenum;
		public TextView summary;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public CheckBox imageCheckBox;
		public View litview_divider_line1;
		public View other_layout;
		public ImageView signtype;
	}

	/**
	 * Applies day or night colours to the row. When needState is set and the read-state store has
	 * the key channelId_articleid (for example "5_1234"), the title is dimmed to the summary
	 * colour. Otherwise it is passed to ChannelUtil.setTextColor. lovenum and summary are checked
	 * for null because some row layouts lack them.
	 */
	public static void setTextViewColor(Context context,int channelId,int articleid, DataListViewHolder vh,boolean needState){
		String key = channelId+"_"+articleid;
		Resources rs = context.getResources();
		if (YokaConfig.pageColorState) {
			vh.other_layout.setBackgroundResource(R.drawable.channel_item_view_selector_night);
			vh.shortTitle.setTextColor(rs.getColor(R.color.data_list_title_night));
			if(vh.summary!=null){
				vh.summary.setTextColor(rs.getColor(R.color.data_list_summary_night));
			}
			vh.litview_divider_line1.setBackgroundResource(R.color.data_list_divider_night);
			if (needState&&ReadStateUtil.getIntance().hasReaded(key)) {
				vh.shortTitle.setTextColor(rs.getColor(R.color.data_list_summary_night));
			}else {
				ChannelUtil.setTextColor(context, -1, vh.shortTitle);
			}
			if(vh.lovenum!=null){
				vh.lovenum.setTextColor(rs.getColor(R.color.data_list_lovenum_night));
			}
			
		} else {
			vh.other_layout.setBackgroundResource(R.drawable.channel_item_view_selector);
			vh.shortTitle.setTextColor(rs.getColor(R.color.data_list_title));
			if(vh.summary!=null){
				vh.summary.setTextColor(rs.getColor(R.color.data_list_summary));
			}
			vh.litview_divider_line1.setBackgroundResource(R.color.data_list_divider);
			if (needState&&ReadStateUtil.getIntance().hasReaded(key)) {
				vh.shortTitle.setTextColor(rs.getColor(R.color.data_list_summary));
			}else {
				ChannelUtil.setTextColor(context, -1, vh.shortTitle);
			}
			if(vh.lovenum!=null){
				vh.lovenum.setTextColor(rs.getColor(R.color.data_list_lovenum));
			}
			
		}
	}
	/**
	 * Forwards only when the gallery's adapter is a ChannelFocusGalleryAdapter. Any other adapter,
	 * or no gallery, is ignored.
	 */
	public void clearCache() {
		if (gallery != null) {
			Adapter adapter = gallery.getAdapter();
			if (adapter != null
					&& adapter instanceof ChannelFocusGalleryAdapter) {
				ChannelFocusGalleryAdapter galleryAdapter = (ChannelFocusGalleryAdapter) adapter;
				galleryAdapter.clearCache();
			}
		}
	}

	/**
	 * Lets the list owner refresh the focus pictures and dots along with the list rows.
	 */
	public void notifyDataSetChangedFocusGalleryAdapter() {
		if (gallery != null) {
			Adapter adapter = gallery.getAdapter();
			if (adapter != null
					&& adapter instanceof ChannelFocusGalleryAdapter) {
				ChannelFocusGalleryAdapter galleryAdapter = (ChannelFocusGalleryAdapter) adapter;
				galleryAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * The box size comes from the view's layout params, so those must hold pixel sizes, as getView
	 * sets for picture-set images. The same top-anchored rule applies as in the gallery adapter's
	 * fitImageView.
	 */
	public static void fitImageView(ImageView imageview,Bitmap bitmap){
		int viewW = imageview.getLayoutParams().width;
		int viewH = imageview.getLayoutParams().height;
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
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// An empty url completes with no bitmap, its placeholder already shown.
		if (loadedImage != null) {
			fitImageView((ImageView)view, loadedImage);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
