/*
 * Walks the app from its launcher intent through each activity it starts, up to the main
 * SlidingActivity, printing each class reached and saving a picture of it through AppDriver.snap.
 * Native graphics mode makes the saved pictures show real drawing. Before the last picture, tabBar
 * moves the main screen's tab buttons into the tab bar.
 */
package com.calnelor.android.portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.calnelor.android.portal.slidingview.ui.SlidingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the stand-in server up, then the app from its launcher intent on a phone-like screen.
 * Prints each activity it reaches and saves its picture under target/screens/.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.boot();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = AppDriver.launch(LoadActivity.class, launcher);
		int step = 1;
		while (activity != null) {
			// The main screen gets 8000 ms for its loads; start-up screens get 500 ms.
			AppDriver.settle(activity instanceof SlidingActivity ? 8000 : 500);
			System.out.println("Reached " + activity.getClass().getName());
			if (activity instanceof SlidingActivity) {
				tabBar((TabHost) activity.findViewById(android.R.id.tabhost));
			}
			// The step number orders the saved files, e.g. 1-LoadActivity first.
			System.out.println("Saved " + AppDriver.snap(activity, step++ + "-" + activity.getClass().getSimpleName()));
			if (activity instanceof SlidingActivity) {
				break;
			}
			// Otherwise 1500 ms pass so start-up timers can fire, and follow() returns the next
			// activity; null also ends the loop.
			AppDriver.advance(1500);
			activity = AppDriver.follow();
		}
	}

	/**
	 * Robolectric's TabHost leaves the tab buttons on the host itself, one over the other; a phone
	 * shows them side by side in the tab bar, the current one selected.
	 */
	private static void tabBar(TabHost host) {
		// These three tags must match the host's tab specs, or no indicator is found for that tag.
		for (String tag : new String[] {"information", "community", "vision"}) {
			View button = shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView();
			host.removeView(button);
			// Width 0 with weight 1 gives each of the three buttons a third of the bar.
			button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			host.getTabWidget().addView(button);
			// Only the current tab is marked selected, so just its indicator draws as selected.
			button.setSelected(tag.equals(host.getCurrentTabTag()));
		}
		AppDriver.advance(20);
	}
}
