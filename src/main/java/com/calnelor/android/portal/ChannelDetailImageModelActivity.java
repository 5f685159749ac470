/*
 * Shows the detail images passed in the intent as a full-screen pager on a black background, lets
 * the user share or save the current image, and returns the current item's position when it
 * closes. initView reads the "urls", "data" and "position" extras, builds the fragment adapter,
 * and sends every pager touch through a GestureDetector whose onFling shows a toast at the first
 * or last page. btn1 opens a share popup that first resolves the image's disk-cache file into a
 * local share file and then wires the Weibo and WeChat buttons. When Weibo is not logged in, the
 * share target is held in the startAccount fields and replayed in onActivityResult once the
 * account screen returns.
 */
package com.calnelor.android.portal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.calnelor.android.portal.ChannelDetailsItemFragment.DetailItem;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.util.FileUtil;
import com.calnelor.android.portal.util.SDCardUtil;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal.util.Tracer;
import com.calnelor.android.portal.util.WeixinUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.ver2.util.WeiboStateUtil;
import com.calnelor.android.portal800.R;

import java.io.File;
import java.util.ArrayList;

public class ChannelDetailImageModelActivity extends BaseActivity implements
		OnClickListener {

	private ImagePagerAdapter mAdapter;
	private ViewPager mPager;

	private ArrayList<DetailItem> imgitems;

	Tracer tracer;

	/**
	 * Hold the share data and image URL across the login round trip: the Weibo button sets them
	 * before opening AccountActivity, and onActivityResult reads them to start the share.
	 */
	public Data startAccountData = null;
	public String startAccountImageURL = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_detail_image_model_activity);
		View content = ((ViewGroup) this.findViewById(android.R.id.content))
				.getChildAt(0);
		content.setBackgroundColor(Color.BLACK);
		tracer = new Tracer(mContext);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {

		Intent i = new Intent();
		// Reports the position stored in the current DetailItem, not the pager index, under the
		// "pager_postion" key. It depends on initView having filled imgitems and mPager.
		i.putExtra("pager_postion", imgitems.get(mPager.getCurrentItem()).position);
		setResult(ChannelDetailActivity.RESULTCODE_POSITION, i);

		super.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu has no entries.
		return true;
	}

	public void initView() {
		Intent i = getIntent();
		// The extra must be an ArrayList of DetailItem. Its size is fixed into the adapter below,
		// and the same list feeds each fragment and the result in finish.
		imgitems = (ArrayList<DetailItem>) i.getSerializableExtra("urls");
		data = (Data)i.getSerializableExtra("data");
		int currentP = i.getIntExtra("position", 0);

		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), imgitems
				.size());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// This is set after the adapter so the index falls inside the page count. For example,
		// position 3 with five items opens the fourth image.
		mPager.setCurrentItem(currentP);
		detector = new GestureDetector(this);
		mPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector sees each pager touch first, and its result becomes onTouch's
				// result. When it returns false, the pager still handles the event itself.
				return detector.onTouchEvent(event);
			}
		});
		updateBottomBar(currentP);
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updateBottomBar(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		findViewById(R.id.btn1).setOnClickListener(this);
		findViewById(R.id.btn2).setOnClickListener(this);

	}

	public void updateBottomBar(int position) {
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * The count is fixed when the adapter is built, so later changes to imgitems do not change
		 * getCount.
		 */
		private final int mSize;

		public ImagePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			return ChannelDetailImageModelFragment.newInstance(imgitems
					.get(position));
		}
	}

	public int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		FontMetrics fm = paint.getFontMetrics();
		// Measures from the font's top to its descent, rounds up, then adds 2. For example, a top
		// of -11.1 and a descent of 2.9 give 14.0, which becomes 14 + 2 = 16.
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}

	/**
	 * Filled from the "data" extra and handed to the share popup as the item being shared.
	 */
	Data data ;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:			
			// FragmentStatePagerAdapter.instantiateItem returns the fragment it already holds for
			// that position, so this gets the page on screen rather than building a new one.
			ChannelDetailImageModelFragment item = (ChannelDetailImageModelFragment) mAdapter
					.instantiateItem(mPager, mPager.getCurrentItem());
			// Shares only the image, passes no bitmap, and uses judgeFrom 1, which selects the
			// "1003054" trace when sharing to Weibo.
			showPopupWindow(true,item.url,
					null,
					data,1,true);
			tracer.trace("1003037");
			break;
		case R.id.btn2:
			item = (ChannelDetailImageModelFragment) mAdapter
					.instantiateItem(mPager, mPager.getCurrentItem());
			// Saving needs the fragment's image to have loaded. Otherwise a toast explains why and
			// the switch exits.
			if (!item.hasLoadImgSuccess) {
				ToastUtil.showToast(
						mContext,
						mContext.getResources().getString(R.string.save_fail_reason1),
						false);
				break;
			}
			ChannelDetailActivity.saveImageToGallery(item.url, mContext);
			break;
		}

	}

	GestureDetector detector;

	File cachef;
	File shareFile;
	String shareFilePath;
	PopupWindow mPop;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. The account screen must return
		// ACCOUNT_RESULT_CODE to trigger the share it interrupted.
		switch(resultCode){
		case ChannelDetailActivity.ACCOUNT_RESULT_CODE:
			Intent intent = new Intent(mContext, WeiboShareActivity.class);
			if(startAccountData!=null){
				intent.putExtra("data", startAccountData);
			}
			if (startAccountImageURL != null) {
				intent.putExtra("imageSd", startAccountImageURL);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		}
	}
	
	/* 弹出分享到微信和新浪微博的窗口 */
	public void showPopupWindow(boolean onlyShareImg,final String netUrl,
			final Bitmap mBitmap, final Data data,int judgeFrom,boolean isImgShare) {
		// These are cleared on every call so an earlier image's share path is never reused for
		// this share.
		cachef = null;
		shareFile = null;
		shareFilePath = null;
		
		if (!TextUtils.isEmpty(netUrl)) {
			// A share file is made only when the image is already in ImageLoader's disk cache.
			// Otherwise shareFilePath stays null, and if createShareFile returns null it becomes
			// "".
			cachef = DiscCacheUtils.findInCache(netUrl, ImageLoader
					.getInstance().getDiscCache());

			if (cachef != null) {
				shareFile = FileUtil.createShareFile(mContext,
						cachef.getAbsolutePath(), mBitmap, netUrl);

				shareFilePath = shareFile != null ? shareFile.getAbsolutePath()
						: "";
			}
		}
		// data must not be null here, and the call changes it in place: a blank URL is replaced by
		// a fixed default, and any other URL is trimmed.
		String url = data.getUrl();

		data.setUrl(TextUtils.isEmpty(url) ? "http://mobile.portal.example/home/detail/2"
				: url.trim());

		// The popup is built once and reused. The listeners below are reattached on every call so
		// they capture this call's arguments.
		if (mPop == null) {
			View view = getLayoutInflater().inflate(
					R.layout.layout_chanel_detail_share, null);
			mPop = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			BitmapDrawable drawable = new BitmapDrawable();
			// An alpha of 204 out of 255 gives roughly 80% opacity.
			drawable.setAlpha(204);
			mPop.setBackgroundDrawable(drawable);
			mPop.setFocusable(true);
			mPop.setOutsideTouchable(true);
		}
		
		View view = mPop.getContentView();
		ImageButton sina = (ImageButton) view.findViewById(R.id.sina);
		sina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();
				// Weibo sharing requires an SD card; without one, only a toast is shown.
				if(!SDCardUtil.sdCardExists()){
					Toast.makeText(mContext, getString(R.string.sdcard_unvailable), Toast.LENGTH_SHORT).show();
				}else{
				switch(judgeFrom){
				case 1:
					tracer.trace("1003054");
					break;
				case 2:
					tracer.trace("1003045");
					break;
				default:
					break;
				}
				
				// When not logged in, the target is stored and AccountActivity is opened for a
				// result. When logged in, WeiboShareActivity starts at once with the network URL
				// as "imageSd".
				if(!WeiboStateUtil.getSinaWeiboState(mContext)){
					startAccountData = data;
					startAccountImageURL = netUrl;
					Intent intent = new Intent(mContext, AccountActivity.class);
					intent.putExtra("JUDGE_SHARE", true);
					startActivityForResult(intent, ChannelDetailActivity.ACCOUNT_RESULT_CODE);
				}else{
					Intent intent = new Intent(mContext, WeiboShareActivity.class);
					if(data!=null){
						intent.putExtra("data", data);
					}
					intent.putExtra("imageSd", netUrl);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		}
		});
		ImageButton pengyou = (ImageButton) view
				.findViewById(R.id.pengyou);
		ImageButton weixin = (ImageButton) view.findViewById(R.id.weixin);

		pengyou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();
				if(onlyShareImg){
					tracer.trace("1003053");
				}else{
					tracer.trace("1003044");
				}
				// WeChat receives the local share path computed above, which may be null or "".
				// The final argument is 0 here and 1 for the weixin button.
				String localImgUrl = shareFilePath;
				YokaLog.d("CCCCC", "分享信息至朋友圈==localImgUrl is " + localImgUrl);
				WeixinUtil.sendToWeiXin(mContext, localImgUrl,data,onlyShareImg,0);
			}
		});
		weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();
				if(onlyShareImg){
					tracer.trace("1003052");
				}else{
					tracer.trace("1003043");
				}
				String localImgUrl = shareFilePath;
				YokaLog.d("CCCCC", "分享信息给微信好友==localImgUrl is "
						+ localImgUrl);
				WeixinUtil.sendToWeiXin(mContext,localImgUrl,data,onlyShareImg, 1);
			}
		});

		// Acts as a toggle: calling this while the popup is showing closes it instead.
		if (mPop.isShowing()) {
			mPop.dismiss();
		} else {
			mPop.showAtLocation(
					(View) getWindow().getDecorView().findViewById(
							android.R.id.content), Gravity.CENTER, 0, 0);
		}
	}

	private void dismissPopwindow() {
		if ((mPop != null) && mPop.isShowing()) {
			mPop.dismiss();
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (mPager != null) {
			int currPosition = mPager.getCurrentItem();
			// A negative velocityX is a leftward fling toward the next page. For example, with
			// five items a leftward fling at index 4 shows the last-page toast.
			if (velocityX < 0){
				if(mPager.getAdapter()!=null && 
						currPosition == mPager.getAdapter().getCount() -1 ){
					Toast t = Toast.makeText(context, R.string.the_last_page,Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}else{
				if(velocityX> 0 && currPosition ==0){
					Toast t = Toast.makeText(context, R.string.the_first_page,Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		
		}
		// Returns false so the fling is never reported as handled here.
		return false;
	}

}
