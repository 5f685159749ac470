/*
 * Builds a Sina Weibo post screen. onCreate fills the editor from intent extras, and the first
 * matching case wins: a detail post, a club post, a recommendation, article data with no "imageSd"
 * extra, or a given image URL. For the preview it loads an image with the shared ImageLoader. Load
 * callbacks copy the disk-cached file into a share file and store its path in shareFile or
 * dataFirstImageSD. onTextChanged shows how many of the 140 characters are left. A click on the
 * right top-bar view checks network, token, text and image file, then hands the post to
 * SinaWeiboUtil.upload and closes.
 */
package com.calnelor.android.portal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiscCacheUtils;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.calnelor.android.portal.bean.ClobPost;
import com.calnelor.android.portal.bean.Content;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.Page;
import com.calnelor.android.portal.bean.PostDetailShowData;
import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.FileUtil;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.ToastUtil;
import com.calnelor.android.portal.util.Tracer;
import com.calnelor.android.portal.util.YokaUtil;
import com.calnelor.android.portal.ver2.util.SinaWeiboUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * 新浪微博分享页面
 * 
 */
public class WeiboShareActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener {

	/**
	 * Every displayImage call here uses these options. The share icon stands in while loading, for
	 * an empty URI and on failure. Disc caching is what lets the load callbacks find the
	 * downloaded file with DiscCacheUtils.findInCache.
	 */
	public DisplayImageOptions options1;
	private EditText editText;
	private RelativeLayout bodyRootRl;
	/**
	 * onTextChanged compares this against String.length(), so each UTF-16 char counts as one.
	 */
	private static final int WEIBO_MAX_LENGTH = 140;
	TextView weiboMaxTextLength;
	/**
	 * Holds the "imageSd" extra. When it is empty onCreate takes the article-data case; otherwise
	 * it is the preview URI and the key for FileUtil.getSharePath.
	 */
	String imageNet;
	ImageLoader imageLoader = ImageLoader.getInstance();
	InputMethodManager manager;
	/**
	 * The image path onClick tries first. It is set at once in the image-URL case, or later by a
	 * load callback; until then it is null.
	 */
	String shareFile;
	/**
	 * Fallback image for onClick, used only when shareFile is empty. The recommend case sets it to
	 * the copied icon, and the article-data callback sets it to null if the copy fails.
	 */
	String dataFirstImageSD;
	boolean recommend;
	private Tracer mTracer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_weibo_share);
		int res = R.drawable.weixin_share_icon_new;
		options1 = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(res).showImageOnFail(res)
				.showImageOnLoading(res).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300, true, true, false))
				.build();
		initTopbar();
		centerview.setImageResource(R.drawable.share_title);
		((TextView) rightview).setText("分享");
		mTracer = new Tracer(mContext);
		bodyRootRl = (RelativeLayout) findViewById(R.id.bodyRootRl);
		editText = (EditText) findViewById(R.id.share_content);
		ImageView backBtn = (ImageView) findViewById(R.id.left_view);
		backBtn.setOnClickListener(this);
		weiboMaxTextLength = (TextView) findViewById(R.id.account_share_surplus_text);
		editText.addTextChangedListener(this);
		editText.setFocusable(true);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		final ImageView imgIcon = (ImageView) findViewById(R.id.share_img);
		rightview.setOnClickListener(this);
		// Read before branching because the last two cases test it and the post callbacks fall
		// back to getSharePath(imageNet).
		imageNet = (String) getIntent().getExtras().get("imageSd");

		recommend = getIntent().getBooleanExtra("recommend", false);
		
		// The cases are tested in the order detail post, club post, recommend, empty imageNet, and
		// only the first that holds runs.
		boolean isPostShare = getIntent().getBooleanExtra("isPostShare", false);
		boolean isDetailPostShare = getIntent().getBooleanExtra(
				"isDetailPostShare", false);
		
		if(isDetailPostShare){
			final PostDetailShowData post = (PostDetailShowData) getIntent().getSerializableExtra(
					"PostDetailShowData");
			// The title line is written first and ends with CRLF.
			editText.append(new StringBuilder(String.valueOf(post.getTitle())).append("\r\n")
					.toString());
			String info = post.getSubject() == null ? "" : post.getSubject();
			// Caps the subject at 30 chars: a 45-char subject becomes its first 30 chars plus
			// "...\r\n". A subject of 30 or fewer is appended as is with no line break, so the URL
			// follows directly.
			if (info.length() > 30) {
				info = info.substring(0, 30);
				info = new StringBuilder(info).append("...\r\n").toString();
			}
			editText.append(info);
			editText.append(post.getUrl_3g());
			
			if (post.getFirstImage() != null&&!post.getFirstImage().equals("")) {
				// When YokaConfig.isOnline is false, an image URL on either CDN host has that
				// prefix replaced with another host before loading. Only the first matching prefix
				// is tried.
				if (!YokaConfig.isOnline) {
					if (post.getFirstImage().contains(
							"http://img1.cdn.example")) {
						post.setFirstImage(post.getFirstImage().replace(
								"http://img1.cdn.example",
								"http://203.0.113.1:8081"));
					} else if (post.getFirstImage().contains(
							"http://img2.cdn.example")) {
						post.setFirstImage(post.getFirstImage().replace(
								"http://img2.cdn.example",
								"http://203.0.113.1:8081"));

					}
				}
				// shareFile is set only after loading completes and the file is in the disc cache.
				// If the copy returns null it falls back to the getSharePath(imageNet) path.
				imageLoader.displayImage(post.getFirstImage(), imgIcon,
						options1, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								File cachef = DiscCacheUtils.findInCache(
										imageUri, imageLoader.getDiscCache());
								if (cachef != null) {
									cachef = FileUtil.createShareFile(context,
											cachef.getAbsolutePath(), null,
											imageUri);
									shareFile = cachef != null ? cachef
											.getAbsolutePath() : FileUtil
											.getSharePath(imageNet)
											.getAbsolutePath();
								}
							}
						});
			} else {
				// With no first image, shareFile stays null and this case never sets
				// dataFirstImageSD, so onClick shows the image-missing toast.
				imgIcon.setBackgroundResource(R.drawable.weixin_share_icon_new);
			}
			final String tid=getIntent().getStringExtra("tid");
			// Off the UI thread, posts userid ("0" when nobody is logged in), p = the "tid" extra
			// and act = "11" through Network with "165".
			new Thread() {
				public void run() {
					HashMap<String, String> ps = new HashMap<String, String>();
					ps.put("userid",
							(YokaConfig.user == null) ? "0" : YokaConfig.user
									.getUid() + "");
					ps.put("p", tid);
					ps.put("act", "11");
					Network.getInstance().requestByPostMethod(context, ps,
							"165");
					super.run();
				}
			}.start();
		}else if (isPostShare) {
			final ClobPost post = (ClobPost) getIntent().getSerializableExtra(
					"ClobPost");
			// Unlike the detail case, there is no title line and the subject is used without a
			// null check.
			String info = post.getSubject();
			if (info.length() > 30) {
				info = info.substring(0, 30);
				info = new StringBuilder(info).append("...\r\n").toString();
			}
			editText.append(info);
			editText.append(post.getUrl_3g());

			if (!YokaConfig.isOnline) {
				if (post.getFirst_img_url().contains(
						"http://img1.cdn.example")) {
					post.setFirst_img_url(post.getFirst_img_url().replace(
							"http://img1.cdn.example",
							"http://203.0.113.1:8081"));
				} else if (post.getFirst_img_url().contains(
						"http://img2.cdn.example")) {
					post.setFirst_img_url(post.getFirst_img_url().replace(
							"http://img2.cdn.example",
							"http://203.0.113.1:8081"));

				}
			}
			imageLoader.displayImage(post.getFirst_img_url(), imgIcon,
					options1, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							File cachef = DiscCacheUtils.findInCache(imageUri,
									imageLoader.getDiscCache());
							if (cachef != null) {
								cachef = FileUtil.createShareFile(context,
										cachef.getAbsolutePath(), null,
										imageUri);
								shareFile = cachef != null ? cachef
										.getAbsolutePath() : FileUtil
										.getSharePath(imageNet)
										.getAbsolutePath();
							}
						}
					});
			// Sends the same request as the detail case, with the topic id taken from the
			// ClobPost.
			new Thread() {
				public void run() {
					HashMap<String, String> ps = new HashMap<String, String>();
					ps.put("userid",
							(YokaConfig.user == null) ? "0" : YokaConfig.user
									.getUid() + "");
					ps.put("p", post.getTid());
					ps.put("act", "11");
					Network.getInstance().requestByPostMethod(context, ps,
							"165");
					super.run();
				}
			}.start();
		} else if (recommend) {
			StringBuilder sb = new StringBuilder();
			sb.append(getString(R.string.recommended_title));
			sb.append("\n");
			sb.append(getString(R.string.recommended_description));
			editText.append(sb.toString());
			// Copies the bundled icon to default_share.jpg under DIRECTORY_MAIN so a real file
			// exists for upload. dataFirstImageSD is then pointed at that same path.
			filePutContents(
					new StringBuilder(String.valueOf(Directory.DIRECTORY_MAIN))
							.append(File.separator).append("default_share.jpg")
							.toString(),
					getResources().openRawResource(
							R.drawable.weixin_share_icon_new));
			dataFirstImageSD = new StringBuilder(String.valueOf(Directory.DIRECTORY_MAIN))
					.append(File.separator).append("default_share.jpg")
					.toString();
			imgIcon.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.weixin_share_icon_new));

		} else if (TextUtils.isEmpty(imageNet)) {

			// Parses every page's content into Content items of text, image URL, or both.
			final Data data = (Data) getIntent().getExtras().get("data");
			ArrayList<Page> pageList = data.getPages();
			ArrayList<Content> contentList = new ArrayList<Content>();
			if (pageList != null) {
				for (Page page : pageList) {
					String content = page.getContent();
					content = StringUtils.trim(content);
					// Splitting on "[/img]" leaves pieces such as "Hi[img]a.jpg" and "Bye". The
					// first has s=2, so text is "Hi" and the URL is "a.jpg". The second has s=-1,
					// so it is text only.
					String[] strs = content.split("\\[/img\\]");
					for (String string : strs) {
						string = StringUtils.trim(string);
						int s = string.indexOf("[img]");
						string = StringUtils.trim(string);
						Content c = new Content();
						if (s == 0) { // 图片
							c.setText(null);
							// The URL is whatever follows the first "]" in the piece.
							c.setImageUrl(string.substring(string.indexOf("]") + 1,
									string.length()));
							contentList.add(c);
						} else if (s > 0) { // 文字 + 图片
							c.setText(string.substring(0, s));
							c.setImageUrl(string.substring(string.indexOf("]") + 1,
									string.length()));
							contentList.add(c);
						} else { // 全是文字
							// Pieces that are blank after trimming are dropped.
							if (StringUtils.isNotBlank(string)) {
								c.setText(string);
								c.setImageUrl(null);
								contentList.add(c);
							}
						}
					}
				}
			}
			String url1 = null;
			StringBuffer content = new StringBuffer();
			// Walks the items, gathering text until it reaches 100 chars and taking the first
			// image URL it finds, and stops once both are found. For example, items "abc",
			// "[img]x", then 120 chars of text give the first image as url1 and 123 chars of text.
			boolean imageUrlEnough = false;
			boolean textEnough = false;
			for (Content c : contentList) {
				if (imageUrlEnough && textEnough)
					break;
				if (!textEnough && c.getText() != null) {
					content.append(c.getText());
					if (content.toString().length() >= 100) {
						textEnough = true;
					}
				}
				if (!imageUrlEnough && c.getImageUrl() != null) {
					url1 = Url.buildImageUrl(c.getImageUrl(), -1);
					imageUrlEnough = true;
				}
			}
			// If no page has an image, url1 stays null and the empty-URI placeholder is shown.
			imageLoader.displayImage(url1, imgIcon, options1,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							File cachef = DiscCacheUtils.findInCache(imageUri,
									imageLoader.getDiscCache());
							if (cachef != null) {
								cachef = FileUtil.createShareFile(context,
										cachef.getAbsolutePath(), null,
										imageUri);
								// Unlike the other cases, this callback sets dataFirstImageSD and
								// leaves shareFile empty.
								dataFirstImageSD = cachef != null ? cachef
										.getAbsolutePath() : null;
							}
						}
					});
			// Over 30 chars (and passing checkStr), the text is cut: 123 collected chars become
			// title, newline, the first 30 chars, "...", newline, URL. Otherwise the full text
			// sits between the title and the URL.
			if (YokaUtil.checkStr(content.toString())
					&& content.toString().length() > 30)
				editText.append(new StringBuilder(String.valueOf(data.getShortTitle()))
						.append("\n").append(content.toString().substring(0, 30))
						.append("...\n").append(data.getUrl()).toString());
			else
				editText.append(new StringBuilder(String.valueOf(data.getShortTitle())).append("\n").append(content.toString()).append("\n").append(data.getUrl()).toString());

		} else {
			// shareFile is set at once. If the file already exists the image is only displayed;
			// otherwise the callback creates the file. onClick still checks that the file exists.
			shareFile = FileUtil.getSharePath(imageNet).getAbsolutePath();
			if (new File(shareFile).exists()) {
				imageLoader.displayImage(imageNet, imgIcon, options1);
			} else {
				imageLoader.displayImage(imageNet, imgIcon, options1,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								File cachef = DiscCacheUtils.findInCache(
										imageUri, imageLoader.getDiscCache());
								if (cachef != null) {
									cachef = FileUtil.createShareFile(context,
											cachef.getAbsolutePath(), null,
											imageUri);
									shareFile = cachef != null ? cachef
											.getAbsolutePath() : FileUtil
											.getSharePath(imageNet)
											.getAbsolutePath();
								}
							}
						});
			}

			// Here data is optional, and only title and URL are added.
			Data data = (Data) getIntent().getExtras().get("data");
			if (data != null)
				editText.append(new StringBuilder(String.valueOf(data.getShortTitle()))
						.append("\n").append(data.getUrl()).toString());
		}
		// Appended after whatever text the chosen case wrote.
		editText.append(" @时尚示例账号");
		DayNightSwitchUtil.switchDayNightWeiboShare(WeiboShareActivity.this,
				findViewById(R.id.rootll),
				findViewById(R.id.weibo_share_ll),
				(TextView) findViewById(R.id.account_share_title_tv),
				(TextView) findViewById(R.id.account_share_surplus_text),
				(EditText) findViewById(R.id.share_content),
				YokaConfig.pageColorState);

		editText.requestFocus();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Remaining characters use the whole editor text: 100 chars show 40, and 150 chars show 0
		// and turn the counter red.
		String mText = editText.getText().toString();
		int len = mText.length();

		if (len <= WEIBO_MAX_LENGTH) {
			len = WEIBO_MAX_LENGTH - len;
		} else {
			len = 0;
			weiboMaxTextLength.setTextColor(Color.RED);
		}

		weiboMaxTextLength.setText("剩余" + String.valueOf(len) + "个字");

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity's onTouchEvent gets only touches no view consumed, so a press on empty
		// space hides the keyboard.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_view:// 点击返回按钮时隐藏键盘并退出
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			exitCurrentActivity(mActivity);
			break;
		case R.id.right_view:
			// Sending needs, in order, a network connection, a non-empty access token, non-empty
			// text and an existing image file. Each failure shows a toast and keeps the screen
			// open.
			if (!NetworkUtil.isConnected(WeiboShareActivity.this)) {
				Toast.makeText(WeiboShareActivity.this,
						getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			} else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(findViewById(R.id.rootll)
						.getWindowToken(), 0);
				final Weibo weibo = Weibo.getInstance();
				AccessToken accessToken = SinaWeiboUtil.getInstance(context)
						.getAccessToken();
				try {
					if ((accessToken != null)
							&& (!TextUtils.isEmpty(accessToken.getToken()))) {
						weibo.setAccessToken(accessToken);
						if (TextUtils.isEmpty(editText.getText().toString())) {
							ToastUtil.showToast(WeiboShareActivity.this, "内容为空！", false);
						} else {
							// shareFile takes priority. If it is set but the file is gone, onClick
							// returns without trying dataFirstImageSD.
							if (!TextUtils.isEmpty(shareFile)) {
								if (!new File(shareFile).exists()) {
									Toast.makeText(context,
											R.string.share_when_img_not_exists,
											Toast.LENGTH_LONG).show();
									return;
								}
								final String shareContent = editText.getText()
										.toString();
								// Passes the Weibo instance, the image path and the text with two
								// empty strings, then shows the queued-sending toast and closes.
								SinaWeiboUtil.getInstance(WeiboShareActivity.this).upload(
										WeiboShareActivity.this, weibo,
										shareFile, shareContent, "", "");
								Toast.makeText(
										WeiboShareActivity.this,
										"已加入分享列表中，正在发送…",
										Toast.LENGTH_LONG).show();
								finish();
								
								// finish() does not stop this method, so the trace still runs;
								// only this send path traces.
								mTracer.trace("1003054");
								
							} else {
								if (YokaUtil.checkStr(dataFirstImageSD)&&new File(dataFirstImageSD).exists()) {
									final String shareContent1 = editText
											.getText().toString();
									SinaWeiboUtil.getInstance(WeiboShareActivity.this).upload(
											WeiboShareActivity.this, weibo,
											dataFirstImageSD, shareContent1,
											"", "");
									Toast.makeText(
											WeiboShareActivity.this,
											"已加入分享列表中，正在发送…",
											Toast.LENGTH_LONG).show();
									finish();
								} else {
									Toast.makeText(context,
											R.string.share_when_img_not_exists,
											Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						Toast.makeText(WeiboShareActivity.this,
								getString(R.string.weibo_please_login),
								Toast.LENGTH_LONG).show();
					}
				} catch (WeiboException e) {
					// A WeiboException is only logged, and the screen stays open.
					e.printStackTrace();
				}
			}
			break;
		default:break;
		}
	}

	/**
	 * 将inputstream输入流写入文件的操作
	 * 
	 * @param file 文件地址
	 * @param input 输入流
	 * @return 写入的文件
	 */
	public File filePutContents(String file, InputStream input) {
		// Overwrites any existing file. input is closed here. On a write error the exception is
		// logged and the partly written file is still returned.
		File f = new File(file);
		OutputStream output = null;
		try {
			output = new FileOutputStream(f);
			// Copies in 4096-byte chunks until read returns -1.
			byte[] b = new byte[4096];
			while (true) {
				int len = input.read(b);
				if (len == -1) {
					break;
				} else {
					output.write(b, 0, len);
				}
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// If opening the file failed, output is still null, and the catch below also
				// absorbs that close.
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return f;
	}
	
}
