/*
 * Application entry point. On create it publishes itself in the static pThis, loads the app key
 * and initialises the image loader before any screen runs.
 */
package net.prilalio.posonline4s;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.prilalio.posonline4s.api.ApiClient;
import net.prilalio.posonline4s.util.DatabaseHelper;

public class PosOnlineApp extends Application
{
	public static PosOnlineApp pThis;
	private static DatabaseHelper mHelper;

	@Override
	public void onCreate()
	{
		super.onCreate();
		pThis = this;
		ApiClient.initAppKey(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Builds the DatabaseHelper on the first call from pThis, so onCreate must already have run;
	 * every later call returns that same helper.
	 */
	public static DatabaseHelper getHelper()
	{
		if (mHelper == null)
			mHelper = new DatabaseHelper(pThis);
		return mHelper;
	}
}
