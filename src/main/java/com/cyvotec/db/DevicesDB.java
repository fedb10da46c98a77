/*
 * Wraps the Devices table in the database opened through DatabaseOpeation, mapping rows to
 * DeviceData and back. Methods also return their defaults when the id passed is null, instead of
 * throwing. The login column works as a single choice: insert of a logged-in box and
 * update(loginId) both clear it on every row before setting one. Every id lookup except
 * updatePassword compares ids exactly.
 */
package com.cyvotec.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.cyvotec.model.DeviceData;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored electric boxes (Devices): id, password, name and which one is logged in. Ids match
 * exactly; callers store them upper-cased. Call open() first; until then every method returns its
 * default.
 */
public class DevicesDB 
{
	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	private final String TABLE_NAME = "Devices";
	
	private final String INDEX_ID = "index_id";
	private final String LOGINID = "loginId";
	private final String PASSWORK = "passwork";
	private final String NAME = "name";
	private final String LOGIN = "login";

	public DevicesDB(Context mCtx)
	{
		this.mCtx = mCtx;
	}

	public DevicesDB open() throws SQLException 
	{
		dbOpeation = new DatabaseOpeation(mCtx);
		// The open handle is kept in mDb, which every method checks before using it.
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException 
	{
		dbOpeation.close();
	}
	
	//所有电箱，按添加顺序
	public List<DeviceData> getDevices()
	{
		List<DeviceData> result = new ArrayList<DeviceData>();
		
		if(mDb!=null)
		{
			// Ordering by index_id gives insertion order as long as index_id grows with each
			// insert.
			Cursor mCursor = mDb.query(TABLE_NAME, new String[] {LOGINID, PASSWORK, NAME, LOGIN}, 
					null, null, null, null, INDEX_ID);
			
			while(mCursor.moveToNext())
			{
				DeviceData data = new DeviceData();
				data.setLoginId(mCursor.getString(0));
				data.setPasswork(mCursor.getString(1));
				data.setName(mCursor.getString(2));
				// Any stored value other than 1 reads as not logged in.
				data.setLogin(mCursor.getInt(3) == 1);
				
				result.add(data);
			}
			
			mCursor.close();
		}
		
		return result;
	}
	
	//是否已经存在某个设备号(区分大小写)
	public boolean checkDeviceId(String loginId)
	{
		return exists(LOGINID, loginId);
	}
	
	//是否已经存在某个名称
	public boolean checkDeviceName(String name)
	{
		return exists(NAME, name);
	}
	
	private boolean exists(String column, String value)
	{
		boolean mark = false;
		if(mDb!=null&&value!=null)
		{
			Cursor mCursor = mDb.query(TABLE_NAME, new String[] {INDEX_ID}, column + "=?", 
					new String[]{value}, null, null, null);
			// Any matching row counts, so a duplicated id or name still returns true.
			mark = mCursor.getCount() != 0;
			mCursor.close();
		}
		return mark;
	}

	//新增一个电箱；登录中的电箱成为唯一登录的一个
	public long insert(DeviceData data) 
	{
		long mark = 0;
		if(mDb!=null)
		{
			// Clearing first leaves this new row as the only one marked logged in.
			if(data.isLogin())
				clearLogin();
			
			ContentValues initialValues = new ContentValues();
			initialValues.put(LOGINID, data.getLoginId());
			initialValues.put(PASSWORK, data.getPasswork());
			initialValues.put(NAME, data.getName());
			initialValues.put(LOGIN, data.isLogin() ? 1 : 0);
			// Returns the new row id, or -1 when SQLite rejects the row; 0 means the database was
			// never opened.
			mark = mDb.insert(TABLE_NAME, null, initialValues);
		}
		
		return mark;
	}
	
	private void clearLogin()
	{
		ContentValues args = new ContentValues();
		args.put(LOGIN, 0);
		// With no where clause, every row is reset.
		mDb.update(TABLE_NAME, args, null, null);
	}
	
	//此电箱成为登录的电箱，其他电箱均不登录
	public boolean update(String loginId)
	{
		boolean mark = false;
		if(mDb!=null&&loginId!=null)
		{
			// The clear runs even when no row matches loginId, which leaves no box logged in and
			// returns false.
			clearLogin();
			ContentValues args = new ContentValues();
			args.put(LOGIN, 1);
			mark = mDb.update(TABLE_NAME, args, LOGINID + "=?", new String[]{loginId}) > 0;
		}
		return mark;
	}
	
	//修改名称
	public boolean updateName(String loginId, String name)
	{
		ContentValues args = new ContentValues();
		args.put(NAME, name);
		return update(args, LOGINID + "=?", loginId);
	}
	
	//修改名称和密码
	public boolean updateDevice(DeviceData data)
	{
		ContentValues args = new ContentValues();
		args.put(NAME, data.getName());
		args.put(PASSWORK, data.getPasswork());
		return update(args, LOGINID + "=?", data.getLoginId());
	}
	
	//修改密码。当前登录的设备号可能与保存的(大写)设备号大小写不同，所以不区分大小写
	public boolean updatePassword(String loginId, String password)
	{
		ContentValues args = new ContentValues();
		args.put(PASSWORK, password);
		return update(args, LOGINID + "=? COLLATE NOCASE", loginId);
	}
	
	/**
	 * Shared by the name, device and password updates; it returns true only when at least one row
	 * changed.
	 */
	private boolean update(ContentValues args, String where, String loginId)
	{
		boolean mark = false;
		if(mDb!=null&&loginId!=null)
			mark = mDb.update(TABLE_NAME, args, where, new String[]{loginId}) > 0;
		return mark;
	}
	
	//删除电箱
	public boolean delete(String loginId)
	{
		boolean mark = false;
		if(mDb!=null&&loginId!=null)
			mark = mDb.delete(TABLE_NAME, LOGINID + "=?", new String[]{loginId}) > 0;
		return mark;
	}
}
