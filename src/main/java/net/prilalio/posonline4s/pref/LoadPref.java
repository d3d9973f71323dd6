/*
 * Singleton over the load preferences file, which records app start state. getInstance rebinds the
 * shared PrefUtils whenever PosOnlineApp.pThis changes, so it needs onCreate to have run first.
 * Writes are chained: beginTransaction, one or more setters, then commit. Reads always see the
 * last committed values.
 */
package net.prilalio.posonline4s.pref;

import android.content.Context;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.common.PrefUtils;

/** App start state: first load, version code, last login user and logout. */
public class LoadPref
{
	private static final String PREF_FILE_NAME = "load";

	/**
	 * These key names are what is stored on disk; renaming one loses the value saved under the old
	 * name.
	 */
	private final String FIRST_LOAD = "first_load";
	private final String VERSION_CODE = "version_code";
	private final String LAST_LOGIN_USER_ID = "last_login_user_id";
	private final String LAST_FROM_LOGOUT = "last_from_logout";

	/**
	 * The instance holds no state of its own: all data lives in the static mPrefUtils, so a rebind
	 * affects everyone holding the instance.
	 */
	private static LoadPref mInstance = null;
	private static Context mContext;
	private static PrefUtils mPrefUtils;

	private LoadPref()
	{
	}

	public static LoadPref getInstance()
	{
		// A new Application (as in tests) gets its own preferences.
		if (mContext != PosOnlineApp.pThis)
		{
			// On the first call mContext is null, so a non-null pThis always triggers the bind
			// here.
			mContext = PosOnlineApp.pThis;
			mPrefUtils = new PrefUtils(mContext, PREF_FILE_NAME);
		}
		if (mInstance == null)
			mInstance = new LoadPref();
		return mInstance;
	}

	public LoadPref beginTransaction()
	{
		// Must come before any setter on this instance, or the setter throws.
		mPrefUtils.beginTransaction();
		return this;
	}

	public LoadPref commit()
	{
		mPrefUtils.commit();
		return this;
	}

	/** true until setFirstLoad(false) is committed. */
	public boolean isFristLoad()
	{
		return mPrefUtils.getPrefBoolean(FIRST_LOAD, true);
	}

	public LoadPref setFirstLoad(boolean firstLoad)
	{
		mPrefUtils.setPrefBoolean(FIRST_LOAD, firstLoad);
		return this;
	}

	public int getVersionCode()
	{
		// 0 means no version code has been committed yet.
		return mPrefUtils.getPrefInt(VERSION_CODE, 0);
	}

	public LoadPref setVersionCode(int versionCode)
	{
		mPrefUtils.setPrefInt(VERSION_CODE, versionCode);
		return this;
	}

	/** The last logged-in user's mobile (User id column); "" when none. */
	public String getLastLoginUserId()
	{
		return mPrefUtils.getPrefString(LAST_LOGIN_USER_ID, "");
	}

	public LoadPref setLastLoginUserId(String userId)
	{
		mPrefUtils.setPrefString(LAST_LOGIN_USER_ID, userId);
		return this;
	}

	public boolean isLastFromLogout()
	{
		// false until setLastFromLogout(true) is committed.
		return mPrefUtils.getPrefBoolean(LAST_FROM_LOGOUT, false);
	}

	public LoadPref setLastFromLogout(boolean fromLogout)
	{
		mPrefUtils.setPrefBoolean(LAST_FROM_LOGOUT, fromLogout);
		return this;
	}
}
