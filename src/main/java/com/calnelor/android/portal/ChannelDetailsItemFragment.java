/*
 * Shows one article as a ListView with three parts: a header with the title, date, source and like
 * count; body rows built by splitting each page's content into text and image rows; and a footer
 * built from related topics, related news, a related channel and recommended posts. newInstance
 * stores the arguments, onCreate reads them, and onCreateView builds the views and fills them from
 * the file cache. A later initnet call starts the network work. It runs a full detail fetch when
 * the data is missing or stale, otherwise only a like-count refresh, and then a fetch of related
 * content. The three task fields each hold a running task and are cancelled and dropped in
 * onDestroyView. Day or night resources are chosen from YokaConfig.pageColorState each time a part
 * is rendered.
 */
package com.calnelor.android.portal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calnelor.android.portal.adapter.ChannelListAdapter;
import com.calnelor.android.portal.bean.ArticleRelativeAssembly;
import com.calnelor.android.portal.bean.ArticleRelativeNews;
import com.calnelor.android.portal.bean.ArticleRelativeSpecialTopic;
import com.calnelor.android.portal.bean.ArticleRequestParams;
import com.calnelor.android.portal.bean.BaseArticleRelative;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.DeviceInfo;
import com.calnelor.android.portal.bean.Page;
import com.calnelor.android.portal.bean.RecommendPost;
import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.database.service.ReadStateUtil;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.tab.community.PostDetailActivity;
import com.calnelor.android.portal.util.ChannelUtil;
import com.calnelor.android.portal.util.DateUtils;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.DeviceInfoUtil;
import com.calnelor.android.portal.util.DisplayUtil;
import com.calnelor.android.portal.util.FetchChannelDetails;
import com.calnelor.android.portal.util.FetchChannelRelative;
import com.calnelor.android.portal.util.FetchGlobalConfig;
import com.calnelor.android.portal.util.FetchLikeNum;
import com.calnelor.android.portal.util.LocalCachDataManagerByFile;
import com.calnelor.android.portal.util.LoveArticle;
import com.calnelor.android.portal.util.Tracer;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.ver2.util.StreamUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Hosted only by ChannelDetailActivity, because onAttach casts to it. The fields data and relative
 * hold the article and footer content currently shown and are replaced in place as cache or
 * network results arrive.
 */
