package com.calnelor.android.portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.calnelor.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** Runs the app as its host would: the stand-in server up, storage mounted, activities started in turn. */
public final class AppDriver {

	private AppDriver() {
	}

	/** Starts the stand-in server with its data as shipped, and mounts external storage. */
	public static void boot() {
		StubServer.start();
		StubServer.store().reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper while background work (requests, image loads) finishes, for about ms of wall time. */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			runDue(0);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		} while (System.currentTimeMillis() < end);
		runDue(0);
	}

	/** Moves the app's clock on, running what falls due. */
	public static void advance(long ms) {
		long end = SystemClock.uptimeMillis() + ms;
		runDue(end);
		if (SystemClock.uptimeMillis() < end) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
		}
	}

	/**
	 * Runs the main looper's tasks due by {@code until} (or by now, if later) one at a time, the
	 * clock a millisecond on after each (after every tenth while only settling), as time passes
	 * on a phone: a view that re-posts itself until its animation ends (Gallery's fling) would
	 * otherwise run for ever at one instant.
	 */
	private static void runDue(long until) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		int ran = 0;
		for (Duration next; !(next = looper.getNextScheduledTaskTime()).isZero()
				&& next.toMillis() <= Math.max(until, SystemClock.uptimeMillis());) {
			looper.runOneTask();
			if (until > 0 || ++ran % 10 == 0) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			}
		}
		looper.idle();
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		T activity = controller.setup().get();
		// A phone measures a new window again once its insets arrive, and a pager tells the page
		// it just made that it is shown (setPrimaryItem) only on that second pass.
		View decor = activity.getWindow().getDecorView();
		forceLayout(decor);
		decor.measure(MeasureSpec.makeMeasureSpec(decor.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(decor.getHeight(), MeasureSpec.EXACTLY));
		decor.layout(decor.getLeft(), decor.getTop(), decor.getRight(), decor.getBottom());
		runDue(0);
		return activity;
	}

	private static void forceLayout(View v) {
		v.forceLayout();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			forceLayout(((ViewGroup) v).getChildAt(i));
		}
	}

	/** The next activity the app asked for, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity the app asked for last, as the system would, or returns null when it asked for none. */
	@SuppressWarnings("unchecked")
	public static Activity follow() {
		Intent next = nextStarted();
		if (next == null || next.getComponent() == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return launch(type, next);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Saves what the activity shows as target/screens/name.png. */
	public static File snap(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
