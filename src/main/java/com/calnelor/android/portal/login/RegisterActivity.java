/*
 * Second registration screen: it takes the phone number from the launching intent and collects a
 * username and a password typed twice. onClick checks them locally and, if all pass and the device
 * is online, starts an HttpRequestTask with "183". The task calls onTaskStart, onTaskRunning and
 * onTaskFinished on this activity. The fields rname, password and againPassword are written in
 * onClick and read in onTaskRunning, so the request sends the values from the last click that
 * passed validation. A numeric "Contents" in the reply shows an error toast; any other reply is
 * parsed as the logged-in user and opens SlidingActivity.
 */
package com.calnelor.android.portal.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelor.android.portal.BaseActivity;
import com.calnelor.android.portal.bean.LoginUser;
import com.calnelor.android.portal.network.HttpRequestTask;
import com.calnelor.android.portal.network.JsonUtil;
import com.calnelor.android.portal.network.Network;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal.util.NetworkUtil;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, HttpRequestTask.HttpTaskCallBack {
	
	private EditText regist_name_et,regist_password_et,regist_password_again_et;
	/**
	 * Holds the "phoneNum" intent extra, sent as "mobile"; it is null when the extra is absent.
	 */
	private String phoneNum;
	private CheckBox check_service,check_man;
	/**
	 * Created in onTaskStart and dismissed in onTaskFinished or onCancelled, so those two
	 * callbacks rely on onTaskStart having run first.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Read before initView so it is set before any click can start a request.
		phoneNum = getIntent().getStringExtra("phoneNum");
		initTopbar();
		initView();
	}


	private void initView() {
		TextView regist_service = (TextView) findViewById(R.id.regist_service);
		regist_service.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		regist_service.setOnClickListener(this);
		
		TextView regist_privacy = (TextView) findViewById(R.id.regist_privacy);
		regist_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		regist_privacy.setOnClickListener(this);
		
		regist_name_et = (EditText) findViewById(R.id.regist_name_et);
		regist_password_et = (EditText) findViewById(R.id.regist_password_et);
		regist_password_again_et = (EditText) findViewById(R.id.regist_password_again_et);
		check_service = (CheckBox) findViewById(R.id.check_service);
		check_man = (CheckBox) findViewById(R.id.check_man);
		
		Button regist_bt = (Button) findViewById(R.id.regist_bt);
		regist_bt.setOnClickListener(this);
		
		TextView rt_1 = (TextView)findViewById(R.id.rt_1);
		TextView rt_3 = (TextView)findViewById(R.id.rt_3);
		TextView rt_5 = (TextView)findViewById(R.id.rt_5);
		// Each colour and background below is picked from a night or day resource by this flag.
		boolean isNight = YokaConfig.pageColorState;
		LinearLayout re_ll = (LinearLayout)findViewById(R.id.re_ll);
		// The divider and top bar were already coloured the same way in initTopbar, which onCreate
		// calls first, so these lines set the same values again.
		re_ll.setBackgroundResource(YokaConfig.pageColorState?R.drawable.right_bg_night:R.drawable.right_menue_bg);
		int dividerBg =  isNight?R.color.topbar_bottom_night:R.color.topbar_bottom;
		View tittl_dividerline = findViewById(R.id.tittl_dividerline);
		View topbar = findViewById(R.id.topbar);
		tittl_dividerline.setBackgroundResource(dividerBg);
		topbar.setBackgroundResource(isNight?R.color.top_footbar_bar_night:R.color.top_footbar_bar);
		
		regist_name_et.setTextColor(isNight?getResources().getColor(R.color.club_sub_night):getResources().getColor(R.color.color_white));
		regist_password_et.setTextColor(isNight?getResources().getColor(R.color.club_sub_night):getResources().getColor(R.color.color_white));
		regist_password_again_et.setTextColor(isNight?getResources().getColor(R.color.club_sub_night):getResources().getColor(R.color.color_white));
		regist_bt.setTextColor(isNight?getResources().getColor(R.color.button_night):getResources().getColor(R.color.color_white));
		rt_1.setTextColor(isNight?getResources().getColor(R.color.club_sub_night):getResources().getColor(R.color.color_white));
        rt_5.setTextColor(isNight?getResources().getColor(R.color.club_sub_night):getResources().getColor(R.color.color_white));
		rt_3.setTextColor(isNight?getResources().getColor(R.color.club_sub_night):getResources().getColor(R.color.color_white));
	}


	@Override
	public void initTopbar() {
		View top_bar = findViewById(R.id.topbar);
		boolean isNight = YokaConfig.pageColorState;
		int dividerBg =  isNight?R.color.topbar_bottom_night:R.color.topbar_bottom;
		findViewById(R.id.tittl_dividerline).setBackgroundResource(dividerBg);
		top_bar.setBackgroundResource(isNight?R.color.top_footbar_bar_night:R.color.top_footbar_bar);
		
		ImageView leftview = (ImageView)findViewById(R.id.left_view);
		ImageView center_view = (ImageView) findViewById(R.id.center_view);
		center_view.setBackgroundResource(R.drawable.regist_title);
		findViewById(R.id.right_view).setVisibility(View.GONE);
		leftview.setImageResource(isNight?R.drawable.account_back_night:R.drawable.account_back);
		leftview.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Uses the same exit path as the hardware back key in onKeyDown.
				exitCurrentActivity(RegisterActivity.this);
			}
		});
	}
	
	/**
	 * Set on the register click and read later by onTaskRunning.
	 */
	private String rname;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_service:
			Intent i = new Intent(RegisterActivity.this,WebServer.class);
			i.putExtra("url","http://passport.portal.example/service.php");
			startActivity(i);
			break;
		case R.id.regist_privacy:
			Intent i2 = new Intent(RegisterActivity.this,WebServer.class);
			i2.putExtra("url","http://passport.portal.example/privacy.php");
			startActivity(i2);
			break;
		case R.id.regist_bt:
			// Checks run in order: empty name, leading digit, fewer than 4 bytes, special
			// characters. Only the first failure shows a toast. Length counts bytes in the
			// platform charset (UTF-8 on Android), so "ab" is 2 bytes and too short, while two
			// Chinese characters are 6 bytes and pass.
			rname = regist_name_et.getText().toString().trim();
			boolean isshot = rname.getBytes().length<4?true:false;
			if("".equals(rname)){
				Toast.makeText(RegisterActivity.this, "请输入用户名", Toast.LENGTH_LONG).show();
			}else if(isStartWithNum(rname)){
				Toast.makeText(RegisterActivity.this, "用户名不能以数字开头", Toast.LENGTH_LONG).show();
			}else if(isshot){
				Toast.makeText(RegisterActivity.this, "用户名不能少于 4 个 字符", Toast.LENGTH_LONG).show();
			}else if(isSpechars(rname)){
				Toast.makeText(RegisterActivity.this, "用户名中不能包含特殊字符", Toast.LENGTH_LONG).show();
			}else{
				// Password checks run in the same style: empty, under 6 bytes, special characters,
				// then the repeated entry must equal it exactly after trimming.
				password = regist_password_et.getText().toString().trim();
				boolean isPassWordshot = password.getBytes().length<6?true:false;
				if("".equals(password)){
					Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
				}else if(isPassWordshot){
					Toast.makeText(RegisterActivity.this, "密码不能少于 6个 字符", Toast.LENGTH_LONG).show();
				}else if(isSpechars(password)){
					Toast.makeText(RegisterActivity.this, "密码中不能包含特殊字符", Toast.LENGTH_LONG).show();
				}else{
					againPassword = regist_password_again_et.getText().toString().trim();
					if(!againPassword.equals(password))
						Toast.makeText(RegisterActivity.this, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
					else if(!check_service.isChecked()){
						Toast.makeText(RegisterActivity.this, "注册需同意接受 Example 网的服务条款和隐私政策", Toast.LENGTH_LONG).show();
					}else {
						// Checked only after every field has passed, so an offline user still sees
						// validation toasts first.
						if (!NetworkUtil.isConnected(context)) {
							Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
							return;
						}
						HttpRequestTask httpRequestTask = new HttpRequestTask(this);
						// "183" becomes params[0] in onTaskRunning, where it is passed to
						// requestByPostMethod.
						httpRequestTask.execute("183");
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	private String password;
	private String againPassword;

	/**
	 * 检查用户名中的特殊字符，正则表达式
	 */
	private boolean isSpechars(String Rname){
		// Character class of ASCII and full-width punctuation. find() returns true if any one
		// character anywhere in the string is in the class, so "a!b" fails while "a_b" passes
		// because underscore is not listed.
		String regEx="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]"; 
		Pattern p = Pattern.compile(regEx); 
		Matcher m = p.matcher(Rname); 
		return m.find(); 
	}
	
	private boolean isStartWithNum(String Rname){
		// matches() must cover the whole string, but the trailing ".*" means only the first
		// character decides. For example, "9abc" is true and "a9" is false.
		Pattern pattern = Pattern.compile("^[0-9].*$");
		Matcher matcher = pattern.matcher(Rname);
		return matcher.matches();
	}

	@Override
	public void onTaskStart() {
		pd = ProgressDialog.show(this, "", "正在注册...请稍候", true);
	}

	@Override
	public Object onTaskRunning(String... params) {
		// Sends the four values captured by the last validated click.
		Map<String, String> ps = new HashMap<String, String>();
		ps.put("mobile",phoneNum);
		ps.put("username",rname);
		ps.put("password",password);
		ps.put("password2",againPassword);
		return Network.getInstance().requestByPostMethod(this, ps, params[0]);
	}

	@Override
	public void onTaskFinished(Object result) {
		// A null result is treated as a failed connection in the else branch further down.
		String resoult = (String) result;
		
		YokaLog.e("----------", resoult);
		//如果是错误代码的话
		if(null != resoult){
			try {
				// If the reply is not JSON or has no "Contents", the exception is only printed and
				// resoult keeps the raw response, which is then tested as is.
				resoult = new JSONObject(resoult).getString("Contents");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Known codes -1 to -8 each map to a toast. Any other number falls to default and
			// shows nothing. For example, {"Contents":"-3"} gives the "username taken" toast.
			if(isNum(resoult)){
				int id = Integer.parseInt(resoult);
				switch (id) {
				case -1:
					Toast.makeText(RegisterActivity.this, "用户名不合法", Toast.LENGTH_LONG).show();
					break;
				case -2:
					Toast.makeText(RegisterActivity.this, "用户名包含违禁词语", Toast.LENGTH_LONG).show();
					break;
				case -3:
					Toast.makeText(RegisterActivity.this, "用户名被占用", Toast.LENGTH_LONG).show();
					break;
				case -4:
					Toast.makeText(RegisterActivity.this, "系统错误，不能注册", Toast.LENGTH_LONG).show();
					break;
				case -5:
					Toast.makeText(RegisterActivity.this, "用户名格式错误", Toast.LENGTH_LONG).show();
					break;
				case -6:
					Toast.makeText(RegisterActivity.this, "密码格式错误", Toast.LENGTH_LONG).show();
					break;
				case -7:
					Toast.makeText(RegisterActivity.this, "两次输入密码不一致", Toast.LENGTH_LONG).show();
					break;
				case -8:
					Toast.makeText(RegisterActivity.this, "手机号格式不正确(其实注册第一步已验证，这次验证以防手机号没有放入隐藏区域", Toast.LENGTH_LONG).show();
					break;
					default:
						break;
				}
			}else{
				try {
					// Any non-numeric Contents is parsed as a LoginUser and stored globally, then
					// SlidingActivity is started with CLEAR_TOP. A parse failure is only printed
					// and leaves this screen open.
					LoginUser user = JsonUtil.TransformJson2Vo(resoult, LoginUser.class);
					YokaConfig.user = user;
					Intent jIntent = new Intent(RegisterActivity.this, SlidingActivity.class);
					jIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(jIntent);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}else{
			Toast.makeText(RegisterActivity.this,"网络连接失败", Toast.LENGTH_SHORT).show();
		}
		// Runs after every outcome, including network failure. It posts request "165" with
		// whatever uid YokaConfig.user holds at that moment, or "0" when it is null.
		new Thread(){
			@Override
			public void run() {
				HashMap<String, String> ps = new HashMap<String, String>();
				ps.put("userid", YokaConfig.user==null?"0":YokaConfig.user.getUid()+"");
				ps.put("act", "1");
				Network.getInstance().requestByPostMethod(RegisterActivity.this, ps, "165");
			}
		}.start();
		// Dismissed right after the background thread is started, not after it finishes.
		pd.dismiss();
	}

	@Override
	public void onCancelled() {
		// Closes the dialog opened in onTaskStart when the task is cancelled.
		pd.dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the screen closes through exitCurrentActivity, not the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitCurrentActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 判断数字的正则表达式
	 */
	public static boolean isNum(String str)
	  { 
	    // Matches an optional sign followed by digits with an optional fraction, or an optional
	    // fraction alone. So "-3" and "1.5" match and "abc" does not. Because the second branch is
	    // wholly optional, an empty string or a lone sign also matches.
	    return str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$"); 
	  }
	
}
