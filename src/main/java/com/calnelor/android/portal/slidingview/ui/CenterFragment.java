/*
 * Hosts the main page: a ViewPager of ChannelFragment pages under a TabPageIndicator tab strip,
 * kept in step with the SlidingMenu taken from the host SlidingActivity. onCreate stores the
 * fragment in a static field for getInstance(). onCreateView builds the views and wires the
 * listeners, then registers a broadcast receiver that onDestroy unregisters. Every page-level
 * action finds a child by the tag FRAGMENT_TAG plus its position, and skips positions with no
 * fragment yet. The global pageColorState flag picks day or night resources, both for the chrome
 * in resetViewRes and for each page's list in updataViewpager(true).
 */
package com.calnelor.android.portal.slidingview.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.calnelor.android.portal.BaseFragment;
import com.calnelor.android.portal.ChannelFragment;
import com.calnelor.android.portal.adapter.ChannelListAdapter;
import com.calnelor.android.portal.adapter.ViewPagerAdapter;
import com.calnelor.android.portal.extra.CenterFrameLayout;
import com.calnelor.android.portal.slidingview.lib.SlidingMenu;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.Tracer;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;
import com.calnelor.android.pulltorefresh.PullToRefreshListView;
import com.calnelor.client.YokaConfig;

/**
 * 主页view
 */
public class CenterFragment extends BaseFragment
{
	private final String TAG = "CenterFragment";
	CenterFrameLayout centerLayout;
	private TabPageIndicator indicator;

	private SlidingMenu mSlidingMenu;
	private LayoutInflater mLayoutInflater;
	/**
	 * Holds the most recently created instance, so getInstance() returns null until the first
	 * onCreate runs.
	 */
	private static CenterFragment instance;

	public static CenterFragment getInstance()
	{
		return instance;
	}

	private View rootRL;
	private View tittl_dividerline;
	
	private ImageView titleImage;
	ViewPager viewPager;
	private ImageView settingButton, channelButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		instance = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		// The host must be a SlidingActivity, or this cast throws ClassCastException.
		SlidingActivity activity = (SlidingActivity) this.getActivity();
		YokaLog.e("---------", "CenterFragment-----------");
		YokaLog.i("CenterFragment", "onCreateView---");
		// Must be set before initView, which calls recoverRealData on the menu and wires listeners
		// that use it.
		mSlidingMenu = activity.mSlidingMenu;
		tracer = new Tracer(mContext);

		mLayoutInflater = inflater;

		View mView = initView();
		
