/*
 * Adapter that shows each ForumItem as a row with its name and an icon loaded by Universal Image
 * Loader. Tapping a row opens ForumPostActivity with the "fid" and "name" extras, which that
 * activity reads in onCreate. Row colours follow YokaConfig.pageColorState on each bind. The
 * placeholder icon is chosen only once, in initOptions at construction, so it keeps the theme that
 * was active then.
 */
package com.calnelor.android.portal.tab.community;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.calnelor.android.portal.bean.ForumItem;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.util.ArrayList;
import java.util.List;

public class PlateListAdapter extends BaseAdapter {

	/**
	 * May be null after setList(null); getCount then reports 0, so getView is not called.
	 */
	private List<ForumItem> list = new ArrayList<ForumItem>();
	private Context context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions userIconOption;
	private PlateFragment plateFragment;

	public List<ForumItem> getList() {
		return list;
	}

	public void setList(List<ForumItem> list) {
		this.list = list;
	}

	public PlateListAdapter(PlateFragment plateFragment) {
		this.plateFragment = plateFragment;
		// Needs the fragment to be attached: the activity is fetched once here and used for
		// inflating, resources and starting activities.
		this.context = plateFragment.getActivity();
		initOptions();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final ForumItem plateItem = list.get(position);
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.plate_listview_item, null);
			holder.line = view.findViewById(R.id.litview_divider_line1);
			holder.rl = (RelativeLayout) view.findViewById(R.id.rl);
			holder.forum_name = (TextView) view.findViewById(R.id.forum_name);
			holder.plage_icon = (ImageView) view.findViewById(R.id.plage_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		boolean pageColorState = YokaConfig.pageColorState;
		holder.forum_name.setTextColor(pageColorState ? context.getResources().getColor(R.color.club_username_night) : context
				.getResources().getColor(R.color.club_username_day));
		holder.line.setBackgroundResource(pageColorState ? R.color.litview_divider_line1_night_color
				: R.color.litview_divider_line1_day_color);
		holder.rl.setBackgroundResource(pageColorState ? R.color.club_item_title_night : R.color.club_item_title_day);

		// Rebound on each getView so that a recycled row opens the forum it currently shows.
		holder.rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 直接进入版块发帖列表
				Intent intent = new Intent(context, ForumPostActivity.class);
				intent.putExtra("fid", plateItem.getForum_id());
				intent.putExtra("name", plateItem.getForum_name());
				context.startActivity(intent);
			}
		});
		holder.forum_name.setText(plateItem.getForum_name());
		// Each load uses userIconOption, so the same theme-chosen placeholder shows while loading,
		// for an empty URI and on failure.
		imageLoader.displayImage(plateItem.getForum_image(), holder.plage_icon, userIconOption);
		return view;
	}

	public void initOptions() {
		// pageColorState is read when this runs, so icons keep that day or night placeholder until
		// initOptions is called again.
		boolean pageColorState = YokaConfig.pageColorState;
		int imageRes = pageColorState ? R.drawable.user_icon_normal_night : R.drawable.user_icon_normal;
		// Images are cached in memory and on disc and fade in over 300 ms when they come from the
		// network or disc, but not when they come from memory.
		userIconOption = new DisplayImageOptions.Builder().showImageOnLoading(imageRes) // resource
						.showImageForEmptyUri(imageRes) // resource
						.showImageOnFail(imageRes) // resource
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.considerExifParams(true)
						.displayer(new FadeInBitmapDisplayer(300, true, true, false))
						.build();
	}

	static class ViewHolder {
		View line;
		RelativeLayout rl;
		TextView forum_name;
		ImageView plage_icon;
	}
}
