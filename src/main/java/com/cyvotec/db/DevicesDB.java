package com.cyvotec.db;

import android.content.Context;

import com.cyvotec.model.DeviceData;

import java.util.ArrayList;
import java.util.List;

/** SKELETON: to be written. */
public class DevicesDB {
	public DevicesDB(Context context) { }
	public DevicesDB open() { return this; }
	public void close() { }
	public List<DeviceData> getDevices() { return new ArrayList<DeviceData>(); }
	public boolean checkDeviceId(String id) { return false; }
	public boolean checkDeviceName(String name) { return false; }
	public long insert(DeviceData data) { return 0; }
	public void update(String loginId) { }
	public void updateName(String loginId, String name) { }
	public void updateDevice(DeviceData data) { }
	public void updatePassword(String loginId, String password) { }
	public boolean delete(String loginId) { return false; }
}
