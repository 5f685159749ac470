/*
 * Hosts the community tab: a two-page ViewPager with a club page and a plate page, two title
 * buttons that switch pages, and a cursor strip under the selected button. A page change, by swipe
 * or by button tap, moves the cursor, recolors the buttons and sets the sliding menu flags of the
 * host SlidingActivity. A broadcast receiver registered in onCreateView and removed in
 * onDestroyView calls resetViewRes, which applies day or night resources here and passes the
 * change on to both child pages once they exist. The view fields are filled in initView and read
 * later by resetViewRes, onClick and the page listener.
 */
package com.calnelor.android.portal.tab.community;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calnelor.android.portal.BaseFragment;
import com.calnelor.android.portal.slidingview.lib.SlidingMenu;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

public class CommunityFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Indicator strip under the selected title button; changeCurserImage sets its width and left
	 * margin in pixels.
	 */
	private ImageView cursor;
	private LinearLayout rl;
    private Button club, plate;
    private ViewPager clubViewPage;
    private float mCurrentCheckedRadioLeft;
    private int m;
    private SlidingMenu mSlidingMenu;
    
    private ImageView settingButton;
    private Intent onHomeIntent;
    
    

	private ImageView titleImage;
	private View tittl_dividerline;
	private View topbar;
	private View line;
	/**
	 * day night receiver
	 */
	private DayNightReceiver mDayNightReceiver;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		 // The host must be a SlidingActivity, because its public mSlidingMenu field is read
		 // below; any other activity makes this cast throw ClassCastException.
		 SlidingActivity activtiy = (SlidingActivity) getActivity();
		/**
		 * day night
		 */
		mDayNightReceiver = new DayNightReceiver();
	        // Registered through mActivity without a handler, so broadcasts arrive on the main
	        // thread and never while onCreateView is still running.
	        registerDayNightReceiver();
		mSlidingMenu = activtiy.mSlidingMenu;
		// The first page starts selected, so both flags start off, which matches what
		// onPageSelected sets for position 0.
		mSlidingMenu.setCanSliding(false, false);
		/** set content view */
		View contentVeiw = View.inflate(mContext, R.layout.fragment_community, null);
		YokaLog.e("----onCreateView", "onCreateView");
		/** init UI */
        initView(contentVeiw);
		return contentVeiw;
	}
	
    /**
     * init view
     * @param contentVeiw
     */
	@SuppressLint("NewApi")
	private void initView(View contentVeiw) {
		clubViewPage = (ViewPager) contentVeiw.findViewById(R.id.club_list_view_pager);
		rl = (LinearLayout) contentVeiw.findViewById(R.id.club_titles);
		 club = (Button) contentVeiw.findViewById(R.id.club);
		 club.setOnClickListener(this);
		 plate = (Button) contentVeiw.findViewById(R.id.plate);
		 plate.setOnClickListener(this);
		 
		 cursor = (ImageView) contentVeiw.findViewById(R.id.cursor);
		 // Starts on the first page, with the cursor under the club button and the club text in
		 // the checked color.
		 changeCurserImage(0);
		club.setTextColor(getResources().getColor(R.color.club_radiobutton_check));

		// The child fragment manager holds both pages as children of this fragment, and the tag
		// lookups in resetViewRes and onPageSelected search that same manager.
		final CommunityPageAdapter mViewPagerAdapter = new CommunityPageAdapter(getChildFragmentManager(),this);
        clubViewPage.setAdapter(mViewPagerAdapter);
        clubViewPage.setCurrentItem(0);
        clubViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			@Override
			public void onPageSelected(int position) {
				
				// Only position 0 and the last position are handled; with the adapter's two pages,
				// these are all the pages.
				if(position==0){//属于第一页
					 changeCurserImage(0);
					 club.setTextColor(getResources().getColor(R.color.club_radiobutton_check));
					 plate.setTextColor(getResources().getColor(R.color.club_radiobutton_normal));
					 // On the club page both sliding flags are off; on the last page only the
					 // second flag is turned on.
					 mSlidingMenu.setCanSliding(false,false);
					 ClubFragment clubFragment = (ClubFragment) 
							 getChildFragmentManager().findFragmentByTag(
                            "android:switcher:" + R.id.club_list_view_pager + ":"
                                    + position);
				}else
					if(position == mViewPagerAdapter.getCount()-1){
						changeCurserImage(1);
	                    plate.setTextColor(getResources().getColor(R.color.club_radiobutton_check));
	                    club.setTextColor(getResources().getColor(R.color.club_radiobutton_normal));
	                    mSlidingMenu.setCanSliding(false,true);
					}
			}
        	
        });
        settingButton = (ImageView) contentVeiw.findViewById(R.id.right_view);
        // Calls showRight on the host activity, which again must be a SlidingActivity.
        settingButton.setOnClickListener(new android.view.View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((SlidingActivity)getActivity()).showRight();
            }
        });
        ImageView left_view=(ImageView) contentVeiw.findViewById(R.id.left_view);
        left_view.setVisibility(View.GONE);
		titleImage = (ImageView) contentVeiw.findViewById(R.id.center_view);
		tittl_dividerline = contentVeiw.findViewById(R.id.tittl_dividerline);
		topbar =  contentVeiw.findViewById(R.id.topbar);
		line =  contentVeiw.findViewById(R.id.line);
		// Applies the current day or night resources once the views are found. The child pages may
		// not exist yet, so resetViewRes checks its lookups for null.
		resetViewRes();
	}
	/**
	 * reset view resorce
	 */
	private void resetViewRes() {
        // Global flag; true selects each *_night resource below.
        boolean isNightMode = YokaConfig.pageColorState;
		settingButton.setImageResource(isNightMode?R.drawable.account_button_124_night:R.drawable.account_button_124);
		titleImage.setImageResource(isNightMode?R.drawable.club_title_night:R.drawable.club_title);
		tittl_dividerline.setBackgroundResource(isNightMode?R.color.topbar_bottom_night:R.color.topbar_bottom);
		topbar.setBackgroundResource(isNightMode ? R.color.top_footbar_bar_night:R.color.top_footbar_bar);
		
        rl.setBackgroundResource(isNightMode ?  R.color.top_footbar_bar_night : R.color.top_footbar_bar );  
        line.setBackgroundResource(isNightMode ? R.color.litview_divider_line1_night_color : R.color.litview_divider_line1_day_color);

		// FragmentPagerAdapter tags each page as android:switcher:<pager id>:<item id>, so items 0
		// and 1 are the club and plate pages. Each lookup is null until the pager has created that
		// page.
		ClubFragment clubFragment = (ClubFragment) getChildFragmentManager()
		        .findFragmentByTag("android:switcher:" + R.id.club_list_view_pager + ":"
                + 0);
		PlateFragment plateFragment = (PlateFragment) getChildFragmentManager()
		        .findFragmentByTag("android:switcher:" + R.id.club_list_view_pager + ":"
                + 1);
		// Skipped while the plate page or its list adapter is not created yet.
		if(plateFragment!=null && plateFragment.adapter!=null){
			plateFragment.adapter.notifyDataSetInvalidated();
			plateFragment.adapter.notifyDataSetChanged();
			plateFragment.adapter.initOptions();
			plateFragment.resetViewRes();
		}
		
		if(clubFragment!=null && clubFragment.adapter!=null){
			clubFragment.adapter.notifyDataSetInvalidated();
			clubFragment.adapter.notifyDataSetChanged();
			clubFragment.adapter.initOptions();
			clubFragment.resetViewRes();
		}
	}
	 /**
	  * Places the cursor under tab 0 or 1 using the screen width in pixels. The width is (screen -
	  * 320) / 2, and the left margin is 80, or half the screen plus 80. On a 720 px screen the
	  * cursor is 200 px wide and starts at 80 for tab 0 or at 440 for tab 1. Any other checkedId
	  * gets the new width but keeps the previous margin.
	  */
	 private void changeCurserImage(int checkedId) {
		 /** 计算指示器的宽度 **/
        LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) cursor
                .getLayoutParams();
        WindowManager wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        params.width = ((width - 320)/2);
        if(checkedId == 0)
        {
            params.leftMargin = 80;
        }
        else if(checkedId == 1)
        {
            params.leftMargin = width/2+80;
        }
        cursor.setLayoutParams(params);
    }
	
	
	// dp to px
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	@Override
	public void onDestroyView() {
		// The receiver belongs to this view: onCreateView registers a new one with the next view.
		unregisterDayNightReceiver();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// onDestroyView normally runs first and has already cleared the field, so this call does
		// nothing unless a receiver is still set.
		unregisterDayNightReceiver();
		super.onDestroy();
	}
	/**
	 * The field is cleared after unregistering, so repeat calls do nothing.
	 */
	public void unregisterDayNightReceiver() {
		if (mDayNightReceiver != null) {
			mActivity.unregisterReceiver(mDayNightReceiver);
			mDayNightReceiver = null;
		}
	}
	/**
	 * Registers on the host activity, and mDayNightReceiver must already hold a new receiver.
	 */
	private void registerDayNightReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calnelor.android.portal.daynight.switch");
		mActivity.registerReceiver(mDayNightReceiver, filter);
	}
	private class DayNightReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Compares against the same action the filter was built with.
			if (intent.getAction().equals("com.calnelor.android.portal.daynight.switch")) {
				resetViewRes();
			}
		}
	}
	@Override
	public void onClick(View v) {
        // A tap moves the cursor at once and changes the page. When the page actually changes,
        // setCurrentItem fires onPageSelected, which recolors the buttons and sets the sliding
        // flags.
        switch (v.getId()) {
        case R.id.club:
          changeCurserImage(0);
          clubViewPage.setCurrentItem(0);
          break;
        case R.id.plate:
        	changeCurserImage(1);
        	clubViewPage.setCurrentItem(1);
            break;
        }
	}
}
