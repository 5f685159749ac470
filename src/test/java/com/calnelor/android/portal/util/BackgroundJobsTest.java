/*
 * Robolectric tests of the work the app does on its own at start. Each test calls
 * YokaApplication.onCreate again through appStarts, then checks three things: what the stub server
 * recorded in StubServer.store(), the YokaSP preferences, and the log file named by file_path.
 * freshInstall has to run first. It waits until the test environment's own start has written
 * register_state, then wipes every preference but uuid, the saved configuration file and the
 * server's records, so nothing from that start reaches the asserts. online swaps the active
 * network out and back, and the static ChannelFragment.PAGESIZE is reset because it outlives each
 * test.
 */
package com.calnelor.android.portal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.calnelor.android.portal.AppDriver;
import com.calnelor.android.portal.ChannelFragment;
import com.calnelor.android.portal.ShareSteps;
import com.calnelor.android.portal.YokaApplication;
import com.calnelor.android.portal.bean.Data;
import com.calnelor.android.portal.bean.DeviceInfo;
import com.calnelor.android.portal.constant.Url;
import com.calnelor.android.portal.slidingview.ui.SlidingActivity;
import com.calnelor.android.portal800.R;
import com.calnelor.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** What the app does by itself: device registration, the global configuration, usage logs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundJobsTest {

	Context app;
	/**
	 * The app's preferences. The tests read register_state, file_path, file_rows and a_id from
	 * them. For register_state, -1 means absent, 0 means a failed attempt
	 * (offlineStart_retriedLater) and 1 means registered.
	 */
	SharedPreferences yoka;
	ConnectivityManager connectivity;
	/**
	 * The active network as found at setup, kept so that online(true) can put back the same object
	 * after online(false) has cleared it.
	 */
	NetworkInfo network;

	/** A fresh install on a phone with an IMEI: what the test environment's own start of the app left is gone. */
	@Before
	public void freshInstall() throws Exception {
		ShareSteps.boot();
		app = ShareSteps.app();
		yoka = app.getSharedPreferences("YokaSP", Context.MODE_PRIVATE);
		// The environment's start of the app has registered (or failed to) once this is kept.
		for (int i = 0; i < 200 && !yoka.contains("register_state"); i++) {
			// At most 200 rounds of settle(50); if register_state never appears, setup goes on and
			// clears anyway.
			AppDriver.settle(50);
		}
		String uuid = yoka.getString("uuid", null);
		// Everything but uuid is cleared, so the device keeps its uuid while registration state,
		// log file path, row count and upload counter start over.
		yoka.edit().clear().putString("uuid", uuid).commit();
		// Deleting the saved configuration makes the first start of each test fetch it again,
		// which start_registersConfiguresAndLogs counts as one code 158 request.
		new File(app.getFilesDir(), "global_configKey_158_").delete();
		// Server records start empty, so devices(), received() and logs() hold only what this test
		// caused.
		StubServer.store().reset();
		// The IMEI the registration must send, asserted as aimei.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		network = connectivity.getActiveNetworkInfo();
		// PAGESIZE is static and keeps whatever an earlier test's configuration set; 20 is what
		// offlineStart_retriedLater expects when no configuration arrives.
		ChannelFragment.PAGESIZE = 20;
	}

	/**
	 * Re-runs onCreate on the same Application object as a new start, then settles so its
	 * background work can end before the asserts.
	 */
	void appStarts() {
		((YokaApplication) app).onCreate();
		AppDriver.settle(700);
	}

	void online(boolean on) {
		// With null as the active network info, code that asks getActiveNetworkInfo sees no
		// connection.
		shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
	}

	/** The lines of the log file being written. */
	List<String> currentLog() throws Exception {
		// Throws when file_path is not set, since new File((String) null) raises
		// NullPointerException.
		return Files.readAllLines(new File(yoka.getString("file_path", null)).toPath());
	}

	static long secondsSince2011() {
		Calendar c = Calendar.getInstance();
		c.set(2011, Calendar.FEBRUARY, 1, 0, 0, 0);
		// Calendar.set leaves the current milliseconds in place, so the count can be off by up to
		// one second, well inside the 600 s the test allows.
		return (System.currentTimeMillis() - c.getTimeInMillis()) / 1000;
	}

	/** Background duties: register once, fetch the page size, log use and upload full log files. */
	@Test
	public void start_registersConfiguresAndLogs() throws Exception {
		appStarts();
		assertEquals("860000000000001", StubServer.store().devices().get(0).get("aimei"));
		assertEquals(1, yoka.getInt("register_state", -1));
		// A second start with register_state 1 must not register again, so there is still one
		// device.
		appStarts();
		assertEquals(1, StubServer.store().devices().size());

		SlidingActivity main = ShareSteps.main();
		// Opening the main screen asked for the configuration (code 158) once, and the stub's
		// answer set the page size to 5.
		assertEquals(1, StubServer.store().received("158").size());
		assertEquals(5, ChannelFragment.PAGESIZE);
		// A later start reads the saved configuration: the news list asks for and shows five.
		ChannelFragment.PAGESIZE = 20;
		appStarts();
		main = ShareSteps.main();
		List<Map<String, String>> lists = StubServer.store().received("151");
		// The last news list request (code 151) is the one this start made, and it asks for the
		// saved five.
		assertEquals("5", lists.get(lists.size() - 1).get("count"));
		ListView news = ShareSteps.list(main.getWindow().getDecorView(), Data.class);
		int shown = 0;
		for (int i = 0; i < news.getCount(); i++) {
			// Only Data rows are counted, so any other rows in the list leave the total alone.
			shown += news.getItemAtPosition(i) instanceof Data ? 1 : 0;
		}
		assertEquals(5, shown);

		// Opening the right menu is logged; the 31st line starts a new file and the full one goes up.
		String line = currentLog().get(0);
		assertTrue(line, line.startsWith("1003001,"));
		// "1003001," is 8 characters, so substring(8) is the time field; it must be within 600 s
		// of the local count.
		assertEquals(secondsSince2011(), Long.parseLong(line.substring(8)), 600);
		File full = new File(yoka.getString("file_path", null));
		// Counts on from the rows already written, one per click. With 1 row there are 30 clicks,
		// and the 31st row rolls the file over.
		for (int rows = yoka.getInt("file_rows", 0); rows < 31; rows++) {
			main.findViewById(R.id.right_view).performClick();
		}
		AppDriver.settle(1000);
		Map<String, String> upload = StubServer.store().logs().get(0);
		// The upload carries the counter as it was, 0. It goes up only after a successful upload:
		// a_id is 1 below, yet stays 0 after the failed upload in log_rollsOverAndRetriesUpload.
		assertEquals("0", upload.get("aId"));
		String[] lines = upload.get("aLog").split("\\|");
		// The 30 lines of the full file are joined with '|'. The 31st line went into the new file,
		// which is why the current log has one line.
		assertEquals(30, lines.length);
		assertTrue(lines[29].startsWith("1003003,"));
		// The uploaded file is deleted once the upload succeeds.
		assertFalse(full.exists());
		assertEquals(1, currentLog().size());
		assertEquals(1, yoka.getInt("a_id", 0));
	}

	/** Offline at the first start: no registration, the default page size; both come right later. */
	@Test
	public void offlineStart_retriedLater() {
		online(false);
		appStarts();
		// The configuration is fetched by hand as well, so its failure offline is tested whatever
		// point of the start fetches it.
		new FetchGlobalConfig(app).execute();
		AppDriver.settle(500);
		// 0 rather than the absent -1, because a registration was tried and failed.
		assertEquals(0, yoka.getInt("register_state", -1));
		assertEquals(20, ChannelFragment.PAGESIZE);
		assertTrue(StubServer.store().devices().isEmpty());
		online(true);
		appStarts();
		new FetchGlobalConfig(app).execute();
		AppDriver.settle(500);
		assertEquals(1, yoka.getInt("register_state", -1));
		assertEquals(5, ChannelFragment.PAGESIZE);
		appStarts();
		// A third start, now with register_state 1, adds no second device.
		assertEquals(1, StubServer.store().devices().size());
	}

	/**
	 * Lines carry their parameters; a file holds 30; a failed upload keeps the files and the
	 * counter, and the next full file sends them all; without storage nothing is written.
	 */
	@Test
	public void log_rollsOverAndRetriesUpload() throws Exception {
		Tracer tracer = new Tracer(app);
		tracer.trace("1003012", "12", "1207");
		String first = yoka.getString("file_path", null);
		// A line is the code, the time in seconds, then each parameter, all joined with commas.
		assertTrue(currentLog().get(0).matches("1003012,\\d+,12,1207"));
		// 29 more lines fill the file to its 30.
		for (int i = 1; i < 30; i++) {
			tracer.trace("1003003");
		}
		assertEquals(30, currentLog().size());
		online(false);
		// The 31st line starts the second file. The upload of the first fails offline, so the
		// first file stays and a_id is still 0.
		tracer.trace("1003003");
		AppDriver.settle(500);
		String second = yoka.getString("file_path", null);
		assertTrue(new File(first).exists());
		assertEquals(0, yoka.getInt("a_id", 0));
		online(true);
		// The second file holds 1 line; 29 more fill it and the 30th call writes its 31st. The
		// upload then sends both full files, 60 lines, still with aId 0.
		for (int i = 0; i < 30; i++) {
			tracer.trace("1003003");
		}
		AppDriver.settle(1000);
		List<Map<String, String>> uploads = StubServer.store().logs();
		assertEquals(1, uploads.size());
		assertEquals("0", uploads.get(0).get("aId"));
		assertEquals(60, uploads.get(0).get("aLog").split("\\|").length);
		assertFalse(new File(first).exists() || new File(second).exists());
		assertEquals(1, yoka.getInt("a_id", 0));

		// With external storage unmounted the trace is dropped, so file_rows and the log keep the
		// single line the rollover left.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		tracer.trace("1003003");
		assertEquals(1, yoka.getInt("file_rows", 0));
		assertEquals(1, currentLog().size());
	}

	/** An ad tracking address whose host never answers is given up after the tracer's time-outs. */
	@Test
	public void adTrackerGivesUpOnASilentHost() throws Exception {
		// Bound to a free port with a backlog of 5 and never accepted, so the connection can be
		// made but no answer ever comes.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		try {
			// doInBackground is called straight on a plain thread, so join can bound how long it
			// runs.
			Thread track = new Thread(() -> new EntranceAdTracer(app).doInBackground("http://127.0.0.1:" + silent.getLocalPort() + "/track/ad-show?id=7"));
			track.start();
			// The tracer's connect and read time-outs together must end the call within 15 s.
			track.join(15000);
			assertFalse(track.isAlive());
		} finally {
			silent.close();
		}
	}

	/** A device that reports no model still gets its requests built, the model header empty. */
	@Test
	public void requestsWithoutADeviceModel() {
		DeviceInfo device = DeviceInfoUtil.getDeviceInfo(app);
		String model = device.getDeviceModel();
		// Header building reads this same DeviceInfo, so the model is put back in finally;
		// otherwise later tests would see null.
		device.setDeviceModel(null);
		try {
			// The hmd header is present with an empty value, both in a GET header and in the
			// upload-image header.
			assertEquals("", HeaderUtil.constructGetHeader(app, "http://mobile.portal.example/track/ad-show?id=7", "115").getFirstHeader("hmd").getValue());
			assertEquals("", HeaderUtil.constructHeader4Url(app, null, "176", Url.uploadImageUrl).getFirstHeader("hmd").getValue());
		} finally {
			device.setDeviceModel(model);
		}
	}
}
