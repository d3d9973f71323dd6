/*
 * Reads and writes string values in the default preferences of PosOnlineApp.pThis, which must be
 * set before any call.
 */
package net.prilalio.posonline4s.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.prilalio.posonline4s.PosOnlineApp;

/** The app's default shared preferences. */
public class QuickShPref
{
	public static final String MsgLastGetTime = "MsgLastGetTime";

	private static SharedPreferences pref()
	{
		return PreferenceManager.getDefaultSharedPreferences(PosOnlineApp.pThis);
	}

	/** null when nothing is stored. */
	public static String getString(String key)
	{
		return pref().getString(key, null);
	}

	/** Stores value as its text. */
	public static void putValueObject(String key, Object value)
	{
		// commit writes synchronously on the calling thread. A null value is stored as the text
		// "null" rather than removed.
		pref().edit().putString(key, String.valueOf(value)).commit();
	}
}
