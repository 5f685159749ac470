/*
 * Shows one forum thread, fetched page by page by its tid, and lets the user reply with text and
 * an optional picture, like the thread and share it. Page loads and replies go through request,
 * which runs an HttpRequestTask whose callbacks are this activity. onTaskStart moves the page
 * number or shows a progress dialog. onTaskRunning talks to the server and flattens each post's
 * HTML into NORMAL, TEXT and IMAGE rows. onTaskFinished fills the header, adapter and pull mode,
 * or reports the reply result, and requestTag, page, total and pdi carry state between these
 * callbacks. The reply popup is rebuilt on each opening, and its draft in mesageMap and picture in
 * file and imagePath survive while it is closed for the gallery or the login screen.
 */
package com.calnelor.android.portal.tab.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.android.portal.AccountActivity;
import com.calnelor.android.portal.BaseActivity;
import com.calnelor.android.portal.WeiboShareActivity;
import com.calnelor.android.portal.bean.NoteText;
import com.calnelor.android.portal.bean.PdPost;
import com.calnelor.android.portal.bean.PostDetailItem;
import com.calnelor.android.portal.bean.PostDetailShowData;
import com.calnelor.android.portal.login.LoginActivity;
import com.calnelor.android.portal.network.HttpRequestTask;
import com.calnelor.android.portal.network.HttpRequestTask.HttpTaskCallBack;
import com.calnelor.android.portal.network.JsonUtil;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.util.BitmapUtil;
import com.calnelor.android.portal.util.LoveArticle;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.StringUtil;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal.util.WeixinUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.ver2.util.WeiboStateUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.android.pulltorefresh.PullToRefreshBase;
import com.calnelor.android.pulltorefresh.PullToRefreshBase.Mode;
import com.calnelor.android.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.calnelor.android.pulltorefresh.PullToRefreshListView;
import com.calnelor.client.YokaConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public class PostDetailActivity extends BaseActivity implements HttpTaskCallBack,
		OnClickListener {
	/** 相册选择 */
	private static final int PICTURN = 1000;
	/**
	 * Request code for startCamera; onActivityResult reads the photo back from cameraPicturePath,
	 * not from the returned Intent.
	 */
	private static final int CAMERA = 1001;

	// 看图模式:图像
	public static final int IMAGE = 0;
	// 看图模式:文本
	public static final int TEXT = 1;
	/**
	 * Row types set on each PdPost in onTaskRunning: NORMAL for a post's own row, TEXT and IMAGE
	 * for the pieces its HTML is split into; findnote's piece tags 0 and 1 share these numbers.
	 */
	public static final int NORMAL = 2;

	/**
	 * Picture preview area of the reply popup; onTaskRunning takes it being VISIBLE to mean a
	 * picture is attached and must be uploaded first. It stays null until showSendPostDialog has
	 * run.
	 */
	private RelativeLayout send_post_icon_ll;

	private View listViewHead;
	/**
	 * The last page that loaded, replaced only on success in onTaskFinished; it is null until the
	 * first page arrives, which is why replying and sharing check it.
	 */
	private PostDetailItem pdi;
	private TextView post_detail_title, post_detail_fname, post_detail_like,
			post_detail_read, post_detail_eva;
	/**
	 * Footer with a load-more button; onTaskFinished shows it with the no-more-floors text on the
	 * last page, and page turns remove it again in onTaskStart.
	 */
	private Button tempLoadMoreButton;
	private View tempFooterView;

	private PullToRefreshListView post_detail_list_view;
	private PostDetaiListViewAdapter adapter;

	/**
	 * Kind of the request being started; it is still 0 for the first load in onCreate, which
	 * matches no branch in onTaskStart and so leaves page at 1.
	 */
	private int requestTag;
	/** 标记从第一页开始加载 **/
	private int page;
	/**
	 * Number of pages, known after the first page loads; while it is 0 the page < total check in
	 * onRefresh stops any pull to a next page.
	 */
	private int total;

	/**
	 * Values of requestTag, which tells the shared task callbacks what is being requested; 100 is
	 * also used for the reload after posting. Requests can overlap, so each task keeps its own
	 * value (see request).
	 */
	private static final int POST_DETAIL_UP = 10;
	private static final int POST_DETAIL_DOWN = 12;
	private static final int SEND_POST = 11;

	private LinearLayout send_post2;
	/** 发送帖子信息 **/

	private ImageView send_post_camera;
	private ImageView send_post_icon;

	private EditText send_post_subject;
	private File cameraPicturePath;
	private TextView right_view;

	private ProgressDialog progressDialog;
	/**
	 * Thread id from the launching Intent; it is sent with page loads, replies, likes and shares,
	 * and keys the drafts in mesageMap.
	 */
	private String tid;

	/**
	 * Share preview taken by findnote from the first post containing an image that it parses; both
	 * stay null until then, and later pages never change them because the flags below are never
	 * reset.
	 */
	private String firstImageUrl;
	private String firstText;
	/**
	 * Like count text from the last loaded page; the post_like click parses it as an int and adds
	 * one.
	 */
	private String likes;
	/**
	 * Unsent reply text per tid, written on every keystroke so the draft outlives the popup;
	 * removed when the server accepts a reply.
	 */
	private HashMap<String, String> mesageMap;
	/**
	 * Thread title from the launching Intent, shown in the header and used as the share title.
	 */
	private String post_subject;

	/**
	 * Folder under external storage where camera photos and compressed pictures are written.
	 */
	private static final String IMAGE_PATH = "服饰美容";
	/**
	 * Request code for the login screen; onActivityResult opens the reply popup under it when a
	 * user is then set.
	 */
	private static final int LoginBack = 2002;

	/**
	 * Compressed picture saved by startPhotoZoom; onTaskRunning uploads this file and sends its
	 * name.
	 */
	private File file;
	/**
	 * Reply popup, created anew on every call to showSendPostDialog.
	 */
	PopupWindow inputWindow;

	/**
	 * Share popup, created on the first share and reused after that.
	 */
	private PopupWindow mPop;

	/**
	 * Created once by showToast and reused for every like.
	 */
	private Toast loveToast;
	private AlertDialog checkImagedialog;

	// **获取文本中的字段内容
	boolean firstTextFlag = true;
	/**
	 * Cleared once firstText or firstImageUrl is taken, so only the first text and first image
	 * that findnote finds are kept for sharing.
	 */
	boolean firstImageFlag = true;
	/** 输入法管理器 */
	private InputMethodManager inputMethodManager;

	/**
	 * Absolute path of the attached picture, empty when none is attached; showSendPostDialog uses
	 * it to show the preview again after the popup is rebuilt.
	 */
	private String imagePath = "";
	/** 微博授权后返回的请求码 */
	protected static final int WEIBO_SHARE = 1010;
	/**
	 * Kept by showShar so onActivityResult can still open Weibo sharing once authorisation returns
	 * under WEIBO_SHARE.
	 */
	private PostDetailShowData shareData;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reads tid and post_subject from the Intent and starts the first page load. initTopbar and
	 * initView must run before resitViews, which colours views they look up, such as right_view,
	 * the header texts and the footer button.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail);
		page = 1;
		tid = getIntent().getStringExtra("tid");

		mesageMap = new HashMap<String, String>();

		post_subject = getIntent().getStringExtra("post_subject");
		YokaLog.e("post_subject----", post_subject);
		YokaLog.e("tid----", tid);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initTopbar();
		initView();
		resitViews();
		// requestTag still holds its default 0 here, so this first load counts as neither page
		// turn.
		request(requestTag, "174");
	}

	/**
	 * Starts a request of this kind with this interface code. The task keeps its kind:
	 * onTaskRunning gets it as a parameter, and requestTag is set to it again before onTaskFinished
	 * reads it.
	 */
	private void request(final int tag, String code) {
		// Set before execute, so the field already names this request when onTaskStart reads it.
		requestTag = tag;
		new HttpRequestTask(this) {
			@Override
			protected void onPostExecute(Object result) {
				requestTag = tag;
				super.onPostExecute(result);
			}
		}.execute(code, String.valueOf(tag));
	}

	/**
	 * Applies the day or night colours chosen by YokaConfig.pageColorState to views found in
	 * initTopbar and initView; it changes only colours and backgrounds.
	 */
	private void resitViews() {
		boolean nightMode = YokaConfig.pageColorState;

		findViewById(R.id.root).setBackgroundResource(nightMode ? R.color.root_view_background_color_night
				: R.color.root_view_background_color);
		ImageView bottom_line = (ImageView) findViewById(R.id.bottom_line);
		bottom_line
				.setBackgroundResource(nightMode ? R.drawable.detail_line_night
						: R.drawable.post_detail_listview_line);
		tempLoadMoreButton
				.setBackgroundResource(nightMode ? R.color.root_view_background_color_night
						: R.color.root_view_background_color);
		post_detail_title.setTextColor(nightMode ? this.getResources().getColor(
				R.color.post_detail_title_night) : this.getResources()
				.getColor(R.color.color_black));

		post_detail_fname
				.setTextColor(nightMode ? this.getResources().getColor(
						R.color.color_elite) : this.getResources().getColor(
						R.color.recomend_post_name_color));

		post_detail_eva.setTextColor(nightMode ? this.getResources().getColor(
				R.color.post_detail_like_night) : this.getResources().getColor(
				R.color.recomend_post_time_color));

		post_detail_like.setTextColor(nightMode ? this.getResources().getColor(
				R.color.post_detail_like_night) : this.getResources().getColor(
				R.color.recomend_post_time_color));

		post_detail_read.setTextColor(nightMode ? this.getResources().getColor(
				R.color.post_detail_like_night) : this.getResources().getColor(
				R.color.recomend_post_time_color));

		right_view.setTextColor(nightMode ? this.getResources().getColor(
				R.color.color_elite) : this.getResources().getColor(
				R.color.recomend_post_name_color));

		send_post2.setBackgroundResource(nightMode ? R.drawable.send_post_night
				: R.drawable.post_detail_send);

	}

	@Override
	protected void onResume() {
		// Redraws the list rows each time the activity returns to the front.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();

	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		// The header holds the title, forum name and counts; it is added to the list below and
		// stays GONE until onTaskFinished has a page to show.
		listViewHead = View.inflate(this, R.layout.post_detail_head, null);
		tempFooterView = View.inflate(this, R.layout.layout_footer_view, null);
		tempLoadMoreButton = (Button) tempFooterView
				.findViewById(R.id.load_more);

		ImageView post_tag = (ImageView) listViewHead
				.findViewById(R.id.post_tag);
		post_detail_fname = (TextView) listViewHead
				.findViewById(R.id.post_detail_fname);
		post_detail_eva = (TextView) listViewHead
				.findViewById(R.id.post_detail_eva);
		post_detail_like = (TextView) listViewHead
				.findViewById(R.id.post_detail_like);
		post_detail_read = (TextView) listViewHead
				.findViewById(R.id.post_detail_read);
		post_detail_title = (TextView) listViewHead
				.findViewById(R.id.post_detail_title);
		LinearLayout post_detail_tag_ll = (LinearLayout) listViewHead
				.findViewById(R.id.post_detail_tag_ll);
		post_detail_tag_ll.setOnClickListener(this);

		post_detail_list_view = (PullToRefreshListView) findViewById(R.id.post_detail_list_view);
		// 设置上拉下拉属性
		post_detail_list_view.setMode(Mode.BOTH);
		// 设置 上拉,下拉的提示
		post_detail_list_view.getLoadingLayoutProxy(true, false).setPullLabel(
				"下拉加载上一页");
		post_detail_list_view
				.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("下拉加载上一页");
		post_detail_list_view.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载下一页");
		post_detail_list_view
				.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("上拉加载下一页");

		// 为 翻页服务
		post_detail_list_view
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull from the top asks for the previous page and a pull from the
						// bottom for the next; onTaskStart then moves page one step. On page 1
						// pulling from the top requests nothing, and on the last page pulling from
						// the bottom requests nothing.
						if (refreshView.isHeaderShown()) {
							YokaLog.e("-----page", page + "");
							if (page > 1) {
								if (NetworkUtil.isConnected(PostDetailActivity.this)) {
									request(POST_DETAIL_UP, "174");
								} else {
									String msg = getResources().getString(
											R.string.network_is_unvailable);
									ToastUtil.showToast(
											PostDetailActivity.this, msg, false);
								}
							}
						} else {
							if (page < total) {
								if (NetworkUtil.isConnected(PostDetailActivity.this)) {
									request(POST_DETAIL_DOWN, "174");
								} else {

									String msg = getResources().getString(
											R.string.network_is_unvailable);
									ToastUtil.showToast(
											PostDetailActivity.this, msg, false);
								}

							}
						}
					}
				});

		post_detail_list_view.getRefreshableView().addHeaderView(listViewHead);
		listViewHead.setVisibility(View.GONE);

		adapter = new PostDetaiListViewAdapter(this);
		post_detail_list_view.setAdapter(adapter);

		// Used as the list's empty view, so a loading layout stands in while there is nothing to
		// list.
		View tempLoadingView = View.inflate(this, R.layout.channel_loading,
				null);
		post_detail_list_view.setEmptyView(tempLoadingView);
		// Reply bar; its click opens the reply popup, and it is also the anchor the popup is shown
		// against.
		send_post2 = (LinearLayout) findViewById(R.id.send_post);
		send_post2.setOnClickListener(this);

		boolean nightMode = YokaConfig.pageColorState;
		ImageView post_like = (ImageView) findViewById(R.id.post_like);
		post_like.setBackgroundResource(nightMode ? R.drawable.post_like_night
				: R.drawable.post_detail_like);
		post_like.setOnClickListener(this);

		ImageView post_share = (ImageView) findViewById(R.id.post_share);

		post_share.setBackgroundResource(nightMode ? R.drawable.post_share_night
				: R.drawable.post_detail_shar);
		post_share.setOnClickListener(this);

		post_tag.setBackgroundResource(nightMode ? R.drawable.post_tag_night
				: R.drawable.bask_post_title);

	}

	/**
	 * Colours the top bar for day or night and makes the back arrow leave through
	 * exitCurrentActivity; right_view found here later shows page/total.
	 */
	@Override
	public void initTopbar() {

		View top_bar = findViewById(R.id.topbar);
		boolean nightMode = YokaConfig.pageColorState;
		findViewById(R.id.tittl_dividerline).setBackgroundResource(
				nightMode ? R.color.topbar_bottom_night : R.color.topbar_bottom);
		top_bar.setBackgroundResource(nightMode ? R.color.top_footbar_bar_night
				: R.color.top_footbar_bar);
		ImageView leftview = (ImageView) findViewById(R.id.left_view);

		right_view = (TextView) findViewById(R.id.right_view);

		leftview.setImageResource(nightMode ? R.drawable.account_back_night
				: R.drawable.account_back);

		leftview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				exitCurrentActivity(PostDetailActivity.this);
			}
		});

	}

	/**
	 * Acts on requestTag: a reply shows a blocking progress dialog, and a page turn drops the
	 * footer and moves page one step within 1..total. Moving page here makes onTaskRunning send
	 * the new number; for example page 3 of 5 becomes 2 going up and 4 going down, and
	 * onTaskFinished undoes the step if the load fails.
	 */
	@Override
	public void onTaskStart() {

		if (requestTag == SEND_POST) {
			progressDialog = ProgressDialog.show(PostDetailActivity.this, "",
					"正在发帖子...请稍候", true);
		} else if (requestTag == POST_DETAIL_UP) {
			post_detail_list_view.getRefreshableView().removeFooterView(
					tempFooterView);
			if (page > 1) {
				page--;
			} else {
				page = 1;
			}
		} else if (requestTag == POST_DETAIL_DOWN) {
			post_detail_list_view.getRefreshableView().removeFooterView(
					tempFooterView);
			if (page < total) {
				page++;
			} else {
				page = total;

			}

		}
		YokaLog.e("page-----", page + "");
	}

	/**
	 * params[0] is the interface code and params[1] the request kind as text. A reply returns the
	 * server's Contents string; a page load returns a PostDetailItem whose post list has been
	 * flattened into rows for the adapter.
	 */
	@Override
	public Object onTaskRunning(String... params) {
		Object o = null;
		HashMap<String, String> ps = new HashMap<String, String>();
		if (Integer.parseInt(params[1]) == SEND_POST) {
			// A visible preview means a picture is attached: it is uploaded first through
			// interface 176, and the image_id from the answer goes with the reply as image. When
			// the upload gives no answer or the answer has no image_id, the reply is sent without
			// a picture.
			if (send_post_icon_ll.getVisibility() == View.VISIBLE) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uid", YokaConfig.user.getUid());
				map.put("imgname", file.getName());
				String sendPicturnResoult = Network.getInstance()
						.requestByPostSendImage4Url(
								this,
								map,
								"176",
								file);

				if (sendPicturnResoult != null) {
					YokaLog.e("sendPicturnResoult", sendPicturnResoult);
					JSONObject ob;
					try {
						ob = new JSONObject(sendPicturnResoult);
						String image_id = ob.getString("image_id");
						if (image_id != null) {
							ps.put("image",

							image_id);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				if (pdi != null) {
					ps.put("fid", pdi.getFid());
				}
				ps.put("uid", YokaConfig.user.getUid());
				ps.put("username", YokaConfig.user.getUsername());
				ps.put("tid", tid);
				ps.put(
						"message",
						StringUtil.trimInnerSpaceStr(send_post_subject
								.getText().toString()));
			} else {
				ps.put("uid", YokaConfig.user.getUid());
				ps.put("username", YokaConfig.user.getUsername());
				ps.put("tid", tid);
				if (pdi != null) {
					ps.put("fid", pdi.getFid());
				}
				ps.put(
						"message",
						StringUtil.trimInnerSpaceStr(send_post_subject
								.getText().toString()));
				YokaLog.e("---message---", StringUtil.trimInnerSpaceStr(send_post_subject.getText().toString()));

			}
			String resoult = Network.getInstance().requestByPostMethod(this,
					ps, params[0]);
			// The Contents field holds the result code that onTaskFinished reads; if the answer is
			// not JSON with that field, the raw text is passed on instead.
			if (resoult != null) {
				try {
					resoult = new JSONObject(resoult).getString("Contents");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			o = resoult;

		} else {

			ps.put("tid", tid);
			// The page sent here is the number onTaskStart has already moved.
			ps.put("page", page + "");
			String resoult = Network.getInstance().requestByPostMethod(this,
					ps, params[0]);
			// This page's item, null when the request or its reading fails; pdi keeps the page
			// shown until onTaskFinished takes this one.
			PostDetailItem item = null;

			if (resoult != null) {
				try {
					// As for replies, the raw answer is kept when Contents cannot be read, and
					// then goes to JsonUtil unchanged.
					resoult = new JSONObject(resoult).getString("Contents");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				YokaLog.e("PostDetailActivity---", resoult);

				try {
					item = JsonUtil.TransformJson2Vo(resoult,
							PostDetailItem.class);
					// Builds a new list. A post without <img keeps one row; a post with <img gets
					// an empty NORMAL row followed by one row per text or image piece of its HTML,
					// in document order. index counts original posts only, so the piece rows carry
					// none. For example, text, an image, then more text gives four rows: NORMAL,
					// TEXT, IMAGE, TEXT.
					List<PdPost> newPostLists = new ArrayList<PdPost>();
					PdPost p;
					int index = -1;

					List<PdPost> postLists = item.getPostlist();
					for (int i = 0; i < postLists.size(); i++) {
						p = postLists.get(i);
						String content = p.getPost_content();

						if (content != null && content.contains("<img")) {
							index++;
							p.setIndex(index);
							p.setPost_content("");
							p.setItemType(NORMAL);
							newPostLists.add(p);
							Document doc = Jsoup.parseBodyFragment(content);
							Element body = doc.body();
							List<Node> ls = body.childNodes();
							// findnote collects into the shared textList and sb, so the list is
							// cleared before each post is split.
							textList.clear();
							List<NoteText> lts = findnote(ls);
							for (int j = 0; j < lts.size(); j++) {
								NoteText nt = lts.get(j);
								// findnote tags text pieces 0 and image sources 1, the same
								// numbers as IMAGE and TEXT; so a piece equal to TEXT is an image
								// source and becomes an IMAGE row, and a piece equal to IMAGE is
								// text and becomes a TEXT row.
								if (nt.getType() == TEXT) {
									PdPost newp = new PdPost();
									newp.setItemType(IMAGE);
									newp.setPost_content(nt.getText());
									newPostLists.add(newp);

								} else if (nt.getType() == IMAGE) {
									PdPost newTextp = new PdPost();
									newTextp.setItemType(TEXT);
									newTextp.setPost_content(nt.getText());
									newPostLists.add(newTextp);
								}
							}

						} else {

							p.setItemType(NORMAL);

							// Content with paragraphs is cut down to its text nodes joined
							// together, so the tags drop out; textsb is shared with findTextNote
							// and is emptied right after each use.
							if (content.contains("<p")) {
								Document doc = Jsoup.parseBodyFragment(content);
								Element body = doc.body();
								List<Node> ls = body.childNodes();
								p.setPost_content(findTextNote(ls));
								textsb.delete(0, (textsb.length()));
							}

							index++;
							p.setIndex(index);
							newPostLists.add(p);

						}
					}

					item.setPostlist(newPostLists);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			YokaLog.e("------ps", ps.toString());
			o = item;
		}
		return o;
	}

	@Override
	public void onCancelled() {

	}

	/**
	 * Reads requestTag, restored by request for this task. A reply result ends the progress dialog
	 * and is judged by its code; a page result fills the header and list and sets the pull mode
	 * for where page now stands. Each path then reports to interface 165 on a separate thread.
	 */
	@Override
	public void onTaskFinished(Object result) {
		if (requestTag == SEND_POST) {
			progressDialog.dismiss();
			String r = (String) result;
			if (r != null) {
				// Codes are read with isNum first, so text that is not a number never reaches
				// parseInt: 0 fails, -1 means banned words, any other number such as 12 succeeds,
				// and text like ok fails.
				if (isNum(r) && Integer.parseInt(r) == 0) {
					Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
				} else if (isNum(r) && -1 == Integer.parseInt(r)) {
					Toast.makeText(this, "内容含违禁词", Toast.LENGTH_SHORT).show();
				} else if (isNum(r)) {
					// A successful reply drops the draft and the picture path, so the next popup
					// opens empty.
					mesageMap.remove(tid);
					imagePath = "";
					Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
					YokaLog.e("total-----page", total + "-----" + page);
					// Kind 100 matches neither page turn in onTaskStart, so the current page is
					// reloaded at the same number, and the setSelection(1) below is skipped for
					// it.
					request(100, "174");

					post_detail_list_view.getRefreshableView().removeFooterView(
							tempFooterView);
				} else {
					Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
			// 点击了发送后，调用该接口
			new Thread() {
				@Override
				public void run() {
					// Sent after every reply attempt, whatever its result, with act 9; page loads
					// send act 7. Both post tid as p, and userid 0 when no user is logged in.
					HashMap<String, String> ps = new HashMap<String, String>();
					ps.put(
							"userid",
							YokaConfig.user == null ? "0"
									: YokaConfig.user.getUid() + "");
					ps.put("p", tid);
					ps.put("act", "9");
					Network.getInstance().requestByPostMethod(
							PostDetailActivity.this, ps,

							"165");
				}
			}.start();

		} else {

			if (result != null) {
				// pdi changes only when a page has loaded; on failure the previous page stays
				// shown.
				pdi = (PostDetailItem) result;

				// 设置详情界面的数据
				post_detail_fname.setText(pdi.getFname());

				post_detail_eva.setText(pdi.getReplies() + " 评论");
				post_detail_like.setText(pdi.getLikes() + " 喜欢");
				likes = pdi.getLikes();

				post_detail_read.setText(pdi.getViews() + " 阅读");

				post_detail_title.setText(post_subject);

				adapter.setList(pdi.getPostlist());
				adapter.setPage(page);
				adapter.notifyDataSetChanged();

				listViewHead.setVisibility(View.VISIBLE);

				// page_count divided by 20 and rounded up: 41 gives 2.05 and so 3 pages, 40 gives
				// 2, and 0 gives 0. page_count must be an integer string for parseInt.
				Double totalPage = Integer.parseInt(pdi.getPage_count()) / 20.0;
				total = (int) Math.ceil(totalPage);

				right_view.setText(page + "/" + total);

			} else {

				Toast.makeText(this, "网络已断开，请检查网络设置", Toast.LENGTH_SHORT).show();
				// A failed page turn takes back the step onTaskStart made, so the page number
				// matches the previous list, which stays in place.
				if (requestTag == POST_DETAIL_DOWN) {
					page--;
				} else if (requestTag == POST_DETAIL_UP) {
					page++;
				}

			}

			// Ends the pull animation whether the load worked or not.
			post_detail_list_view.onRefreshComplete();

			// 当前页等于总页时间
			if (page == total && page != 1) {

				// The branches are tried in order: the last of several pages allows only pulling
				// back, page 1 of several only pulling forward, a single page neither, and a
				// middle page both. With page 1 and total 1 the first two fail on page != 1 and
				// total != 1, so the third applies; with total 0, page 1 falls in the second.
				post_detail_list_view.setMode(Mode.PULL_FROM_START);

				// 得到内置的button
				tempLoadMoreButton.setText("无更多楼层");
				// Removing before adding keeps the footer from being added twice when the last
				// page is loaded again, for example after a reply.
				post_detail_list_view.getRefreshableView().removeFooterView(
						tempFooterView);
				post_detail_list_view.getRefreshableView().addFooterView(
						tempFooterView);

			} else if (page == 1 && total != 1) {
				post_detail_list_view.setMode(Mode.PULL_FROM_END);

			} else if (total == 1) {
				post_detail_list_view.setMode(Mode.DISABLED);
				tempLoadMoreButton.setText("无更多楼层");
				post_detail_list_view.getRefreshableView().removeFooterView(
						tempFooterView);
				post_detail_list_view.getRefreshableView().addFooterView(
						tempFooterView);
			} else if (page < total) {
				post_detail_list_view.setMode(Mode.BOTH);
			}

			if (requestTag != 100) {
				// Moves the list to position 1 after every load except the reload after a reply.
				post_detail_list_view.getRefreshableView().setSelection(1);
			}

			new Thread() {
				@Override
				public void run() {

					HashMap<String, String> ps = new HashMap<String, String>();
					ps.put(
							"userid",
							YokaConfig.user == null ? "0"
									: YokaConfig.user.getUid() + "");
					ps.put("p", tid);
					ps.put("act", "7");
					Network.getInstance().requestByPostMethod(
							PostDetailActivity.this, ps,

							"165");
				}
			}.start();

		}
	}

	@Override
	protected void onStop() {
		if (adapter != null) {
			adapter.clearMm();
			YokaLog.e("clearCache", "clearCache----");
		}
		super.onStop();

	}

	/**
	 * One listener for the views wired in this class, the reply popup and the picture dialog, told
	 * apart by id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.post_detail_tag_ll:
			if (pdi != null) {
				Intent ip = new Intent(context,
						ForumPostActivity.class);
				ip.putExtra("fid", pdi.getFid());
				ip.putExtra("name", pdi.getFname());
				startActivity(ip);
			}
			break;
		// *****吐出浮窗结局选择(原始图片或者照像)******
		case R.id.send_post_camera:
			// Opens the dialog that offers the gallery or cancel.
			showCheckImage(PostDetailActivity.this);

			break;
		case R.id.switch_pictures:
			// The reply popup is closed before the gallery opens; handler message 1006 rebuilds it
			// later from mesageMap and imagePath.
			closeCheckImagedialog();
			closePop();
			startPictureActivity();

			break;
		case R.id.switch_cancles:
			closeCheckImagedialog();
			break;
		case R.id.send_post:
			// Without a user the login screen opens, and onActivityResult opens the popup under
			// LoginBack. With a user, the popup needs a loaded page, since onTaskRunning sends
			// pdi's fid with the reply.
			if (YokaConfig.user == null) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(loginIntent, LoginBack);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				if (pdi != null) {
					showSendPostDialog(this);

				}
			}

			break;

		case R.id.send_post_ok:
			sendpost();
			break;
		case R.id.post_like:
			// The count shown goes up by one at once, before LoveArticle runs with tid; the like
			// toast shows only when LoveArticle's isShowToast is set.
			if (NetworkUtil.isConnected(context) && likes != null) {
				likes = (Integer.parseInt(likes) + 1) + "";
				post_detail_like.setText(likes + " 喜欢");

				View view = LayoutInflater.from(PostDetailActivity.this)
						.inflate(R.layout.love_toast, null);
				LoveArticle loadLoveCounTask = new LoveArticle(
						PostDetailActivity.this, true, true);

				if (loadLoveCounTask.isShowToast) {
					// 显示love吐司
					showToast(PostDetailActivity.this, view, likes + "",
							false);

				}

				loadLoveCounTask.execute(tid);
			} else {
				Toast.makeText(context, R.string.network_unvailable_check, Toast.LENGTH_SHORT)
						.show();
			}

			break;
		case R.id.post_share:
			// Sharing needs a loaded page for pdi's getUrl_3g; firstImageUrl and firstText may
			// still be null if no post with an image has been parsed.
			if (pdi != null && adapter != null) {
				PostDetailShowData data = new PostDetailShowData(
						pdi.getUrl_3g(), post_subject, firstImageUrl,
						firstText);
				showShar(data);

			}
			break;
		}
	}

	/**
	 * Sends only when connected and the trimmed text has at least five characters. The send button
	 * checks the untrimmed length, so five spaces enable it but are refused here.
	 */
	private void sendpost() {
		if(NetworkUtil.isConnected(this)){
		if (send_post_subject.getText().toString().trim().length() > 4) {
			closePop();
			request(SEND_POST, "179");
		} else {
			Toast.makeText(this, "至少输入5个汉字、字母或数字", Toast.LENGTH_SHORT).show();

		}
		}else{
			Toast.makeText(this, "网络已断开，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 点击加号启动图片选择
	 */
	// 相册
	private void startPictureActivity() {
		// Asks for one image from the gallery; the answer comes back under PICTURN.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, PICTURN);
	}

	/**
	 * 关闭对话框
	 */
	private void closeCheckImagedialog() {
		if (checkImagedialog != null) {
			checkImagedialog.cancel();
			checkImagedialog.dismiss();
		}
	}

	/**
	 * 显示喜欢数toast
	 * 
	 * @param context
	 * @param view
	 * @param text
	 * @param isLongTime
	 */
	private void showToast(Context context, View view, String text,
			boolean isLongTime) {

		// Each call sets the duration, view and text of the one reused Toast again.
		if (loveToast == null) {
			loveToast = new Toast(context);
		}
		if (isLongTime) {
			loveToast.setDuration(Toast.LENGTH_LONG);
		} else {
			loveToast.setDuration(Toast.LENGTH_SHORT);
		}

		loveToast.setView(view);

		TextView textView = (TextView) view.findViewById(R.id.msg);
		textView.setText(text);

		loveToast.setGravity(Gravity.CENTER, 0, 0);

		loveToast.show();

	}

	/**
	 * 吐出发帖子的浮窗
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	protected void showSendPostDialog(Context context) {

		// Builds a new reply popup on each call, restoring the draft for tid from mesageMap and
		// the picture from imagePath, so it can be rebuilt after the gallery or login screens. It
		// also sets send_post_camera, send_post_icon_ll, send_post_icon and send_post_subject,
		// which startPhotoZoom, onTaskRunning and sendpost use later.
		int screenH = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();

		this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();

		final LinearLayout contentView = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.send_post_dialog, null);

		inputWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		inputWindow.setFocusable(true);
		inputWindow.setOutsideTouchable(true);
		// On older Android versions a PopupWindow closes on outside touches only when it has a
		// background, hence the empty BitmapDrawable.
		inputWindow.setBackgroundDrawable(new BitmapDrawable());
		inputWindow.setAnimationStyle(R.style.SharePopWindowAnimation);
		inputWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		send_post_camera = (ImageView) contentView
				.findViewById(R.id.send_post_camera);

		send_post_camera.setOnClickListener(this);

		final ImageView send_post_ok = (ImageView) contentView
				.findViewById(R.id.send_post_ok);

		// 照片布局
		send_post_icon_ll = (RelativeLayout) contentView
				.findViewById(R.id.send_post_icon_ll);

		send_post_icon = (ImageView) contentView
				.findViewById(R.id.send_post_icon);
		// 删除按钮
		final ImageView send_post_delete = (ImageView) contentView
				.findViewById(R.id.send_post_delete);
		send_post_delete.setClickable(true);
		send_post_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				YokaLog.e("---------delete", "delete---------");
				// Removing the picture clears imagePath and hides the preview, so onTaskRunning
				// sends no image; file itself is left as it is.
				imagePath = "";
				send_post_camera.setVisibility(View.VISIBLE);
				send_post_icon_ll.setVisibility(View.GONE);

			}
		});

		send_post_ok.setOnClickListener(this);
		// The send button starts disabled and is enabled once the text is longer than four
		// characters.
		send_post_ok.setClickable(false);
		send_post_ok.setFocusable(false);

		send_post_subject = (EditText) contentView
				.findViewById(R.id.send_post_subject);

		TextView send_post_title = (TextView) contentView
				.findViewById(R.id.send_post_title);

		// A saved draft for this thread is put back, and the send button is set to match its
		// length.
		if (mesageMap.containsKey(tid)) {
			String msg = mesageMap.get(tid);
			send_post_subject.setText(msg);
			if (msg.length() > 4) {
				send_post_ok.setBackgroundResource(R.drawable.send_post_ok);
				send_post_ok.setClickable(true);
			} else {
				send_post_ok.setBackgroundResource(R.drawable.send_post_noclick);
				send_post_ok.setClickable(false);
				send_post_ok.setFocusable(false);
			}
		}

		// A picture attached earlier is shown again from its saved file.
		if (!imagePath.equals("")) {
			send_post_camera.setVisibility(View.GONE);
			send_post_icon_ll.setVisibility(View.VISIBLE);
			send_post_icon.setBackgroundDrawable(Drawable
					.createFromPath(imagePath));
		}

		send_post_subject.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every change is stored as the draft; for example abcd leaves the button
				// disabled, and abcde enables it.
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

		boolean nightMode = YokaConfig.pageColorState;
		send_post_subject
				.setBackgroundResource(nightMode ? R.drawable.send_post_et_bg_night
						: R.drawable.send_post_et_bg);

		send_post_subject.setTextColor(nightMode ? this.getResources().getColor(
				R.color.club_sub_night) : this.getResources().getColor(
				R.color.color_black));

		send_post_title.setTextColor(nightMode ? this.getResources().getColor(
				R.color.club_sub_night) : this.getResources().getColor(
				R.color.color_black));
		contentView.setBackgroundColor(nightMode?this.getResources().getColor(
				R.color.top_footbar_bar_night):this.getResources().getColor(
				R.color.post_item_bg_day));
		// The screen height is passed as y, with the reply bar as anchor.
		inputWindow.showAtLocation(send_post2, Gravity.NO_GRAVITY, 0, screenH);

		// toggleSoftInput flips the keyboard, here opening it for the text box; closePop flips it
		// back.
		inputMethodManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void closePop() {
		// The keyboard is toggled only when the popup was showing, so a second call does nothing.
		if (inputWindow != null && inputWindow.isShowing()) {
			inputWindow.dismiss();
			inputMethodManager.toggleSoftInput(0,
					InputMethodManager.HIDE_NOT_ALWAYS);

		}

	}

	/**
	 * 启动相机
	 */

	private void startCamera() {
		// Runs only while external storage is mounted. The photo file is named by the current time
		// in milliseconds and passed as EXTRA_OUTPUT, so the camera writes there and
		// onActivityResult reads cameraPicturePath. A missing camera app's
		// ActivityNotFoundException is swallowed.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			try {
				String dir = Environment.getExternalStorageDirectory()
						+ "/" + IMAGE_PATH + "/";
				File pictureFile = new File(dir);

				if (!pictureFile.exists()) {
					pictureFile.mkdirs();
				}
				Intent picIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				cameraPicturePath = new File(pictureFile,
						System.currentTimeMillis() + ".jpg");
				Uri u = Uri.fromFile(cameraPicturePath);
				picIntent.putExtra("orientation", 0);
				picIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(picIntent, CAMERA);
			} catch (ActivityNotFoundException e) {
			}
		}

	}

	/**
	 * 显示图片选择，浮窗 ( 相册.照像)
	 * 
	 * @param context
	 */
	@SuppressLint("NewApi")
	private void showCheckImage(Context context) {

		// Shows the picture-source dialog; its two buttons send clicks to onClick under
		// switch_pictures and switch_cancles.
		checkImagedialog = new AlertDialog.Builder(context).create();
		View contentView = View.inflate(context, R.layout.change_inage_dialog,
				null);
		checkImagedialog.getWindow().setGravity(Gravity.CENTER);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		// 40 pixels narrower than the screen: on a 1080-pixel-wide display the dialog is 1040
		// wide.
		checkImagedialog.getWindow().setLayout(dm.widthPixels - 40,
				LayoutParams.WRAP_CONTENT);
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
	 * Compresses the chosen picture with BitmapUtil, saves it as a JPEG at quality 100 in a new
	 * time-named file under IMAGE_PATH, and shows it as the attached picture. It uses the popup's
	 * view fields, so showSendPostDialog must have run before. Whether or not saving works, the
	 * popup is reopened a second later through message 1006.
	 */
	public void startPhotoZoom(Uri uri) {
		try {

			Bitmap compImage = BitmapUtil.compressImageFromFile(uri, this);
			Drawable send_post_icon_p = new BitmapDrawable(compImage);

			String dir = Environment.getExternalStorageDirectory() + "/" + IMAGE_PATH + "/";
			File pictureFile = new File(dir);

			if (!pictureFile.exists()) {
				pictureFile.mkdirs();
			}
			file = new File(pictureFile, System.currentTimeMillis() + ".jpeg");

			FileOutputStream fo = new FileOutputStream(file);
			compImage.compress(Bitmap.CompressFormat.JPEG, 100, fo);
			// 更改状态
			send_post_camera.setVisibility(View.GONE);
			send_post_icon_ll.setVisibility(View.VISIBLE);
			send_post_icon.setBackgroundDrawable(send_post_icon_p);
			// imagePath is set only after the file has been written, so a failed save leaves the
			// preview and imagePath as they were.
			imagePath = file.getAbsolutePath();

			YokaLog.e("---------IMAGE", imagePath);
		} catch (FileNotFoundException e) {
			YokaLog.e("--------", "保存图片失败");
			e.printStackTrace();
		} 
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1006);
			}
		}, 1000);
	}

	/**
	 * Message 1006 rebuilds the reply popup; it is posted a second after a picture is picked, or
	 * after the gallery is left without one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1006:
				YokaLog.e("-----------", "10006-----------------------");
				showSendPostDialog(PostDetailActivity.this);
				break;
			}
		}
	};

	/**
	 * Handles the answers to the gallery, camera, Weibo authorisation and login screens. The
	 * camera case uses cameraPicturePath, not the returned Intent.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {

		switch (requestCode) {
		// 相册
		case PICTURN:
			if (data != null) {
				startPhotoZoom(data.getData());
			} else {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						handler.sendEmptyMessage(1006);
					}
				}, 1000);
			}
			break;
		case CAMERA:
			if (cameraPicturePath != null) {
				startPhotoZoom(Uri.fromFile(cameraPicturePath));
			}
			break;

		case WEIBO_SHARE:

			// After the account screen, sharing opens only if Weibo is now authorised, using
			// shareData stored by showShar.
			boolean weibo = WeiboStateUtil.getSinaWeiboState(context);
			if (weibo) {
				Intent intent = new Intent(context, WeiboShareActivity.class);
				intent.putExtra("isDetailPostShare", true);
				intent.putExtra("PostDetailShowData", shareData);
				intent.putExtra("tid", tid);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case LoginBack:
			// The popup opens after login only when a user is now set; pdi is not checked on this
			// path.
			if(YokaConfig.user!=null){
			showSendPostDialog(this);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Accepts an optional sign followed by digits only, as Integer.parseInt reads them, for example
	 * "-1" or "12"; not "", "3.5" or ".5".
	 */
	public static boolean isNum(String isNum) {

		String rex = "^[-+]?[0-9]+$";

		return isNum.matches(rex);

	}

	/**
	 * 分享出来的浮窗
	 */
	private void showShar(final PostDetailShowData data) {
		// The popup is built once and reused; its buttons get new listeners on every call, so they
		// share the current data. Alpha 204 of 255 is 80 percent opacity.
		shareData = data;
		if (mPop == null) {
			View view = View.inflate(context,
					R.layout.layout_chanel_detail_share, null);
			mPop = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			BitmapDrawable drawable = new BitmapDrawable();
			drawable.setAlpha(204);
			mPop.setBackgroundDrawable(drawable);

			mPop.setFocusable(true);
			mPop.setOutsideTouchable(true);
		}

		View view = mPop.getContentView();

		ImageButton button = (ImageButton) view.findViewById(R.id.save);
		ImageButton sina = (ImageButton) view.findViewById(R.id.sina);
		sina.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();
				boolean weibo = WeiboStateUtil.getSinaWeiboState(context);
				// Without Weibo authorisation the account screen opens with JUDGE_SHARE, and
				// sharing goes on in onActivityResult under WEIBO_SHARE.
				if (!weibo) {
					Intent intent = new Intent(context, AccountActivity.class);
					intent.putExtra("JUDGE_SHARE", true);
					startActivityForResult(intent, WEIBO_SHARE);
				} else {
					Intent intent = new Intent(context,
							WeiboShareActivity.class);
					intent.putExtra("isDetailPostShare", true);
					intent.putExtra("PostDetailShowData", data);
					intent.putExtra("tid", tid);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				
			}
		});
		ImageButton pengyou = (ImageButton) view.findViewById(R.id.pengyou);

		pengyou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();
				// Both of these buttons call WeixinUtil.clubSendToWeiXin and differ only in the
				// second argument, 0 here and 1 below.
				WeixinUtil.clubSendToWeiXin(PostDetailActivity.this,
						0, data.getUrl_3g(),
						data.getTitle(), data.getSubject(),data.getFirstImage(),tid);
			}
		});
		ImageButton weixin = (ImageButton) view.findViewById(R.id.weixin);

		weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopwindow();
				WeixinUtil.clubSendToWeiXin(PostDetailActivity.this,
						1, data.getUrl_3g(),
						data.getTitle(), data.getSubject(),data.getFirstImage(),tid);
			}
		});

		mPop.showAtLocation((View) getWindow().getDecorView().findViewById(
				android.R.id.content), Gravity.CENTER, 0, 0);
	}

	private void dismissPopwindow() {
		if (mPop != null) {
			if (mPop.isShowing()) {
				mPop.dismiss();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs exitCurrentActivity and is still passed on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitCurrentActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 将帖子内容拆分为文本段(类型0)和图片地址(类型1)
	List<NoteText> findnote(List<Node> ls) {
		// Walks the nodes depth first, collecting into the shared fields sb and textList, and
		// returns textList itself. Text leaves gather in sb and, after each node at each level,
		// are flushed as a piece tagged 0 unless blank or <br/>. img leaves become pieces tagged 1
		// holding src, and other leaf elements such as br add nothing. For <p>Hi<img src=a></p> it
		// recurses into p, flushes (Hi, 0) after the text node, then adds (a, 1).
		for (int k = 0; k < ls.size(); k++) {
			Node n = ls.get(k);
			if (n.childNodeSize() > 0) {
				findnote(n.childNodes());
			} else {
				if (n.nodeName().equals("#text")) {
					String text = n.toString();
					if (!text.equals("<br/>")) {
						// 合并相加字符串
						text.replace("&nbsp;", " ");
						sb.append(text);
					}
				} else if (n.nodeName().equals("img")) {

					String src = n.attr("src");

					YokaLog.e("n---t", src.toString());
					YokaLog.e("sb.toString()", sb.toString());
					if (!sb.toString().trim().equals("")) {
						// "&nbsp;" is turned into a space only when a piece is flushed.
						textList.add(new NoteText(sb.toString().replace(
								"&nbsp;", " "), 0));
						if (firstTextFlag) {

							firstText = sb.toString();
							firstTextFlag = false;
						}
					}

					// ***将已添加的字符窜清空
					sb.delete(0, sb.length());

					textList.add(new NoteText(src, 1));

					if (firstImageFlag) {
						firstImageUrl = src;
						firstImageFlag = false;
					}

				}
			}
			// 处理剩下的字符串
			if (!sb.toString().trim().equals("")
					&& !sb.toString().trim().equals("<br/>")) {
				YokaLog.e("sb.toString()-------shengxia", sb.toString());
				// Text is flushed here, before a following image is reached, so the text before
				// the first image is taken for sharing at this point.
				if (firstTextFlag && firstImageFlag) {
					firstText = sb.toString();
					firstTextFlag = false;
				}
				textList.add(new NoteText(sb.toString().replace("&nbsp;", " "),
						0));
				sb.delete(0, sb.length());
			} else {
				sb.delete(0, sb.length());
			}
		}
		return textList;
	}

	/**
	 * Working state of findnote, kept between calls; textList must be cleared before a new post is
	 * split.
	 */
	StringBuilder sb = new StringBuilder();
	List<NoteText> textList = new ArrayList<NoteText>();

	/**
	 * Appends every text leaf below ls to the shared textsb in document order, with &nbsp; turned
	 * into spaces, and returns the builder's whole contents. Earlier text is included unless
	 * textsb was emptied, so onTaskRunning empties it after each use; for <p>a<b>b</b></p> it
	 * returns ab.
	 */
	public String findTextNote(List<Node> ls) {
		for (int k = 0; k < ls.size(); k++) {
			Node n = ls.get(k);
			if (n.childNodeSize() > 0) {
				findTextNote(n.childNodes());
			} else {
				if (n.nodeName().equals("#text")) {
					textsb.append(n.toString().replace("&nbsp;", " "));
				}
			}
		}
		return textsb.toString();
	}

	/**
	 * Shared buffer of findTextNote, filled across its recursive calls.
	 */
	StringBuilder textsb = new StringBuilder();

	@Override
	protected void onDestroy() {
		YokaLog.e("----------postdetail", "postdetail");
		super.onDestroy();
	}
}
