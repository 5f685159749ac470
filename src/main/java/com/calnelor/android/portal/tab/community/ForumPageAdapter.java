/*
 * Supplies two ForumFragment pages built with type "0" at position 0 and type "1" at position 1;
 * each page sends its type as a request parameter.
 */
package com.calnelor.android.portal.tab.community;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class ForumPageAdapter extends FragmentPagerAdapter{

	
	public ForumPageAdapter(FragmentManager fm) {
		super(fm);
	}
	@Override
	public Fragment getItem(int position) {
		if(position == 0)
		{
			return ForumFragment.newInstance(0+"");
		}
		else if(position == 1) 
		{
			return ForumFragment.newInstance(1+"");
		}
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}


}
