/*
 * Reads and writes per-device channel settings (control, visibility, total-road id) in the
 * Channels table. open must be called before the other methods; until then mDb is null and each
 * method returns false, 0 or null without touching the database. Device ids are upper-cased before
 * every write and lookup, so a lookup matches whatever the case of the id passed in. insert and
 * updateDevice take the id from StaticDatas.deviceData, while check and getDate take it as a
 * parameter.
 */
package com.cyvotec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ChannelData;

public class ChannelsDB 
{
	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private final String TABLE_NAME = "Channels";
	
	private final String INDEX_ID = "index_id";
	private final String DEVICEID = "deviceId";
	private final String CHANNELID = "channelId";
	private final String CONTROL = "control";
	private final String VISBILITY = "visibility";
	private final String TOTALROADID = "totalRoadId";

	public ChannelsDB(Context mCtx)
	{
		this.mCtx = mCtx;
	}

	public ChannelsDB open() throws SQLException 
	{
		// close uses the helper created here, so it expects open to have run first on the same
		// instance.
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException 
	{
		dbOpeation.close();
	}
	
	//是否已经存在某个通道
	public boolean check(String deviceId, String channelId)
	{
		boolean mark = false;
		if(mDb!=null&&deviceId!=null)
		{
			String _deviceId = deviceId.toUpperCase();

			// Distinct query on the device and channel pair; only whether any row comes back is
			// used.
			Cursor mCursor = mDb.query(true,TABLE_NAME,new String[] {INDEX_ID, DEVICEID, CHANNELID, CONTROL, VISBILITY, TOTALROADID }, 
					DEVICEID + "=? and "+CHANNELID+"=?",
					new String[]{_deviceId,channelId},
					null, null, null, null);
			
			if(mCursor.getCount()!=0)
				mark = true;
			
			mCursor.close();
		}
		
		return mark;
	}

	//新增一个通道
	public long insert(ChannelData data) 
	{
		// Returns 0 if the database is not open or no device is logged in. Otherwise it returns
		// the row id from SQLiteDatabase.insert, which is -1 on failure.
		long mark = 0;	
		if(mDb!=null&&StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null)
		{
			String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
						
			ContentValues initialValues = new ContentValues();
			initialValues.put(DEVICEID, deviceId);
			initialValues.put(CHANNELID, data.getInfoId());
			initialValues.put(CONTROL, data.getControl());
			initialValues.put(VISBILITY, data.getVisibility());
			initialValues.put(TOTALROADID, data.getTotalroadId());
			// No existing row is looked for here, so calling check first is the way to avoid a
			// second row for the same pair.
			mark = mDb.insert(TABLE_NAME, null, initialValues);
		}
		
		return mark;
	}
	
	//更新通道信息
	public boolean updateDevice(ChannelData channelData) 
	{
		boolean mark = false;
		
		if(mDb!=null&&StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null)
		{
			String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
			
			ContentValues args = new ContentValues();
			
			args.put(CONTROL, channelData.getControl());
			args.put(VISBILITY, channelData.getVisibility());
			args.put(TOTALROADID, channelData.getTotalroadId());

			// True when at least one row for the current device and channel changed. False if none
			// matched, because a missing channel is not created here.
			mark = mDb.update(TABLE_NAME, args,  DEVICEID + "=? and "+CHANNELID+"=?", 
					new String[]{deviceId,channelData.getInfoId()}) > 0;
		}
		
		return mark;
	}
	

	public ChannelData getDate(String deviceId,String channelId)
	{
		ChannelData result = null;
		
		if(mDb!=null&&deviceId!=null)
		{
			String _deviceId = deviceId.toUpperCase();
			
			Cursor mCursor = mDb.query(true,TABLE_NAME,
					new String[] 
					{INDEX_ID, DEVICEID, CHANNELID, CONTROL,
							VISBILITY, TOTALROADID }, 
					DEVICEID + "=? and "+CHANNELID + "=?", 
					new String[]{_deviceId,channelId},
					null, null, null, null);
			
			if (mCursor.getCount() != 0) 
			{
				// Columns are read by position in the projection above: 2 channelId, 3 control, 4
				// visibility, 5 totalRoadId. Reordering the projection means changing these
				// indexes.
				mCursor.moveToFirst();
				
				ChannelData data = new ChannelData();
				data.setInfoId(mCursor.getString(2));
				data.setControl(mCursor.getInt(3));
				data.setVisibility(mCursor.getInt(4));
				data.setTotalroadId(mCursor.getString(5));
				
				result = data;
				mCursor.close();
			}
			else
			{
				mCursor.close();
			}
		}
		
		// Null when the database is not open, deviceId is null, or no row matches.
		return result;
	}
}
