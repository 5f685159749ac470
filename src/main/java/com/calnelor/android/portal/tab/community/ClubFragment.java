/*
 * Shows a pull-to-refresh list of club posts fetched over HTTP and lets the user reply to one post
 * from a bottom popup, optionally with a compressed picture. Every network call goes through
 * request, which runs an HttpRequestTask. onTaskStart prepares the UI, onTaskRunning receives the
 * interface code and request kind as params and does the network work, returning either a parsed
 * post list or the reply result string. onTaskFinished applies the result, branching on
 * requestTag. Reply drafts and picture paths are kept per post tid in mesageMap and imageMap, so
 * reopening the popup for the same post restores them; picked or captured pictures come back
 * through pictureCallBack or cameraCallBack, which reopen the popup through handler.
 */
package com.calnelor.android.portal.tab.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calnelor.android.portal.BaseFragment;
import com.calnelor.android.portal.bean.ClobPost;
import com.calnelor.android.portal.bean.Post;
import com.calnelor.android.portal.network.HttpRequestTask;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.util.BitmapUtil;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.StringUtil;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;
import com.calnelor.android.pulltorefresh.PullToRefreshBase;
import com.calnelor.android.pulltorefresh.PullToRefreshBase.Mode;
import com.calnelor.android.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.calnelor.android.pulltorefresh.PullToRefreshListView;
import com.calnelor.client.YokaConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the SlidingActivity's callBack so that the activity's picture and camera
 * results reach pictureCallBack and cameraCallBack.
 */
