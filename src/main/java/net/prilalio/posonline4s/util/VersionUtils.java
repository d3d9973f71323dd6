/*
 * Reads this app's own version code and name from the package manager, and returns 0 or an empty
 * string if the lookup fails.
 */
package net.prilalio.posonline4s.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.prilalio.posonline4s.PosOnlineApp;

public class VersionUtils
{
	/**
	 * Looks up the package by its own name with no extra flags. Both getters catch its exception.
	 */
	private static PackageInfo info() throws PackageManager.NameNotFoundException
	{
		return PosOnlineApp.pThis.getPackageManager().getPackageInfo(PosOnlineApp.pThis.getPackageName(), 0);
	}

	/** 0 when unknown. */
	public static int getVersionCode()
	{
		try
		{
			return info().versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return 0;
		}
	}

	/** "" when unknown. */
	public static String getVersionNameStr()
	{
		try
		{
			return info().versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}
}
