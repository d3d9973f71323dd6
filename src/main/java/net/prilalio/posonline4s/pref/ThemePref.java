/*
 * Reads and writes the car-condition theme id in the "theme" preference file through PrefUtils,
 * with calls that return this so they can be chained as beginTransaction, setCarConditionTheme,
 * commit. The instance is created once, but each getInstance call builds a new PrefUtils, and
 * every later call goes to that latest one.
 */
package net.prilalio.posonline4s.pref;

import android.content.Context;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.common.PrefUtils;

public class ThemePref
{
	private static final String PREF_FILE_NAME = "theme";

	private final String CAR_CONDITION_THEME = "car_condition_theme";


	private static ThemePref mInstance = null;
	private static Context mContext;
	private static PrefUtils mPrefUtils;

	private ThemePref()
	{
		
	}
	
	public static ThemePref getInstance()
	{
		// Runs on every call, before the instance check, so an earlier PrefUtils held here is
		// replaced even when the instance already exists.
		mContext = PosOnlineApp.pThis;
		mPrefUtils = new PrefUtils(mContext, PREF_FILE_NAME);
		
		if(mInstance == null)
		{
			synchronized (ThemePref.class)
			{
				if(mInstance == null)
				{
					mInstance = new ThemePref();
				}
			}
		}
		
		return mInstance;
	}
	
	public ThemePref beginTransaction()
	{
		mPrefUtils.beginTransaction();
		return this;
	}
	
	public ThemePref commit()
	{
		mPrefUtils.commit();
		return this;
	}
	
	public int getCarConditionTheme(int defaultThemeId)
	{
		// Gives defaultThemeId when no theme has been stored under this key.
		return mPrefUtils.getPrefInt(CAR_CONDITION_THEME, defaultThemeId);
	}
	
	public ThemePref setCarConditionTheme(int newThemeId)
	{
		mPrefUtils.setPrefInt(CAR_CONDITION_THEME, newThemeId);
		return this;
	}
}
