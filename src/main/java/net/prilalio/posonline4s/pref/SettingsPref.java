/*
 * Singleton over the settings preferences file, rebound to PosOnlineApp.pThis in the same way as
 * LoadPref. Reads return the committed value or the default. Writes must be chained as
 * beginTransaction, setters, then commit; a setter called before beginTransaction throws.
 */
package net.prilalio.posonline4s.pref;

import android.content.Context;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.common.PrefUtils;

/** User settings: list page size (10), map refresh interval in seconds (30), satellite map (off). */
public class SettingsPref
{
	private static final String PREF_FILE_NAME = "settings";

	/**
	 * These key names are what is stored on disk; renaming one loses the user's saved setting.
	 */
	private final String PAGE_SIZE = "page_size";
	private final String REFRESH_TIME_INTERVAL = "refresh_time_interval";
	private final String MAP_SATELLITE = "map_satellite";

	private static SettingsPref mInstance = null;
	private static Context mContext;
	private static PrefUtils mPrefUtils;

	private SettingsPref()
	{
	}

	public static SettingsPref getInstance()
	{
		// A new Application (as in tests) gets its own preferences.
		if (mContext != PosOnlineApp.pThis)
		{
			mContext = PosOnlineApp.pThis;
			mPrefUtils = new PrefUtils(mContext, PREF_FILE_NAME);
		}
		if (mInstance == null)
			mInstance = new SettingsPref();
		return mInstance;
	}

	public SettingsPref beginTransaction()
	{
		mPrefUtils.beginTransaction();
		return this;
	}

	public SettingsPref commit()
	{
		mPrefUtils.commit();
		return this;
	}

	public int getPageSize()
	{
		// Setters check no range, so 0 or a negative size is stored and read back as given.
		return mPrefUtils.getPrefInt(PAGE_SIZE, 10);
	}

	public SettingsPref setPageSize(int pageSize)
	{
		mPrefUtils.setPrefInt(PAGE_SIZE, pageSize);
		return this;
	}

	public int getRefreshTimeInterval()
	{
		// The default of 30 applies until a value is committed; a committed 0 is returned as 0,
		// not replaced by the default.
		return mPrefUtils.getPrefInt(REFRESH_TIME_INTERVAL, 30);
	}

	public SettingsPref setRefreshTimeInterval(int seconds)
	{
		mPrefUtils.setPrefInt(REFRESH_TIME_INTERVAL, seconds);
		return this;
	}

	public boolean isMapSatellite()
	{
		return mPrefUtils.getPrefBoolean(MAP_SATELLITE, false);
	}

	public SettingsPref setMapSatellite(boolean satellite)
	{
		mPrefUtils.setPrefBoolean(MAP_SATELLITE, satellite);
		return this;
	}
}
