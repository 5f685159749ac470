/*
 * Hosts three bottom tabs in a FragmentTabHost inside a CenterFrameLayout and themes them by a
 * global night flag. onCreate copies the sliding menu from the host activity. onCreateView builds
 * the tabs and then applies colours. A tap on the root layout asks that menu to show its centre
 * view.
 */
package com.calnelor.android.portal.tab;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;

import com.calnelor.android.portal.BaseFragment;
import com.calnelor.android.portal.extra.CenterFrameLayout;
import com.calnelor.android.portal.slidingview.lib.SlidingMenu;
import com.calnelor.android.portal.slidingview.ui.CenterFragment;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.tab.community.CommunityFragment;
import com.calnelor.android.portal.tab.vision.VisionFragment;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

/**
 * 功能： 底部中间部分筛选的容器
 * 
 * 
 */

public class TabCenterFragment extends BaseFragment {
	private static final String TAG = "TabCenterFragment";
	private CenterFrameLayout centerLayout;
	private SlidingMenu mSlidingMenu;
	public FragmentTabHost mTabHost;
	private ImageView tab_line;
	/**
	 * Tab icons indexed by tab position 0 to 2; getTabItemView reads this array by index, so each
	 * added tab needs an entry here.
	 */
	int[] mImageViewArray = { R.drawable.tab_icon1_bg, R.drawable.tab_icon2_bg,R.drawable.tab_icon3_bg};// 信息 //吐槽幻灯片

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host must be a SlidingActivity whose mSlidingMenu is already set, because the
		// reference is copied only once here and the click listener reuses it.
		SlidingActivity activtiy=(SlidingActivity)getActivity();
		YokaLog.i(TAG, "onCreate");
		mSlidingMenu = activtiy.mSlidingMenu;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	  super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
			super.onDestroy();
	}

	@Override

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = View.inflate(getActivity(),
				R.layout.fragment_center_tab, null);
		YokaLog.e("---------", "TabCenterFragment-----------");
		initView(view);
		resetViewRes();
		return view;
	}

	private void initView(View view) {
		centerLayout = (CenterFrameLayout) view
				.findViewById(R.id.fragment_tab_rootFL);
		tab_line = (ImageView) view.findViewById(R.id.tab_line);
		centerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSlidingMenu.showCenterView();
			}
		});
		mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		// FragmentTabHost must be set up before any addTab, with realtabcontent as the container
		// the tab fragments are placed in; they are this fragment's children, so they go and come
		// back with its view.
		mTabHost.setup(getActivity(), getChildFragmentManager(),
				R.id.realtabcontent);
		// Each tag is the tab's id in the host, and the indicator index matches the tab's slot in
		// mImageViewArray.
		TabHost.TabSpec tabSpec = mTabHost.newTabSpec("information").setIndicator(
				getTabItemView(0));
		mTabHost.addTab(tabSpec, CenterFragment.class, null);
		
		
		tabSpec = mTabHost.newTabSpec("community").setIndicator(getTabItemView(1));
		mTabHost.addTab(tabSpec, CommunityFragment.class, null);
		
		tabSpec = mTabHost.newTabSpec("vision").setIndicator(getTabItemView(2));
		mTabHost.addTab(tabSpec, VisionFragment.class, null);//视觉
		
		// Opens on the first tab, the one showing CenterFragment.
		mTabHost.setCurrentTab(0);
	}

	/**
	 * Each call inflates a fresh indicator view, since one view cannot serve as the indicator of
	 * two tabs.
	 */
	private View getTabItemView(int index) {
		View view = View.inflate(getActivity(), R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		return view;
	}

	/**
	 * The null check lets this run before onCreateView has set centerLayout; the call is then
	 * simply skipped.
	 */
	public void setInetercepte() {
		if (centerLayout != null) {
			centerLayout.setInetercepte();
		}
	}

	public void canelInetercepte() {
		if (centerLayout != null) {
			centerLayout.canelInetercepte();
		}
	}

	@SuppressLint("ResourceAsColor")
	public void resetViewRes() {
		centerLayout
				.setBackgroundResource(YokaConfig.pageColorState ? R.color.top_footbar_bar_night
						: R.color.tab_bg);
		// The condition is written negated, but the result matches the line above: false gives
		// tab_bg and true gives the night colour.
		mTabHost.setBackgroundResource(!YokaConfig.pageColorState ? R.color.tab_bg
				: R.color.top_footbar_bar_night);
		
		
		tab_line.setBackgroundResource( YokaConfig.pageColorState ? R.drawable.detail_line_night : R.drawable.post_detail_listview_line );

	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
