/*
 * Keeps the channel ids for the logged-in device in the ControlChannels table, keyed by the
 * upper-cased login id from StaticDatas.deviceData. open must run before the other methods. Until
 * then, or with no logged-in device, insert returns 0, delete returns false and getChannels
 * returns an empty list. There is no update, so replacing the list takes a delete followed by one
 * insert per channel.
 */
package com.cyvotec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ChannelData;

import java.util.ArrayList;
import java.util.List;

public class ControlChannelsDB 
{
	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private final String TABLE_NAME = "ControlChannels";
	
	private final String INDEX_ID = "index_id";
	private final String DEVICEID = "deviceId";
	private final String CHANNELID = "channelId";


	public ControlChannelsDB(Context mCtx)
	{
		this.mCtx = mCtx;
	}

	public ControlChannelsDB open() throws SQLException 
	{
		// close uses the helper made here, so open must come first.
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException 
	{
		dbOpeation.close();
	}
	


	//新增一个通道
	public long insert(ChannelData channel) 
	{
		long mark = 0;	
		if(mDb!=null&&StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null)
		{
			String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
						
			ContentValues initialValues = new ContentValues();
			initialValues.put(DEVICEID, deviceId);
			initialValues.put(CHANNELID, channel.getInfoId());
			// Adds a row even if the same channel id is already stored for this device.
			mark = mDb.insert(TABLE_NAME, null, initialValues);
		}
		
		return mark;
	}
	

	//删除当前设备的所有通道
	public boolean delete() 
	{
		boolean mark = false;
		
		if(mDb!=null&&StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null)
		{
			String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
			
			// True if at least one row was removed.
			mark = mDb.delete(TABLE_NAME, DEVICEID + "=?", new String[]{deviceId}) > 0;
		}
		
		return mark;
	}
	
	
	public List<ChannelData> getChannels() throws SQLException 
	{
		List<ChannelData> result = new ArrayList<ChannelData>();
		
		if(mDb!=null&&StaticDatas.deviceData!=null&&StaticDatas.deviceData.getLoginId()!=null)
		{
			String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();

			Cursor mCursor = mDb.query(true,TABLE_NAME,
					new String[] 
					{INDEX_ID, DEVICEID, CHANNELID}, 
					DEVICEID + "=?", 
					new String[]{deviceId},
					null, null, null, null);
			
			// No ORDER BY is given, so the list follows the order SQLite returns rows for this
			// distinct query.
			for(int i=0;i<mCursor.getCount();i++)
			{
				mCursor.moveToPosition(i);
				
				ChannelData data = new ChannelData();
				// Only the channel id, column 2 of the projection, is filled in; the other
				// ChannelData fields keep their defaults.
				data.setInfoId(mCursor.getString(2));
				
				result.add(data);
			}		
			
			mCursor.close();
		}
		
		return result;
	}
}
