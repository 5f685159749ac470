/*
 * Lets the user pick channels to download for offline reading, and starts or stops
 * DownloadOffLineService. All download state lives in static YokaConfig fields, which this
 * activity reads and writes alongside the adapter and service: the queue, per-channel states, the
 * started flag, the cache-cleared flag and the service counters. onCreate resets that state after
 * a cache clear, then builds the list adapter around the start button. The start/stop button
 * checks free space, then the network, then a non-empty queue. Only after those checks does it
 * sort the queue by channel id and start the service.
 */
package com.calnelor.android.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.calnelor.android.portal.adapter.DownloadOffLineAdapter;
import com.calnelor.android.portal.adapter.DownloadOffLineAdapter.ViewHolder;
import com.calnelor.android.portal.service.DownloadOffLineService;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.LocalCachDataManagerByFile;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.util.YokaUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.util.Arrays;

public class DownloadOffLineActivity extends BaseActivity implements
		OnClickListener {

	private Button download_all_start_btn; // 选中的频道是否下载标志/全部下载按钮

	private Button download_hide_btn; // 隐藏右侧侧滑界面

	private ListView download_offline_listview; // 手动下载的频道列表

	private View download_off_line_headview_fl;

	private View litview_divider_line1;

	private DownloadOffLineAdapter mDownloadOffLineAdapter;

	private LocalCachDataManagerByFile mLocalCachDataManagerByFile;

	private LinearLayout root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_off_line);
		initView();
		// Must run after initView because it sets the start button's text.
		initDownloadAllStateTet();
		mLocalCachDataManagerByFile = new LocalCachDataManagerByFile(mContext);
		DayNightSwitchUtil.switchDayNightDownloadOffline(mContext,
				download_off_line_headview_fl, litview_divider_line1, null,
				download_offline_listview, download_all_start_btn,
				download_hide_btn, YokaConfig.pageColorState);
		// onDestroy calls unRegisterReceiver on this adapter, so it must be created here.
		mDownloadOffLineAdapter = new DownloadOffLineAdapter(mActivity,download_all_start_btn);
		download_offline_listview.setAdapter(mDownloadOffLineAdapter);
	}

	private void initView() {
		root = (LinearLayout) this.findViewById(R.id.root);
		download_off_line_headview_fl = findViewById(R.id.download_off_line_headview_fl);
		litview_divider_line1 = findViewById(R.id.litview_divider_line1);
		download_all_start_btn = (Button) findViewById(R.id.download_all_start_btn);
		download_hide_btn = (Button) findViewById(R.id.download_hide_btn);
		download_all_start_btn.setOnClickListener(this);
		download_hide_btn.setOnClickListener(this);
		download_offline_listview = (ListView) findViewById(R.id.download_offline_listview);
		download_offline_listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A row click reuses the row's own download button logic through the
					// ViewHolder stored in the view's tag.
					ViewHolder vh = (ViewHolder) view.getTag();
					vh.download_btn.performClick();
				}		
		});
	}

	private void initDownloadAllStateTet() {
		// After a cache clear, the queue and states are emptied and the service is stopped,
		// leaving the button on "start".
		if (YokaConfig.isClearCachData) {
			YokaConfig.downloadQueue.clear();
			YokaConfig.itemDownloadState.clear();
			startService(false);
			YokaConfig.download_start = false;
			download_all_start_btn.setText(R.string.download_all_start);

		}
		// If a download is still marked as running, the button shows the stop label.
		if (YokaConfig.download_start) {
			download_all_start_btn.setText(R.string.download_all_stop);
			YokaConfig.download_start = true;
		}
	}

	/**
	 * When true, starts the service and clears hasStopService. When false, stops it, sets
	 * hasStopService and resets channeldownloadCount to 0.
	 */
	private void startService(boolean isStartService) {
		Intent intent = new Intent(this, DownloadOffLineService.class);
		if (isStartService) { // 开启服务
			startService(intent);
			YokaConfig.hasStopService = false;
		} else { // 停止服务
			stopService(intent);
			YokaConfig.hasStopService = true;
			YokaConfig.channeldownloadCount = 0;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.download_all_start_btn: { // 开始/停止下载按钮
			// Repeated fast taps are ignored.
			if (!YokaConfig.isFastDoubleClick()) {
				// Each failed check stops the service only if a download was running. It then
				// forces the stopped state and label and leaves the switch.
				if (!YokaUtil.isAvaiableSpace(mContext)) {
					Toast.makeText(mContext, R.string.sdcard_space_unvailable,
							Toast.LENGTH_LONG).show();
					if (YokaConfig.download_start) {
						startService(false);
					}
					YokaConfig.download_start = false;
					download_all_start_btn
							.setText(R.string.download_all_start);
					break;
				}
				if (!YokaUtil.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext, R.string.network_is_ungelivable,
							Toast.LENGTH_LONG).show();
					if (YokaConfig.download_start) {
						startService(false);
					}
					YokaConfig.download_start = false;
					download_all_start_btn
							.setText(R.string.download_all_start);
					break;
				}
				YokaLog.d("LFF",
						"YokaConfig.downloadQueue.size() is "
								+ YokaConfig.downloadQueue.size());
				if (YokaConfig.downloadQueue.size() == 0) {
					Toast.makeText(mContext,
							R.string.have_not_selected_channel,
							Toast.LENGTH_SHORT).show();
					YokaConfig.download_start = false;
					download_all_start_btn
							.setText(R.string.download_all_start);
					break;
				}

				// From here on a real start or stop happens, so the queue is not wiped on the next
				// onCreate.
				YokaConfig.isClearCachData = false;
				if (YokaConfig.download_start) { // 是否当前频道已经选中并且已经开始全部下载,true说明当前频道已选中下载，进入到关闭下载状态
					YokaConfig.download_start = false;
					download_all_start_btn
							.setText(R.string.download_all_start);
					startService(false);
				} else { // false说明当前频道没有选中下载，进入到选中频道并开启下载状态
					YokaLog.d(
							"sort",
							"排完序前YokaConfig.downloadQueue.size() is "
									+ YokaConfig.downloadQueue.size()
									+ ",YokaConfig.downloadQueue.toString() is "
									+ YokaConfig.downloadQueue.toString());
					// The queue is sorted before the service starts, so channels download in
					// ascending id order.
					downloadQueueSort(); // 下载队列进行排序
					YokaLog.d(
							"sort",
							"排完序后YokaConfig.downloadQueue.size() is "
									+ YokaConfig.downloadQueue.size()
									+ ",YokaConfig.downloadQueue.toString() is "
									+ YokaConfig.downloadQueue.toString());
					YokaConfig.download_start = true;
					download_all_start_btn
							.setText(R.string.download_all_stop);
					startService(true);
				}
				mDownloadOffLineAdapter.notifyDataSetChanged();
			}
		}
			break;
		case R.id.download_hide_btn: // 隐藏右侧侧滑界面
			if (!YokaConfig.isFastDoubleClick()) {
				finish();
				overridePendingTransition(R.anim.enter_lefttoright,
						R.anim.out_lefttoright);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 下载数据的排序
	 */
	private void downloadQueueSort() {
		// Maps each queued param to its channel id, sorts the ids, rebuilds the queue from
		// YokaConfig.interfaceParams indexed by id, and marks each state -1. Example: [p7, p2]
		// gives ids [7, 2], sorted to [2, 7], producing [interfaceParams[2], interfaceParams[7]].
		// Each id must be a valid index into interfaceParams, and duplicate ids stay duplicated.
		int[] queueSort = new int[YokaConfig.downloadQueue.size()];
		String interfaceParam;
		for (int i = 0; i < YokaConfig.downloadQueue.size(); i++) {
			interfaceParam = YokaConfig.downloadQueue.get(i);
			int channelID = YokaUtil.getChannelID(interfaceParam);
			queueSort[i] = channelID;
		}
		Arrays.sort(queueSort);
		YokaConfig.downloadQueue.clear();
		for (int i = 0; i < queueSort.length; i++) {
			YokaConfig.downloadQueue.add(YokaConfig.interfaceParams[queueSort[i]]);
			YokaConfig.itemDownloadState.put(queueSort[i], -1);
		}
	}

	/**
	 * 添加数据
	 */
	private void addDownloadQueue11() {
		for (int i = 0; i < YokaConfig.interfaceParams.length; i++) {
			YokaConfig.downloadQueue.add(YokaConfig.interfaceParams[i]);
			YokaConfig.itemDownloadState.put(i, 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDownloadOffLineAdapter.unRegisterReceiver();
		// Clears the flag on exit so a later visit does not reset the queue.
		YokaConfig.isClearCachData = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to exitCurrentActivity and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitCurrentActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
