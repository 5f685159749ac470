/*
 * Tests call boot, then launch, follow, back, backTo and newIntent to walk through the app's
 * screens, with settle and advance letting work finish in between. All of these share one static
 * back stack, which stack() empties when the application object changes between tests. runDue is
 * the one place the main looper runs, and it moves the clock on as tasks run, so views that post
 * themselves again reach their end.
 */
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
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Runs the app as its host would: the stand-in server up, storage mounted, activities started in
 * turn, each covering the one before it as the system's back stack does.
 */
public final class AppDriver {

	/** The screens of this test's back stack, the shown one first; only it is resumed. */
	private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	/** The application the stack belongs to: each test has its own. */
	private static Object stackOf;

	private AppDriver() {
	}

	/** Starts the stand-in server with its data as shipped, and mounts external storage. */
	public static void boot() {
		StubServer.start();
		// The store is reset on every boot, so data changed by one test never reaches the next.
		StubServer.store().reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper while background work (requests, image loads) finishes, for about ms of wall time. */
	public static void settle(long ms) {
		// Measured in wall time, because background threads finish in real time while the looper
		// runs on Robolectric's clock; the 20ms sleep gives them time to post results.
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
		// One last pass runs anything posted during the final sleep.
		runDue(0);
	}

	/** Moves the app's clock on, running what falls due. */
	public static void advance(long ms) {
		// end is on the shadow clock; runDue moves it 1ms per task, and the rest is added, so the
		// clock always lands on end: advance(100) from 1000 with 30 due tasks reaches 1030, then
		// gets 70 more.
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
		// A zero time means nothing is queued; with until at 0 the limit is now, which the 1ms
		// steps push forward, so tasks posted with short delays come due as well.
		for (Duration next; !(next = looper.getNextScheduledTaskTime()).isZero()
				&& next.toMillis() <= Math.max(until, SystemClock.uptimeMillis());) {
			looper.runOneTask();
			if (until > 0 || ++ran % 10 == 0) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			}
		}
		// idle runs whatever is due at the clock the loop left.
		looper.idle();
	}

	/**
	 * Starts the activity over the shown one, as the system would: what moves on screen (a fling)
	 * finishes first with the clock going on, finished screens are taken down and the covered one
	 * is paused and stopped, so that no idle inside a lifecycle step meets a runnable that
	 * re-posts itself at a frozen clock.
	 */
	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// On the first launch of a test, the emptied stack gives null and no screen is covered.
		ActivityController<? extends Activity> covered = stack().peek();
		// A finishing screen is not paused here; takeDownFinished handles it.
		if (covered != null && covered.get().isResumed() && !covered.get().isFinishing()) {
			runDue(0);
			covered.pause();
			runDue(0);
			covered.stop();
		}
		takeDownFinished();
		runDue(0);
		// Pushed before setup, so the new screen is on the stack while its create and resume run.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		screens.push(controller);
		T activity = controller.setup().get();
		// A phone measures a new window again once its insets arrive, and a pager tells the page
		// it just made that it is shown (setPrimaryItem) only on that second pass.
		View decor = activity.getWindow().getDecorView();
		// Every view is marked, so measure and layout run again instead of being skipped as
		// unchanged; the decor keeps its current size, measured exactly.
		forceLayout(decor);
		decor.measure(MeasureSpec.makeMeasureSpec(decor.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(decor.getHeight(), MeasureSpec.EXACTLY));
		decor.layout(decor.getLeft(), decor.getTop(), decor.getRight(), decor.getBottom());
		runDue(0);
		return activity;
	}

	/** Back: the shown screen finishes and is taken down, and the one beneath comes back, which it returns. */
	public static Activity back() {
		return back(null);
	}

	/**
	 * Back from a screen started for a result with the intent {@code asked}: the one beneath is
	 * given its result before it resumes.
	 */
	public static Activity back(Intent asked) {
		// At least one screen must have been launched in this test, or shown is null.
		ActivityController<? extends Activity> shown = stack().peek();
		runDue(0);
		if (!shown.get().isFinishing()) {
			shown.get().finish();
		}
		takeDownFinished();
		ActivityController<? extends Activity> beneath = screens.peek();
		// Back from the last screen empties the stack and returns null.
		if (beneath == null) {
			return null;
		}
		runDue(0);
		// restart brings the covered screen through onRestart and onStart; resume follows after
		// any result.
		beneath.restart();
		if (asked != null) {
			// The finished screen's result code and data are handed over as an activity result
			// before the screen beneath resumes.
			shadowOf(beneath.get()).receiveResult(asked, shadowOf(shown.get()).getResultCode(),
					shadowOf(shown.get()).getResultIntent());
		}
		beneath.resume();
		runDue(0);
		return beneath.get();
	}

	/** Goes back until this screen is shown again. */
	public static void backTo(Activity screen) {
		// screen must be on this test's stack; each pass removes one screen.
		while (stack().peek().get() != screen) {
			back();
		}
	}

	/** The system hands a shown or covered screen a new intent: the screens over it are closed, it gets the intent and is shown. */
	public static void newIntent(Activity screen, Intent intent) {
		backTo(screen);
		runDue(0);
		stack().peek().newIntent(intent);
		runDue(0);
	}

	/** This test's stack, emptied when the test is a new one. */
	private static Deque<ActivityController<? extends Activity>> stack() {
		// Compared by identity; a new application object means a new test, and every controller
		// from before is dropped without being taken down.
		if (stackOf != RuntimeEnvironment.getApplication()) {
			screens.clear();
			stackOf = RuntimeEnvironment.getApplication();
		}
		return screens;
	}

	/** Destroys the finished screens: the shown one, paused and stopped first, and those beneath it, stopped already. */
	private static void takeDownFinished() {
		ActivityController<? extends Activity> shown = stack().peek();
		// Iterates from the shown screen down and removes entries through the iterator, so the
		// deque can change during the loop.
		for (Iterator<ActivityController<? extends Activity>> i = screens.iterator(); i.hasNext();) {
			ActivityController<? extends Activity> screen = i.next();
			if (screen.get().isFinishing()) {
				// Only the shown screen can still be resumed or started; those beneath were paused
				// and stopped when they were covered.
				if (screen == shown) {
					if (screen.get().isResumed()) {
						screen.pause();
					}
					screen.stop();
				}
				screen.destroy();
				i.remove();
			}
		}
	}

	private static void forceLayout(View v) {
		v.forceLayout();
		// Recurses into every child of a ViewGroup; a plain View ends the loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			forceLayout(((ViewGroup) v).getChildAt(i));
		}
	}

	/** The next activity the app asked for, or null. */
	public static Intent nextStarted() {
		// Each call takes one intent off the application's queue of started activities, so that
		// intent is not returned again.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity the app asked for last, as the system would, or returns null when it asked for none. */
	@SuppressWarnings("unchecked")
	public static Activity follow() {
		Intent next = nextStarted();
		// An intent with no component, such as an implicit one, is left unstarted and gives null.
		if (next == null || next.getComponent() == null) {
			return null;
		}
		try {
			// The class named in the intent is loaded and assumed to be an Activity; a name that
			// can't be found becomes an IllegalStateException.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return launch(type, next);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Saves what the activity shows as target/screens/name.png. */
	public static File snap(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// Each side is at least 1, because createBitmap rejects a size of zero, which a decor not
		// yet laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory; missing folders are created before the
		// file is written.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
