/*
 * OrmLite open helper for the posonline4s.db file.
 */
package net.prilalio.posonline4s.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

/** Tables are created by each bean's getDao, so onCreate and onUpgrade do nothing. */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
	private static final String DATABASE_NAME = "posonline4s.db";
	/**
	 * Raising this number makes SQLite call onUpgrade, which changes no table, so a schema change
	 * needs code there.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
	}
}
