/*
 * Supplies one view per Page to a TopFocusGallery, each image sized to itemW by itemH and loaded
 * from the page's content_url through ImageLoader. The caller must set imageList, itemW and itemH
 * before the gallery asks for views. When a .gif url finishes loading, the file held in
 * ImageLoader's disc cache is decoded into a GifDrawable so the animation plays instead of one
 * still frame.
 */
package com.calnelor.android.portal.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calnelor.android.portal.bean.Page;
import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.extra.TopFocusGallery;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/***
 * 图片列表适配器
 */
public class ImageListAdapter extends BaseAdapter implements ImageLoadingListener {

	public Context mContext;
	public List<Page> imageList;
	private LayoutInflater inflater;
	public int itemW;
	public int itemH;
	TopFocusGallery imageGallery;
	ImageView imageView;
	DisplayImageOptions options;
	FrameLayout.LayoutParams layoutParams;

	public ImageListAdapter(Context context, TopFocusGallery gallery) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.imageGallery = gallery;

		int viewplace = DayNightSwitchUtil.getHuabaoDetailLoadingImageResid();
		// Memory caching is off and bitmaps decode as RGB_565, two bytes per pixel instead of
		// four: a 1080 by 1920 page takes 4,147,200 bytes rather than 8,294,400. Disc caching
		// stays on because onLoadingComplete reads .gif files back from it.
		options = new DisplayImageOptions.Builder().showImageOnLoading(viewplace).showImageForEmptyUri(viewplace) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(viewplace).cacheInMemory(false) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300, true, true, false)).build();
	}

	public int getCount() {
		return imageList == null ? 0 : imageList.size();
	}

	public Object getItem(int position) {
		return isEmpty(imageList) ? null : imageList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call without reusing convertView; while the gallery's
		// selection is at 0, positions past 1 return the bare layout with no image loaded.
		View view = inflater.inflate(R.layout.image_list_item, null);
		if (imageGallery.getSelectedItemPosition() == 0 && position > 1) {
		} else {
			imageView = (ImageView) view.findViewById(R.id.image_list_image);
			layoutParams = new FrameLayout.LayoutParams(itemW, itemH);
			imageView.setLayoutParams(layoutParams);
			ImageLoader.getInstance().displayImage(Url.buildImageUrl(imageList.get(position).content_url, -1),
					imageView, options, this);
		}

		return view;

	}

	public List<Page> getImageList() {
		return imageList;
	}

	public void setImageList(List<Page> imageList) {
		this.imageList = imageList;
	}

	private boolean isEmpty(List<Page> imageList) {
		return (imageList == null || imageList.size() == 0);
	}

	public void clearCache() {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		// The cast needs the row's view to be a GifImageView; if the cached file cannot be read,
		// the error is logged and the still bitmap stays.
		if (imageUri.endsWith(".gif")) {
			GifImageView gifImageView = (GifImageView) view;

			GifDrawable gifFromPath;
			try {
				gifFromPath = new GifDrawable(ImageLoader.getInstance().getDiscCache().get(imageUri));
				gifImageView.setImageDrawable(gifFromPath);
			} catch (IOException e) {
				YokaLog.e(e);
			}
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

}
