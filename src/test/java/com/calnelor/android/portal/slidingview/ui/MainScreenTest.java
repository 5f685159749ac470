/*
 * Robolectric tests of SlidingActivity's own jobs: switching between day and night from the right
 * menu, and the two-press back exit. Every test starts from a booted app in day mode, with an
 * empty activity stack and no recorded process kills. The screen is opened through launch, which
 * discards the intents started during startup. Night colours are checked by reading the
 * ColorDrawable backgrounds of views and comparing them with the colour resources.
 */
package com.calnelor.android.portal.slidingview.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnelor.android.portal.ActivityManager;
import com.calnelor.android.portal.AppDriver;
import com.calnelor.android.portal.service.UpdateApkService;
import com.calnelor.android.portal.tab.community.PostDetailActivity;
import com.calnelor.android.portal800.R;
import com.calnelor.client.YokaConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The main screen's own jobs: day and night from the right menu, and leaving the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

	private SlidingActivity main;

	@Before
	public void start() {
		AppDriver.boot();
		// Day mode, so the menu row starts with the label for switching to night.
		YokaConfig.pageColorState = false;
		ActivityManager.getActivityManagerInstance().clearAllStack();
		ShadowProcess.clearKilledProcesses();
		main = launch();
	}

	private static SlidingActivity launch() {
		SlidingActivity main = AppDriver.launch(SlidingActivity.class, new Intent());
		AppDriver.settle(1500);
		while (AppDriver.nextStarted() != null) {
			// the update offer at start is not part of these jobs
		}
		return main;
	}

	private static int color(View view) {
		// The background must be a plain ColorDrawable; any other kind throws ClassCastException.
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	private int color(int id) {
		return main.getResources().getColor(id);
	}

	/**
	 * A full key press, down and then up.
	 */
	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void dayNightJob() {
		// The TabHost lives in the fragment inside center_frame, and tabs are switched by tag.
		android.widget.TabHost tabs = (android.widget.TabHost) main.getSupportFragmentManager()
				.findFragmentById(R.id.center_frame).getView().findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("community");
		AppDriver.settle(500);
		View community = main.getSupportFragmentManager().findFragmentById(R.id.center_frame)
				.getChildFragmentManager().findFragmentByTag("community").getView();
		community.findViewById(R.id.right_view).performClick();
		AppDriver.advance(300);
		View modeRow = main.findViewById(R.id.sublayout4);
		assertEquals("夜间模式", ((TextView) modeRow.findViewById(R.id.txt)).getText().toString());
		modeRow.performClick();
		AppDriver.settle(300);
		assertEquals("日间模式", ((TextView) modeRow.findViewById(R.id.txt)).getText().toString());
		assertEquals(color(R.color.root_view_background_color_night), color(main.findViewById(R.id.sliding_rl)));
		assertEquals(color(R.color.top_footbar_bar_night), color(community.findViewById(R.id.topbar)));
		main.showCenter();
		AppDriver.advance(300);
		tabs.setCurrentTabByTag("information");
		AppDriver.settle(500);
		assertEquals(color(R.color.root_view_background_color_night), color(main.findViewById(R.id.rootRL)));
		assertEquals(color(R.color.load_more_txt_night), ((Button) main.findViewById(R.id.load_more)).getCurrentTextColor());
		// A screen opened after the switch also starts in night colours.
		main.startActivity(new Intent(main, PostDetailActivity.class).putExtra("tid", "101"));
		assertEquals(color(R.color.root_view_background_color_night), color(AppDriver.follow().findViewById(R.id.root)));
		AppDriver.back();

		// Clearing the flag and rerunning the application's onCreate shows that night mode was
		// saved and is read back at start.
		YokaConfig.pageColorState = false;
		RuntimeEnvironment.getApplication().onCreate();
		main = launch();
		assertTrue(YokaConfig.pageColorState);
		assertEquals(color(R.color.root_view_background_color_night), color(main.findViewById(R.id.sliding_rl)));
		main.showRight();
		AppDriver.advance(300);
		// The switch back to day is saved as well: after another onCreate the flag is false.
		main.findViewById(R.id.sublayout4).performClick();
		RuntimeEnvironment.getApplication().onCreate();
		assertFalse(YokaConfig.pageColorState);
	}

	@Test
	public void exitJob() {
		// The first back only warns. The second, right after it, finishes the screen, kills the
		// process, stops UpdateApkService and empties the activity stack.
		back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(UpdateApkService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, ActivityManager.getActivityManagerInstance().getStackSize());
	}

	/** Back closes an open menu first; a second back after 1.5 s only warns again. */
	@Test
	public void secondBackCountsOnlyWithinOneAndAHalfSeconds() throws Exception {
		main.showRight();
		AppDriver.advance(300);
		// With the menu open, back only closes the menu and shows no toast.
		back();
		AppDriver.advance(300);
		assertFalse(main.mSlidingMenu.isSliding());
		assertEquals(0, ShadowToast.shownToastCount());

		back();
		assertEquals(1, ShadowToast.shownToastCount());
		// 1.7 s after the first warning is past the 1.5 s window, so this back warns again instead
		// of exiting.
		Thread.sleep(1700);
		back();
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());
		// 1 s after the second warning is within the window, so this back exits.
		Thread.sleep(1000);
		back();
		assertTrue(main.isFinishing());
	}
}
