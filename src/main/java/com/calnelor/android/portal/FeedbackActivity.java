/*
 * Lets the user send feedback text plus optional contact details to the Interface.FEEDBACK
 * endpoint. On submit, onClick hides the keyboard, copies both fields into content and
 * contactContent, then checks connectivity and non-blank content before starting FeedbackTask.
 * FeedbackTask reads those fields on a background thread, posts them URL-encoded and parses the
 * reply on the UI thread. A JSON State.Code of 0 shows a success toast and closes the screen after
 * 500 ms; anything else shows a failure toast. A text watcher warns when the content reaches 500
 * characters, taps on the layouts dismiss the keyboard, and the options menu opens saved favorites
 * or exits all activities.
 */
package com.calnelor.android.portal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.constant.Directory;
import com.calnelor.android.portal.constant.Interface;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.util.DataUtil;
import com.calnelor.android.portal.util.DayNightSwitchUtil;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	/** Activity的TAG */
	private static final String TAG = "FeedbackActivity";

	/** 主布局 */
	private LinearLayout mainLayout;

	/** 子布局 */
	private LinearLayout linearlayout;

	/** 标题 */
	private TextView feedback_title;
	/** 联系我们的标题 */
	private TextView feedback_contact_title;

	/** 意见反馈内容 */
	private EditText feedback_content;

	/** 联系我们内容 */
	private EditText feedback_contact_content;

	/** 发送按钮 */
	private Button feedback_submit_button;

	/** 返回按钮 */
	private ImageView backImageView;

	/**
	 * Used by onClick to hide the keyboard through the submit button's window token.
	 */
	InputMethodManager imm;
	
	/**
	 * Form keys for the POST body: the contact details go under ACONTACT and the feedback text
	 * under ACONTENTS.
	 */
	private static final String ACONTACT = "acontact";
	private static final String ACONTENTS = "acontents";

	/**
	 * Written in onClick on the UI thread right before FeedbackTask starts and read in its
	 * doInBackground; contactContent is set to an empty string when blank.
	 */
	private String contactContent;
	private String content;

	private Toast toast;

	/**
	 * Length at which afterTextChanged shows the full-content notice.
	 */
	private static final int CONTENT_MAX_LENGTH = 500;

	/**
	 * Last text seen by onTextChanged and read by afterTextChanged.
	 */
	private CharSequence enteredText;
	/**
	 * Rebuilt on each FeedbackTask run.
	 */
	private HashMap<String, String> parameters;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback_activity);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initializeView();
		// Runs after initializeView because it receives the views found there and styles them for
		// the current YokaConfig.pageColorState.
		DayNightSwitchUtil.switchDayNightFeedback(context, mainLayout, null, feedback_title, feedback_contact_title, feedback_content, 
				feedback_contact_content, feedback_submit_button, YokaConfig.pageColorState);
	}

	public void initializeView() {
		initTopbar();
		centerview.setImageResource(R.drawable.feedback_activity_title);
		mainLayout = (LinearLayout) findViewById(R.id.feedback_main_layout);
		linearlayout = (LinearLayout) findViewById(R.id.feedback_child_layout);
		feedback_title = (TextView) findViewById(R.id.feedback_title);
		feedback_contact_title = (TextView) findViewById(R.id.feedback_contact_title);
		feedback_content = (EditText) findViewById(R.id.feedback_content);
		feedback_contact_content = (EditText) findViewById(R.id.feedback_contact_content);
		feedback_submit_button = (Button) findViewById(R.id.feedback_submit_button);
		// The back arrow is the top bar's left view, set up by initTopbar, so initTopbar must run
		// before this assignment.
		backImageView = leftview;
		feedback_submit_button.setOnClickListener(this);
		feedback_content.addTextChangedListener(this);
		// Tapping blank parts of either layout dismisses the keyboard.
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(mainLayout);
			}
		});
		linearlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput(mainLayout);
			}
		});
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏软件盘
				hideSoftInput(mainLayout);
				exitCurrentActivity(mActivity);
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_submit_button:
			// 隐藏软件盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// 获取内容
			content = feedback_content.getText().toString();
			contactContent= feedback_contact_content.getText().toString();
			// A contact of only whitespace is also blank, so it is sent as an empty string.
			if(StringUtils.isBlank(contactContent)){
				contactContent = "";
			}
			// Connectivity is checked before content, so with no network the empty-content message
			// never shows.
			if (!NetworkUtil.isConnected(context)) {
				showToast(getString(R.string.network_is_ungelivable));
			} else {
				if (StringUtils.isBlank(content)) {
					showToast(getString(R.string.content_can_not_be_empty));
				} else {
					// 发送反馈信息
					new FeedbackTask().execute();
				}
			}
			break;
		default:
			break;

		}
	}

	/**
	 * 发送反馈意见
	 */
	private class FeedbackTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// The map is built fresh on each run, so earlier submissions leave no keys behind.
			parameters = new HashMap<String, String>();
			
			try {
				// 联系方式
				parameters.put(ACONTACT, URLEncoder.encode(contactContent, "UTF-8"));
				// 反馈内容
				parameters.put(ACONTENTS, URLEncoder.encode(content, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// If encoding throws, the request still goes out, carrying only the keys put
				// before the failure.
				YokaLog.d(TAG, "\u7f16\u7801\u53cd\u9988\u4fe1\u606f\u5185\u5bb9\u65f6\u629b\u5f02\u5e38");
			}
			String result = Network.getInstance().requestByPostMethod(context, parameters, Interface.FEEDBACK);
			YokaLog.d(TAG, "\u53d1\u9001\u53cd\u9988\u4fe1\u606f\u8fd4\u56de------>" + result);
			// A blank reply is turned into null so onPostExecute treats it as a failed send.
			if (StringUtils.isBlank(result)) {
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				showToast(getString(R.string.send_failed));
			} else {
				try {
					JSONObject object = new JSONObject(result);
					// A reply such as {"State":{"Code":0}} counts as success and any other code
					// fails. A reply missing State or Code throws JSONException, which is also
					// shown as a failure.
					int code = object.getJSONObject("State").getInt("Code");
					if (code == 0) {
						// On success the keyboard is hidden and the screen closes 500 ms later
						// through mHandler.
						showToast(getString(R.string.send_success));
						// 隐藏软件盘
						hideSoftInput(mainLayout);
						// 延迟执行退出
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								exitCurrentActivity(FeedbackActivity.this);
							}
						}, 500);
					} else {
						showToast(getString(R.string.send_failed));
					}
				} catch (JSONException e) {
					showToast(getString(R.string.send_failed));
				}
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		enteredText = s;
	}

	@Override
	public void afterTextChanged(Editable s) {
		/* 判断输入框的字符个数是否达到最大值 */
		if (enteredText.length() == CONTENT_MAX_LENGTH) {
			// The notice fires only when the length equals exactly 500, for example on typing the
			// 500th character; at 499 or 501 characters nothing is shown.
			Toast.makeText(context, getString(R.string.feedback_content_full_notice), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Intent intent = null;
		switch (item.getItemId()) {
		case 1:
			// Item 1 lists every file in the favorites directory; dir.list() returns null when the
			// directory does not exist, which is treated like an empty directory.
			File dir = new File(Directory.DIRECTORY_FAVORITES);
			String[] dataNames = dir.list();
			if (dataNames == null || dataNames.length == 0) {
				Toast.makeText(context, getString(R.string.toast_no_favorites), Toast.LENGTH_SHORT).show();
			} else {
				ArrayList<Data> list = new ArrayList<Data>();
				for (String dataName : dataNames) {
					// Each file is deserialized into a Data item, and the whole list is passed to
					// ChannelDetailActivity as the list extra.
					Data data = (Data) DataUtil.deserializeData(context, Directory.DIRECTORY_FAVORITES + "/" + dataName);
					list.add(data);
				}
				intent = new Intent(context, ChannelDetailActivity.class);
				intent.putExtra("list", list);
			}
			break;
		case 2:
			// Item 2 closes every activity through exitAllActivities and starts nothing.
			exitAllActivities();
			break;
		}

		if (intent != null) {
			startActivity(intent);
		}
		// The event counts as handled for any item id.
		return true;
	}
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
	public void showToast(String toastMsg) {
		Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * 隐藏软键盘
	*/ 
	private void hideSoftInput(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs exitCurrentActivity and consumes the event, so the default back handling does
		// not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitCurrentActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
