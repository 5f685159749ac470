/*
 * Builds the right-hand sliding menu, which has a login header and six entries: favorites,
 * feedback, offline download, day/night mode, push toggle and settings. onCreateView inflates the
 * layout, sizes it to SlidingActivity.leftWigth and calls initUI, which binds each entry and ends
 * with resetViewRes to apply the current theme. onClick routes taps by view id and reads or
 * changes the static YokaConfig.pageColorState along with the stored push switch. onResume
 * rebuilds the login header from YokaConfig.user and the avatar drawable cached in
 * YokaConfig.BitmapDrawable.
 */
package com.calnelor.android.portal.slidingview.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.calnelor.android.portal.BaseFragment;
import com.calnelor.android.portal.DownloadOffLineActivity;
import com.calnelor.android.portal.FeedbackActivity;
import com.calnelor.android.portal.NewsFavoritesActivity;
import com.calnelor.android.portal.database.service.SharedPreferDayNightDBService;
import com.calnelor.android.portal.login.LoginActivity;
import com.calnelor.android.portal.setting.SettingActivity;
import com.calnelor.android.portal.tab.TabCenterFragment;
import com.calnelor.android.portal.util.BitmapUtil;
import com.calnelor.android.portal.util.LocalCachDataManagerByFile;
import com.calnelor.android.portal.util.Tracer;
import com.calnelor.android.portal.util.YokaLog;
import com.calnelor.android.portal.util.YokaUtil;
import com.calnelor.android.portal.ver2.push.PushManager;
import com.calnelor.android.portal.ver2.util.PushUtil;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import java.util.HashMap;

/**
 * 
 * 右边界面
 * 
 */

public class RightFragment extends BaseFragment implements View.OnClickListener{

