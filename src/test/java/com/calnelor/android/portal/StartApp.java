package com.calnelor.android.portal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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
			AppDriver.settle(activity instanceof SlidingActivity ? 8000 : 500);
			System.out.println("Reached " + activity.getClass().getName());
			System.out.println("Saved " + AppDriver.snap(activity, step++ + "-" + activity.getClass().getSimpleName()));
			if (activity instanceof SlidingActivity) {
				break;
			}
			AppDriver.advance(1500);
			activity = AppDriver.follow();
		}
	}
}
