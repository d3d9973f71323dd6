/*
 * Small string and date helpers.
 */
package net.prilalio.posonline4s.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils
{
	public static boolean isEmpty(CharSequence s)
	{
		return s == null || s.length() == 0;
	}

	/** Today as yyyyMMdd, e.g. 20150301. */
	public static long getToday()
	{
		// Uses the device time zone and Locale.US digits, so the result parses as a long and
		// compares in date order, e.g. 20150301 < 20150302.
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
	}
}
