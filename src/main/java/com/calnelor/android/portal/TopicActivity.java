/*
 * Shows a topic's article list under a header image, filling it first from a file cache and then
 * from the network. onCreate builds a TopicData holding the topic id from the intent, initview
 * wires the pull-to-refresh list, footer button and cached rows, and initdata decides whether a
 * fetch is needed. Pull-down refresh replaces the shared dataList, while the footer button appends
 * the next page after the last row; both go through FetchTopicData callbacks. The adapter, the
 * click listener and the paging code all read the same channelData, and contents supplies the
 * header image and its aspect ratio.
 */
package com.calnelor.android.portal;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.calnelor.android.portal.adapter.TopicListAdapter;
import com.calnelor.android.portal.bean.ArticleRequestParams;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.TopicContents;
import com.calnelor.android.portal.bean.TopicData;
import com.calnelor.android.portal.constant.Channel;
import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.database.service.ReadStateUtil;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.DisplayUtil;
import com.calnelor.android.portal.util.FetchTopicData;
import com.calnelor.android.portal.util.LocalCachDataManagerByFile;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal.util.Tracer;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.ver2.util.MemoryUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.android.pulltorefresh.PullToRefreshBase;
import com.calnelor.android.pulltorefresh.PullToRefreshListView;
import com.calnelor.client.YokaConfig;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 
 * 专题页面
 * 
 */
public class TopicActivity extends BaseActivity {
	/**
	 * Shared list state: the adapter is built on it, and the click listener and paging code read
	 * its dataList, so replacing dataList here is seen by all of them.
	 */
	TopicData channelData;

	PullToRefreshListView ptrListview;

	/**
	 * Latest topic payload, from cache or a refresh; null until one arrives, and loadImage does
	 * nothing while it is null.
	 */
	TopicContents contents;
	View footerView;
	View loadingView;

	/**
	 * Non-selectable list header that holds the topic image; its bitmap is released in onStop and
	 * loaded again in onResume.
	 */
	ImageView headerView;

	GestureDetector detector;
	private int screenWidth;

	TopicListAdapter listAdapter;

	Tracer tracer;

	LayoutInflater inflater;

	LocalCachDataManagerByFile mLocalCachDataManagerByFile;

	int topic_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		// Topic id from the "stid" extra, defaulting to 0 when the extra is absent; it becomes
		// part of the cache key and of every request.
		topic_id = getIntent().getIntExtra("stid", 0);

		// Must exist before initview, because the adapter and the cache loader both write into
		// this object.
		channelData = new TopicData();
		channelData.topicid = topic_id;
		channelData.dataList = new ArrayList<Data>();

		inflater = LayoutInflater.from(mActivity);

		mLocalCachDataManagerByFile = new LocalCachDataManagerByFile(mContext);

		tracer = new Tracer(mContext);

		screenWidth = deviceInfo.getScreenWidth();

		// initview has to run first, since refreshList in initdata uses the list view and reads
		// any rows the cache has just added.
		initview();

