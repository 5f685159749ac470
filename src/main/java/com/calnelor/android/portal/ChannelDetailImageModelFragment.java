/*
 * Fragment showing one image. newInstance packs a DetailItem into the arguments, onCreate turns
 * its value into the image address, and onCreateView loads that address through the shared
 * ImageLoader with day or night placeholders. When the loaded file is a GIF, the still bitmap is
 * replaced by an animated drawable read from the loader's disc cache.
 */
package com.calnelor.android.portal;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calnelor.android.portal.ChannelDetailsItemFragment.DetailItem;
import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * One full-screen image of a full-screen image pager. url is the exact address loaded through the
 * image loader (the one the article list loaded), so share and save find the file in its disc cache.
 */
public class ChannelDetailImageModelFragment extends Fragment {

	String url;
	/**
	 * True only after a bitmap has arrived; it stays false while loading and after a failure.
	 */
	boolean hasLoadImgSuccess;

	public static ChannelDetailImageModelFragment newInstance(DetailItem item) {
		ChannelDetailImageModelFragment fragment = new ChannelDetailImageModelFragment();
		Bundle args = new Bundle();
		// Kept in the arguments, so the item is available again when the fragment is re-created.
		args.putSerializable("item", item);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DetailItem item = (DetailItem) getArguments().getSerializable("item");
		// Computed once per fragment instance from the arguments, before any view exists.
		url = Url.buildImageUrl(item.value, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_model, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.image_model_image);
		// One placeholder, chosen by the current day or night mode, serves for loading, for an
		// empty address and for failure.
		int viewplace = DayNightSwitchUtil.getDetailLoadingImageResid();
		// RGB_565 uses two bytes per pixel and drops transparency. cacheOnDisc must stay on for
		// the GIF step and for finding the file later. The fade lasts 300 ms and applies to images
		// from network and disc but not from memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(viewplace)
				.showImageForEmptyUri(viewplace).showImageOnFail(viewplace)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300, true, true, false)).build();
		ImageLoader.getInstance().displayImage(url, image, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only addresses ending exactly in ".gif" take the animated path; all others keep
				// the decoded bitmap.
				hasLoadImgSuccess = loadedImage != null;
				// As in the article list, a GIF is reopened from the disc cache so it animates.
				if (loadedImage != null && imageUri.endsWith(".gif")) {
					// The layout's image view must be a GifImageView for this cast. If the cached
					// file cannot be read, the error is logged and the still bitmap stays.
					try {
						((GifImageView) view).setImageDrawable(new GifDrawable(ImageLoader
								.getInstance().getDiscCache().get(imageUri)));
					} catch (IOException e) {
						YokaLog.e(e);
					}
				}
			}
		});
		return view;
	}
}
