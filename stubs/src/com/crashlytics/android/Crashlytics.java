// Stand-in for Crashlytics: crash reporting does nothing.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
	/**
	 * Empty here; Crashlytics installs crash reporting.
	 */
	public static void start(Context context, float delay) {
	}
}
