/*
 * Fragment that loads the forum list from the network and shows it in a pull-to-refresh list
 * backed by PlateListAdapter. One load starts when the view is created and another on each pull
 * from the top, both as HttpRequestTask runs with request key "171". onTaskRunning fetches the
 * response off the UI thread and turns its "Contents" JSON into ForumItem objects. onTaskFinished
 * fills the adapter, or shows a network toast when there is no result, then ends the refresh and
 * sends one more request on a separate thread.
 */
package com.calnelor.android.portal.tab.community;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnelor.android.portal.BaseFragment;
import com.calnelor.android.portal.bean.ForumItem;
import com.calnelor.android.portal.network.HttpRequestTask;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.android.pulltorefresh.PullToRefreshBase;
import com.calnelor.android.pulltorefresh.PullToRefreshListView;
import com.calnelor.client.YokaConfig;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlateFragment extends BaseFragment implements HttpRequestTask.HttpTaskCallBack {

	private PullToRefreshListView plate_listview;
	public PlateListAdapter adapter;
	private List<ForumItem> listData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = View.inflate(mContext, R.layout.fragment_plate, null);
		initView(contentView);
		// Runs after initView, so the adapter and the list view exist by the time onTaskFinished
		// uses them.
		new HttpRequestTask(this).execute("171");
		return contentView;
	}

	private void initView(View contentView) {
		plate_listview = (PullToRefreshListView) contentView.findViewById(R.id.plate_listview);
		plate_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		plate_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new HttpRequestTask(PlateFragment.this).execute("171");
			}
		});
		ListView listview = plate_listview.getRefreshableView();
		// Loading view used as the list's empty view, so it shows until the adapter has rows.
		View tempLoadingView = View.inflate(getActivity(), R.layout.channel_loading, null);
		// Built here rather than earlier because the adapter takes its context from this
		// fragment's getActivity().
		adapter = new PlateListAdapter(PlateFragment.this);
		listview.setAdapter(adapter);
		listview.setEmptyView(tempLoadingView);
	}

	public void resetViewRes() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskStart() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public Object onTaskRunning(String... params) {
		// params[0] is the request key passed to execute, here "171".
		String resoult = Network.getInstance().requestByPostMethod(mContext, null, params[0]);
		List<ForumItem> list = null;
		// Returns null when the response is null or empty, when "Contents" is missing or not valid
		// JSON, or when "Contents" is an empty string; onTaskFinished treats null as a network
		// failure.
		if (resoult != null && !resoult.equals("")) {
			try {
				resoult = new JSONObject(resoult).getString("Contents");
				if (!resoult.equals("")) {
					Gson gson = new Gson();
					Type type = new TypeToken<List<ForumItem>>() {
					}.getType();
					list = gson.fromJson(resoult, type);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onTaskFinished(Object result) {
		List<ForumItem> list = (List<ForumItem>) result;
		if (list != null) {
			// Replaces the whole adapter list with the new result rather than appending to it.
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		} else {
			String message = mContext.getResources().getString(R.string.network_is_unvailable);
			ToastUtil.showToast(mContext, message, false);
		}
		// The last-updated label is refreshed whether or not the load succeeded.
		String label = DateUtils.formatDateTime(mContext.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		plate_listview.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Ends the pull-to-refresh state for both the first load and later pulls.
		plate_listview.onRefreshComplete();
		plate_listview.getRefreshableView().setSelection(1);
		new Thread() {
			public void run() {
				HashMap<String, String> postParams = new HashMap<String, String>();
				// Sends userid "0" when no one is logged in, otherwise the user's uid as a string;
				// the response is not read.
				postParams.put("userid", YokaConfig.user == null ? "0" : (YokaConfig.user.getUid() + ""));
				postParams.put("act", "5");
				Network.getInstance().requestByPostMethod(mContext, postParams, "165");
			}
		}.start();
	}

	@Override
	public void onCancelled() {

	}

}
