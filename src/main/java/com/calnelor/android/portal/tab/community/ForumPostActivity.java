/*
 * Shows one forum's posts on a two-tab pager, with a cursor bar under the tab buttons and a send
 * button that leads to posting. onCreate reads the "fid" and "name" extras, then initView wires
 * the pager, the tabs and the back and send buttons, and finishes by applying day or night colours
 * through resetViewRes. Tab taps and page changes both move the cursor through changeCurserImage,
 * and onPageSelected also recolours the tab labels. Posting needs a non-null YokaConfig.user:
 * without one the send button goes to LoginActivity first, and onActivityResult moves on to
 * SendPostActivity once a user exists.
 */
package com.calnelor.android.portal.tab.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnelor.android.portal.BaseActivity;
import com.calnelor.android.portal.extra.CenterFrameLayout;
import com.calnelor.android.portal.login.LoginActivity;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

/**
 * 版块帖子
 */
public class ForumPostActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Forum id from the "fid" extra; it is forwarded unchanged to SendPostActivity.
	 */
	private String fid;
	/**
	 * Title text from the "name" extra; it is shown in the center_view title.
	 */
	private String name;
	private Button forum_club;
	private Button forum_plate;
	private View tittl_dividerline;
	private View topbar;
	private TextView titleText;
	private ImageView right_view;
	private CenterFrameLayout centerLayout;
	private RelativeLayout post_rl;
	/**
	 * Request code for SendPostActivity; on RESULT_OK, onActivityResult switches back to page 0.
	 */
	protected static final int SENDPOST_BACK = 200;
	/**
	 * This screen's own pager.
	 */
	private ViewPager clubViewPage;
	private ImageView cursor;
	private int m;
	private float mCurrentCheckedRadioLeft;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	private ImageView settingButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_post);
		fid = this.getIntent().getStringExtra("fid");
		name = this.getIntent().getStringExtra("name");
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		clubViewPage = (ViewPager) findViewById(R.id.forum_list_view_pager);
		forum_club = (Button) findViewById(R.id.forum_club);
		forum_club.setOnClickListener(this);
		forum_plate = (Button) findViewById(R.id.forum_plate);
		forum_plate.setOnClickListener(this);
		boolean pageColorState = YokaConfig.pageColorState;
		View view = findViewById(R.id.line);
		view.setBackgroundResource(pageColorState ? R.color.litview_divider_line1_night_color : R.color.litview_divider_line1_day_color);
		post_rl = (RelativeLayout) findViewById(R.id.post_rl);		
		cursor = (ImageView) findViewById(R.id.forum_cursor);
		// The cursor and the first tab's colour are set by hand here because the page listener is
		// attached only after setCurrentItem(0), so no onPageSelected runs for the first page.
		changeCurserImage(0);
		forum_club.setTextColor(getResources().getColor(R.color.club_radiobutton_check));
		final ForumPageAdapter mViewPagerAdapter = new ForumPageAdapter(getSupportFragmentManager());
		clubViewPage.setAdapter(mViewPagerAdapter);
		clubViewPage.setCurrentItem(0);
		clubViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					changeCurserImage(0);
					forum_club.setTextColor(getResources().getColor(R.color.club_radiobutton_check));
					forum_plate.setTextColor(getResources().getColor(R.color.club_radiobutton_normal));
				} else if (position == mViewPagerAdapter.getCount() - 1) {
					changeCurserImage(1);
					forum_plate.setTextColor(getResources().getColor(R.color.club_radiobutton_check));
					forum_club.setTextColor(getResources().getColor(R.color.club_radiobutton_normal));
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		final ImageView left_view = (ImageView) findViewById(R.id.left_view);
		left_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				exitCurrentActivity(ForumPostActivity.this);
			}
		});
		right_view = (ImageView) findViewById(R.id.right_view);
		right_view.setBackgroundResource(R.drawable.send_click);
		// If no user is logged in, the login screen opens and onActivityResult resumes the send
		// flow under LOGIN_BACK; otherwise the send screen opens directly with this forum's fid.
		right_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (YokaConfig.user == null) {
					Intent intent = new Intent(ForumPostActivity.this, LoginActivity.class);
					startActivityForResult(intent, LOGIN_BACK);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);// 定义跳转动画
				} else {
					Intent intent = new Intent(ForumPostActivity.this, SendPostActivity.class);
					intent.putExtra("fid", fid);
					startActivityForResult(intent, SENDPOST_BACK);
				}
			}
		});
		titleText = (TextView) findViewById(R.id.center_view);
		titleText.setText(this.name);
		tittl_dividerline = findViewById(R.id.tittl_dividerline);
		topbar = findViewById(R.id.topbar);

		centerLayout = (CenterFrameLayout) findViewById(R.id.rootFL);
		// Runs last because it needs centerLayout, tittl_dividerline, topbar, post_rl and
		// titleText, all of which are looked up above.
		resetViewRes();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// resultCode is ignored; only whether YokaConfig.user is now set decides.
		case LOGIN_BACK:
			if (YokaConfig.user != null) {
				Intent intent = new Intent(ForumPostActivity.this, SendPostActivity.class);
				intent.putExtra("fid", fid);
				startActivityForResult(intent, SENDPOST_BACK);
			}
			break;
		// A post was sent: the first page, where it shows, comes to the front.
		case SENDPOST_BACK:
			if (resultCode == RESULT_OK) {
				clubViewPage.setCurrentItem(0);
			}
			break;
		}
		// The base class is still called for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request code for LoginActivity; it is declared below its first use, which Java allows for
	 * fields.
	 */
	private static final int LOGIN_BACK = 2005;

	/**
	 * YokaConfig.pageColorState is read on each call, so a later call picks up a theme that
	 * changed since the screen was built.
	 */
	private void resetViewRes() {
		boolean pageColorState = YokaConfig.pageColorState;
		int bgColor = pageColorState ? R.color.root_view_background_color_night : R.color.root_view_background_color;
		int tittleLineColor = pageColorState ? R.color.topbar_bottom_night : R.color.topbar_bottom;
		centerLayout.setBackgroundResource(bgColor);
		tittl_dividerline.setBackgroundResource(tittleLineColor);
		topbar.setBackgroundResource(pageColorState ? R.color.top_footbar_bar_night : R.color.top_footbar_bar);
		post_rl.setBackgroundResource(pageColorState ? R.color.top_footbar_bar_night : R.color.top_footbar_bar);
		if (titleText != null) {
			titleText.setTextColor(pageColorState ? getResources().getColor(R.color.club_username_night) : getResources()
					.getColor(R.color.club_username_day));
		}
	}

	/**
	 * 根据选中的标签设置游标的宽度和位置
	 * 
	 * @param i
	 */
	private void changeCurserImage(int i) {
		@SuppressWarnings("cast")
		DisplayMetrics dm = new DisplayMetrics();
		// The width is re-read from the display on every call, so the cursor is sized for the
		// current screen width.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
		int screenW = dm.widthPixels;
		// For example, on a 720-pixel-wide screen the width is (720 - 320) / 2 = 200, and i == 1
		// gives leftMargin 360 + 80 = 440. Any other i updates only the width and keeps the
		// previous margin.
		params.width = (screenW - 320) / 2;
		if (i == 0) {
			params.leftMargin = 80;
		} else if (i == 1) {
			params.leftMargin = screenW / 2 + 80;
		}
		cursor.setLayoutParams(params);
	}

	/**
	 * Converts dp to pixels by the display density and rounds half up, e.g. 10 dp at density 1.5
	 * gives (int) (15 + 0.5) = 15.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		// Moves the cursor at once and then asks the pager to show the matching page. Page 1 is
		// assumed here to be the plate tab.
		switch (v.getId()) {
		case R.id.forum_club:
			changeCurserImage(0);
			clubViewPage.setCurrentItem(0);
			
			break;
		case R.id.forum_plate:
			changeCurserImage(1);
			clubViewPage.setCurrentItem(1);
			
			break;
		}
	}

}
