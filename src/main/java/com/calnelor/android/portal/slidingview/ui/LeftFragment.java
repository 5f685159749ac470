/*
 * Builds the left sliding menu as a single-choice list, sized to SlidingActivity.leftWigth. A row
 * click is dispatched on the row's id, which is compared with string resource ids. Favorites,
 * account and feedback each open their activity and record a trace, and every click, matched or
 * not, returns the host to the center view. resetViewRes picks the day or night background from
 * pageColorState.
 */
package com.calnelor.android.portal.slidingview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.calnelor.android.portal.AccountActivity;
import com.calnelor.android.portal.BaseFragment;
import com.calnelor.android.portal.FeedbackActivity;
import com.calnelor.android.portal.NewsFavoritesActivity;
import com.calnelor.android.portal.adapter.LeftMenuAdapter;
import com.calnelor.android.portal.util.Tracer;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

/**
 * 左侧菜单
 * 
 */
public class LeftFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	String TAG = "yang";

	private ListView leftMenu_listview;
	public LeftMenuAdapter leftAdapter;
	View mView;

	Tracer tracer;
	int currentChannel;
	ImageView[] channels;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		tracer = new Tracer(mContext);
		mView = inflater.inflate(R.layout.layout_fragment_menu_left, null);
		// Inflating with a null parent leaves the root without layout params, so width and height
		// are set here.
		mView.setLayoutParams(new FrameLayout.LayoutParams(SlidingActivity.leftWigth, FrameLayout.LayoutParams.MATCH_PARENT));
		initView(mView);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		System.out.println("LeftFragment is created ==pageColorState is " + YokaConfig.pageColorState);
	}

	/**
	 * 初始化view
	 * 
	 * @param view
	 */
	private void initView(View view)
	{
		// Uses mView rather than the parameter; both point to the same view, because mView is
		// assigned before this call.
		leftMenu_listview = (ListView) mView.findViewById(R.id.list);
		leftAdapter = new LeftMenuAdapter(mActivity);
		leftMenu_listview.setAdapter(leftAdapter);
		leftMenu_listview.setOnItemClickListener(this);
		leftMenu_listview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// The first row starts selected.
		leftAdapter.setSelectPosition(0);
		leftAdapter.notifyDataSetChanged();
		resetViewRes();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Matches on the item id, not the position, so a row reaches a case only if the adapter
		// returns that label's string resource id as its id.
		switch ((int) id)
		{
		case R.string.right_fragment_collect_button_text:
		{
			Intent intent = new Intent();
			intent.setClass(mContext, NewsFavoritesActivity.class);
			// Only the favorites launch adds FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			tracer.trace("1003021");
			SlidingActivity activity = (SlidingActivity) getActivity();
			activity.showCenter();
		}
			break;
		case R.string.left_fragment_account_button_text:
		{
			Intent intent = new Intent(mContext, AccountActivity.class);
			startActivity(intent);
			tracer.trace("1003022");
			SlidingActivity activity1 = (SlidingActivity) getActivity();
			activity1.showCenter();
		}

			break;
		case R.string.right_fragment_feedback_button_text:
			Intent intent = new Intent();
			intent.setClass(mContext, FeedbackActivity.class);
			startActivity(intent);
			tracer.trace("1003023");
			SlidingActivity activity = (SlidingActivity) getActivity();
			activity.showCenter();
			break;
		// Any row without a case only closes the menu.
		default:
			SlidingActivity activity3 = (SlidingActivity) getActivity();
			activity3.showCenter();
			break;
		}
	}

	public void resetViewRes()
	{
		// Also asks the adapter to rebind its rows after the background changes.
		mView.setBackgroundResource(YokaConfig.pageColorState ? R.drawable.main_fragment_bg_night : R.drawable.main_fragment_bg);
		leftAdapter.notifyDataSetChanged();

	}
}