	private  LinearLayout rightview_login_ll;
	private  ImageView user_icon;
	private  TextView userNameTv;
	String TAG = "RightFragment";
	private ImageView pushSwitch;
	View right_fragment_outline_fl ;
	View root;
	DisplayImageOptions userIconOption;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	Tracer tracer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Avatar loading shows the default login icon while loading, for an empty URI and on
		// failure. It caches on disk and decodes as RGB_565, which uses two bytes per pixel. It
		// fades in over 300 ms for network and disk loads but not for memory hits.
		userIconOption = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.login_icon_normal) 
			.cacheInMemory(true) 
			.showImageForEmptyUri(R.drawable.login_icon_normal) 
			.showImageOnFail(R.drawable.login_icon_normal) 
			.cacheInMemory(false) 
			.cacheOnDisc(true) 
			.considerExifParams(true) 
			.bitmapConfig(Bitmap.Config.RGB_565) 
			.displayer(new FadeInBitmapDisplayer(300, true, true, false)) 
			.build();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The tracer is made here rather than in onCreate and is used only by onClick.
		tracer = new Tracer(mContext);

		root = inflater.inflate(R.layout.layout_fragment_menu_right,
				null);
		// The menu takes the width SlidingActivity shares for the side panel and the full height
		// of the parent.
		root.setLayoutParams(new FrameLayout.LayoutParams(
				SlidingActivity.leftWigth, FrameLayout.LayoutParams.MATCH_PARENT));
		mLocalCachDataManagerByFile = new LocalCachDataManagerByFile(mContext);
		initUI(root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private  void initUI(View view) {
		user_icon = (ImageView) view.findViewById(R.id.user_icon);
		userNameTv = (TextView) view.findViewById(R.id.prompt_txt);
		rightview_login_ll = (LinearLayout) view.findViewById(R.id.rightview_login_ll);
		rightview_login_ll.setOnClickListener(this);
		
		// subids, imgids and txtids are parallel arrays indexed together, so they must stay the
		// same length and order. For example, i = 2 gives sublayout3 the downloadoffline icon and
		// the offline button text.
		int[] subids = new int[] { R.id.sublayout1, R.id.sublayout2,
				R.id.sublayout3, R.id.sublayout4, R.id.sublayout5,
				R.id.sublayout6 };
		int[] imgids = new int[] { R.drawable.collection,
				R.drawable.fadeback, 
				R.drawable.downloadoffline,
				R.drawable.day_model,
				R.drawable.push_switch_on,
				R.drawable.setting };
		int[] txtids = new int[] {R.string.right_fragment_collection,
				R.string.right_fragment_fadback,
				R.string.right_fragment_outline_button_text,
				R.string.right_fragment_night_button_text,
				R.string.right_fragment_push_button_text,
				R.string.right_fragment_setting};
		// Every sublayout must contain R.id.image and R.id.txt, or the loop throws a
		// NullPointerException.
		for (int i = 0; i < subids.length; i++) {
			View subview = view.findViewById(subids[i]);
			ImageView iamge = (ImageView) subview.findViewById(R.id.image);
			TextView txt = (TextView) subview.findViewById(R.id.txt);
			iamge.setImageResource(imgids[i]);
			txt.setText(getResources().getString(txtids[i]));
			subview.setOnClickListener(this);
		}
		
		// The offline download entry, which setViewEnable toggles.
		right_fragment_outline_fl = view.findViewById(R.id.sublayout3);
		// The loop always sets the push icon to on, so it is corrected here from the stored
		// switch.
		pushSwitch = (ImageView) view.findViewById(R.id.sublayout5).findViewById(R.id.image);
		if(PushUtil.getPushSwitch(mContext)) {
			//开启
			pushSwitch.setImageResource(R.drawable.push_switch_on);
		} else {
			//关闭
			pushSwitch.setImageResource(R.drawable.push_switch_off);
		}
		
		// From here on, root is the inner R.id.root layout, so resetViewRes, onResume and
		// setViewEnable search only inside it.
		root = (LinearLayout) view.findViewById(R.id.root);
		// Runs last so the day/night label and icon replace the defaults the loop set for
		// sublayout4.
		resetViewRes();
	}

	/**
	 * When pageColorState is true (night), the entry offers the day text and day_model icon, and
	 * the separators, text color and background switch to their night resources. The final call
	 * casts the host to SlidingActivity, so any other host throws ClassCastException.
	 */
	public void resetViewRes() {
		View sub4 = root.findViewById(R.id.sublayout4);
		((TextView) sub4.findViewById(R.id.txt)).setText(YokaConfig.pageColorState ? R.string.right_fragment_day_button_text
				: R.string.right_fragment_night_button_text);
		((ImageView) sub4.findViewById(R.id.image)).setImageResource(YokaConfig.pageColorState ? R.drawable.day_model
				: R.drawable.night_model);
		int[] resids = new int[] { R.id.line1, R.id.line2, R.id.line3,
				R.id.line4, R.id.line5 };
		for (int id : resids) {
			root.findViewById(id).setBackgroundResource(YokaConfig.pageColorState ? R.drawable.left_right_menu_line_night
					: R.drawable.left_right_menu_line);
		}
		int color = getResources().getColor(
				YokaConfig.pageColorState ? R.color.left_right_menu_txt_night
						: R.color.left_right_menu_txt);
		userNameTv.setTextColor(color);
		root.setBackgroundResource(YokaConfig.pageColorState ? R.drawable.right_bg_night
				: R.drawable.right_menue_bg);

		((SlidingActivity) getActivity()).resitView();

	}
	
	private LocalCachDataManagerByFile mLocalCachDataManagerByFile;
	@Override
	public void onClick(View v) {
		// Each entry that opens a screen applies the same slide-in-from-right transition.
		switch (v.getId()) {
		case R.id.rightview_login_ll:
			Intent loginIntent = new Intent(mActivity, LoginActivity.class);
			startActivity(loginIntent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.sublayout1:
			Intent collectintent = new Intent();
			collectintent.setClass(mContext, NewsFavoritesActivity.class);
			startActivity(collectintent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			tracer.trace("1003021");
			break;
		case R.id.sublayout2:
			Intent feedintent = new Intent();
			feedintent.setClass(mContext, FeedbackActivity.class);
			startActivity(feedintent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			tracer.trace("1003023");
			break;
		case R.id.sublayout3:
			tracer.trace("1003027");
			downLoadOfflineData();
			break;
		case R.id.sublayout4:
			tracer.trace("1003028");
			// The new state is stored as "1" when switching to night (true) and "-1" when
			// switching to day (false). For example, false becomes true and "1" is saved.
			HashMap<String, String> pageColorStateMap = new HashMap<String, String>();
			if (YokaConfig.pageColorState) {
				YokaConfig.pageColorState = false;
				pageColorStateMap.put("pageStateColor", "-1");
			} else {
				YokaConfig.pageColorState = true;
				pageColorStateMap.put("pageStateColor", "1");
			}
			SharedPreferDayNightDBService sharedPreferDayNightDBService = new SharedPreferDayNightDBService(
					mContext);
			sharedPreferDayNightDBService.saveDayNightState(pageColorStateMap);
			// The broadcast tells other registered components to redraw for the new mode.
			Intent intent = new Intent();
			intent.setAction("com.calnelor.android.portal.daynight.switch");
			getActivity().sendBroadcast(intent);
			((RightFragment) getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.right_frame)).resetViewRes();
			((TabCenterFragment) getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.center_frame)).resetViewRes();
			// The right_frame fragment and the TabCenterFragment in center_frame are refreshed
			// first, then this instance itself.
			resetViewRes();
			break;
		case R.id.sublayout5:
			tracer.trace("1003029");
			PushUtil.newInstance(mContext);
			// The switch is read before it changes. If it is on, the icon shows off, JPush and the
			// app's push service stop, and false is saved. Otherwise each step is reversed and
			// true is saved.
			if(PushUtil.getPushSwitch(mContext)) {
				//开启push
				pushSwitch.setImageResource(R.drawable.push_switch_off);
				// 关闭推送
				JPushInterface.stopPush(mContext);
				PushManager.newInstance(mContext).cancelPushService();
				PushUtil.newInstance(mContext).setPushSwitch(false);
				YokaLog.d(TAG, "Push关闭！");
				
			} else {
				//关闭push
				pushSwitch.setImageResource(R.drawable.push_switch_on);
				// 恢复推送
				JPushInterface.resumePush(mContext);
				PushManager.newInstance(mContext).restartPushService("重新开启push");
				PushUtil.newInstance(mContext).setPushSwitch(true);
				YokaLog.d(TAG, "Push开启！");
			}
			break;
		case R.id.sublayout6:
			Intent settingIntent = new Intent(mActivity, SettingActivity.class);
			startActivity(settingIntent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		// Runs each time the menu comes back into view, for example after LoginActivity closes, so
		// the header reflects the current login state.
		YokaLog.e("-----", "----onResume--");
		super.onResume();
		// Favorites is re-enabled on every resume.
		root.findViewById(R.id.sublayout1).setEnabled(true);
		checkLoginIConState();
	}
	
	/**
	 * Enables or disables the offline download entry (sublayout3) and the day/night entry
	 * (sublayout4).
	 */
	public void setViewEnable(boolean isEnable){
		
		right_fragment_outline_fl.setEnabled(isEnable);
		View sub4 = root.findViewById(R.id.sublayout4);
		sub4.setEnabled(isEnable);

	}
	
	private void downLoadOfflineData() {
		// Without a network the user only gets a toast. If checkNetStateType returns true, a
		// dialog replaces the screen change, and the download screen opens only when neither check
		// stops it.
		if (!YokaUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, R.string.network_exception, Toast.LENGTH_LONG).show();
		} else if(YokaUtil.checkNetStateType(mContext)){
			YokaUtil.showDialog(mActivity);
		} else {
			Intent intent = new Intent(mContext, DownloadOffLineActivity.class);
			mActivity.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	
	public  void checkLoginIConState() {
		
		// When logged in and no avatar is cached yet, the image is fetched and rounded, then
		// stored in YokaConfig.BitmapDrawable so later calls reuse it without loading again.
		if(YokaConfig.user != null){
			YokaLog.e("99999999", YokaConfig.user.getAvatar());
			if(YokaConfig.BitmapDrawable == null){
				
				imageLoader.displayImage(YokaConfig.user.getAvatar(), user_icon,userIconOption,new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// If no bitmap arrives, the placeholder stays and the cache stays null, so
						// the next resume tries again.
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							BitmapDrawable bitmapDrawable = new BitmapDrawable(BitmapUtil.toRoundCorner(loadedImage));
							YokaConfig.BitmapDrawable = bitmapDrawable;
							imageView.setImageDrawable(bitmapDrawable);
						}
					}
					
				});
			}else{
			
				user_icon.setImageDrawable(YokaConfig.BitmapDrawable);
			}
			userNameTv.setText(YokaConfig.user.getUsername());
			// The header stops responding to taps while a user is logged in.
			rightview_login_ll.setClickable(false);
			
		}else{
			// When logged out, the header shows the default icon and a login prompt and becomes
			// tappable, which opens LoginActivity.
			user_icon.setImageResource(R.drawable.right_login_icon_bg);
			userNameTv.setText("立即登录");
			rightview_login_ll.setClickable(true);

		}
		
	}
}
