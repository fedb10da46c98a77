package com.cyvotec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** SKELETON: to be written. */
public abstract class SDCardSQLiteOpenHelper {
	public SDCardSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) { }
	public abstract void onCreate(SQLiteDatabase db);
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	public SQLiteDatabase getWritableDatabase() { return null; }
	public void close() { }
}
