/*
 * Checks the typed name and password, then runs the login through HttpRequestTask with this
 * activity as the callback. On success it stores the credentials, sets the shared user, reports
 * the login in the background and closes. onClick keeps the entered values in fields so that
 * onTaskRunning, on the worker thread, can read them. The progress dialog opened in onTaskStart is
 * closed in either onTaskFinished or onCancelled.
 */
package com.calnelor.android.portal.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.android.portal.BaseActivity;
import com.calnelor.android.portal.bean.LoginUser;
import com.calnelor.android.portal.network.HttpRequestTask;
import com.calnelor.android.portal.network.JsonUtil;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户登录页面。Logs in with request "182" like SlidingActivity's auto re-login, keeps the same
 * four login preferences and sets YokaConfig.user. Callers that start it for a result read only
 * YokaConfig.user afterwards; a successful login also returns RESULT_OK. The register link starts
 * the sign-up chain at VerificationActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		HttpRequestTask.HttpTaskCallBack {

	private EditText login_name_et, login_password_et;
	/**
	 * Filled on each login tap. onTaskRunning reads them on the worker thread, and onTaskFinished
	 * reads them again when saving the preferences.
	 */
	private String loginName, password;
	/**
	 * Created in onTaskStart. onTaskFinished and onCancelled both dismiss it, so they rely on
	 * onTaskStart having run first.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initTopbar();
		initView();
	}

	private void initView() {
		login_name_et = (EditText) findViewById(R.id.login_name_et);
		login_password_et = (EditText) findViewById(R.id.login_password_et);
		Button login_bt = (Button) findViewById(R.id.login_bt);
		login_bt.setOnClickListener(this);
		TextView login_register = (TextView) findViewById(R.id.login_register);
		login_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_register.setOnClickListener(this);

		// A true pageColorState picks the night resources for the background, field text, link,
		// title and button.
		boolean isNight = YokaConfig.pageColorState;
		LinearLayout re_ll = (LinearLayout) findViewById(R.id.re_ll);
		re_ll.setBackgroundResource(isNight ? R.drawable.right_bg_night : R.drawable.right_menue_bg);
		int textColor = getResources().getColor(isNight ? R.color.club_sub_night : R.color.color_white);
		login_name_et.setTextColor(textColor);
		login_password_et.setTextColor(textColor);
		login_register.setTextColor(textColor);
		((TextView) findViewById(R.id.title_text)).setTextColor(getResources().getColor(
				isNight ? R.color.title_color_night : R.color.title_color));
		login_bt.setTextColor(getResources().getColor(isNight ? R.color.button_night : R.color.color_white));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_register:
			startActivity(new Intent(this, VerificationActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.login_bt:
			// Both values are trimmed. Input of only spaces counts as empty, and spaces around the
			// password never reach the server or the stored preference.
			loginName = login_name_et.getText().toString().trim();
			password = login_password_et.getText().toString().trim();
			// Checks run in order: name, then password, then connectivity. Each failure only shows
			// a toast and starts no request, so an empty field is reported even when offline.
			if ("".equals(loginName)) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
			} else if ("".equals(password)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			} else if (!NetworkUtil.isConnected(context)) {
				Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			} else {
				// "182" reaches onTaskRunning as params[0]. Each tap creates a new task because an
				// AsyncTask can run only once.
				new HttpRequestTask(this).execute("182");
			}
			break;
		}
	}

	@Override
	public void onTaskStart() {
		pd = ProgressDialog.show(this, "", "正在登录...请稍候", true);
	}

	@Override
	public Object onTaskRunning(String... params) {
		// Runs off the UI thread. The raw response string becomes the task result, or null on any
		// failure.
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("login_name", loginName);
		ps.put("password", password);
		return Network.getInstance().requestByPostMethod(this, ps, params[0]);
	}

	@Override
	public void onTaskFinished(Object result) {
		pd.dismiss();
		String loginJson = (String) result;
		// Network returns null for every failure, a non-200 status included, so this one message
		// covers all of them.
		if (loginJson == null) {
			Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// A refusal carries no user object in "Contents"; its text comes from State.Msg.
		String msg = null;
		LoginUser user = null;
		try {
			JSONObject object = new JSONObject(loginJson);
			JSONObject state = object.optJSONObject("State");
			msg = state == null ? null : state.optString("Msg");
			// getString throws when Contents is missing, and any parse error is caught. Either way
			// user stays null, while msg may already have been read from State.
			user = JsonUtil.TransformJson2Vo(object.getString("Contents"), LoginUser.class);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (user == null) {
			Toast.makeText(this, TextUtils.isEmpty(msg) ? "登录失败" : msg, Toast.LENGTH_LONG).show();
			return;
		}
		// commit writes synchronously, so the login name, password, avatar and uid are on disk
		// before the user is published and the activity closes.
		getSharedPreferences(YokaConfig.LOGIN_SP_NAME, Context.MODE_PRIVATE).edit()
				.putString(YokaConfig.LOGIN_NAME, loginName)
				.putString(YokaConfig.LOGIN_PASSWORD, password)
				.putString(YokaConfig.AVATAR, user.getAvatar())
				.putString(YokaConfig.LOGIN_UID, user.getUid()).commit();
		// Set only after a user was parsed. A failed attempt leaves any earlier YokaConfig.user in
		// place.
		YokaConfig.user = user;
		// Statistics code 165 names act 1 registration and act 3 logout; act 2 is the login.
		new Thread() {
			@Override
			public void run() {
				HashMap<String, String> ps = new HashMap<String, String>();
				// The static user is read when the thread runs, not captured, so the id falls back
				// to "0" if the user was cleared in between. The response is ignored.
				ps.put("userid", YokaConfig.user == null ? "0" : YokaConfig.user.getUid() + "");
				ps.put("act", "2");
				Network.getInstance().requestByPostMethod(LoginActivity.this, ps, "165");
			}
		}.start();
		// The caller's extras (the tapped row's position) come back with the result.
		setResult(RESULT_OK, getIntent());
		exitCurrentActivity(this);
	}

	@Override
	public void onCancelled() {
		// A cancelled login only closes the dialog. Fields, preferences and the user stay
		// unchanged.
		pd.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page the same way a login does, but setResult is not called on this
		// path, so the caller gets the default cancelled result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitCurrentActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
