/*
 * Supplies one ChannelFragment page per entry of channelIds, with tab titles taken from the string
 * resources in CONTENT. getCount uses channelIds while getPageTitle indexes CONTENT, so the two
 * arrays must keep the same length and order. Whenever a page becomes the primary item, its
 * fragment's initnet is called.
 */
package com.calnelor.android.portal.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.calnelor.android.portal.ChannelFragment;
import com.calnelor.android.portal.constant.Channel;
import com.calnelor.android.portal800.R;

public class ViewPagerAdapter extends FragmentPagerAdapter {

	private static final String TAG = "ViewPagerAdapter";
	/**
	 * Array order is the tab order; each position is also passed to the fragment.
	 */
	public int[] channelIds = {
			Channel.ELITE,
			Channel.TRENDS,
			Channel.BEAUTY,
			Channel.STAR,
			Channel.MAN,
			Channel.LIFE,
			Channel.LUXURY,
	};
	int currentPosition = -1 ;
	Context mContext;
	String[] CONTENT  ;

	public ViewPagerAdapter(FragmentManager fm, Context mContext) {
		super(fm);
		this.mContext = mContext;
		CONTENT = new String[] {
				mContext.getResources().getString(R.string.channel_elite),
				mContext.getResources().getString(R.string.channel_trends),
				mContext.getResources().getString(R.string.channel_beauty),
				mContext.getResources().getString(R.string.channel_star),
				mContext.getResources().getString(R.string.channel_man),
				mContext.getResources().getString(R.string.channel_life),
				mContext.getResources().getString(R.string.channel_luxury),
		};
	}

	@Override
	public int getCount() {
		return channelIds.length;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager calls this only when the FragmentManager holds no fragment for the position
		// yet.
		return ChannelFragment.newInstance(channelIds[position],position);
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		ChannelFragment frag = (ChannelFragment) object ;
		// ViewPager calls setPrimaryItem on every populate pass, so initnet can run repeatedly for
		// the same fragment and must tolerate that.
		frag.initnet();
	}
	

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position];
	}

}
