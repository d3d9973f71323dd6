/*
 * Thin wrapper over one private SharedPreferences file: getters read from the file directly, while
 * setters only stage values in the editor.
 */
package net.prilalio.posonline4s.common;

import android.content.Context;
import android.content.SharedPreferences;

/** Setters write to the editor opened by beginTransaction; commit saves them. */
public class PrefUtils
{
	private final SharedPreferences mPref;
	/**
	 * Null until beginTransaction runs, so calling a setter or commit before it throws
	 * NullPointerException.
	 */
	private SharedPreferences.Editor mEditor;

	public PrefUtils(Context context, String fileName)
	{
		mPref = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public void beginTransaction()
	{
		mEditor = mPref.edit();
	}

	public void commit()
	{
		// commit writes synchronously; the same editor stays in place, so further setters go into
		// the next commit.
		mEditor.commit();
	}

	public int getPrefInt(String key, int defValue)
	{
		// Getters ignore staged values; for example, after setPrefInt(k, 5) without a commit,
		// getPrefInt(k, 0) still returns the old stored value.
		return mPref.getInt(key, defValue);
	}

	public void setPrefInt(String key, int value)
	{
		mEditor.putInt(key, value);
	}

	public String getPrefString(String key, String defValue)
	{
		return mPref.getString(key, defValue);
	}

	public void setPrefString(String key, String value)
	{
		mEditor.putString(key, value);
	}

	public boolean getPrefBoolean(String key, boolean defValue)
	{
		return mPref.getBoolean(key, defValue);
	}

	public void setPrefBoolean(String key, boolean value)
	{
		mEditor.putBoolean(key, value);
	}
}