		// The receiver must exist before registerDayNightReceiver(), which registers whatever
		// mDayNightReceiver holds.
		mDayNightReceiver = new DayNightReceiver();
		registerDayNightReceiver();
		return mView;
	}

	public ViewPager getViewPager()
	{
		return viewPager;
	}

	/**
	 * 设置页
	 * 
	 * @param position
	 * @param needRefresh
	 */
	public void gotoChannel(final int position, boolean needRefresh)
	{
		// indicator stays null until onCreateView has run, so an earlier call does nothing at all.
		if (indicator != null)
		{
			indicator.setCurrentItem(position);
			if (needRefresh)
			{
				// Posting moves the lookup to after this call returns, once the page switch has
				// been handled; if no fragment carries the tag by then, nothing is refreshed.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						ChannelFragment item = (ChannelFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG + position);
						if (item != null)
						{
							item.refresh();
						}
					}
				});

			}
		}
	}

	private Tracer tracer;

	/**
	 * 初始化view
	 */
	private View initView()
	{
		// Same call that the tab strip's onUp makes, paired with saveRealData in onDown.
		mSlidingMenu.recoverRealData();
		View mView = mLayoutInflater.inflate(R.layout.layout_fragment_center, null);
		centerLayout = (CenterFrameLayout) mView.findViewById(R.id.rootFL);
		channelButton = (ImageView) mView.findViewById(R.id.left_view);
		// Only the right-hand settings button is used; it gets its click listener in
		// onActivityCreated.
		channelButton.setVisibility(View.GONE);
		settingButton = (ImageView) mView.findViewById(R.id.right_view);
		titleImage = (ImageView) mView.findViewById(R.id.center_view);
		viewPager = (ViewPager) mView.findViewById(R.id.viewpager);
		tittl_dividerline = mView.findViewById(R.id.tittl_dividerline);
		rootRL = mView.findViewById(R.id.rootRL);
		// Pages are children of this fragment, so every lookup below goes through
		// getChildFragmentManager().
		mViewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(),getActivity());
		viewPager.setAdapter(mViewPagerAdapter);

		centerLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mSlidingMenu.showCenterView();
			}
		});
		topbar =  mView.findViewById(R.id.topbar);
		indicator = (TabPageIndicator) mView.findViewById(R.id.indicator);
		// The page-change listener below is set on the indicator, which is bound to viewPager
		// here, so it must come after this call.
		indicator.setViewPager(viewPager);
		indicator.setOnScrollPositionListener(new TabPageIndicator.OnScrollPositionListener()
		{

			@Override
			public void onMiddle()
			{
			}

			@Override
			public void onLast()
			{
			}

			@Override
			public void onFrist()
			{
			}
		});
		// From press to release on the tab strip, the menu state is saved and sliding is turned
		// off with setCanSliding(false, false); release restores the saved state.
		indicator.setOnTouchStateListener(new TabPageIndicator.OnTouchStateListener()
		{

			@Override
			public void onUp()
			{

				mSlidingMenu.recoverRealData();
			}

			@Override
			public void onDown()
			{
				mSlidingMenu.saveRealData();
				mSlidingMenu.setCanSliding(false, false);
			}
		});
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			// Position of the previously selected page, read when the listener is created and
			// updated on each selection.
			int lastest_p = viewPager.getCurrentItem();

			@Override
			public void onPageSelected(int position)
			{
				ChannelFragment current = (ChannelFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG + position);
				ChannelFragment lastest = (ChannelFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG + lastest_p);
				// The newly selected page gets backCenter and the page left behind gets
				// leaveCenter; either may be missing if its fragment was never created.
				if (current != null)
				{
					current.backCenter();
				}
				if (lastest != null)
				{
					lastest.leaveCenter();
				}
				lastest_p = position;
				// Only the last page passes true as the second argument. For example, with 5
				// pages, position 4 gives (false, true) and positions 0 to 3 give (false, false).
				if (position == 0)
				{
					mSlidingMenu.setCanSliding(false, false);
				}
				else if (position == (mViewPagerAdapter.getCount() - 1))
				{
					mSlidingMenu.setCanSliding(false, true);
				}
				else
				{
					mSlidingMenu.setCanSliding(false, false);
				}
				// channelIds is indexed by page position. Channel ids not listed below log and
				// trace nothing; for example, channel 12 traces "1003013".
				int channel = mViewPagerAdapter.channelIds[position];
				switch (channel)
				{
				case 1:
					YokaLog.d("CenterFragment", "统计点测试BEAUTY");
					tracer.trace("1003015");
					break;
				case 3:
					YokaLog.d("CenterFragment", "统计点测试LIFE");
					tracer.trace("1003018");
					break;
				case 12:
					YokaLog.d("CenterFragment", "统计点测试ELITE");
					tracer.trace("1003013");
					break;
				case 6:
					YokaLog.d("CenterFragment", "统计点测试STAR");
					tracer.trace("1003016");
					break;
				case 9:
					YokaLog.d("CenterFragment", "统计点测试LUXURY");
					tracer.trace("1003019");
					break;
				case 13:
					YokaLog.d("CenterFragment", "统计点测试MAN");
					tracer.trace("1003017");
					break;
				case 2:
					YokaLog.d("CenterFragment", "统计点测试TRENDS");
					tracer.trace("1003014");
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// When a drag starts, whatever view holds focus in the activity loses it.
				if (ViewPager.SCROLL_STATE_DRAGGING == state)
				{
					View currentFocus = getActivity().getCurrentFocus();
					if (null != currentFocus)
					{
						currentFocus.clearFocus();
					}
				}
			}
		});

		// Runs last because it uses every view looked up above.
		resetViewRes();
		return mView;
	}

	/**
	 * Both intercept methods pass through to centerLayout and do nothing before the view exists.
	 */
	public void setInetercepte()
	{
		if (centerLayout != null)
			centerLayout.setInetercepte();
	}

	public void canelInetercepte()
	{
		if (centerLayout != null)
			centerLayout.canelInetercepte();
	}

	/**
	 * 判断某个页面是否是显示中
	 * 
	 * @param position
	 * @return
	 */
	public boolean checkOnePageIsInforeground(int position)
	{
		return position == viewPager.getCurrentItem();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The settings button opens the right menu and traces a click; the trace at the end fires
		// each time the activity is created.
		settingButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				((SlidingActivity) getActivity()).showRight();
				tracer.trace("1003003");
			}
		});
		tracer.trace("1003001");
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Rebinds each existing page's list without recoloring it.
		updataViewpager(false);
	}

	private void resetViewRes()
	{
		// true selects the night variant of each resource. The top bar and the indicator get the
		// same bar color.
		int pageBackgroundRes = YokaConfig.pageColorState ? R.color.top_footbar_bar_night : R.color.top_footbar_bar;
		settingButton.setImageResource(YokaConfig.pageColorState ? R.drawable.account_button_124_night : R.drawable.account_button_124);
		titleImage.setImageResource(YokaConfig.pageColorState ? R.drawable.news_title_night : R.drawable.news_title);
		rootRL.setBackgroundColor(getResources().getColor(YokaConfig.pageColorState ? R.color.root_view_background_color_night : R.color.root_view_background_color));
		tittl_dividerline.setBackgroundResource(YokaConfig.pageColorState ? R.color.topbar_bottom_night : R.color.topbar_bottom);
		topbar.setBackgroundResource(pageBackgroundRes);
		indicator.setBackgroundResource(YokaConfig.pageColorState ? R.color.top_footbar_bar_night : R.color.top_footbar_bar);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		unregisterDayNightReceiver();
	}

	private ViewPagerAdapter mViewPagerAdapter;
	private View topbar;


	
	/**
	 *日夜间切换的广播接收者
	 */
	private DayNightReceiver mDayNightReceiver;

	/**
	 * 注销日夜间切换广播
	 */
	public void unregisterDayNightReceiver()
	{
		// Nulling the field makes a second call do nothing.
		if (mDayNightReceiver != null)
		{
			mActivity.unregisterReceiver(mDayNightReceiver);
			mDayNightReceiver = null;
		}
	}

	/**
	 * 注册日夜间切换广播
	 */
	private void registerDayNightReceiver()
	{
		IntentFilter intentFilter = new IntentFilter();
		// Both actions are delivered, but onReceive acts only on the day/night switch.
		intentFilter.addAction("com.calnelor.android.portal.daynight.switch");
		intentFilter.addAction("com.calnelor.android.portal.read.data");
		mActivity.registerReceiver(mDayNightReceiver, intentFilter);
	}

	/**
	 * Created when the fragment is constructed, so posted runnables run on that thread's looper.
	 */
	private Handler mHandler = new Handler();

	/**
	 * 子页面fragment的tag前缀
	 */
	private final static String FRAGMENT_TAG = "android:switcher:" + R.id.viewpager + ":";

	/**
	 *日夜间切换的广播接收者
	 * 
	 */
	private class DayNightReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("com.calnelor.android.portal.daynight.switch"))
			{
				// Pages are recolored first, then the fragment's own chrome.
				updataViewpager(true);
				resetViewRes();
			}
		}
	}

	
	
	
	public void updataViewpager(boolean isRefreahAll)
	 {
		 int itemcount = viewPager.getAdapter().getCount();
		 if (viewPager != null && itemcount> 0)
		 {
			 // Walks every position the adapter reports and skips pages whose fragment does not
			 // exist yet.
			 for (int i = 0; i < itemcount; i++)
			 {
				 ChannelFragment item = (ChannelFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG + i);
				 if (item != null)
				 {
					 PullToRefreshListView ptrListview = item.ptrListview;
					 if (ptrListview != null && ptrListview.getRefreshableView() != null)
					 {
						 ListView listview = ptrListview.getRefreshableView();
						 ListAdapter adapter = listview.getAdapter();
						 if (adapter != null)
						 {
							 // A list adapter that is not a HeaderViewListAdapter wrapping a
							 // ChannelListAdapter throws here. So do missing header, footer or
							 // loading views. The exception is printed and the loop moves on to
							 // the next page.
							 try
							 {
								 HeaderViewListAdapter listviewApater = (HeaderViewListAdapter) adapter;
								 if (listviewApater != null)
								 {
									 ChannelListAdapter channelListAdapter = (ChannelListAdapter) listviewApater.getWrappedAdapter();
									 if (channelListAdapter != null)
									 {
										 // true recolors the divider, footer, load button and
										 // loading cover, then notifies the focus gallery and the
										 // list; false only notifies the list.
										 if (isRefreahAll)
										 {
											 View headerView = channelListAdapter.getHeaderView();
											 View footerview = channelListAdapter.getFooterView();
											 View loadingView = ptrListview.getRefreshableView().getEmptyView();
											 DayNightSwitchUtil.switchDayNightCentreViewPager(mContext,ptrListview, null, headerView.findViewById(R.id.litview_divider_line1), null, footerview,
													 loadingView.findViewById(R.id.load_cover), (Button) footerview.findViewById(R.id.load_more), YokaConfig.pageColorState);
											 DayNightSwitchUtil.switchDayNightCentreLoadingView(mContext,loadingView.findViewById(R.id.load_cover),
													 (TextView) loadingView.findViewById(R.id.loading_msg), YokaConfig.pageColorState);
											 channelListAdapter.notifyDataSetChangedFocusGalleryAdapter();
											 channelListAdapter.notifyDataSetChanged();
										 }
										 else
										 {
											 channelListAdapter.notifyDataSetChanged();
										 }
									 }
								 }
							 }
							 catch (Exception e)
							 {
								 e.printStackTrace();
							 }
						 }
					 }
				 }
			 }
		 }
	 }

}
