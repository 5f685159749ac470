/*
 * Backs the offline download list with seven channel rows, each showing a channel name, a progress
 * text and a selectable download icon. Each row's state lives in YokaConfig.itemDownloadState,
 * keyed by row position: -2 means not selected, -1 selected but paused, 0 waiting, 1–99 percent
 * done, and 100 or more finished. The channel ids waiting to download are kept in
 * YokaConfig.downloadQueue. MyReceiver turns broadcasts from the download service into Handler
 * messages, and handleMessage either writes progress straight into the row views held in items, or
 * stops the service and rebuilds the list. The constructor registers the receiver, so
 * unRegisterReceiver has to be called before the context is torn down.
 */
package com.calnelor.android.portal.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.android.portal.service.DownloadOffLineService;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.LocalCachDataManagerByFile;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.util.YokaUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.util.HashMap;

/**
 * Acts as its own Handler.Callback so that broadcast events are handled on the thread whose looper
 * the handler was bound to in the constructor.
 */
public class DownloadOffLineAdapter extends BaseAdapter implements  Handler.Callback {

	private LocalCachDataManagerByFile mLocalCachDataManagerByFile;
	/** 使用方式: 共享 */
	public Context mContext;
	/** 使用方式: 自己的 */
	private LayoutInflater mLayoutInflater;
	/** 断网标记 ****/
	private boolean isNetUnAvailable = false;
	/** 全部下载完成标记 */
	private boolean isDownloadAllComplete = false;
	/** 正在下载标记 */
	public boolean isDownloading = false;
	/** 使用方式: 共享 */
	private Handler mHandler;
	/** 使用方式: 共享 */
	private MyReceiver mMyReceiver;
	
