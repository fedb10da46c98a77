/*
 * Opens one database file and caches the handle, so repeated getWritableDatabase calls share it
 * until close. The stored user version decides the setup: 0 runs onCreate, a lower version runs
 * onUpgrade, and an equal or higher one runs nothing. The context passed in is not kept.
 */
package com.cyvotec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotec.common.StaticDatas;

import java.io.File;

/**
 * Like SQLiteOpenHelper, but the database file lives under StaticDatas.baseSaveUrl. A new file gets
 * onCreate, a file with a lower stored version gets onUpgrade, each inside one transaction that
 * also stores the version.
 */
public abstract class SDCardSQLiteOpenHelper 
{
	private final String mName;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final int mNewVersion;
	private SQLiteDatabase mDatabase;

	public SDCardSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public synchronized SQLiteDatabase getWritableDatabase()
	{
		if (mDatabase != null && mDatabase.isOpen())
			return mDatabase;

		File dir = new File(StaticDatas.baseSaveUrl);
		// The result of mkdirs is ignored. If the folder still cannot be made,
		// openOrCreateDatabase throws.
		dir.mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, mName).getPath(), mFactory);
		int version = db.getVersion();
		if (version < mNewVersion) 
		{
			db.beginTransaction();
			try 
			{
				if (version == 0)
					onCreate(db);
				else
					onUpgrade(db, version, mNewVersion);
				// The version is written in the same transaction, so a failing onCreate or
				// onUpgrade rolls back and the next open tries again.
				db.setVersion(mNewVersion);
				db.setTransactionSuccessful();
			} finally 
			{
				db.endTransaction();
			}
		}
		mDatabase = db;
		return db;
	}

	public synchronized void close()
	{
		if (mDatabase != null && mDatabase.isOpen())
			mDatabase.close();
		mDatabase = null;
	}
}
