/*
 * Supplies the two pages of the community pager: a ClubFragment at position 0 and a PlateFragment
 * at position 1.
 */
package com.calnelor.android.portal.tab.community;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class CommunityPageAdapter extends FragmentPagerAdapter{

	CommunityFragment cf;
	
	public CommunityPageAdapter(FragmentManager fm,CommunityFragment cf) {
		super(fm);
		this.cf = cf;
	}
	@Override
	public Fragment getItem(int position) {
		if(position == 0)
		{
			return new ClubFragment();
		}
		else if(position == 1) 
		{
			return new PlateFragment();
		}
		return null;
	}
	@Override
	public int getCount() {
		return 2;
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (position == 0) {
			ClubFragment clubFragment = (ClubFragment) object;
		}
		else if (position == 1) {
			PlateFragment plateFragment = (PlateFragment) object;
		}
	}
}