public class ChannelDetailsItemFragment extends BaseFragment {
	/**
	 * Bundle keys shared by newInstance and onCreate; renaming one side alone makes onCreate read
	 * null.
	 */
	public static final String ARGS_DATA = "data";
	public static final String ARGS_POSITION = "position";
	public static final String ARGS_RANDOMLIST = "randomList";
	ChannelDetailActivity activity;
	public Data data;
	/**
	 * Snapshot of the article time passed in the arguments, taken before initdata may swap data
	 * for a cached copy; requestNet compares it against the current data to spot a stale cache.
	 */
	String articleTime;
	/**
	 * Each task field is non-null only while its task may still deliver, which lets requestNet,
	 * loadFootview and the loading view's click avoid starting a second request of the same kind.
	 */
	FetchChannelDetails fetch;
	FetchLikeNum fetchNums;
	FetchChannelRelative fetcher;
	private ListView detail_list_view;
	private DetailListViewAdapter detailListViewAdapter;
	View detail_list_view_header;
	TextView detail_title;
	TextView detail_title_date;
	TextView detail_title_sign;
	TextView detail_title_sign_tag;
	TextView detail_love;
	boolean mLastItemVisible;
	ViewGroup footer;
	/**
	 * Set once by initnet and never reset in the shown code, so later requests come only through
	 * backCenter or the loading view's click.
	 */
	boolean inited;
	private LocalCachDataManagerByFile mLocalCachDataManagerByFile;
	/**
	 * Built once in the adapter constructor and reused by the footer images, so the adapter must
	 * exist before refreshFootView runs.
	 */
	public DisplayImageOptions options;
	Tracer tracer;
	/**
	 * Related-content assembly from the cache or the network; while it is null, loadFootview will
	 * fetch it.
	 */
	ArticleRelativeAssembly relative;
	public View rootview;
	private LayoutInflater inflater;
	private List<RecommendPost> randomList;
	private final String TAG = "ChannelDetailsItemFragment";
	protected ImageLoader asynImageLoader = ImageLoader.getInstance();
	/**
	 * Read from the arguments but not used further in the shown code.
	 */
	int position;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException when attached to any other activity type, since later code
		// calls getCurrentFragment, resetbottombar and channelID on it.
		this.activity = (ChannelDetailActivity) activity;
		mLocalCachDataManagerByFile = new LocalCachDataManagerByFile(activity);
	}

	public static ChannelDetailsItemFragment newInstance(Data data, int position, List<RecommendPost> randomList) {
		ChannelDetailsItemFragment f = new ChannelDetailsItemFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARGS_DATA, data);
		args.putSerializable(ARGS_POSITION, position);
		// randomList must be a List that also implements Serializable, such as ArrayList, or this
		// cast throws ClassCastException; a null list passes and later disables the
		// recommended-post section.
		args.putSerializable(ARGS_RANDOMLIST, (Serializable) randomList);
		f.setArguments(args);
		YokaLog.p("ChannelDetailsItemFragment---->构造方法");
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		data = (com.calnelor.android.portal.bean.Data) args.getSerializable(ARGS_DATA);
		randomList = (List<RecommendPost>) args.getSerializable(ARGS_RANDOMLIST);
		// A null or empty article time becomes "", which requestNet treats as never newer than
		// anything, because compareTo of "" against a non-empty string is negative.
		articleTime = TextUtils.isEmpty(data.articleTime) ? "" : data.articleTime;
		// The position was stored as a boxed Integer via putSerializable, and getInt reads the
		// same map entry back.
		position = args.getInt(ARGS_POSITION);
		// Uses the activity saved in onAttach, which runs before onCreate, so it is already set.
		inflater = LayoutInflater.from(activity);
		mLocalCachDataManagerByFile = new LocalCachDataManagerByFile(mContext);
		tracer = new Tracer(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initChildView has to run before initdata, because initdata's refreshListView writes into
		// the adapter and header views that initChildView creates.
		View view = inflater.inflate(R.layout.layout_list_view_detail, null);
		rootview = view;
		initChildView(view);
		initdata();
		return view;
	}

	/**
	 * Appends the recommended-post block to the end of the footer. It adds a heading and one
	 * clickable row per post, and a tap opens PostDetailActivity with that post's tid and subject.
	 * ishow selects night resources. The 10dp spacer at the end is added even when there are no
	 * posts or the fragment is detached, so the footer always ends with that gap.
	 */
	private void addPostView(boolean ishow) {
		// Skipped entirely when there are no posts or the fragment has lost its activity, because
		// getActivity() is needed to inflate and to start activities.
		if (randomList != null && randomList.size() > 0 && !isDetached() && getActivity() != null) {
			View postHeadView = View.inflate(getActivity(), R.layout.post_head, null);
			View line1 = postHeadView.findViewById(R.id.line1);
			line1.setBackgroundResource(ishow ? R.color.litview_divider_line1_night_color
					: R.color.litview_divider_line1_day_color);
			View line2 = postHeadView.findViewById(R.id.line2);
			line2.setBackgroundResource(ishow ? R.color.litview_divider_line1_night_color
					: R.color.litview_divider_line1_day_color);
			postHeadView.setBackgroundResource(ishow ? R.color.root_view_background_color_night : R.color.white);
			ImageView left_image = (ImageView) postHeadView.findViewById(R.id.left_image);
			left_image.setBackgroundResource(ishow ? R.drawable.new_post_bg_night : R.drawable.new_post_bg);
			footer.addView(postHeadView);
			for (int i = 0; i < randomList.size(); i++) {
				View postHeadItem = View.inflate(getActivity(), R.layout.post_item, null);
				postHeadItem.setBackgroundResource(ishow ? R.drawable.channel_item_view_selector_night
						: R.drawable.channel_item_view_selector);
				View post_item_line = postHeadItem.findViewById(R.id.post_item_line);
				post_item_line.setBackgroundResource(ishow ? R.color.litview_divider_line1_night_color
						: R.color.litview_divider_line1_day_color);
				final RecommendPost post = randomList.get(i);
				TextView title = (TextView) postHeadItem.findViewById(R.id.recomend_post_title);
				title.setText(post.getSubject());
				title.setTextColor(ishow ? getResources().getColor(R.color.recomend_post_time_color) : getResources()
						.getColor(R.color.relative_bgtitle));
				TextView name = (TextView) postHeadItem.findViewById(R.id.recomend_post_name);
				name.setTextColor(ishow ? getResources().getColor(R.color.post_username_night) : getResources()
						.getColor(R.color.post_username_day));
				name.setText(post.getUsername());
				TextView time = (TextView) postHeadItem.findViewById(R.id.recomend_post_time);
				time.setText(post.getDateline());
				TextView views = (TextView) postHeadItem.findViewById(R.id.recomend_post_views);
				views.setText("/" + post.getViews());
				TextView replies = (TextView) postHeadItem.findViewById(R.id.recomend_post_replies);
				replies.setTextColor(ishow ? getResources().getColor(R.color.post_username_night) : getResources()
						.getColor(R.color.post_username_day));
				replies.setText(post.getReplies());
				footer.addView(postHeadItem);
				postHeadItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent ip = new Intent(getActivity(), PostDetailActivity.class);
						ip.putExtra("tid", post.getTid());
						ip.putExtra("post_subject", post.getSubject());
						startActivity(ip);
					}
				});
			}
		}
		View divider = new View(mContext);
		divider.setClickable(false);
		footer.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dipToPx(mContext, 10.0F));
	}

	/**
	 * Entry point for network loading, called from outside this class. It only acts once the view
	 * exists and only on the first call, recording an exposure statistic before the request.
	 */
	public void initnet() {
		if (rootview != null && !inited) {
			inited = true;
			ChannelFragment.articleDetailexposureStatistics(mContext, data);
			requestNet();
		}
	}

	/**
	 * Chooses between a full detail fetch and a like-count-only refresh, and then always asks
	 * loadFootview for related content. The result listeners replace or patch data and then redraw
	 * the header and body.
	 */
	private void requestNet() {
		ArrayList<Page> pages = data.getPages();
		// A full fetch is needed when there are no pages, or when the argument's article time
		// sorts after the current data's time. For example, argument "b" against cached "a" gives
		// compareTo > 0, so the cached copy is treated as outdated. The comparison is plain string
		// order.
		if (pages == null || pages.size() == 0 || ((!TextUtils.isEmpty(data.articleTime)) && (articleTime.compareTo(data.articleTime) > 0))) {
			// An existing fetch means a request is already running, so no second one is started.
			if (fetch == null) {
				fetch = new FetchChannelDetails(mContext);
				fetch.setOnFetchArticleDataListener(new FetchChannelDetails.OnFetchArticleDataListener() {

					@Override
					public void onFetchArticleDataFail() {
						// Clearing fetch on failure lets a tap on the loading view retry, since
						// that click only calls requestNet while fetch is null.
						ChannelFragment.showDataFailPrompty(mContext);
						fetch = null;
					}

					@Override
					public void onFetchArticleDataComplete(Data result, ArticleRequestParams arp) {
						if (!fetch.isCancelled()) {
							int count = result.getLoveCount();
							// A negative count from the server is treated as unknown: the previous
							// count is kept and the like cache is not overwritten.
							if (count >= 0) {
								result.setLoveCount(count);
								FetchLikeNum.updateLoveCountCache(mContext, data.getId() + "", count);
							} else {
								result.setLoveCount(data.getLoveCount());
							}
							// The id is copied from the old data so cache keys and later requests
							// keep using the same article id after the swap.
							result.setId(data.getId());
							data = result;
							refreshListView();
							fetch = null;
						}
					}
				});
				fetch.execute(data.getId() + "");
			}
		} else {
			// With pages already present, only the like count is refreshed, and only when
			// FetchLikeNum reports that its cache needs it.
			if (FetchLikeNum.needUpdateLikeNum(mContext, data.getId() + "")) {
				if (fetchNums == null) {
					fetchNums = new FetchLikeNum(mContext);
					fetchNums.setHttpResultCallback(new LoveArticle.HttpResultCallback() {

						@Override
						public void onSuccess(Object object) {
							if (!fetchNums.isCancelled()) {
								Integer loveCount = (Integer) object;
								// A null or negative count leaves the header unchanged.
								if (loveCount != null && loveCount >= 0) {
									data.setLoveCount(loveCount);
									detail_love.setText(loveCount + "");
								}
								fetchNums = null;
							}
						}

						@Override
						public void onFailed() {
							fetchNums = null;
						}

					});
					fetchNums.execute(data.getId() + "");
				}

			}
		}
		// Runs on every request path; it does nothing if related content is already present or
		// being fetched.
		loadFootview();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Calls the adapter hook whenever the fragment stops, not only when its view is destroyed.
		clearChildViewCache();
		YokaLog.e("----------", "---------stop");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinding on resume lets rows pick up changes made while the fragment was in the
		// background.
		if (detailListViewAdapter != null) {
			detailListViewAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Fills the view from local caches before any network call. It loads the cached detail under
	 * the article id plus a fixed suffix, then overrides the like count from the separate
	 * like-count cache file, then loads cached related content. With no cached detail the list
	 * stays empty and the loading view remains visible.
	 */
	private void initdata() {
		Data cachedata =
				mLocalCachDataManagerByFile.getChannelDetailsData(data.getId() + "channelDetails_152_1_");
		if (cachedata != null) {
			cachedata.setId(data.getId());
			// A negative cached count is shown as 0.
			if (cachedata.getLoveCount() < 0) {
				cachedata.setLoveCount(0);
			}
			data = cachedata;
		}
		// A missing or unreadable like-count file or bad JSON is only logged, and the count from
		// the detail data stays. optInt returns 0 when "Contents" is absent or not a number.
		try {
			String nums = StreamUtil.loadStringFromFile(FetchLikeNum.getNumsCacheFile(mContext, data.getId() + "")
					.getAbsolutePath());
			JSONObject jsonObject = new JSONObject(nums);
			data.setLoveCount(jsonObject.optInt("Contents"));
		} catch (Throwable e) {
			YokaLog.e(e);
		}
		relative =
				mLocalCachDataManagerByFile.getArticleRelative(data.getId() + "channel_154_");

		refreshListView();
		// Called even when relative is null: the footer is then cleared and gets only the
		// recommended posts, and the real related content comes later through loadFootview.
		refreshFootView(relative);
	}

	/**
	 * Builds the header, footer and loading views, then wires up the list. Header and footer are
	 * added before setAdapter, which older ListView versions require. Adding them also makes the
	 * ListView wrap the adapter in a HeaderViewListAdapter, and clearChildViewCache relies on that
	 * wrapper.
	 */
	private void initChildView(View view) {
		detail_list_view_header = inflater.inflate(R.layout.layout_list_view_detail_header, null);
		footer = (ViewGroup) inflater.inflate(R.layout.layout_list_view_detail_footer, null);
		detail_title = (TextView) detail_list_view_header.findViewById(R.id.detail_title);
		detail_title_date = (TextView) detail_list_view_header.findViewById(R.id.detail_title_date);
		detail_title_sign_tag = (TextView) detail_list_view_header.findViewById(R.id.detail_title_sign_tag);
		detail_love = (TextView) detail_list_view_header.findViewById(R.id.love_count);
		detail_title_sign = (TextView) detail_list_view_header.findViewById(R.id.detail_title_sign);
		detail_list_view = (ListView) view.findViewById(R.id.detail_list_view);
		detailListViewAdapter = new DetailListViewAdapter(new ArrayList<DetailItem>(), mActivity);
		detail_list_view.addHeaderView(detail_list_view_header);
		detail_list_view.addFooterView(footer);
		// Placed in the list's parent and set as the empty view, so it shows while the wrapped
		// adapter has no rows, meaning until refreshListView supplies content.
		View tempLoadingView = inflater.inflate(R.layout.channel_loading, null);
		tempLoadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap retries only when no detail fetch is running; the request path is the same
				// one initnet uses.
				if (fetch == null) {
					requestNet();
				}
			}
		});
		ViewGroup parent = (ViewGroup) detail_list_view.getParent();
		parent.addView(tempLoadingView);
		detail_list_view.setVerticalScrollBarEnabled(false);
		detail_list_view.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The scrollbar appears only while a finger drags the list and hides once
				// scrolling goes idle; the fling state leaves it unchanged.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					detail_list_view.setVerticalScrollBarEnabled(true);
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					detail_list_view.setVerticalScrollBarEnabled(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		detail_list_view.setEmptyView(tempLoadingView);
		detail_list_view.setAdapter(detailListViewAdapter);

		resetViewRes(view);
	}

	/**
	 * Applies day or night colors to the header and the given root view, and may be called again
	 * after the mode changes. The source label is clickable only for the one source string checked
	 * below. A tap then opens BuildinWebViewActivity with the URL that the global config holds
	 * under that same string, and does nothing if the config has none.
	 */
	public void resetViewRes(View view) {
		// Returns early once detached, because getResources() needs an attached fragment.
		if (isDetached() || getActivity() == null) {
			return;
		}
		boolean ishow = YokaConfig.pageColorState;
		DayNightSwitchUtil.switchDayNightChannelDetail1(mContext, view, null, ishow);
		detail_title.setTextColor(getResources().getColor(ishow ? R.color.title_color_night : R.color.title_color));
		detail_title_date.setTextColor(getResources()
				.getColor(ishow ? R.color.date_color_night : R.color.date_color));
		detail_title_sign_tag.setTextColor(getResources().getColor(
				ishow ? R.color.date_color_night : R.color.date_color));
		if ("YOKA男士网".equals(data.getSrcType())) {
			detail_title_sign.setTextColor(getResources().getColor(
					ishow ? R.color.source_color_night : R.color.source_color));
			detail_title_sign.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = FetchGlobalConfig.getStringByKey(mContext, "YOKA男士网");
					if (!TextUtils.isEmpty(url)) {
						Intent intent = new Intent(mContext, BuildinWebViewActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				}
			});
		} else {
			detail_title_sign.setTextColor(getResources().getColor(
					ishow ? R.color.date_color_night : R.color.date_color));
			// The listener is cleared here so that a source change after a refresh does not keep a
			// stale link.
			detail_title_sign.setOnClickListener(null);
		}
		detail_love.setTextColor(getResources().getColor(!ishow ? R.color.date_color : R.color.date_color_night));
		detail_list_view_header.findViewById(R.id.bottom_line1).setBackgroundResource(
				ishow ? R.color.topbar_bottom_night : R.color.data_list_divider);
	}

	/**
	 * Rebuilds the body rows from data's pages and refreshes the header text, the bottom bar and
	 * the colors. Nothing changes while pages is null, which leaves the loading view visible.
	 */
	private void refreshListView() {
		if (isDetached() || getActivity() == null
				|| (data.getPages() == null))
			return;

		ArrayList<Page> pageList = data.getPages();
		ArrayList<DetailItem> contentList = new ArrayList<DetailItem>();

		for (int pi = 0; pi < pageList.size(); pi++) {
			Page page = pageList.get(pi);

			String content = page.getContent();

			content = StringUtils.trim(content);

			// Content is split first on [img] and then each piece on [/img]. For
			// "Hi[img]U[/img]Bye", where U is a network URL, this gives text "Hi" at position 0,
			// image U at 1 and text "Bye" at 2.
			String[] frist = content.split("\\[img\\]");

			if (frist != null && frist.length > 0) {
				for (int i = 0; i < frist.length; i++) {
					String value = frist[i];

					// Empty pieces come from content that starts with [img] or has adjacent tags,
					// and they produce no row.
					if (TextUtils.isEmpty(value)) {
						continue;
					}

					String[] secStrings = value.split("\\[\\/img\\]");

					if (secStrings != null && secStrings.length > 0) {
						for (int j = 0; j < secStrings.length; j++) {
							String itemString = secStrings[j];
							if (TextUtils.isEmpty(itemString)) {
								continue;
							}
							DetailItem item = new DetailItem();
							// Every image row takes its page's width and height, so all images on
							// one page share one size. Text rows keep 0 for both, and the image
							// viewer and the row sizing test exactly those fields.
							if (URLUtil.isNetworkUrl(itemString)) {
								item.value = itemString;
								item.height = page.getHeight();
								item.width = page.getWidth();
								contentList.add(item);
							} else {
								item.value = itemString;
								contentList.add(item);
							}
							// 计算图片的位置,及属于第几页
							item.position = contentList.size() - 1;
							item.page = pi;

						}
					}
				}
			}
		}

		// The adapter gets a fresh list each time, so the rows shown never mix old and new
		// content.
		detailListViewAdapter.setContent(contentList);

		detailListViewAdapter.notifyDataSetChanged();

		detail_love.setText((data.getLoveCount() + ""));

		String date = null;
		// A blank short title falls back to the full title.
		if (StringUtils.isBlank(data.getShortTitle())) {
			detail_title.setText(data.getTitle());
		} else {
			detail_title.setText(data.getShortTitle());
		}

		date = data.getCreateTime();
		if (StringUtils.isNotBlank(date)) {
			// Values longer than 10 characters are taken as full timestamps and shortened to
			// minute precision with the two patterns shown. A bare date of 10 characters or fewer
			// is shown unchanged.
			if (date.length() > 10)
			{
				date = DateUtils
						.formatStringToWantedByFormat(
								"yyyy-MM-dd HH:mm:ss.SSS",
								"yyyy-MM-dd HH:mm", date);
			}
			detail_title_date.setText(date);
		}
		detail_title_sign.setText(data.getSrcType());
		// The activity's bottom bar reflects only its current fragment, so other fragments that
		// refresh do not overwrite it.
		if (activity.getCurrentFragment() == this) {
			activity.resetbottombar(data);
		}
		resetViewRes(rootview);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Starts a related-content fetch only when none is cached and none is running. fetcher stays
	 * set after success, so a later call starts no second fetch for this view, while failure
	 * clears it so the next requestNet retries.
	 */
	public void loadFootview() {
		if (relative == null && fetcher == null) {
			fetcher = new FetchChannelRelative(mContext);
			fetcher.setOnFetchArticleRelativeListener(new FetchChannelRelative.OnFetchArticleRelativeListener() {

				@Override
				public void onFetchFail() {
					fetcher = null;
				}

				@Override
				public void onFetchComplete(ArticleRelativeAssembly data, ArticleRequestParams arp) {
					if (!fetcher.isCancelled()) {
						refreshFootView(data);
					}
				}
			});
			fetcher.execute(data.getId() + "");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Rebuilds the whole footer from an assembly. It clears the footer and then adds, in order,
	 * the topic, news and channel sections that are present, each after a 15dp spacer. A 10dp
	 * divider follows if any section was added, and the recommended posts come last. A null
	 * assembly or a detached fragment leaves only the recommended posts. The parameter data
	 * shadows the article field.
	 */
	@SuppressLint("ResourceAsColor")
	private void refreshFootView(ArticleRelativeAssembly data) {
		boolean ishow = YokaConfig.pageColorState;
		if (footer != null) {
			// The footer is emptied before rebuilding, so repeated calls from initdata and from
			// the fetch callback never duplicate sections.
			footer.removeAllViews();
		}
		if (data == null || isDetached() || getActivity() == null) {

		} else {

			// The assembly is stored so that loadFootview will not fetch it again.
			relative = data;
			DeviceInfo device = DeviceInfoUtil.getDeviceInfo(mContext);
			Resources rs = mContext.getResources();
			// 专题
			if (data.articleRelativeSpecialTopic != null) {

				View viewp = new View(mContext);
				footer.addView(viewp, ViewGroup.LayoutParams.MATCH_PARENT,
						DisplayUtil.dipToPx(mContext, 15.0F));

				for (final ArticleRelativeSpecialTopic item : data.articleRelativeSpecialTopic) {
					View topicLayout = inflater.inflate(R.layout.layout_relativetopic, null);
					TextView title = (TextView) topicLayout.findViewById(R.id.txt1);
					TextView content = (TextView) topicLayout.findViewById(R.id.txt2);
					ImageView img = (ImageView) topicLayout.findViewById(R.id.img1);
					ImageView img3 = (ImageView) topicLayout.findViewById(R.id.img3);
					ImageView sign_img = (ImageView) topicLayout.findViewById(R.id.img2);
					sign_img.setImageResource(ishow ? R.drawable.signtype2_relative_night
							: R.drawable.signtype2_relative);
					topicLayout.findViewById(R.id.line1).setBackgroundResource(
							ishow ? R.color.relative_topline_night : R.color.relative_topline);
					topicLayout.findViewById(R.id.line2).setBackgroundResource(
							ishow ? R.color.relative_topline_night : R.color.relative_topline);
					topicLayout.findViewById(R.id.line3).setBackgroundResource(
							ishow ? R.color.relative_bottomline_night : R.color.relative_bottomline);
					// The image spans the screen width minus 20dp and keeps the item's aspect
					// ratio. On a 1080px screen at density 3, w = 1080 - 60 = 1020, and a 600x300
					// item gives h = 0.5 * 1020 = 510.
					int w = device.getScreenWidth() - DisplayUtil.dipToPx(mContext, 20.0F);
					int h = (int) ((1.0f * item.height / item.width) * w);
					// When the item's height is 0, h is 0 and the layout's own image size is kept.
					if (h > 0) {
						img.getLayoutParams().height = h;
						img.getLayoutParams().width = w;
					}
					img3.setImageResource(ishow ? R.drawable.special_topic_night
							: R.drawable.special_topic);
					title.setText(item.title);
					title.setTextColor(ishow ? rs.getColor(R.color.relative_bgtitle_night) : rs
							.getColor(R.color.relative_bgtitle));
					if (!TextUtils.isEmpty(item.contents)) {
						content.setText(item.contents);
						content.setTextColor(ishow ? rs.getColor(R.color.relative_summary_night)
								: rs.getColor(R.color.relative_summary));
					} else {
						content.setVisibility(View.GONE);
					}
					String url = item.image;
					// The tag holds the requested URL, and "" when there is none.
					img.setTag(url == null ? "" : url);
					YokaLog.e("专题一", url);
					asynImageLoader.displayImage(url, img, options);
					topicLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(mActivity, TopicActivity.class);
							i.putExtra("stid", item.id);
							startActivity(i);
						}
					});
					topicLayout.setBackgroundResource(ishow ? R.color.relative_item_bg_night
							: R.color.relative_item_bg);
					((ViewGroup) topicLayout).getChildAt(0).setBackgroundResource(
							ishow ? R.drawable.channel_item_view_selector_night
									: R.drawable.channel_item_view_selector);
					footer.addView(topicLayout);
				}
			}
			// 新闻喜好
			if (data.articleRelativeNews != null) {
				// Related news: one row per item inside a single framed block. A tap opens the
				// item through ChannelFragment.matchIntent.
				View viewp = new View(mContext);
				footer.addView(viewp, ViewGroup.LayoutParams.MATCH_PARENT,
						DisplayUtil.dipToPx(mContext, 15.0F));

				ViewGroup lovelist_parent =
						(ViewGroup) inflater.inflate(R.layout.layout_relativenews, null);
				ViewGroup lovelist = (ViewGroup) lovelist_parent.findViewById(R.id.lovelist);
				TextView txt5 = (TextView) lovelist_parent.findViewById(R.id.txt5);
				txt5.setTextColor(ishow ? rs.getColor(R.color.relative_channel_night) : rs
						.getColor(R.color.relative_channel));

				for (int j = 0; j < data.articleRelativeNews.size(); j++) {
					final ArticleRelativeNews item = data.articleRelativeNews.get(j);
					View layout = inflater.inflate(R.layout.layout_list_view_item_type1, null);
					if (ishow) {
						layout.setBackgroundResource(R.drawable.channel_item_view_selector);
					}
					View line = layout.findViewById(R.id.litview_divider_line1);
					line.setBackgroundResource(ishow ? R.color.data_list_divider_night
							: R.color.data_list_divider);
					ImageView image = (ImageView) layout.findViewById(R.id.image);
					TextView lovenum = (TextView) layout.findViewById(R.id.love_num);
					TextView summary = (TextView) layout.findViewById(R.id.summary);
					ImageView view = (ImageView) layout.findViewById(R.id.sign_type);
					TextView shortTitle = (TextView) layout.findViewById(R.id.short_title);

					shortTitle.setTextColor(ishow ? rs.getColor(R.color.data_list_title_night) : rs
							.getColor(R.color.data_list_title));
					summary.setTextColor(ishow ? rs.getColor(R.color.data_list_summary_night) : rs
							.getColor(R.color.data_list_summary));
					lovenum.setTextColor(ishow ? rs.getColor(R.color.data_list_summary_night) : rs
							.getColor(R.color.data_list_summary));
					// The image URL is built for the list's normal CDN width rather than the row's
					// measured size.
					String url = Url.buildImageUrl(item.image, ChannelListAdapter.normal_cdn_w);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					image.setTag(url == null ? "" : url);
					asynImageLoader.displayImage(url, image, options);
					lovenum.setText(item.love_count + " 喜欢");
					summary.setText(item.summary);
					shortTitle.setText(item.title);
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Builds a light Data per related item holding only id and type
							// fields, so the opened screen receives the whole related list.
							// indexOf(item) is the tapped item's index in it, since the loop
							// variables only shadow names inside the loop.
							ArrayList<Data> list = new ArrayList<Data>();
							for (ArticleRelativeNews item : data.articleRelativeNews) {
								Data data = new Data();
								data.setId(item.id);
								data.articleType = item.articleType;
								data.showType = item.showType;
								data.transferType = item.transferType;
								list.add(data);

							}
							Intent intent =
									ChannelFragment.matchIntent(mContext, activity.channelID, list,
											data.articleRelativeNews.indexOf(item), true);
							tracer.trace("1003012", item.id + "");
							// Marks the item read under "channelID_itemId" before launching it.
							String key = activity.channelID + "_" + item.id;
							ReadStateUtil.getIntance().putState(key, true);
							mActivity.startActivity(intent);
						}
					});
					// The last row hides its own divider and instead gets a 1dp full-width line
					// appended after it.
					if (j == data.articleRelativeNews.size() - 1) {
						layout.findViewById(R.id.litview_divider_line1).setVisibility(View.GONE);
					}
					layout.setBackgroundResource(ishow ? R.drawable.channel_item_view_selector_night
							: R.drawable.channel_item_view_selector);
					lovelist.addView(layout);

					if (j == data.articleRelativeNews.size() - 1) {
						ImageView imageLine = new ImageView(getActivity());
						imageLine.setBackgroundColor(ishow ? getActivity().getResources().getColor(
								R.color.data_list_divider_night)
								: getActivity().getResources()
										.getColor(R.color.data_list_divider));
						lovelist.addView(imageLine, ViewGroup.LayoutParams.MATCH_PARENT,
								DisplayUtil.dipToPx(mContext, 1.0F));
					}
				}
				lovelist_parent.setBackgroundResource(ishow ? R.color.relative_item_bg_night
						: R.color.relative_item_bg);
				lovelist_parent.findViewById(R.id.line1).setBackgroundResource(
						ishow ? R.color.relative_topline_night : R.color.relative_topline);
				lovelist_parent.findViewById(R.id.line2).setBackgroundResource(
						ishow ? R.color.relative_topline_night : R.color.relative_topline);
				footer.addView(lovelist_parent);
			}
			// 频道
			if (data.baseArticleRelative != null) {
				// Related channel: shows the first entry and, if present, the second side by side.
				// The list must hold at least one entry because get(0) is called unconditionally.
				// A tap opens SlidingActivity on the first entry's channel.
				View viewp = new View(mContext);
				footer.addView(viewp, ViewGroup.LayoutParams.MATCH_PARENT,
						DisplayUtil.dipToPx(mContext, 15.0F));

				final BaseArticleRelative item1 = data.baseArticleRelative.get(0);
				BaseArticleRelative item2 = null;
				if (data.baseArticleRelative.size() > 1) {
					item2 = data.baseArticleRelative.get(1);
				}
				View layout = inflater.inflate(R.layout.layout_relativechannel, null);
				TextView txt1 = (TextView) layout.findViewById(R.id.txt1);
				ImageView img1 = (ImageView) layout.findViewById(R.id.img1);
				txt1.setTextColor(ishow ? rs.getColor(R.color.relative_smalltitle_night) : rs
						.getColor(R.color.relative_smalltitle));
				// Each image is half the screen wide, and its height is two thirds of that half
				// minus 20dp. On a 1080px screen at density 3, cdnw = 540 and h = (540 - 60) / 3 *
				// 2 = 320.
				float cdnw = device.getScreenWidth() / 2.0f;
				int h = (int) ((cdnw - DisplayUtil.dipToPx(mContext, 20.0F)) / 3 * 2);

				img1.getLayoutParams().height = h;
				TextView txt2 = (TextView) layout.findViewById(R.id.txt2);
				ImageView img2 = (ImageView) layout.findViewById(R.id.img2);
				txt2.setTextColor(ishow ? rs.getColor(R.color.relative_smalltitle_night) : rs
						.getColor(R.color.relative_smalltitle));
				img2.getLayoutParams().height = h;
				TextView txt3 = (TextView) layout.findViewById(R.id.txt3);
				txt3.setTextColor(ishow ? rs.getColor(R.color.relative_channel_night) : rs
						.getColor(R.color.relative_channel));
				txt1.setText(item1.title);
				if (item2 != null) {
					txt2.setText(item2.title);
				}
				// The channel name comes from a string resource looked up by the first entry's id,
				// followed by a fixed suffix.
				txt3.setText(rs.getString(ChannelUtil.getChannelResString(item1.id)) + "频道");
				String url1 = Url.buildImageUrl(item1.image, (int) cdnw);
				img1.setTag(url1 == null ? "" : url1);
				// With only one entry, url2 stays null and the loader shows the options' empty-URI
				// placeholder in the second slot.
				String url2 = item2 == null ? null : Url.buildImageUrl(item2.image, (int) cdnw);
				img2.setTag(url2 == null ? "" : url2);
				asynImageLoader.displayImage(url1, img1, options);
				asynImageLoader.displayImage(url2, img2, options);

				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(mContext, SlidingActivity.class);
						i.putExtra("channelID", item1.id);
						startActivity(i);
					}
				});
				layout.findViewById(R.id.line1).setBackgroundResource(
						ishow ? R.color.relative_topline_night : R.color.relative_topline);
				layout.findViewById(R.id.line2).setBackgroundResource(
						ishow ? R.color.relative_topline_night : R.color.relative_topline);
				layout.findViewById(R.id.line3).setBackgroundResource(
						ishow ? R.color.relative_bottomline_night : R.color.relative_bottomline);
				layout.setBackgroundResource(ishow ? R.color.relative_item_bg_night
						: R.color.relative_item_bg);
				layout.findViewById(R.id.layout1).setBackgroundResource(
						ishow ? R.drawable.channel_item_view_selector_night
								: R.drawable.channel_item_view_selector);
				footer.addView(layout);
			}

		}
		// Adds the spacer only if at least one related section was present.
		if (data != null && !isDetached()
				&& (data.baseArticleRelative != null || data.articleRelativeNews != null || data.articleRelativeSpecialTopic != null)) {
			View divider = new View(mContext);
			divider.setClickable(false);
			footer.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT,
					DisplayUtil.dipToPx(mContext, 10.0F));
		}

		// Runs on every path, including a null assembly, so recommended posts show even before
		// related content arrives.
		addPostView(ishow);

	}

	public final class ViewHolder {
		ListView detail_list_view;
	}

	/**
	 * Binds each DetailItem as either an image row or a text row, using a single row layout in
	 * which one of the two views is hidden. Its constructor also builds the shared image options
	 * and works out the width that every body image is given.
	 */
	private class DetailListViewAdapter extends BaseAdapter {
		private ArrayList<DetailItem> contentList;
		private LayoutInflater layoutInflater;
		/**
		 * screenw is the device screen width, and imagevieww is that width minus the item padding
		 * on both sides, the width each loaded image is set to.
		 */
		int screenw;
		int imagevieww;

		/**
		 * Only swaps the list; the caller must call notifyDataSetChanged afterwards, as
		 * refreshListView does.
		 */
		public void setContent(ArrayList<DetailItem> contentList) {
			this.contentList = contentList;
		}

		public DetailListViewAdapter(ArrayList<DetailItem> contentList, Context context) {
			mLocalCachDataManagerByFile = new LocalCachDataManagerByFile(context);
			this.contentList = contentList;
			this.layoutInflater = LayoutInflater.from(context);
			// The placeholder is shown while loading, for an empty URI and on failure. RGB_565
			// uses two bytes per pixel, and the fade-in lasts 300ms.
			if (options == null) {
				int viewplace = DayNightSwitchUtil.getDetailLoadingImageResid();
				options =
						new DisplayImageOptions.Builder().showImageOnLoading(viewplace)
								.showImageForEmptyUri(viewplace).bitmapConfig(Bitmap.Config.RGB_565)
								.showImageOnFail(viewplace).cacheOnDisc(true)
								.considerExifParams(true)
								.displayer(new FadeInBitmapDisplayer(300, true, true, false))
								.build();

			}
			DeviceInfo deviceInfo = DeviceInfoUtil.getDeviceInfo(context);
			screenw = deviceInfo.getScreenWidth();
			imagevieww =
					screenw
							- context.getResources().getDimensionPixelSize(
									R.dimen.aricle_listviewitem_padding) * 2;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, which keeps the ListView's empty view visible.
			return contentList == null ? 0 : contentList.size();
		}

		@Override
		public DetailItem getItem(final int position) {
			return contentList.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		public void forceClearCache() {
			YokaLog.e(TAG, "forceClearCache");
		}

		/**
		 * The row at the final position sends a trace each time it is bound, so scrolling back to
		 * the end traces again. Views are reused through the inner ViewHolder kept in the tag.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (position == contentList.size() - 1) {
				tracer.trace("1003049");
			}
			final DetailItem content = contentList.get(position);

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.layout_list_view_detail_item, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.detail_image);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.detail_text);
				viewHolder.textView.setTextColor(getResources().getColor(
						YokaConfig.pageColorState ? R.color.detail_content_night
								: R.color.detail_content));
				final ViewHolder holder = viewHolder;
				viewHolder.textView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap shows the bottom bar only when no text is selected, because both
						// selection ends are -1 when nothing is selected, so text selection
						// gestures do not toggle it.
						if (holder.textView.getSelectionStart() == -1
								&& holder.textView.getSelectionEnd() == -1) {
							((ChannelDetailActivity) mActivity).showBottomBarLayout();
						}
					}
				});
				// LinkMovementMethod makes links in the text tappable.
				viewHolder.textView.setMovementMethod(LinkMovementMethod.getInstance());
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A network URL makes an image row and any other non-empty value a text row; an empty
			// value leaves the reused view as it was, although refreshListView never adds empty
			// values.
			if (!TextUtils.isEmpty(content.value) && URLUtil.isNetworkUrl(content.value)) {
				viewHolder.imageView.setVisibility(View.VISIBLE);
				viewHolder.textView.setVisibility(View.GONE);
				// Passes -1 as the width to Url.buildImageUrl for body images, unlike the footer
				// images, which pass a width.
				final String imageReallyUrl = Url.buildImageUrl(content.value, -1);
				YokaLog.e("-------imageUrl", imageReallyUrl);
				viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(mContext, ChannelDetailImageModelActivity.class);
						ArrayList<DetailItem> imgitems = new ArrayList<DetailItem>();
						// The viewer gets only rows with positive width and height and a value,
						// which are the image rows from pages that have a size. An image from a
						// zero-size page is left out, and then indexOf gives position -1.
						for (DetailItem item : contentList) {
							if (item.height > 0 && item.width > 0
									&& !TextUtils.isEmpty(item.value)) {
								imgitems.add(item);
							}
						}
						i.putExtra("urls", imgitems);
						i.putExtra("position", imgitems.indexOf(content));
						i.putExtra("data", data);
						mActivity.startActivityForResult(i, 0);
					}
				});
				// The false argument stops the loader from using the view's measured size; the
				// size is set in the callback below instead.
				asynImageLoader.displayImage(imageReallyUrl, new ImageViewAware(viewHolder.imageView,
						false), options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Skips the resizing once the fragment is no longer added, so a late
						// callback does not touch the row.
						if (!ChannelDetailsItemFragment.this.isAdded()) {
							return;
						}
						ViewGroup.LayoutParams lp = view.getLayoutParams();
						lp.width = imagevieww;
						// A row without a known size wraps its content. Otherwise the height
						// scales with the width: with imagevieww 1000 and an item of 500x250,
						// scale = 2 and the height is 500.
						if (content.height == 0 || content.width == 0) {
							lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						} else {
							float scale = 1.0f * imagevieww / content.width;
							lp.height = (int) ((content.height) * scale);
						}
						// For a ".gif" URI the decoded static bitmap is replaced by a GifDrawable
						// read from the loader's disk cache file. The cast requires the row's
						// detail_image to be a GifImageView, and if the file cannot be read the
						// static frame stays.
						if (imageUri.endsWith(".gif")) {
							GifImageView gifImageView = (GifImageView) view;
							try {
								GifDrawable gifFromPath =
										new GifDrawable(ImageLoader.getInstance().getDiscCache()
												.get(imageUri));
								gifImageView.setImageDrawable(gifFromPath);
							} catch (IOException e) {
								YokaLog.e(e);
							}
						}

					}
				});
			} else if (!TextUtils.isEmpty(content.value)) {
				viewHolder.imageView.setVisibility(View.GONE);
				viewHolder.textView.setVisibility(View.VISIBLE);

				viewHolder.textView.setText(content.value.trim());
				YokaLog.e("--content.value------", content.value);
			}
			return convertView;
		}

		final class ViewHolder {
			ImageView imageView;
			TextView textView;
		}

	}

	/**
	 * Serializable so that a list of these can travel in the "urls" intent extra to the image
	 * viewer.
	 */
	public static class DetailItem implements Serializable {
		private static final long serialVersionUID = 158067310828635164L;
		public int height;
		public int width;
		public String value;
		// 计算图片的位置
		public int position;
		// 所属页数
		public int page;
	}

	/**
	 * Shows a new like count in the header and writes it to the like-count cache that initdata and
	 * requestNet read.
	 */
	public void updateIndexHeadView(int count) {
		detail_love.setText(count + "");
		FetchLikeNum.updateLoveCountCache(mContext, data.getId() + "", count);
	}

	/**
	 * In-flight tasks are cancelled so their callbacks, which check isCancelled, leave the
	 * destroyed views alone, and dropped so that a new view fetches again. footer is nulled
	 * afterwards.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (fetch != null) {
			fetch.cancel(true);
			fetch = null;
		}
		if (fetchNums != null) {
			fetchNums.cancel(true);
			fetchNums = null;
		}
		if (fetcher != null) {
			fetcher.cancel(true);
			fetcher = null;
		}
		// Called while detail_list_view is still set, since the method reads its adapter.
		clearChildViewCache();
		if (footer != null) {
			footer.removeAllViews();
			footer = null;
		}
	}

	/**
	 * Reaches the body adapter through the HeaderViewListAdapter that the ListView created when
	 * the header and footer were added; a failed cast is only logged.
	 */
	private void clearChildViewCache() {
		ListAdapter adapter = detail_list_view.getAdapter();
		if (adapter != null) {
			try {
				HeaderViewListAdapter listviewApater = (HeaderViewListAdapter) adapter;
				DetailListViewAdapter dailayListViewAdapter =
						(DetailListViewAdapter) listviewApater.getWrappedAdapter();
				dailayListViewAdapter.forceClearCache();
			} catch (Exception e) {
				YokaLog.e(e);
			}
		}
	}

	/**
	 * Asks for fresh data again only after initnet has run; requestNet's own checks decide whether
	 * anything is fetched.
	 */
	public void backCenter() {
		if (inited) {
			requestNet();
		}
	}

	public void leaveCenter() {
	}

	/**
	 * Posting delays the selection until the current message, such as a pending layout, has
	 * finished; new Handler() needs a thread with a Looper. The +1 skips the header at list
	 * position 0, so content position 0 selects list row 1.
	 */
	public void seekPostion(final int position) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				detail_list_view.setSelection(position + 1);

			}
		});
	}
}
