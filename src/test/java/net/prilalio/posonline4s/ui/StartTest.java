/*
 * Walks the first run from SplashActivity through GuideActivity to LoginActivity and prints each
 * screen reached. Its next reads the started intent once without waiting, unlike LoginTest.next,
 * so the splash's delayed start has to be run before it is called.
 */
package net.prilalio.posonline4s.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.icar4s.posonline4s.baidu.R;

import java.time.Duration;

import net.prilalio.posonline4s.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: a first run goes from the splash to the guide, and the guide's button to login. */
public class StartTest extends AppTestBase {

	static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		System.out.println("screen: " + expected.getSimpleName());
		return intent;
	}

	@Test
	public void firstRunShowsGuideThenLogin() {
		System.out.println("screen: SplashActivity");
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Runs the splash's delayed work first, since next here does not wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent guide = next(splash, GuideActivity.class);
		// The guide is built from the intent the splash started, so it sees the same extras.
		Activity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		guideActivity.findViewById(R.id.btn_guide_start).performClick();
		next(guideActivity, LoginActivity.class);
	}
}
