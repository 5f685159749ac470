/*
 * Shows the user's saved favourite news with an edit mode for deleting entries. Each onResume
 * starts FetchDb, which reads all rows from NewsFavoritesDB off the main thread and then sends
 * message 2. The handler then builds a fresh FavoritesListViewAdapter that carries the current
 * edit state. initEditer toggles edit mode and can be triggered from the top-right button, the
 * Menu key, the Back key or a long press; it shows a bottom bar with delete and select-all
 * buttons. The adapter reports checkbox changes back through stateNotify, which updates those
 * buttons' labels and the empty-list hint.
 */
package com.calnelor.android.portal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.android.portal.adapter.ChannelListAdapter;
import com.calnelor.android.portal.adapter.FavoritesListViewAdapter;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.constant.Channel;
import com.calnelor.android.portal.database.NewsFavoritesDB;
import com.calnelor.android.portal.util.DisplayUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.util.ArrayList;

public class NewsFavoritesActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, FavoritesListViewAdapter.ChangeStateListener,AdapterView.OnItemLongClickListener{
	private RelativeLayout rootRl;
	private ImageView backEditBtn;//选择编辑模式前退出按钮
	private TextView rightEditBtn;//点击编辑按钮
	private FavoritesListViewAdapter favoritesAdapter ;
	/**
	 * True while edit mode is on; it is passed to every adapter built by the handler so a reload
	 * keeps the current mode.
	 */
	private boolean editerStateMark = false;
	private NewsFavoritesDB newsFavDb;
	/**
	 * Assigned on FetchDb's worker thread and then read on the main thread by the handler and
	 * initEditer.
	 */
	private ArrayList<Data> dataList;
	private ListView listView;
	private YokaApplication app ;
	private TextView favoritesIsNullWarn;
	//底部操作按钮
	private Button delBtn;
	private Button checkAllBtn;
	/**
	 * Created during construction on the main thread, so the worker thread's messages run on the
	 * UI thread. What 1 scrolls the list; what 2 rebuilds the adapter from dataList.
	 */
	private Handler handler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){//滚动到倒数第二条
				// With 20 items this selects position 18.
				listView.setSelection(dataList.size()-2);
			}
		if(msg.what==2){
			if(dataList.size() == 0) {
				favoritesIsNullWarn.setVisibility(View.VISIBLE);
			}else{
				favoritesIsNullWarn.setVisibility(View.GONE);
			}
			// A new adapter is built on every load, so rows changed while the screen was hidden
			// are shown when it resumes.
			favoritesAdapter = new FavoritesListViewAdapter(context,dataList,Channel.FAVORITE);
			favoritesAdapter.setEditerState(editerStateMark);
			listView.setOnItemClickListener(NewsFavoritesActivity.this);
			listView.setAdapter(favoritesAdapter);
			listView.setOnItemLongClickListener(NewsFavoritesActivity.this);
		  }
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_favorites_listview_124);
		app = (YokaApplication)getApplicationContext();
		initTopbar();
		centerview.setImageResource(R.drawable.favorite_title);
		rightEditBtn = (TextView) rightview;
		backEditBtn = leftview;
		rightEditBtn.setText("编辑");
		rootRl = (RelativeLayout) this.findViewById(R.id.rootRl);
		rightEditBtn.setOnClickListener(this);
		backEditBtn.setOnClickListener(this);
		favoritesIsNullWarn = (TextView) findViewById(R.id.favorites_isnull_warn_text);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both the lookup and the reload happen in onResume, so the list is refetched each time
		// the screen becomes visible.
		newsFavDb = NewsFavoritesDB.getInstance(this);
		listView = (ListView) this.findViewById(R.id.favorites_news_listview);
		new FetchDb(this).execute(new Void[] {});
	}
	
	private void initEditer(){
		LinearLayout editBottomBar = (LinearLayout) this.findViewById(R.id.fav_bottom_bar);
		boolean isNight = YokaConfig.pageColorState;
		editBottomBar.setBackgroundResource(isNight ? R.color.top_footbar_bar_night : R.color.top_footbar_bar);
		editBottomBar.findViewById(R.id.line1).setBackgroundResource(isNight ? R.color.topbar_bottom_night : R.color.topbar_bottom);
		editBottomBar.findViewById(R.id.line2).setBackgroundResource(!isNight ? R.color.topbar_bottom : R.color.topbar_bottom_night);
		// Setting a listener, even null, marks the bar clickable, so taps on the bar are consumed
		// instead of reaching the list rows beneath it.
		editBottomBar.setOnClickListener(null);
		// Each call toggles edit mode: a visible bar means edit mode is being left.
		if (editBottomBar .getVisibility() == View.VISIBLE) {
			editBottomBar.setVisibility(View.INVISIBLE);
			editerStateMark = false;
			favoritesAdapter.setEditerState(editerStateMark);
			favoritesAdapter.notifyDataSetChanged();
			// Removes the bottom padding that was reserved for the bar.
			listView.setPadding(0, 0, 0, 0);
		} else {
			if (dataList != null) {
				// With 20 items, a first visible position of 13 is greater than 12, so message 1
				// scrolls the list to position 18; lists of 7 or fewer items never scroll.
				if (dataList.size() > 7
						&& listView.getFirstVisiblePosition() > dataList.size() - 8) {
					handler.sendEmptyMessage(1);
				} 
			}
			editerStateMark = true;
			// Gives the list 50 dp of bottom padding so its last rows can scroll clear of the bar.
			listView.setPadding(0, 0, 0,DisplayUtil.dipToPx(context, 50));
			editBottomBar.setVisibility(View.VISIBLE);
			// The buttons are looked up only here, so delBtn and checkAllBtn stay null until edit
			// mode is first entered; stateNotify checks for that.
			delBtn = (Button) editBottomBar.findViewById(R.id.fav_delete_btn);
			checkAllBtn = (Button) editBottomBar.findViewById(R.id.fav_checked_btn);
			Resources rs = getResources();
			int color;
			if (isNight) {
				color = rs.getColor(R.color.data_list_title_night);
			} else {
				color = rs.getColor(R.color.data_list_title);
			}
			delBtn.setTextColor(color);
			checkAllBtn.setTextColor(color);
			delBtn.setOnClickListener(this);
			favoritesAdapter.setChangeListener(this);
			checkAllBtn.setOnClickListener(this);
			favoritesAdapter.setEditerState(editerStateMark);
			favoritesAdapter.notifyDataSetChanged();
		}
		// The right button reads "完成" while editing and "编辑" otherwise.
		if(editerStateMark){
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					rightEditBtn.setText("完成");
				}});

		}else{
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						rightEditBtn.setText("编辑");
					}});
			}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(editerStateMark){
			// Assumes each row's tag is a ChannelListAdapter.DataListViewHolder.
			ChannelListAdapter.DataListViewHolder holder = (ChannelListAdapter.DataListViewHolder) v.getTag();
			final CheckBox checkBox = holder.imageCheckBox;
			if(checkBox != null){
				if(checkBox.isChecked()){
					checkBox.setChecked(false);
				}else{
					checkBox.setChecked(true);
				}
				// Passes the toggled checkbox to the adapter so it can record the new checked
				// state.
				favoritesAdapter.onClick(checkBox);
				favoritesAdapter.notifyDataSetChanged();
			}

		}else{
			// Without this check, matchIntent would be handed an empty or null list.
			if(favoritesAdapter.dataList==null||favoritesAdapter.dataList.size()<=0){
				return;
			}
			Intent intent = ChannelFragment.matchIntent(context,Channel.FAVORITE, favoritesAdapter.dataList, position,true);
			mActivity.startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(favoritesAdapter!=null){
			// Clears the adapter's record of checked items when the screen is destroyed.
			favoritesAdapter.clearCheckedLists();
		}
		if(newsFavDb!=null){
			newsFavDb.close();
		}
	}
	
	public class FetchDb extends AsyncTask<Void, Void, String> {
		Context context;
		ProgressDialog dialog ;
		public FetchDb(Context context){
			this.context = context;
			dialog = new ProgressDialog(context);
			dialog.setCancelable(true);
			dialog.setMessage("加载中...");
		}
		@Override
		protected String doInBackground(Void... arg0) {
			// Replaces the outer dataList from the worker thread, then posts message 2 so the
			// adapter is rebuilt on the UI thread.
			dataList = NewsFavoritesDB.getInstance(context).fetchAllDatasDES();
			handler.sendEmptyMessage(2);
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(dialog!=null&&!dialog.isShowing()){
				dialog.show();
			}
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:
			exitCurrentActivity(this);
			break;
		case R.id.right_view:
			initEditer();
			break;
		case R.id.fav_delete_btn:
			// With nothing checked, no confirmation dialog is shown.
			if(favoritesAdapter.getCheckedCount()==0){
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage(R.string.fav_delete_info);
			builder.setPositiveButton(R.string.fav_delete_ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					favoritesAdapter.deleteAllChecked();
					// stateNotify is called here only when the list has become empty, so the empty
					// hint appears.
					if(favoritesAdapter.getCount()==0){
						stateNotify();
					}
				}});
	        builder.setNegativeButton(R.string.fav_delete_cancel, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
	        builder.create().show();
			break;
		case R.id.fav_checked_btn:
			// Asks the adapter to toggle select-all or clear-all.
			favoritesAdapter.changeCheckedState();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu toggles edit mode before opening the options menu.
			initEditer();
			super.openOptionsMenu();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出当前activity
			exitCurrentActivity(this);
			if(editerStateMark){//编辑模式下退出编辑
				initEditer();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void stateNotify() {//删除后，选中条数改变，文字改变
		// Called by the adapter after a check change or a deletion.
		if(favoritesAdapter.getCount()==0){
			favoritesIsNullWarn.setVisibility(View.VISIBLE);
		}else{
			favoritesIsNullWarn.setVisibility(View.GONE);
		}
		int checkedCount = favoritesAdapter.getCheckedCount();
		if (delBtn != null) {
			if (checkedCount == 0) {
				delBtn.setText("删除");
			} else {
				delBtn.setText("删除(" + checkedCount + ")");
			}
		}
		if (checkAllBtn != null) {
			int favCounts = favoritesAdapter.getCount();
			// For example, 3 of 3 checked shows "取消全选", while an empty list with 0 of 0 still
			// shows "全选".
			if (checkedCount == favCounts && favCounts != 0) {
				checkAllBtn.setText("取消全选");
			} else {
				checkAllBtn.setText("全选");
			}

		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		initEditer();
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

}
