/*
 * Writes debug and error messages to Logcat under one shared tag.
 */
package net.prilalio.posonline4s.util;

import android.util.Log;

public class GlobalLog
{
	private static final String TAG = "PosOnline";

	public static void D(String msg)
	{
		Log.d(TAG, msg);
	}

	public static void E(String msg)
	{
		Log.e(TAG, msg);
	}
}