public class ClubFragment extends BaseFragment implements
		HttpRequestTask.HttpTaskCallBack, OnClickListener,
		SlidingActivity.activityResultCallBack {

	/**
	 * The request kinds. A refresh, a load-more and a reply can run at once, so each task keeps its
	 * own kind (see request): onTaskRunning gets it as a parameter, and requestTag is set to it
	 * before onTaskStart and before onTaskFinished read it.
	 */
	private static final int PULL_DOWN = 1;
	// 加载更多
	private static final int LOAD_MORE = 0;
	private static final int SEND_POST = 2;

	/**
	 * Request codes passed with startActivityForResult on the host activity, so the results arrive
	 * there rather than in this fragment.
	 */
	private static final int CAMERA = 1001;
	private static final int PICTURN = 1000;
	private static final int PHOTO_REQUEST_CUT = 1002;

	// Dialog
	private AlertDialog checkImagedialog;

	/** 文件 */
	private File file;

	/**
	 * The post the open reply popup answers, taken from the adapter in showSendPostDialog;
	 * onTaskRunning reads its tid and onTaskFinished prepends the new reply to it.
	 */
	private ClobPost sendPostItem;

	/**
	 * These popup views are replaced each time showSendPostDialog inflates a new popup, so they
	 * always refer to the latest one shown.
	 */
	private RelativeLayout send_post_icon_ll;
	private ImageView send_post_icon;
	private ImageView send_post_camera;
	private View tempFooterView;
	private Button tempLoadMoreButton;
	private EditText send_post_subject;
	/**
	 * adapter
	 */
	public ClubListAdapter adapter;
	/**
	 * 保存上一次的List节点
	 */
	private List<ClobPost> lastGetPosts = new ArrayList<ClobPost>();
	/**
	 * The current reply popup; closePop and showSendPostDialog dismiss it before it is replaced or
	 * hidden.
	 */
	PopupWindow inputWindow;

	private LinearLayout footerViewLayout;

	/**
	 * Inner ListView of club_list_view; the empty view and the load-more footer attach here.
	 */
	private ListView listVeiw;

	private PullToRefreshListView club_list_view;

	private InputMethodManager inputMethodManager;

	/**
	 * Kind of the task whose callback is running, compared against PULL_DOWN, LOAD_MORE and
	 * SEND_POST.
	 */
	private int requestTag;
	/**
	 * Shown by onTaskStart for SEND_POST and dismissed at the end of the SEND_POST branch of
	 * onTaskFinished.
	 */
	private ProgressDialog pd;
	/**
	 * Tid of the post the popup was last opened for; startPhotoZoom stores the picture path under
	 * it and the delete button and a successful send remove it.
	 */
	private String lastTid;
	/**
	 * Draft text per post tid, written on every text change and removed after a successful send.
	 */
	private HashMap<String, String> mesageMap;
	/**
	 * Absolute path of the compressed picture per post tid, read back by showSendPostDialog to
	 * restore the picture row.
	 */
	private HashMap<String, String> imageMap;

	/**
	 * 保存上一次的item位置
	 */
	private int position;

	/**
	 * Folder name under the external storage root used for both camera shots and compressed
	 * pictures.
	 */
	private static final String IMAGE_PATH = "服饰美容";

	private void closePop() {
		if (inputWindow != null && inputWindow.isShowing()) {
			inputWindow.dismiss();
		}
	}

	/**
	 * initView must run before resetViewRes, because it creates the adapter and the load-more
	 * button that resetViewRes touches.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		YokaLog.e("---------", "ClubFragment-----------");
		View contentView = View.inflate(mContext, R.layout.fragment_club, null);
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initView(contentView);
		resetViewRes();
		mesageMap = new HashMap<String, String>();
		imageMap = new HashMap<String, String>();
		// The cast throws ClassCastException if the fragment is hosted by any other activity.
		SlidingActivity activity = (SlidingActivity) this.getActivity();
		activity.callBack = this;
		// Loads the first page as a PULL_DOWN, so onTaskRunning sends last_tid 0.
		request(PULL_DOWN, "169");
		return contentView;
	}

	/** Starts a request of this kind with this interface code; the task keeps its kind. */
	private void request(final int tag, String code) {
		requestTag = tag;
		// The code becomes params[0] and the kind, as a string, params[1] of onTaskRunning, which
		// parses it back with Integer.parseInt.
		new HttpRequestTask(this) {
			@Override
			protected void onPostExecute(Object result) {
				requestTag = tag;
				super.onPostExecute(result);
			}
		}.execute(code, String.valueOf(tag));
	}

	/**
	 * 初始化控件
	 * 
	 * @param contentView
	 */
	private void initView(View contentView) {
		club_list_view = (PullToRefreshListView) contentView
				.findViewById(R.id.club_list_view);
		// Only pulling at the top refreshes; further pages come from the footer button instead.
		club_list_view.setMode(Mode.PULL_FROM_START);
		club_list_view.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				request(PULL_DOWN, "169");
			}
		});
		listVeiw = club_list_view.getRefreshableView();
		View tempLoadingView = View.inflate(getActivity(),
				R.layout.channel_loading, null);
		adapter = new ClubListAdapter(this);
		club_list_view.setAdapter(adapter);
		// The loading layout shows while the adapter holds no rows.
		listVeiw.setEmptyView(tempLoadingView);
		listVeiw.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The scroll bar shows only while a finger drags the list and hides again once
				// scrolling stops.
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					listVeiw.setVerticalScrollBarEnabled(true);
				} else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					listVeiw.setVerticalScrollBarEnabled(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// The footer stays hidden until the first result arrives, when onTaskFinished makes it
		// visible.
		tempFooterView = View.inflate(getActivity(),
				R.layout.layout_footer_view, null);
		footerViewLayout = (LinearLayout) tempFooterView
				.findViewById(R.id.layout);
		footerViewLayout.setVisibility(View.GONE);
		listVeiw.addFooterView(tempFooterView);
		tempLoadMoreButton = (Button) tempFooterView
				.findViewById(R.id.load_more);
		tempLoadMoreButton.setText(mContext.getResources().getString(
				R.string.load_more));
		tempLoadMoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Connectivity is checked before starting, so an offline tap only shows a toast
				// and leaves the button as it was.
				if (NetworkUtil.isConnected(mContext)) {
					request(LOAD_MORE, "169");
				} else {
					String msg = mContext.getResources().getString(
							R.string.network_is_unvailable);
					ToastUtil.showToast(mContext, msg, false);
				}
			}
		});
	}

	@Override
	public void onTaskStart() {
		// Making the button unclickable keeps a second load-more from starting while this one
		// runs.
		if (tempLoadMoreButton != null && requestTag == LOAD_MORE) {
			tempLoadMoreButton.setText(mContext.getResources().getString(
					R.string.loading_more));
			tempLoadMoreButton.setClickable(false);
		} else if (requestTag == SEND_POST) {
			pd = ProgressDialog.show(getActivity(), "", "正在发帖子...请稍候", true);
		}
	}

	@Override
	public Object onTaskRunning(String... params) {
		YokaLog.e("-----clubResoultparams", params[0]);
		// The kind comes from params, not requestTag, because another request may have changed
		// requestTag while this one was running.
		int tag = Integer.parseInt(params[1]);
		Object data = null;
		if (tag == SEND_POST) {
			YokaLog.e("-----SUBJECT", send_post_subject.getText()
					.toString());
			HashMap<String, String> ps = new HashMap<String, String>();
			// The visible picture row is what marks a post as carrying an image; when it shows,
			// file is this post's picture, set by startPhotoZoom or by the draft the dialog restored.
			if (send_post_icon_ll.getVisibility() == View.VISIBLE) {
				// Stays empty when the upload fails or its JSON lacks image_id; the reply is then
				// sent without an image field.
				String image_id = "";
				HashMap<String, String> map = new HashMap<String, String>();
				if (YokaConfig.user != null) {
					map.put("uid", YokaConfig.user.getUid());
				}map.put("imgname", this.file.getName());
				// Uploads the picture file with interface code 176; the response is expected to be
				// JSON carrying image_id.
				String sendPicturnResoult = Network
						.getInstance()
						.requestByPostSendImage4Url(
								mContext,
								map,
								"176",
								this.file);
				if (sendPicturnResoult != null) {
					YokaLog.e("--resoult00---", sendPicturnResoult);
					try {
						image_id = new JSONObject(sendPicturnResoult)
								.getString("image_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (YokaConfig.user != null) {
					ps.put("uid", YokaConfig.user.getUid());
					ps.put("username", YokaConfig.user.getUsername());
				}
				ps.put("tid", sendPostItem.getTid());
				if (!image_id.equals("")) {
					ps.put("image", image_id);
					YokaLog.e("-----imageid", image_id + "---");
				}

				ps.put("message",
						StringUtil.trimInnerSpaceStr(send_post_subject.getText()
								.toString()));
			} else {
				// Branch without a picture: same fields as above minus image, sent under the code
				// from params[0], which is 179 from onClick.
				ps.put("uid", YokaConfig.user.getUid());
				ps.put("username", YokaConfig.user.getUsername());
				ps.put("tid", sendPostItem.getTid());
				ps.put("message",
						StringUtil.trimInnerSpaceStr(send_post_subject.getText()
								.toString()));
			}

			String resoult = Network.getInstance().requestByPostMethod(
					mContext, ps, params[0]);
			if (resoult != null) {
				try {
					// If the body is not JSON with Contents, resoult keeps the raw body, which
					// onTaskFinished then tests with isNum.
					resoult = new JSONObject(resoult).getString("Contents");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				YokaLog.e("------okok", resoult + "--00");
				data = resoult;
			}
		} else {
			HashMap<String, String> ps = new HashMap<String, String>();
			// A refresh sends last_tid 0; a load-more passes the tid of the last post already held
			// in lastGetPosts as the cursor.
			if (tag == PULL_DOWN) {
				ps.put("last_tid", "0");
			} else {
				ps.put("last_tid",
						lastGetPosts.get((lastGetPosts.size() - 1)).getTid());
			}
			String resoult = Network.getInstance().requestByPostMethod(
					mContext, ps, params[0]);
			if (resoult != null) {
				try {
					resoult = new JSONObject(resoult).getString("Contents");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				YokaLog.e("-----clubResoult", resoult);
				// A parse failure is swallowed and leaves data null, which onTaskFinished treats
				// as a network error.
				try {
					Gson gson = new Gson();
					data = gson.fromJson(resoult,
							new TypeToken<List<ClobPost>>() {
							}.getType());
				} catch (Exception e) {
				}
			}
		}
		return data;
	}

	@Override
	public void onTaskFinished(Object result) {
		// A load-more appends the page to lastGetPosts; a refresh below clears it first.
		if (requestTag == LOAD_MORE) {
			@SuppressWarnings("unchecked")
			List<ClobPost> list = (List<ClobPost>) result;
			if (list != null) {
				if (list.size() > 0) {
					lastGetPosts.addAll(list);
					adapter.setList(lastGetPosts);
					adapter.notifyDataSetChanged();
					YokaLog.w("----jjjjj----", list.size() + "size");
					// A page of 20 or more posts re-enables the button; a shorter page, e.g. 12,
					// shows the no-more text and disables it.
					if (list.size() > 19) {
						footerViewLayout.setVisibility(View.VISIBLE);
						tempLoadMoreButton.setText(mContext.getResources()
								.getString(R.string.load_more));
						tempLoadMoreButton.setClickable(true);
					} else {
						footerViewLayout.setVisibility(View.VISIBLE);
						tempLoadMoreButton.setText("无更多帖子");
						tempLoadMoreButton.setClickable(false);
					}
				} else {
					// no more feed
					footerViewLayout.setVisibility(View.VISIBLE);
					tempLoadMoreButton.setText("无更多帖子");
					tempLoadMoreButton.setClickable(false);
				}
			} else {
				// network error
				tempLoadMoreButton.setText(mContext.getResources().getString(
						R.string.load_more_fail));
				footerViewLayout.setVisibility(View.VISIBLE);
				tempLoadMoreButton.setClickable(true);
			}
			// Background post to interface 165 with act 4 and the user id, or "0" when no user is
			// logged in; its response is ignored.
			new Thread() {
				@Override
				public void run() {
					HashMap<String, String> ps = new HashMap<String, String>();
					ps.put("userid",
							YokaConfig.user == null ? "0" : YokaConfig.user
									.getUid() + "");
					ps.put("act", "4");
					Network.getInstance().requestByPostMethod(mContext,
							ps, "165");
				}
			}.start();

		} else if (requestTag == PULL_DOWN) {
			@SuppressWarnings("unchecked")
			List<ClobPost> list = (List<ClobPost>) result;
			if (list != null) {
				if (list.size() > 0) {
					YokaLog.w("----jjjjj----", list.size() + "size");
					lastGetPosts.clear();
					lastGetPosts.addAll(list);
					adapter.setList(lastGetPosts);
					adapter.notifyDataSetChanged();
					if (list.size() > 19) {
						footerViewLayout.setVisibility(View.VISIBLE);
						tempLoadMoreButton.setText(mContext.getResources()
								.getString(R.string.load_more));
						tempLoadMoreButton.setClickable(true);
					} else {
						footerViewLayout.setVisibility(View.VISIBLE);
						tempLoadMoreButton.setText("无更多帖子");
						tempLoadMoreButton.setClickable(false);
					}
				} else {
					// no more data...
					footerViewLayout.setVisibility(View.VISIBLE);
					tempLoadMoreButton.setText("无更多帖子");
					tempLoadMoreButton.setClickable(false);
				}
			} else {
				// network error
				String msg = mContext.getResources().getString(
						R.string.network_is_unvailable);
				ToastUtil.showToast(mContext, msg, false);
				// A failed refresh hides the footer, unlike a failed load-more, which shows it
				// with a retry text.
				footerViewLayout.setVisibility(View.GONE);
			}
			// Stamps the pull header with the current date and time before ending the refresh
			// animation.
			String label = DateUtils.formatDateTime(mContext
					.getApplicationContext(), System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			club_list_view.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			club_list_view.onRefreshComplete();
			club_list_view.getRefreshableView().setSelection(1);
			new Thread() {
				@Override
				public void run() {
					HashMap<String, String> ps = new HashMap<String, String>();
					ps.put("userid",
							YokaConfig.user == null ? "0" : YokaConfig.user
									.getUid() + "");
					ps.put("act", "4");
					Network.getInstance().requestByPostMethod(mContext,
							ps, "165");
				}
			}.start();
		} else if (requestTag == SEND_POST) {
			// The reply result is a number: "0" means failure and "-1" forbidden words, and any
			// other number, e.g. "12", means success; null or non-numeric text, e.g. a raw
			// non-JSON body, gives the network error toast.
			String response = (String) result;
			if (response != null && isNum(response)) {
				if (Integer.parseInt(response) == 0) {
					Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT)
							.show();
				} else if (-1 == Integer.parseInt(response)) {
					Toast.makeText(getActivity(), "内容含违禁词", Toast.LENGTH_SHORT)
							.show();
				} else {
					// On success the draft and picture of lastTid are forgotten and file is
					// cleared, so the next popup for that post opens empty.
					mesageMap.remove(lastTid);
					// 移除图片路径
					imageMap.remove(lastTid);
					file = null;
					String mesg = send_post_subject.getText().toString();
					String url = YokaConfig.user.getAvatar();
					// sendPostItem was saved when the dialog opened, so the reply lands on the post
					// it answers, even when a refresh has replaced the list since.
					ClobPost p = sendPostItem;

					Post newPost = new Post();
					newPost.setAvatar(url);
					newPost.setPost_content(StringUtil.trimInnerSpaceStr(mesg));
					newPost.setUsername(YokaConfig.user.getUsername());
					newPost.setUid(YokaConfig.user.getUid());

					// With replies [a, b, c], c is removed and the new reply goes first, giving
					// [new, a, b]; with two or fewer nothing is removed.
					if (p.getPostlist().size() > 2) {
						p.getPostlist().remove(2);
					}
					p.getPostlist().add(0, newPost);

					adapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), "发送成功", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
			}
			// Dismissed on every SEND_POST path, whatever the response.
			pd.dismiss();

			// Background post to interface 165 with act 9 and the answered post's tid; its
			// response is ignored.
			new Thread() {
				@Override
				public void run() {
					HashMap<String, String> ps = new HashMap<String, String>();
					ps.put("userid",
							YokaConfig.user == null ? "0" : YokaConfig.user
									.getUid() + "");
					ps.put("p", sendPostItem.getTid());
					ps.put("act", "9");
					Network.getInstance().requestByPostMethod(mContext,
							ps, "165");
				}
			}.start();
		}
	}

	@Override
	public void onCancelled() {

	}

	// 打开发帖子对话框
	@SuppressLint("NewApi")
	protected void showSendPostDialog(Context context, int position) {
		// Saves the position so handler can reopen the popup for the same row after a picture is
		// picked.
		this.position = position;
		sendPostItem = (ClobPost) adapter.getItem(position);
		int screenH = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay().getHeight();
		int screenW = getActivity().getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		LinearLayout popcontentView = (LinearLayout) LayoutInflater.from(
				ClubFragment.this.getActivity()).inflate(
				R.layout.send_post_dialog, null);
		// Any open popup is dismissed first, because a new PopupWindow is built on every call.
		if (inputWindow != null && inputWindow.isShowing()) {
			inputWindow.dismiss();
		}
		inputWindow = new PopupWindow(popcontentView,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus lets the EditText receive the keyboard; the empty BitmapDrawable background lets
		// outside touches dismiss the popup.
		inputWindow.setFocusable(true);
		inputWindow.setOutsideTouchable(true);
		inputWindow.setBackgroundDrawable(new BitmapDrawable());
		inputWindow.setAnimationStyle(R.style.SharePopWindowAnimation);
		inputWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		send_post_camera = (ImageView) popcontentView
				.findViewById(R.id.send_post_camera);
		send_post_camera.setOnClickListener(this);
		final ImageView send_post_ok = (ImageView) popcontentView
				.findViewById(R.id.send_post_ok);
		send_post_icon_ll = (RelativeLayout) popcontentView
				.findViewById(R.id.send_post_icon_ll);
		send_post_icon = (ImageView) popcontentView
				.findViewById(R.id.send_post_icon);
		ImageView send_post_delete = (ImageView) popcontentView
				.findViewById(R.id.send_post_delete);
		// Hiding the row is enough to send without a picture, because onTaskRunning uploads only
		// while the row is visible.
		send_post_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send_post_icon_ll.setVisibility(View.GONE);
				send_post_camera.setVisibility(View.VISIBLE);

				// 移除图片
				imageMap.remove(lastTid);
			}
		});
		send_post_ok.setOnClickListener(this);
		// Send stays disabled until the text passes four characters, either here from a restored
		// draft or in the watcher below.
		send_post_ok.setClickable(false);
		send_post_ok.setFocusable(false);
		send_post_subject = (EditText) popcontentView
				.findViewById(R.id.send_post_subject);
		final String tid = sendPostItem.getTid();
		lastTid = tid;
		// A restored draft of more than four characters, e.g. "hello!" with 6, enables send at
		// once.
		if (mesageMap.containsKey(tid)) {
			String msg = mesageMap.get(tid);
			send_post_subject.setText(msg);
			if (msg.length() > 4) {
				send_post_ok.setBackgroundResource(R.drawable.send_post_ok);
				send_post_ok.setClickable(true);
			} else {
				send_post_ok
						.setBackgroundResource(R.drawable.send_post_noclick);
				send_post_ok.setClickable(false);
				send_post_ok.setFocusable(false);
			}
		}

		// Restoring the picture also resets file, so onTaskRunning uploads this post's picture and
		// not one chosen for another post.
		if (imageMap.containsKey(tid)) {
			// 显示图片
			send_post_camera.setVisibility(View.GONE);
			send_post_icon_ll.setVisibility(View.VISIBLE);
			String path = imageMap.get(tid);
			file = new File(path);
			send_post_icon.setBackgroundDrawable(Drawable.createFromPath(path));
		}

		TextView send_post_title = (TextView) popcontentView
				.findViewById(R.id.send_post_title);
		// Every change is saved under this post's tid, so closing the popup keeps the draft for
		// the next time it opens.
		send_post_subject.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				YokaLog.e("ssssssssssss", s.toString());
				mesageMap.put(tid, s.toString());
				if (s.toString().length() > 4) {
					send_post_ok.setBackgroundResource(R.drawable.send_post_ok);
					send_post_ok.setClickable(true);
				} else {
					send_post_ok
							.setBackgroundResource(R.drawable.send_post_noclick);
					send_post_ok.setClickable(false);
					send_post_ok.setFocusable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 切换日间夜里模式
		boolean nightMode = YokaConfig.pageColorState;
		send_post_subject
				.setBackgroundResource(nightMode ? R.drawable.send_post_et_bg_night
						: R.drawable.send_post_et_bg);
		send_post_subject
				.setTextColor(nightMode ? getResources().getColor(
						R.color.club_sub_night) : getResources()
						.getColor(R.color.color_black));
		send_post_title
				.setTextColor(nightMode ? getResources().getColor(
						R.color.club_sub_night) : getResources()
						.getColor(R.color.color_black));
		popcontentView
				.setBackgroundColor(nightMode ? getResources().getColor(
						R.color.top_footbar_bar_night) : getResources()
						.getColor(R.color.post_item_bg_day));
		// Anchored to the activity's content view with a y offset of the screen height.
		inputWindow.showAtLocation(
				(View) ClubFragment.this.getActivity().findViewById(R.id.content),
				Gravity.NO_GRAVITY, 0, screenH);
		// Toggles the soft keyboard so it opens with the popup.
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

	@Override
	public void onClick(View v) {
		// Shared by the picture chooser's two buttons, the popup's camera icon and its send
		// button.
		switch (v.getId()) {
		// 本地相册
		case R.id.switch_pictures:
			if (checkImagedialog != null) {
				checkImagedialog.cancel();
				checkImagedialog.dismiss();
			}
			closePop();
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			getActivity().startActivityForResult(intent, PICTURN);
			break;

		case R.id.switch_cancles:
			if (checkImagedialog != null) {
				checkImagedialog.cancel();
				checkImagedialog.dismiss();
			}
			break;
		// Opens the chooser dialog, whose buttons return here.
		case R.id.send_post_camera:
			 showCheckImage(getActivity());
			break;
		case R.id.send_post_ok:
			if (NetworkUtil.isConnected(getActivity())) {
				// Checks the trimmed text, since the watcher counts spaces: "  ab  " has 6
				// characters and enables the button, but trims to 2 and gets the toast.
				if (send_post_subject.getText().toString().trim().length() > 4) {
					closePop();
					request(SEND_POST, "179");
				} else {
					Toast.makeText(getActivity(), "至少输入5个汉字、字母或数字",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "网络已断开，请检查网络设置",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	// 打开相机
	private void startCamera() {
		/* 照相后的图像会保存到SDcard卡中文件夹 */
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Creates the folder if needed and records a time-stamped file in
			// YokaConfig.cameraPicturePath, which cameraCallBack reads; with no mounted storage
			// nothing happens, and a missing camera app is silently ignored.
			try {
				String dir = Environment.getExternalStorageDirectory() + "/"
						+ IMAGE_PATH + "/";
				File pictureFile = new File(dir);
				if (!pictureFile.exists()) {
					pictureFile.mkdirs();
				}
				Intent picIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				YokaConfig.cameraPicturePath = new File(pictureFile,
						System.currentTimeMillis() + ".jpg");
				Uri uri = Uri.fromFile(YokaConfig.cameraPicturePath);
				picIntent.putExtra("orientation", 0);
				picIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				getActivity().startActivityForResult(picIntent, CAMERA);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	/**
	 * Reapplies the day or night colours to the list and footer button; adapter and button must
	 * exist, so initView runs first.
	 */
	public void resetViewRes() {
		boolean nightMode = YokaConfig.pageColorState;
		adapter.notifyDataSetChanged();
		tempLoadMoreButton
				.setBackgroundResource(nightMode ? R.color.top_footbar_bar_night
						: R.color.top_footbar_bar);
	}

	/**
	 * Builds a centred chooser dialog 40 pixels narrower than the screen, whose buttons use this
	 * fragment's onClick.
	 */
	@SuppressLint("NewApi")
	private void showCheckImage(Context context) {
		checkImagedialog = new AlertDialog.Builder(context).create();
		View contentView = View.inflate(context, R.layout.change_inage_dialog,
				null);
		checkImagedialog.getWindow().setGravity(Gravity.CENTER);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		checkImagedialog.getWindow().setLayout(dm.widthPixels - 40,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Zero padding lets the inflated layout fill the dialog.
		checkImagedialog.setView(contentView, 0, 0, 0, 0);
		checkImagedialog.show();
		Button switch_pictures = (Button) contentView
				.findViewById(R.id.switch_pictures);
		switch_pictures.setOnClickListener(this);

		Button switch_cancles = (Button) contentView
				.findViewById(R.id.switch_cancles);
		switch_cancles.setOnClickListener(this);

	}

	/**
	 * 压缩图片并保存，然后显示到发帖对话框中
	 */
	public void startPhotoZoom(Uri uri) {
		// Writes the compressed bitmap as a JPEG of quality 100 into a new time-stamped file,
		// records its path under lastTid, then after one second posts message 1006 with the
		// drawable; any exception is only printed.
		try {
			Bitmap compImage = BitmapUtil.compressImageFromFile(uri,getActivity());
			final Drawable d = new BitmapDrawable(compImage);
			String dir = Environment.getExternalStorageDirectory() + "/"
					+ IMAGE_PATH + "/";
			File pictureFile = new File(dir);
			if (!pictureFile.exists()) {
				pictureFile.mkdirs();
			}
			file = new File(pictureFile, System.currentTimeMillis() + ".jpeg");
			FileOutputStream out;
			out = new FileOutputStream(file);
			boolean isok = compImage.compress(
					Bitmap.CompressFormat.JPEG, 100, out);
			YokaLog.e("----------isok", isok + "");
			imageMap.put(lastTid, file.getAbsolutePath());
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 1006;
					msg.obj = d;
					handler.sendMessage(msg);
				}
			}, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no data, message 1007 after one second reopens the popup without adding a picture.
	 */
	@Override
	public void pictureCallBack(Intent data) {
		if (data != null) {
			startPhotoZoom(data.getData());
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1007);
				}
			}, 1000);
		}
	}

	/**
	 * Works only if startCamera recorded a path in YokaConfig.cameraPicturePath.
	 */
	@Override
	public void cameraCallBack(Intent data) {
		if (YokaConfig.cameraPicturePath != null) {
			startPhotoZoom(Uri.fromFile(YokaConfig.cameraPicturePath));
		}
	}

	/**
	 * Runs on the thread that created the fragment; 1006 reopens the popup for the saved position
	 * through the adapter and then shows the picture row, while 1007 only reopens it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1006:
				YokaLog.e("-----------", "10006-----------------------");
				if (adapter != null) {
					adapter.showSendPostDialog(position);
					if (send_post_camera != null)
						send_post_camera.setVisibility(View.GONE);
					if (send_post_camera != null)
						send_post_icon_ll.setVisibility(View.VISIBLE);
					Drawable d = (Drawable) msg.obj;
					if (send_post_icon != null)
						send_post_icon.setBackgroundDrawable(d);
				}
				break;
			case 1007:
				YokaLog.e("-----------", "10007-----------------------");
				if (adapter != null) {
					adapter.showSendPostDialog(position);
				}
				break;
			}
		}
	};

	/**
	 * Accepts an optional sign with digits only, as Integer.parseInt reads them, e.g. "12", "-1";
	 * not "", "3.5" or ".5".
	 */
	public static boolean isNum(String str) {
		// Callers must pass a non-null string; onTaskFinished checks for null before calling.
		return str
				.matches("^[-+]?[0-9]+$");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
