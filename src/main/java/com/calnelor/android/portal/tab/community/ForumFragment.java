/*
 * Shows one forum's posts in a pull-to-refresh list with a load-more footer button, fetching them
 * through HttpRequestTask with this fragment as callback. A pull-down reloads from the start, and
 * the footer button asks for the posts after the last loaded tid; both send the same interface
 * code and differ only in the kind tag. onTaskRunning builds the POST parameters from the type
 * argument and the fid of the host ForumPostActivity. onTaskFinished updates the list and the
 * footer according to the kind. After each result, a separate thread sends one more request and
 * ignores its reply.
 */
package com.calnelor.android.portal.tab.community;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnelor.android.portal.BaseFragment;
import com.calnelor.android.portal.bean.PlateItem;
import com.calnelor.android.portal.network.HttpRequestTask;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;
import com.calnelor.android.pulltorefresh.PullToRefreshBase;
import com.calnelor.android.pulltorefresh.PullToRefreshListView;
import com.calnelor.client.YokaConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumFragment extends BaseFragment implements HttpRequestTask.HttpTaskCallBack {
	public PullToRefreshListView forum_listview;
	private ListView listview;
	private FourmListAdapter adapter;
	/**
	 * Every post loaded so far, in order; a load-more reads the tid of its last element.
	 */
	private List<PlateItem.PlatePost> lastGetPosts = new ArrayList<PlateItem.PlatePost>();
	private String type;
	private LinearLayout footerViewLayout;
	private Button tempLoadMoreButton;

	/**
	 * Request kinds, sent as text in params[1] and compared with requestTag.
	 */
	private static final int LOAD_MORE = 10;
	private static final int PULL_DOWN = 11;
	/**
	 * Read in onTaskStart and onTaskFinished. A refresh and a load-more can run at once, so each
	 * task keeps its own kind (see request) and sets it here again before its result is read;
	 * onTaskRunning gets the kind as a parameter.
	 */
	private int requestTag;

	/**
	 * The type is stored under the "url" argument key, read into type in onCreate, and sent as the
	 * type POST parameter.
	 */
	public static ForumFragment newInstance(String type) {
		ForumFragment f = new ForumFragment();
		Bundle args = new Bundle();
		args.putString("url", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate; the arguments must have been set, as newInstance does, or
		// this throws NullPointerException.
		type = getArguments().getString("url");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = View.inflate(mContext, R.layout.fragment_forum, null);
		initView(contentView);
		// "173" arrives as params[0] in onTaskRunning. Refresh and load-more send the same value.
		request(PULL_DOWN, 173 + "");
		return contentView;
	}

	/** Starts a request of this kind with this interface code; the task keeps its kind. */
	private void request(final int tag, String code) {
		// Set before execute so that onTaskStart, which reads the field, sees this request's kind.
		requestTag = tag;
		// The task receives the interface code and the kind as text, which onTaskRunning reads
		// back as params[0] and params[1].
		new HttpRequestTask(this) {
			@Override
			protected void onPostExecute(Object result) {
				requestTag = tag;
				super.onPostExecute(result);
			}
		}.execute(code, String.valueOf(tag));
	}

	private void initView(View contentView) {
		forum_listview = (PullToRefreshListView) contentView.findViewById(R.id.forum_listview);
		// Only pull-from-start refresh is enabled; the footer button is the only way to page
		// forward.
		forum_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		forum_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				request(PULL_DOWN, 173 + "");
			}
		});
		listview = forum_listview.getRefreshableView();
		View tempLoadingView = View.inflate(getActivity(),R.layout.channel_loading, null);
		adapter = new FourmListAdapter(ForumFragment.this);
		listview.setAdapter(adapter);
		// The loading layout shows while the adapter is empty, until the first posts arrive.
		listview.setEmptyView(tempLoadingView);

		View tempFooterView = View.inflate(getActivity(),
				R.layout.layout_footer_view, null);
		footerViewLayout = (LinearLayout) tempFooterView
				.findViewById(R.id.layout);
		// Stays hidden until onTaskFinished chooses between the load-more text, the no-more text
		// and the fail text.
		footerViewLayout.setVisibility(View.GONE);
		listview.addFooterView(tempFooterView);

		tempLoadMoreButton = (Button) tempFooterView
				.findViewById(R.id.load_more);
		tempLoadMoreButton.setText(mContext.getResources().getString(
				R.string.load_more));
		tempLoadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, a tap only shows a toast and starts no request.
				if (NetworkUtil.isConnected(mContext)) {
					request(LOAD_MORE, 173 + "");
				} else {
					String noInternet = mContext.getResources().getString(
							R.string.network_is_unvailable);
					ToastUtil.showToast(mContext, noInternet, false);
				}
			}
		});
		// The day or night background is chosen once, from the global flag at view creation.
		boolean isNightMode = YokaConfig.pageColorState;
		contentView.setBackgroundResource(isNightMode?R.color.top_footbar_bar_night:R.color.top_footbar_bar);
		tempLoadMoreButton.setBackgroundResource(isNightMode?R.color.top_footbar_bar_night:R.color.top_footbar_bar);
	}

	@Override
	public void onTaskStart() {
		// Only a load-more shows the loading text and blocks further taps until its result is
		// handled.
		if (tempLoadMoreButton != null && requestTag == LOAD_MORE) {
			tempLoadMoreButton.setText(mContext.getResources().getString(R.string.loading_more));
			tempLoadMoreButton.setClickable(false);
		}
	}

	@Override
	public Object onTaskRunning(String... params) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("type", type);
		// A pull-down sends last_tid 0; a load-more sends the tid of the last post held, so the
		// server continues where the list ends.
		if (Integer.parseInt(params[1]) == PULL_DOWN) {
			paramMap.put("last_tid", "0");
		} else {
			paramMap.put("last_tid", lastGetPosts
					.get(lastGetPosts.size() - 1).getTid());
		}
		// The host must be a ForumPostActivity, which supplies the forum id.
		paramMap.put("fid",((ForumPostActivity) mActivity).getFid());
		String resoult = Network.getInstance().requestByPostMethod(
				mContext, paramMap, params[0]);
		List<PlateItem.PlatePost> ppList = null;

		// The reply is a JSON object whose Contents field holds the post array, which Gson maps to
		// PlatePost objects. A null reply or a JSONException leaves ppList null, and
		// onTaskFinished treats null as a failure.
		if (resoult != null) {
			try {
				resoult = new JSONObject(resoult).getString("Contents");
				ppList = new Gson().fromJson(resoult,
						new TypeToken<List<PlateItem.PlatePost>>() {
						}.getType());
				YokaLog.e("---resoult----", resoult);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ppList;
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onTaskFinished(Object result) {
		List<PlateItem.PlatePost> ppList = (List<PlateItem.PlatePost>) result;
			
		// LOAD_MORE appends to the list. A batch of more than 19 posts keeps the button active for
		// another page, while a smaller or empty batch shows the no-more text and disables it. A
		// null result shows the fail text and re-enables the button so the user can retry.
		if (requestTag == LOAD_MORE) {
			if (ppList != null) {
				YokaLog.e("0000",ppList.size()+"--");
				if (ppList.size() > 0) {
					lastGetPosts.addAll(ppList);
					adapter.setList(lastGetPosts);
					adapter.notifyDataSetChanged();
					if (ppList.size() > 19) {
						if (tempLoadMoreButton != null) {
							tempLoadMoreButton.setClickable(true);
							footerViewLayout.setVisibility(View.VISIBLE);
							tempLoadMoreButton.setText(mContext.getResources()
									.getString(R.string.load_more));
						}
					} else {
						if (tempLoadMoreButton != null) {
							footerViewLayout.setVisibility(View.VISIBLE);
							tempLoadMoreButton.setText("没有更多数据");
							tempLoadMoreButton.setClickable(false);
						}
					}
				} else {
					if (tempLoadMoreButton != null) {
						footerViewLayout.setVisibility(View.VISIBLE);
						tempLoadMoreButton.setText("没有更多数据");
						tempLoadMoreButton.setClickable(false);
					}
				}
			} else {
				if (tempLoadMoreButton != null) {
					tempLoadMoreButton.setText(mContext
							.getString(R.string.load_more_fail));
					footerViewLayout.setVisibility(View.VISIBLE);
					tempLoadMoreButton.setClickable(true);
				}
			}
		} else if (requestTag == PULL_DOWN) {
			// PULL_DOWN replaces the list only when the reply has posts. An empty reply keeps the
			// old posts and shows the no-more footer, and a null reply shows the offline toast and
			// hides the footer.
			if (ppList != null) {
				if (ppList.size() > 0) {
					lastGetPosts.clear();
					lastGetPosts.addAll(ppList);

					adapter.setList(lastGetPosts);
					adapter.notifyDataSetChanged();
					// For example, a reply of 20 posts passes the > 19 test and makes the footer
					// visible with load more clickable.
					if (ppList.size() > 19) {
						if (footerViewLayout != null
								&& tempLoadMoreButton != null
								&& getActivity() != null) {
							footerViewLayout.setVisibility(View.VISIBLE);
							tempLoadMoreButton.setClickable(true);
							tempLoadMoreButton.setText(mContext.getResources()
									.getString(R.string.load_more));
						} else if (tempLoadMoreButton != null) {
							footerViewLayout.setVisibility(View.VISIBLE);
							tempLoadMoreButton.setText("没有更多数据");
							tempLoadMoreButton.setClickable(false);
						}
					}
				} else {
					if (tempLoadMoreButton != null) {
						footerViewLayout.setVisibility(View.VISIBLE);
						tempLoadMoreButton.setText("没有更多数据");
						tempLoadMoreButton.setClickable(false);
					}
				}
			} else {
				String noInternet = mContext.getResources().getString(
						R.string.network_is_unvailable);
				ToastUtil.showToast(mContext, noInternet, false);
				footerViewLayout.setVisibility(View.GONE);
			}
			// Every pull-down result, including a failure, ends with a timestamp label and
			// onRefreshComplete, so the pull header closes.
			String label = DateUtils.formatDateTime(
					mContext.getApplicationContext(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);

			// Update the LastUpdatedLabel
			forum_listview.getLoadingLayoutProxy().setLastUpdatedLabel(
					label);
			forum_listview.onRefreshComplete();
		}
		// The adapter handles row clicks itself; this listener is set again after every result.
		listview.setOnItemClickListener(adapter);
		// Posts userid (0 when no user is set), p as the forum id only while the activity is
		// attached, and act 6 to interface 165 on a new thread. The reply is discarded.
		Thread t = new Thread() {

            @Override
            public void run() {
                HashMap<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("userid", (YokaConfig.user == null ? 0 : YokaConfig.user.getUid()) + "");
                ForumPostActivity pa = 
                        (ForumPostActivity) getActivity();
                if(pa != null) {
                    paramMap.put("p", pa.getFid());
                }
                paramMap.put("act", "6");
                Network.getInstance().requestByPostMethod(
                        mContext, paramMap,
                        "165");
                
            }
		};
		t.start();
	}
	
}
