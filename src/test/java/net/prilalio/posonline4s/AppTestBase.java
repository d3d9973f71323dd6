/*
 * Base class for the Robolectric tests. Before each test it starts and resets BackendServer, nulls
 * cached static fields of app classes by reflection, and clears JPushInterface's stopped flag.
 * waitFor lets a test poll a condition while the main looper runs.
 */
package net.prilalio.posonline4s;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendServer;

/** Starts the backend stand-in with its seed data before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startBackend() throws Exception {
		BackendServer.start();
		BackendServer.reset();
		// Robolectric gives each test a new application and database; drop what the last one cached.
		for (String f : new String[] { "PosOnlineApp.mHelper", "bean.CollectPoiInfo.poiDao",
				"bean.MessageParcelable.msgDao", "bean.User.userDao", "ui.MainActivity.mObject",
				"ui.LocationServiceActivity.mObject", "pref.MsgDBPref.mMsgDBPref", "pref.MsgDBPref.msgDao",
				"pref.PoiDBPref.mPoiDBPref" }) {
			// Each entry is a class path under net.prilalio.posonline4s plus a field name, split
			// at the last dot. For example, bean.User.userDao gives class bean.User and field
			// userDao. The fields are static, so set takes a null target.
			int dot = f.lastIndexOf('.');
			Field field = Class.forName("net.prilalio.posonline4s." + f.substring(0, dot))
					.getDeclaredField(f.substring(dot + 1));
			field.setAccessible(true);
			field.set(null, null);
		}
		Field stopped = JPushInterface.class.getDeclaredField("stopped");
		stopped.setAccessible(true);
		stopped.set(null, false);
	}

	/** Runs the main looper until done holds: answers from other threads arrive through it. */
	public static void waitFor(BooleanSupplier done) {
		// The wait gives up after 15 s and polls every 20 ms. The looper is drained before each
		// check, so posted answers are delivered before the condition is read.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
