/*
 * Adapter for a list of PlateItem.PlatePost rows, each showing replies, views, date, author and
 * subject. Colours come from YokaConfig.pageColorState, which is read on every bind, so rows
 * redrawn after a theme change follow it. A tap on a row opens PostDetailActivity with the post's
 * tid and subject. This works both through a listener set on each row view and through
 * onItemClick, which first removes the ListView header count from the position.
 */
package com.calnelor.android.portal.tab.community;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelor.android.portal.bean.PlateItem;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表适配器
 * 
 */
public class FourmListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * Must not be null: getCount and getView use it without a check.
	 */
	private List<PlateItem.PlatePost> list = new ArrayList<PlateItem.PlatePost>();
	/**
	 * Taken from the fragment's getActivity() once, in the constructor, so the adapter has to be
	 * built while the fragment is attached.
	 */
	private FragmentActivity context;
	private ForumFragment forumFragment;
	public List<PlateItem.PlatePost> getList() {
		return list;
	}

	/**
	 * Keeps the given list itself rather than a copy; callers must call notifyDataSetChanged
	 * afterwards for the rows to change.
	 */
	public void setList(List<PlateItem.PlatePost> list) {
		this.list = list;
	}

	public FourmListAdapter(ForumFragment forumFragment) {
		this.forumFragment = forumFragment;
		this.context = forumFragment.getActivity();
	}

	@Override
	public int getCount() {
		return list.size();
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
		final PlateItem.PlatePost item = list.get(position);
		ViewHolder holder;
		// Inflates and caches the child views only for a new row; recycled rows reuse the
		// ViewHolder stored in the tag.
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.post_item, null);
			holder.recomend_post_title = (TextView) view.findViewById(R.id.recomend_post_title);
			holder.recomend_post_name = (TextView) view.findViewById(R.id.recomend_post_name);
			holder.recomend_post_time = (TextView) view.findViewById(R.id.recomend_post_time);
			holder.recomend_post_views = (TextView) view.findViewById(R.id.recomend_post_views);
			holder.recomend_post_replies = (TextView) view.findViewById(R.id.recomend_post_replies);
			holder.post_item_line = view.findViewById(R.id.post_item_line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.recomend_post_replies.setText(item.getReplies());
		// Views are shown with a leading slash, e.g. 340 views becomes "/340".
		holder.recomend_post_views.setText("/" + item.getViews());
		holder.recomend_post_time.setText(item.getDateline());
		holder.recomend_post_name.setText(item.getUsername());
		holder.recomend_post_title.setText(item.getSubject());
		boolean pageColorState = YokaConfig.pageColorState;
		holder.recomend_post_replies.setTextColor(pageColorState ? context.getResources().getColor(R.color.post_username_night)
				: context.getResources().getColor(R.color.post_username_day));
		holder.recomend_post_views.setTextColor(pageColorState ? context.getResources().getColor(R.color.club_sub_night) : context
				.getResources().getColor(R.color.club_username_day));
		holder.recomend_post_time.setTextColor(pageColorState ? context.getResources().getColor(R.color.club_sub_night) : context
				.getResources().getColor(R.color.club_username_day));
		holder.recomend_post_name.setTextColor(pageColorState ? context.getResources().getColor(R.color.post_username_night)
				: context.getResources().getColor(R.color.post_username_day));
		holder.recomend_post_title.setTextColor(pageColorState ? context.getResources().getColor(R.color.club_username_night)
				: context.getResources().getColor(R.color.club_username_day));
		// The background is set on every bind, so a recycled row never keeps another row's theme
		// colour.
		view.setBackgroundResource(pageColorState ? R.color.top_footbar_bar_night : R.color.white);
		holder.post_item_line.setBackgroundResource(pageColorState ? R.color.litview_divider_line1_night_color
				: R.color.litview_divider_line1_day_color);

		// A new listener is attached on every bind and captures this position's item, so a
		// recycled row opens the post it now shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PostDetailActivity.class);
				intent.putExtra("tid", item.getTid());
				intent.putExtra("post_subject", item.getSubject());
				context.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int postion, long arg3) {
		YokaLog.e("----", "ck---");
		// The ListView's position counts header rows, so they are subtracted first; e.g. with one
		// header, position 3 maps to list index 2.
		final PlateItem.PlatePost item = list.get(postion - ((ListView) parent).getHeaderViewsCount());
		Intent intent = new Intent(context, PostDetailActivity.class);
		intent.putExtra("tid", item.getTid());
		intent.putExtra("post_subject", item.getSubject());
		context.startActivity(intent);
	}

	static class ViewHolder {
		TextView recomend_post_title;
		TextView recomend_post_name;
		TextView recomend_post_time;
		TextView recomend_post_views;
		TextView recomend_post_replies;
		View post_item_line;
	}
}