	/**
	 * Caches one row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	public static final class ViewHolder {
		View download_offline_listview_root_item;
		/** 频道的名称-时尚达人 ...*/
		TextView tv1;
		/** 频道的下载进度的显示*/
		TextView tv2;
		/** 频道的下载图标*/
		public ImageView download_btn;
		/** 每一个iten的分隔线*/
		View litview_divider_line1;
	}
	
	/**用于存放7个频道的名称 ***/
	private int[] textStrId = new int[]{
			R.string.channel_elite,// 精英男士
			R.string.channel_trends,// 时尚达人
			R.string.channel_beauty,// 美丽消费
			R.string.channel_star,  // 娱乐明星
			R.string.channel_man,//娱乐时尚	
			R.string.channel_life,// 娱乐生活
			R.string.channel_luxury
	};
	
	/** 每一个频道对应的下载状态  "-2"-未下载准备
	 * 															 * "-1" -准备下载   "0"-等待  （以上三种只显示下载图标，不显示进度） 
	 *                                              * "1-99之间"-">=100" 百分之百 ，（以上三种只显示进度 ）**/
	

	private Button mDownload_all_start_btn;
	
	
	/*** 有新的连接，就存到map中 *******/
	public HashMap<Integer,ViewHolder> items = new HashMap<Integer,ViewHolder>();

	
	/**
	 * The Handler is built with this callback on the calling thread's looper, so the adapter must
	 * be constructed on a looper thread, normally the UI thread, for handleMessage to be allowed
	 * to touch views.
	 */
	public DownloadOffLineAdapter(Context context,
			Button download_all_start_btn) {
		super();
		// 开始给成员变量赋值
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.mHandler = new Handler(this);
		this.mMyReceiver = new MyReceiver();
		registerReceiver();
		this.mDownload_all_start_btn = download_all_start_btn;
	}

	@Override
	public int getCount() {
		// The row count is fixed by textStrId, and a position indexes textStrId and
		// YokaConfig.interfaceParams in parallel, so interfaceParams needs at least as many
		// entries.
		return textStrId.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is just its position; row data comes from textStrId and the shared YokaConfig
		// maps.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,final  ViewGroup parent) {
		ViewHolder vh = null;
		// Inflates and caches child views only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.download_off_line_listview_item, null);
			vh = new ViewHolder();
			vh.download_offline_listview_root_item = convertView.findViewById(R.id.download_offline_listview_root_item);
			vh.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			vh.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			vh.download_btn = (ImageView) convertView
					.findViewById(R.id.download_btn);
			vh.litview_divider_line1  = convertView.findViewById(R.id.litview_divider_line1);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		StringBuffer sb = new StringBuffer();
		sb.append(mContext.getResources().getString(textStrId[position]));
		sb.append("频道");
		// After the title, the row is recolored for day or night mode, its state is applied by
		// controllerDownloadAll, and a new ClickListener is attached whose toggle flag is read
		// from itemDownloadState at that moment.
		vh.tv1.setText(sb.toString());
		
		
		//盘日夜切换设置
		DayNightSwitchUtil.switchDayNightDownloadOfflineItem(mContext,vh.download_offline_listview_root_item,vh.tv1,vh.tv2,vh.download_btn,vh.litview_divider_line1,null,YokaConfig.pageColorState);
		
				
		//"-2"-未下载准备
		controllerDownloadAll(position,vh);
		
		//这个频道的参数
		String interface_params = YokaConfig.interfaceParams[position];
		//点击事件的监听
		vh.download_btn.setOnClickListener(new ClickListener(vh,position,interface_params));
		
		return convertView;
	}
	
	
	/**
	 * 下载全部的控制
	 */
	private void controllerDownloadAll(final int position,ViewHolder vh)
	{
		//全部下载
		if(YokaConfig.download_start)
		{
			//全部下载中--之前不变的状态肯定有 进入这个if就肯定是已经是全部开始的状态--- [全部暂停]按钮
			
			//首先把每一项初始的都存到map中
			addItemToMap(position,vh);
			
			//此item 是否已经被选中过，并做了图标显示及是否被赋值过
			if(YokaConfig.itemDownloadState.containsKey(position))
			{
				// While all channels are downloading, a row that was selected and paused (-1)
				// moves to waiting (0), and every rendered holder is put in items so progress
				// broadcasts can find its views.
				int value = YokaConfig.itemDownloadState.get(position);
				if(value == -1)
				{
					YokaConfig.itemDownloadState.put(position,0);
				}
			}
			else
			{
				// A row first seen while downloading gets -2, so it shows as unselected and is not
				// queued.
				YokaConfig.itemDownloadState.put(position,-2);
			}
		}
		else
		{
			//全部暂停中，没有库中没有被赋值过,加一个默认值
			if(YokaConfig.itemDownloadState.containsKey(position))
			{
				// While paused, waiting or partly downloaded rows (0–99) fall back to -1
				// (selected, paused); 100 is kept, and -2, -1 or values above 100 are left as they
				// are.
				int value = YokaConfig.itemDownloadState.get(position);
				
				YokaLog.d("itemDownloadState", "全部下载完后==value is "+value+",position is "+position);
				
				if(value >= 0 && value < 100)
				{
					//暂停并且没有下载完成
					YokaConfig.itemDownloadState.put(position,-1);
				}
				else if(value == 100 )
				{
					//暂停并且下载完成
					YokaConfig.itemDownloadState.put(position,100);
				}
			}
			else
			{
			    //只在默认开始第一条有效
				if(!YokaConfig.itemDownloadState.containsKey(0))
				{
					
					// With no state yet for row 0, rendering row 0 queues channel
					// interfaceParams[0] and marks it -1, so the first channel starts preselected;
					// once key 0 exists this default is never added again.
					YokaLog.d("itemDownloadState", "没选中==size is "+YokaConfig.downloadQueue.size());
					
					//初始第一个进来，默认下载第一个
					if(position == 0)
					{
						//开始默认下载第一条频道，放入下载队列中，并且放入map中去
						String mChannelID = YokaConfig.interfaceParams[0];
						
						YokaConfig.downloadQueue.add(mChannelID);
						YokaConfig.itemDownloadState.put(0,-1);
					}
				}
				
			}
		}
		
		//根据每一个频道的下载状态，来右侧添加文字时间
		if(YokaConfig.itemDownloadState.containsKey(position))
		{
			//显示最新的图标，及最新的进度
			int value = YokaConfig.itemDownloadState.get(position);
			// Turns the stored value into the row display, e.g. 37 shows a visible "37%" with the
			// icon selected, and -2 hides the text and deselects the icon.
			if(value == -2) // "-2"-没有开始下载状态
			{
				vh.tv2.setVisibility(View.INVISIBLE);
				//用于设置未下载前
				vh.download_btn.setSelected(false);
			}
			else if(value == -1) //  "-1"--暂停下载，不显示进度
			{
				vh.tv2.setVisibility(View.INVISIBLE);
				//用于设置下载中 
				vh.download_btn.setSelected(true);	
			}
			else if(value == 0) //  "0" 等待中--只显示"等待"
			{
				// Waiting rows show the waiting text instead of a percentage.
				vh.tv2.setVisibility(View.VISIBLE);
				vh.tv2.setText(R.string.download_waiting);
				//用于设置下载中
				vh.download_btn.setSelected(true);
			}
			else if (value > 0 && value <= 99) // "1-99之间" 下载中--进度显示
			{
				vh.tv2.setVisibility(View.VISIBLE);
				vh.tv2.setText(value+"%");
				//用于设置下载中
				vh.download_btn.setSelected(true);
			}
			else if (value >= 100) //  "100" 已经完成- 显示"完成"
			{	
				// Any value of 100 or more counts as finished.
				vh.tv2.setVisibility(View.VISIBLE);
				vh.tv2.setText(R.string.have_finished);
				//用于设置下载中
				vh.download_btn.setSelected(true);	
			}	
		}
		else
		{
			//没有开始下载状态
			vh.tv2.setVisibility(View.INVISIBLE);
			//用于设置未下载前
			vh.download_btn.setSelected(false);
		}
	}
	
	/**
	 * 对应的频道设置文字进度
	 * @param mChannelID：7个频道中的第几个
	 * @param progressValue: 进度数值
	 */
	private void showProgressToText(int mChannelID,int progressValue)
	{
		// The index is a row position produced by getChannelID; -1 for an unknown id matches no
		// holder and nothing is shown.
		showTextProgress(mChannelID,progressValue);
	}
	
	/**
	 * 显示文本进度
	 * @param index
	 * @param progressValue
	 */
	private void showTextProgress(int index,int progressValue)
	{
		//从Map取出数据，用于显示文字进度
		if(items.size() != 0)
		{
			// Only rows registered in items are updated, and state is recorded only when a holder
			// exists, so progress for an unregistered row is dropped.
			ViewHolder vh = items.get(index);
			if(vh != null)
			{
				TextView tv2 = vh.tv2;
				tv2.setVisibility(View.VISIBLE);
				
				// 记录到到map中去
				YokaConfig.itemDownloadState.put(index, progressValue);
				
				// A finished row is taken out of items, so later progress for that row finds no
				// holder and no longer changes its text or state.
				if(progressValue >= 100)
				{
					tv2.setText(R.string.have_finished);
					//如果下载完了，移除
					removeItemToMap(index);
				}
				else
				{
					tv2.setText(progressValue+"%");
				}
			}
		}
	}
	
	//==根据类型到相应的map中去找
	private void addItemToMap(int index,ViewHolder vh)
	{
		// A null holder is ignored, so items never maps a position to null.
		if(vh == null) return;
		items.put(index, vh);
	}
	//==根据类型到相应的map中去删除
	private void removeItemToMap(int index)
	{
		//size不为0,我们才去移除
		if(items.size() > 0)
		{
			if(items.containsKey(index))
			{
				items.remove(index);
			}
		}
			
	}
	
	
	/***
	 * 启动或者关闭服务
	 */
	private void startService(boolean isStart)
	{
		// Starting clears hasStopService; stopping sets it and resets
		// YokaConfig.channeldownloadCount to 0.
		Intent intent = new Intent(mContext,DownloadOffLineService.class);
		if(isStart)
		{
			//点开页面时，主动开启服务
			mContext.startService(intent);
			YokaConfig.hasStopService = false;
		}
		else
		{
			//点击全部暂停时，主动停止服务
			mContext.stopService(intent);
			YokaConfig.hasStopService = true;
			//显示时，全部初始化
			YokaConfig.channeldownloadCount = 0;
		}
	}
	
	
	// 接收广播
	public void registerReceiver() {
		// Listens for the service's progress, storage, network, completion and per-channel stop
		// actions.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.calnelor.android.portal.download.offline.progress");
		mIntentFilter.addAction("com.calnelor.android.portal.download.offline.sdcard.unavaliable");
		mIntentFilter.addAction("com.calnelor.android.portal.download.offline.network.unavaliable");
		mIntentFilter.addAction("com.calnelor.android.portal.download.offline.downLoadComplete");
		mIntentFilter.addAction("com.calnelor.android.portal.download.offline.success");
		mIntentFilter.addAction("com.calnelor.android.portal.stop.download.channel");
		mIntentFilter.addAction("com.calnelor.android.portal.download.offline.downLoadComplete.channel");
		
		//加事件的监听
		mContext.registerReceiver(mMyReceiver, mIntentFilter);
	}

	/**
	 * 解除广播
	 */
	public void unRegisterReceiver() {
		// Nulling the field makes a repeated call do nothing instead of unregistering twice.
		if (mMyReceiver != null) {
			mContext.unregisterReceiver(mMyReceiver);
			mMyReceiver = null;
		}
	}
	
	
	
	/**
	 * 解释广播
	 * 
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast is turned into a Message with a code (8 progress, 100 storage, 2
			// network, 6 all done, 9 channel done, 10 channel paused) and handled in
			// handleMessage.
			int progress = 0;
			String channelID ="";
			
			String action = intent.getAction();
			
			if(action.equals("com.calnelor.android.portal.download.offline.progress"))   //-- 下载的进度的显示
			{
				// A missing progress extra reads as 0.
				progress =intent.getIntExtra("progress", 0);
				channelID = intent.getStringExtra("channelID");

				// The string channel id becomes a row position; the progress is sent boxed in obj
				// and unboxed in handleMessage.
				int channelIDInt = getChannelID(channelID);
				
				// 进度显示
				YokaLog.d("RRRR", "MyReceiver==action is "+action+",channelID is "+channelIDInt+",channelIDStr is "+channelID);	
				
				//下载中的实时进度通知 channelID 用整形
				Message msg = new Message();
				msg.what = 8;
				msg.arg1 = channelIDInt;
				msg.obj = progress;
				mHandler.sendMessage(msg);
				
	
			}
			else if(action.equals("com.calnelor.android.portal.download.offline.success"))  //下载进度
			{
				
			}
			else if(action.equals("com.calnelor.android.portal.download.offline.sdcard.unavaliable")) //--sdcard unvalivable
			{
				//sdcard空间不足提示
				Message msg= new Message();
				msg.what = 100;
				mHandler.sendMessage(msg);
			}
			else if(action.equals("com.calnelor.android.portal.download.offline.network.unavaliable"))  //--net unvalivable
			{
				//此处网络请求失败，处理
				Message msg= new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
				
			}
			else if(action.equals("com.calnelor.android.portal.download.offline.downLoadComplete")) //-- 所有的都下载完成--全部下载完成的提示
			{
				Message msg= new Message();
				msg.what = 6;
				mHandler.sendMessage(msg);
				
			}
			else if(action.equals("com.calnelor.android.portal.download.offline.downLoadComplete.channel")) //-- 单个下载完成
			{
				// The finished channel's id is converted to its row position in the same way as
				// for progress.
				String channelId = intent.getStringExtra("channelID");
				int channelIDInt = getChannelID(channelId);
				YokaLog.d("download", "某一频道下载完成==channelID is "+channelIDInt);
				
				Message msg= new Message();
				msg.what = 9;
				msg.arg1 = channelIDInt;
				mHandler.sendMessage(msg);
			}
			else if(action.equals("com.calnelor.android.portal.stop.download.channel"))  //设置某个频道---暂停
			{
				String channelId = intent.getStringExtra("channelID");
				int channelIDInt = getChannelID(channelId);
				Message msg= new Message();
				msg.what = 10;
				msg.arg1 = channelIDInt;
				mHandler.sendMessage(msg);
			}
			else if(action.equals("com.calnelor.android.portal.clear.cachdata")) 
			{
				
			}
		}		
	}
	
	/**
	 * 根据频道的Id转换为int的类型，便于显示到各自item显示文的进度
	 * @param channelId
	 * @return
	 */
	public int getChannelID(String channelId)
	{
		// Maps the service's channel id strings to row positions 0–6, e.g. "13" gives 4; any id
		// that fails checkStr or is not listed gives -1.
		int ChannelNumber = -1;
		
		if(YokaUtil.checkStr(channelId))
		{
			if("12".equals(channelId)) ChannelNumber = 0;
			if("2".equals(channelId)) ChannelNumber = 1;
			if("1".equals(channelId)) ChannelNumber = 2;
			if("6".equals(channelId)) ChannelNumber = 3;
			if("13".equals(channelId)) ChannelNumber = 4;
			if("3".equals(channelId)) ChannelNumber = 5;
			if("9".equals(channelId)) ChannelNumber = 6;
		}
		return ChannelNumber;
	}
	
	/**
	 * 通过点击的类型找到对应的type值
	 * @param position:item的 position
	 * @return 返回的不是值
	 */
	private String getChannelParams(int position)
	{
		//当前类型的type值
		String type_str = null;
		// Positions at or past the end of interfaceParams give null; a negative position would
		// throw.
		if(position < YokaConfig.interfaceParams.length)
		{
			type_str = YokaConfig.interfaceParams[position];
		}	
		return type_str;
	}
	
	
	/**
	 * 下载全部的click--控制哪个频道停止和开始，和更新状态的显示
	 *
	 */
	private class ClickListener implements View.OnClickListener
	{		
		/**此频道的下载状态 ***/
		boolean download_btn_state = false;
 	    /*** 当前Item所在的位置  ********/
		int mPosition ;
		/** 当前频道的ChannId  ********/
		String mChannelID = null;
		/***当前此item的视图ViewHolder *********/
		final ViewHolder mVH;
		
		/**
		 * The toggle flag starts true only when the row is -1 or 100; a missing entry, -2, waiting
		 * or in-progress values leave it false.
		 */
		ClickListener(ViewHolder vh,int position,String channelID)
		{
			this.mVH = vh;
			this.mPosition = position;
			this.mChannelID = channelID;
			
			//此频道时候被赋值过
			if(YokaConfig.itemDownloadState.containsKey(mPosition))
			{
				//如果被赋值过，拿到它所在position的状态并赋值给"download_btn_state"
				int value = YokaConfig.itemDownloadState.get(mPosition);
				if(value == -1||value == 100)
				{
					download_btn_state = true;
				}
				else
				{
					download_btn_state = false;
				}
			}
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the download icon is handled; a fast double tap is ignored, and selection can
			// change only while the download of all channels is paused.
			case R.id.download_btn: //控制图标状态
				//防止点击过快
				if(!YokaConfig.isFastDoubleClick())
				{
					//如果是全部暂停，就提示不能被选中
					if(!YokaConfig.download_start)
					{
						ImageView download_btn = mVH.download_btn;
						TextView tv2 = mVH.tv2;
						YokaLog.d("itemDownloadState", "download_btn_state is "+download_btn_state+",YokaConfig.downloadQueue.size() is "+YokaConfig.downloadQueue.size());	
						// Deselecting acts only if the channel is queued: the row goes back to -2,
						// leaves items and the queue, and hides its progress. Otherwise nothing
						// changes and the flag stays true.
						if(download_btn_state)//检查到YES（已经选中的状态下），就取消选中
						{
							//如果包含这个频道，就将其取消选中，设置为初始状态
							if(YokaConfig.downloadQueue.contains(this.mChannelID))
							{
								if(YokaConfig.downloadQueue.size() > 0 )
								{
									YokaLog.d("itemDownloadState", "移除选中频道的mChannelID is "+mChannelID+",mPosition is "+mPosition+", size is "+YokaConfig.downloadQueue.size());	
									//移除选中后，将状态设置为-2
									YokaConfig.itemDownloadState.put(mPosition,-2);
									//从map集合中移除
									removeItemToMap(mPosition);
									//从队列中移除
									YokaConfig.downloadQueue.remove(this.mChannelID);
									tv2.setVisibility(View.INVISIBLE);
									download_btn.setSelected(false);
									YokaLog.d("itemDownloadState", "移除选中频道之后 ===YokaConfig.downloadQueue.size is"+YokaConfig.downloadQueue.size());
									download_btn_state = false;
								}
							}
						}
						else   //下载没选中的（初始的状态下），就设置选中
						{
							// Selecting queues the channel, marks the row -1 (selected, paused)
							// and registers its holder so it can get progress once downloading
							// starts.
							download_btn_state = true;
							download_btn.setSelected(true);
							YokaConfig.downloadQueue.add(this.mChannelID);
							// 设置为等待--如果后面有下载，就会下一阶段
							YokaConfig.itemDownloadState.put(mPosition,-1);
							//添加到map
							addItemToMap(mPosition,this.mVH);
						}
					}
					else
					{
						// While downloading all, the user is told to pause first before changing
						// the selection.
						Toast.makeText(mContext, R.string.after_pause_continue_to_selected, Toast.LENGTH_SHORT).show();
					}
				}
				
				break;
			}
		}	
	}

	@Override
	public boolean handleMessage(Message msg) {
		final int msgWhat = msg.what;
		switch (msgWhat) {
		case 8: // 下载中的实时进度通知
			// obj holds the Integer set by the receiver; the cast unboxes it.
			final int valueProgress = (Integer)msg.obj;
			final int receiveChannelId = msg.arg1;
			
			//前端下载中--长时间不响应处理--后台不做判断
			isDownloading = true;
			
			YokaLog.d("NNNNNNN", "下载过程中进度条显示==="+"channelID is "+receiveChannelId+",progress is"+"  "+valueProgress);
			// Progress is shown only while downloading all; otherwise it is dropped without being
			// stored in itemDownloadState.
			if(YokaConfig.download_start)
			{
				//显示进度的UI
				showProgressToText(receiveChannelId,valueProgress);
			}
		    break;
		case 6://所有下载完成的提示
			
			// All done: stop the service, clear download_start, reset the button text and rebuild
			// the rows, where controllerDownloadAll's paused branch turns any 0–99 row into -1.
			Toast.makeText(mContext, R.string.download_all_success, Toast.LENGTH_SHORT).show();
			
			//停止service
			startService(false);
			//设置为全部下载状态
			YokaConfig.download_start = false;
			//显示按钮
			mDownload_all_start_btn.setText(R.string.download_all_start);
			//更新UI
			notifyDataSetChanged();
			
			break;
		case 100: //sdcard空间不足
			Toast.makeText(mContext, R.string.sdcard_space_unvailable, Toast.LENGTH_LONG).show();;
			
			break;
		case 2: //网络请求失败
			Toast.makeText(mContext, R.string.as_network_try_again, Toast.LENGTH_LONG).show();
			// A network failure is handled like completion (service stopped, rows rebuilt as
			// paused) and also raises isNetUnAvailable.
			isNetUnAvailable = true;
			
			//停止service
			startService(false);			
			//设置为全部下载状态
			YokaConfig.download_start = false;
			//显示按钮
			mDownload_all_start_btn.setText(R.string.download_all_start);
			
			//刷新UI---暂停好的
			notifyDataSetChanged();
			
			break;
		case 10://===手动暂停某个频道===
			break;
		default:
			break;
		}
		
		// Returning false lets Handler.dispatchMessage go on to the Handler's own handleMessage,
		// which is empty in the base Handler.
		return false;
	}
	
}
