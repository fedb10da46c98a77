/*
 * Opens the wlzn.db database at schema version 4. It builds the tables from the bundled
 * mysdcard.sql asset on creation and rebuilds them on upgrade.
 */
package com.cyvotec.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotec.toole.Tooles;

import java.io.IOException;
import java.io.InputStream;

public class DatabaseOpeation extends SDCardSQLiteOpenHelper 
{
	private Context context;
	public DatabaseOpeation(Context context) 
	{
		super(context, "wlzn.db", null, 4);
		this.context = context;
	}

	public void onCreate(SQLiteDatabase db) 
	{
		try 
		{
			AssetManager assetManager = Tooles.getAssetsManger(context);
			InputStream initalSql = assetManager.open("mysdcard.sql");
			String sql = Tooles.readFilebyFilePath(initalSql);
			// The script is split on ';' and each piece is executed separately, because execSQL
			// runs one statement per call.
			if (!"".equals(sql)) 
			{
				String[] sqls = sql.split(";");
				for (String nsql : sqls)
					db.execSQL(nsql);
			}
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
	}


	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		 String CREATE_TEMP_DEVICES = "alter table Devices rename to temp_Devices";
	      String INSERT_DATA = "insert into Devices select * from temp_Devices";
	      String DROP_BOOK = "drop table temp_Devices";
	      // Devices is renamed first so its rows survive. Channels and ControlChannels are dropped
	      // outright, so their rows are lost on upgrade, and the later drop of Devices does
	      // nothing because the rename already removed it.
	      db.execSQL(CREATE_TEMP_DEVICES);  
	      String sql = "drop table if exists [Devices];"+               
        "drop table if exists [Channels];" +                  
        "drop table if exists [ControlChannels];";                
		String[] drops = sql.split(";");
	      for (String nsql : drops) 
				db.execSQL(nsql);
	      onCreate(db);
	      // Copies the old device rows into the recreated table with select *, which needs the new
	      // Devices table to have the same number and order of columns.
	      db.execSQL(INSERT_DATA);  
	      db.execSQL(DROP_BOOK);  
	}
}
