/*
 * Lets a user request a verification code for a phone number and then submit that code, opening
 * RegisterActivity with the number once the server accepts it. Each click reads the fields, stores
 * a request code in requestUrl ("180" to get a code, "181" to submit one) and starts an
 * HttpRequestTask with this activity as its callback. The callbacks below share state with onClick
 * through fields: requestUrl, phoneNum, vertifinum and the progress dialog pd. A successful send
 * starts a 60-second countdown on the get-code link, which a Timer drives through the handler
 * field.
 */
package com.calnelor.android.portal.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.android.portal.BaseActivity;
import com.calnelor.android.portal.network.HttpRequestTask;
import com.calnelor.android.portal.network.HttpRequestTask.HttpTaskCallBack;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends BaseActivity implements
		OnClickListener, HttpTaskCallBack {
	private EditText vertifi_phone_num;
	private EditText vertifi_num;
	/**
	 * Set only by the get-code click, so a submit posts the number as it was at that click, or
	 * null if no code was requested yet.
	 */
	private String phoneNum;
	private String vertifinum;
	private TextView vertifi_getnum;
	/**
	 * Holds the code of the latest click; onTaskStart and onTaskFinished read it when they run,
	 * not the value the task was started with.
	 */
	private String requestUrl = "";
	/**
	 * Shown in onTaskStart and dismissed in onTaskFinished or onCancelled.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_veritication);
		initTopbar();
		initVeiw();

	}

	/**
	 * 初始化控件
	 */
	private void initVeiw() {
		vertifi_getnum = (TextView) findViewById(R.id.vertifi_getnum);
		// The underline makes the text look like a link; it is removed after a successful send and
		// restored by handler message 2.
		vertifi_getnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		vertifi_getnum.setOnClickListener(this);
		vertifi_phone_num = (EditText) findViewById(R.id.vertifi_phone_num);
		vertifi_num = (EditText) findViewById(R.id.vertifi_num);
		Button vertifi_bt = (Button) findViewById(R.id.vertifi_bt);
		vertifi_bt.setOnClickListener(this);
		boolean pageColorState = YokaConfig.pageColorState;
		LinearLayout re_ll = (LinearLayout) findViewById(R.id.re_ll);
		// YokaConfig.pageColorState picks the night resources when true, here and for each color
		// below.
		re_ll.setBackgroundResource(YokaConfig.pageColorState ? R.drawable.right_bg_night
				: R.drawable.right_menue_bg);
		// 顶部和底部栏背景色
		int color2 = 0;
		if (pageColorState) {
			color2 = R.color.topbar_bottom_night;
		} else {
			color2 = R.color.topbar_bottom;
		}
		View tittl_dividerline = findViewById(R.id.tittl_dividerline);
		View topbar = findViewById(R.id.topbar);
		tittl_dividerline.setBackgroundResource(color2);
		topbar.setBackgroundResource(pageColorState ? R.color.top_footbar_bar_night
				: R.color.top_footbar_bar);
		vertifi_phone_num.setTextColor(pageColorState ? getResources().getColor(
				R.color.club_sub_night) : getResources().getColor(
				R.color.color_white));
		vertifi_num.setTextColor(pageColorState ? getResources().getColor(
				R.color.club_sub_night) : getResources().getColor(
				R.color.color_white));
		vertifi_bt.setTextColor(pageColorState ? getResources().getColor(
				R.color.button_night) : getResources().getColor(
				R.color.color_white));

	}

	@Override
	public void onClick(View v) {
		// Only the get-code link has its own case, so any other view that routes its clicks here,
		// which is the submit button, counts as a submit.
		switch (v.getId()) {
		// 获取验证码
		case R.id.vertifi_getnum:
			requestUrl = "180";
			phoneNum = vertifi_phone_num.getText().toString().trim();
			// The check runs after trim, so a number of only spaces counts as empty; other bad
			// formats are left to the server's reply codes.
			if ("".equals(phoneNum)) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
			} else if (!NetworkUtil.isConnected(context)) {
				Toast.makeText(context, getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			} else {
				new HttpRequestTask(VerificationActivity.this).execute(requestUrl);
			}
			break;
		// 提交验证码
		default:
			vertifinum = vertifi_num.getText().toString().trim();
			if ("".equals(vertifinum)) {
				Toast.makeText(this, "验证码为空", Toast.LENGTH_LONG).show();
				// Returning here leaves requestUrl unchanged, since it is set only after the code
				// passes this check.
				return;
			}
			requestUrl = "181";
			if (!NetworkUtil.isConnected(context)) {
				Toast.makeText(context, getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			} else {
				new HttpRequestTask(VerificationActivity.this).execute(requestUrl);
			}
			break;
		}
	}

	@Override
	public void initTopbar() {
		View top_bar = findViewById(R.id.topbar);
		boolean pageColorState = YokaConfig.pageColorState;
		View tittl_dividerline = findViewById(R.id.tittl_dividerline);
		tittl_dividerline.setBackgroundResource(pageColorState ? R.color.topbar_bottom_night
				: R.color.topbar_bottom);
		top_bar.setBackgroundResource(pageColorState ? R.color.top_footbar_bar_night
				: R.color.top_footbar_bar);
		ImageView leftview = (ImageView) findViewById(R.id.left_view);
		ImageView centerview = (ImageView) findViewById(R.id.center_view);
		centerview.setBackgroundResource(R.drawable.vertifi_title);
		View rightview = findViewById(R.id.right_view);
		// The right slot of the top bar is hidden, so only the back arrow and the title image
		// show.
		rightview.setVisibility(View.GONE);
		leftview.setImageResource(pageColorState ? R.drawable.account_back_night
				: R.drawable.account_back);
		leftview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitCurrentActivity(VerificationActivity.this);
			}
		});
	}
	@Override
	public void onTaskStart() {
		String content="";
		// For any other request code the dialog shows an empty message.
		if ( requestUrl.equals( "180"))
			content = "正在获取验证码...请稍候";
		else if ( requestUrl.equals( "181"))
			content = "正在验证...请稍候";
		// The last argument makes the dialog indeterminate, a spinner with no progress value.
		pd = ProgressDialog.show(this, "", content, true);
	}

	@Override
	public Object onTaskRunning(String... para) {
		Map<String, String> ps;
		// Builds the POST form from the fields set by onClick and returns the raw reply string;
		// any code other than "180" or "181" returns null.
		if ( para[0].equals( "180") ) {
			ps = new HashMap<String, String>();
			ps.put("mobile", phoneNum);
			String result = Network.getInstance().requestByPostMethod(this, ps,
					para[0]);
			YokaLog.i("-------", para[0]);
			return result;
		}else if (para[0].equals( "181")){
			ps = new HashMap<String, String>();
			ps.put("mobile", phoneNum);
			ps.put("checkcode", vertifinum);
			String result = Network.getInstance().requestByPostMethod(this, ps,
					para[0]);
			YokaLog.i("-------", para[0]);
			return result;
		}
		return null;
	}

	@Override
	public void onTaskFinished(Object resultObj) {
		String resoult = (String) resultObj;
		YokaLog.i("-----", resoult);
		if(null!= resoult){
			try {
				// If the body is not JSON or has no "Contents" key, the exception is printed and
				// resoult keeps the whole body, which the parse below reads as a number only if it
				// is one.
				resoult = new JSONObject(resoult).getString("Contents");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (requestUrl.equals( "180")) {
				// Negative codes are refusals, and 1 means the code was sent. Codes not listed
				// show nothing; a reply that is not a number counts as a failed send (-3).
				int code =NumberUtils.toInt(resoult, -3);
				switch (code) {
				case -9:
					Toast.makeText(context, "手机号已被注册", Toast.LENGTH_LONG).show();
					break;
				case -8:
					Toast.makeText(context, "手机号不允许注册", Toast.LENGTH_LONG).show();
					break;
				case -7:
					Toast.makeText(context, "不是有效的手机号码", Toast.LENGTH_LONG).show();
					break;
				case -6:
					Toast.makeText(context, " 手机号不能为空", Toast.LENGTH_LONG).show();
					break;
				case -5:
					Toast.makeText(context, "该手机号今天发送验证码已超过3次,不能再发送",
							Toast.LENGTH_LONG).show();
					break;
				case -4:
					Toast.makeText(context, "不是有效的手机号码", Toast.LENGTH_LONG).show();
					break;
				case -3:
					Toast.makeText(context, "校验码发送失败,请重新发送",
							Toast.LENGTH_LONG).show();
					break;
				case -2:
					Toast.makeText(context, "校验码发送失败,请重新发送",
							Toast.LENGTH_LONG).show();
					break;
				case -1:
					Toast.makeText(context, "不是有效的手机号码", Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(context, "验证码已发送到您的手机", Toast.LENGTH_LONG).show();
					// Replacing the paint flags drops the underline, and the link stops taking
					// clicks until the countdown ends.
					vertifi_getnum.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
					vertifi_getnum.setClickable(false);
					Timer timer = new Timer(); 
					TimerTask tt = new TimerTask() { 
						// The first tick runs one second after scheduling; ticks 1 to 60 post 59
						// down to 0, and tick 61 finds i at 0, posts message 2 and cancels, so the
						// link returns about 61 seconds after the send.
						int i = 60; 
						@Override public void run() { 
							if(i == 0){
								handler.sendEmptyMessage(2);
								this.cancel();
							}else{
							i--; 
							// Message 1 carries the seconds left as an Integer in obj, which the
							// handler unboxes.
							Message msg = new Message();
							msg.what = 1;
							msg.obj = i;
							handler.sendMessage(msg);}
						} 
					}; 
					timer.schedule(tt, 1000, 1000);
					break;
				}
			} else if (requestUrl.equals("181")) {
				// A reply that is not a number counts as a failed check (0).
				int code =NumberUtils.toInt(resoult, 0);
				switch (code) {
				case 0:
					Toast.makeText(context, "验证码错误或超时", Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(context, "校验成功", Toast.LENGTH_LONG).show();
					// RegisterActivity receives the number under the extra key "phoneNum".
					Intent i = new Intent(VerificationActivity.this,RegisterActivity.class);
					i.putExtra("phoneNum", phoneNum);
					startActivity(i);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					break;
				}
			}
		}else{
			// A null reply gets one generic failure toast for both requests.
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
		}
		// Reached on every path, so the dialog closes whatever the reply was.
		pd.dismiss();
	}

	@Override
	public void onCancelled() {
		pd.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key leaves through exitCurrentActivity, the same path as the top bar's back
			// arrow.
			exitCurrentActivity(this);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	/**
	 * Built during activity construction on the main thread, so the Timer's messages are handled
	 * there and may change views safely from the timer thread's posts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int seconds = (Integer) msg.obj;
				vertifi_getnum.setText(""+seconds+"s");
				
				break;
			case 2:
				// Undoes the success branch: clickable again, underlined again and listening for
				// clicks.
				vertifi_getnum.setClickable(true);
				vertifi_getnum.setTextColor(getResources().getColor(R.color.white));
				vertifi_getnum.setText(R.string.get_vertifi_num);
				
				vertifi_getnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				vertifi_getnum.setOnClickListener(VerificationActivity.this);
				break;
			}
		}
	};
}