		initdata();
	}

	private void initdata() {

		refreshList();
	}

	private void initview() {

		initTopbar();

		centerview.setImageResource(R.drawable.title_special);

		ptrListview = (PullToRefreshListView) findViewById(R.id.channel_list_view);

		ptrListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		final ListView listview = ptrListview.getRefreshableView();
		footerView = inflater.inflate(R.layout.layout_footer_view, null);
		loadingView = inflater.inflate(R.layout.channel_loading, null);
		((LinearLayout) footerView.findViewById(R.id.layout))
				.setVisibility(View.GONE);

		listAdapter = new TopicListAdapter(mContext, channelData);

		ViewGroup parent = (ViewGroup) listview.getParent();
		// The loading view is put in the list's parent and made the empty view, so it shows only
		// while the adapter has no rows.
		parent.addView(loadingView);

		Button loadMoreBtn = (Button) footerView.findViewById(R.id.load_more);
		if (YokaConfig.pageColorState) {
			loadMoreBtn
					.setBackgroundResource(R.drawable.channel_item_view_selector_night);
			loadMoreBtn.setTextColor(context.getResources().getColor(
					R.color.load_more_txt_night));
		} else {
			loadMoreBtn.setTextColor(context.getResources().getColor(
					R.color.load_more_txt));
			loadMoreBtn
					.setBackgroundResource(R.drawable.channel_item_view_selector);
		}
		listview.setEmptyView(loadingView);
		listview.addFooterView(footerView);

		// Passing false for isSelectable keeps the header image from acting as a clickable list
		// item.
		listview.addHeaderView(headerView = new ImageView(mContext), null,
				false);
		detector = new GestureDetector(this);
		listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches go to the gesture detector so that onFling can close the screen on a
				// horizontal swipe.
				return detector.onTouchEvent(event);
			}
		});

		ptrListview.setAdapter(listAdapter);
		Button tempLoadMoreButton = (Button) footerView
				.findViewById(R.id.load_more);
		tempLoadMoreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline taps only show a toast, so no request is started and the button keeps
				// its text.
				if (NetworkUtil.isConnected(mContext)) {
					loadMoreData(listAdapter);
					tracer.trace("1003010");
				} else {
					String message = mContext.getResources().getString(
							R.string.network_is_unvailable);
					ToastUtil.showToast(mContext, message, false);
				}
			}
		});

		ptrListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getRefreshData(listAdapter, null, ptrListview);
						tracer.trace("1003009");
					}
				});

		final View prgBar = loadingView
				.findViewById(R.id.channel_list_view_progress_bar);
		final TextView loading_msg = (TextView) loadingView
				.findViewById(R.id.loading_msg);
		final LinearLayout layout = (LinearLayout) footerView
				.findViewById(R.id.layout);

		final TopicData item = channelData;

		// Runs after listAdapter is created, because initcache notifies it after adding cached
		// rows.
		initcache();

		// Both branches keep the progress bar visible and change only the message, which tells the
		// user whether loading or failure is expected.
		if (NetworkUtil.isConnected(mContext)) {

			prgBar.setVisibility(View.VISIBLE);
			loading_msg.setText(mContext.getString(R.string.progress_bar_message));

		} else {

			prgBar.setVisibility(View.VISIBLE);
			loading_msg.setText(mContext.getString(R.string.load_more_fail));
		}


		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// List positions include header views. With one header, position 3 maps to data
				// index 2, and a tap at position 0 is clamped to index 0.
				int count = listview.getHeaderViewsCount();
				int realPosition = position - count;
				if(realPosition < 0){
					realPosition = 0;
				}
				ArrayList<Data> dataList = item.dataList;
				Data data = dataList.get(realPosition);
				tracer.trace("1003012", data.getId() + "");
				// The read state is stored under this prefix plus the article id, so the adapter
				// can mark the row as read when it is redrawn in onResume.
				String key = "10000_" + data.getId();
				ReadStateUtil.getIntance().putState(key, true);
				mActivity.startActivity(ChannelFragment.matchIntent(mContext,
						Channel.SPECIALTOPIC, item.dataList, realPosition,true));
			}
		});
		listview.setVerticalScrollBarEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listAdapter != null) {
			// Redraws rows so that read states changed on the opened article show up on return.
			listAdapter.notifyDataSetChanged();
		}
		loadImage();
	}

	@Override
	protected void onStop() {

		super.onStop();
		if (listAdapter != null) {
			listAdapter.clearCache();
		}

		MemoryUtil.clearImageView(headerView);
	}

	private void refreshList() {

		// When the cache already filled the list, the pull-to-refresh view is put into its
		// refreshing state instead of a direct fetch. An empty list fetches at once.
		if (channelData != null && channelData.dataList != null
				&& channelData.dataList.size() > 0) {
			ptrListview.setRefreshing(false);
		} else {
			getRefreshData(listAdapter, null, ptrListview);

		}

	}

	public void initcache() {

		try {
			// The cache key is the topic id followed by a fixed suffix, so each topic keeps its
			// own cached list.
			TopicContents cachChannelData = mLocalCachDataManagerByFile
					.getTopic(channelData.topicid + "topiclistData_157_");
			// Only a non-empty cached list is used; a missing or empty one leaves the list empty
			// so that refreshList fetches.
			if (cachChannelData != null && cachChannelData.data != null
					&& cachChannelData.data.size() > 0) {
				contents = cachChannelData;
				channelData.dataList.addAll(cachChannelData.data);
				listAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			YokaLog.e(e);
		}

	}

	private void loadMoreData(final TopicListAdapter adapter) {

		final TopicData item = channelData;
		final LinearLayout footerViewLayout = (LinearLayout) footerView
				.findViewById(R.id.layout);
		// The button is disabled while a page loads so that repeated taps cannot start duplicate
		// requests; both callbacks enable it again.
		footerViewLayout.setVisibility(View.VISIBLE);
		final Button button = (Button) footerView.findViewById(R.id.load_more);
		if (button != null) {
			button.setText(mContext.getString(R.string.loading_more));
			button.setEnabled(false);
		}
		FetchTopicData fetchData = new FetchTopicData(mContext);
		// Paging works from the last row shown: its id is the cursor, and its createTime is sent
		// only when longer than 10 characters.
		Data data = getLastData();
		final ArticleRequestParams params = new ArticleRequestParams(mContext,
				3, 0, data.getId() + "",
				ChannelFragment.PAGESIZE + "");
		params.stid = item.topicid;
		String createTime = data.getCreateTime();
		if (createTime != null && createTime.length() > 10) {
			params.preArttime = createTime;
		}

		fetchData.execute(params);
		fetchData
				.setOnLoadMoreListener(new FetchTopicData.OnLoadMoreListener() {

					@Override
					public void onLoadMoreFail(ArticleRequestParams param) {
						if (button != null) {
							button.setEnabled(true);
							button.setText(mContext
									.getString(R.string.load_more_fail));
						}
					}

					@Override
					public void onLoadMoreComplete(TopicContents data,
							ArticleRequestParams param) {
						// 数据如有返回 则添加到列表中
						ArrayList<Data> dataList = data.data;
						if (button != null) {
							button.setEnabled(true);
							button.setText(mContext
									.getString(R.string.load_more));
						}
						LinearLayout footerViewLayout = (LinearLayout) footerView
								.findViewById(R.id.layout);
						if (dataList != null && dataList.size() > 0) {
							channelData.dataList.addAll(dataList);

							adapter.notifyDataSetChanged();

							// A page shorter than PAGESIZE means the end of the topic, so the
							// footer is hidden; an empty page hides it as well.
							if (dataList.size() < ChannelFragment.PAGESIZE) {
								footerViewLayout.setVisibility(View.GONE);
							}

						} else {
							footerViewLayout.setVisibility(View.GONE);
						}
					}

				});
	}

	public Data getLastData() {
		ArrayList<Data> dataList = channelData.dataList;
		if (dataList != null && dataList.size() > 0) {
			// Returns the tail of the list, which is the row most recently appended by paging.
			return dataList.get(dataList.size() - 1);
		}
		return null;
	}

	private void getRefreshData(final TopicListAdapter adapter,
			final LinearLayout spinner, final PullToRefreshListView ptrListview) {
		final TopicData item = channelData;

		// The pull header's last-updated label is set to the current date and time when the
		// request starts, not when it finishes.
		String refreshTimeStr = DateUtils.formatDateTime(
				mContext.getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		ptrListview.getLoadingLayoutProxy().setLastUpdatedLabel(refreshTimeStr);

		FetchTopicData fetchData = new FetchTopicData(mContext);
		// A refresh always asks for the first page, starting from id "0", so the results replace
		// the list instead of extending it.
		final ArticleRequestParams params = new ArticleRequestParams(mContext,
				1, 0, "0",
				ChannelFragment.PAGESIZE + "");
		params.stid = item.topicid;
		fetchData.execute(params);

		fetchData
				.setOnLoadPullDownListener(new FetchTopicData.OnLoadPullDownListener() {

					@Override
					public void onLoadPullDownFail(ArticleRequestParams param) {
						showDataFailPrompty(mContext);
						ptrListview.onRefreshComplete();
					}

					@Override
					public void onLoadPullDownComplete(TopicContents data,
							ArticleRequestParams param) {
						ArrayList<Data> dataList = data.data;
						LinearLayout footerViewLayout = null;
						if (dataList != null && dataList.size() > 0) {
							footerViewLayout = (LinearLayout) footerView
									.findViewById(R.id.layout);

							// The list reference is replaced, not appended to; the adapter and
							// click listener see it through the shared channelData.
							channelData.dataList = dataList;
							if (null != footerView) {
								footerViewLayout.setVisibility(View.VISIBLE);
							}
							// New contents can carry a different header image or size, so it is
							// loaded before the adapter redraws.
							contents = data;
							loadImage();
							adapter.notifyDataSetChanged();

							if (dataList != null && dataList.size() > 0) {
								if (dataList.size() < ChannelFragment.PAGESIZE) {
									footerViewLayout
											.setVisibility(View.GONE);
								}

							} else {
								footerViewLayout.setVisibility(View.GONE);
							}
						}

						// Runs on success and on an empty result alike, so the pull header always
						// closes.
						ptrListview.onRefreshComplete();

					}

				});
	}

	@SuppressWarnings("deprecation")
	public void loadImage() {
		if (contents != null) {
			// Display image
			int viewplace = DayNightSwitchUtil.getDetailLoadingImageResid();

			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(viewplace)
					.showImageForEmptyUri(viewplace).showImageOnFail(viewplace)
					.cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300, true, true, false))
					.build();
			if(headerView.getLayoutParams()==null){
				headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
			}
			headerView.getLayoutParams().width = deviceInfo
					.getScreenWidth();
			// The height keeps the image's aspect ratio at full screen width: a 640×320 image on a
			// 1080-pixel screen gets height 540.
			headerView.getLayoutParams().height = (int) ((float) contents.height
					/ contents.width * headerView.getLayoutParams().width);
			headerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(
					Url.buildImageUrl(contents.image, -1), headerView, options);
		}

	}

	/**
	 * The toast text tells a failed load apart from having no connection, based on connectivity at
	 * the moment of failure.
	 */
	public static void showDataFailPrompty(Context mContext) {
		if (NetworkUtil.isConnected(mContext)) {
			String message = mContext.getResources().getString(
					R.string.load_more_fail);
			ToastUtil.showToast(mContext, message, false);
		} else {
			String message = mContext.getResources().getString(
					R.string.network_is_unvailable);
			ToastUtil.showToast(mContext, message, false);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		// Thresholds are in dp, so on a density-2 screen a swipe must travel over 160 px sideways
		// and stay under 80 px vertically.
		int scrollX = DisplayUtil.dipToPx(this, 80.0f);
		int scrollY = DisplayUtil.dipToPx(this, 40.0f);
		// Only a rightward fling that is mostly horizontal closes the activity; any other fling
		// returns false.
		if (velocityX > 0 && Math.abs(e2.getX() - e1.getX()) > scrollX
				&& Math.abs(e2.getY() - e1.getY()) < scrollY) {
			finish();
			result = true;
		}
		return result;
	}
}
