/*
 * Holds process-wide mutable state: server settings, the current device and its latest fetched
 * data. The fields are plain statics with no locking. The poller threads read deviceData and
 * WanORLan, and the RealTime handler replaces realTimeData.
 */
package com.cyvotec.common;

import com.cyvotec.activity.MainActivity;
import com.cyvotec.model.AlarmData;
import com.cyvotec.model.AlarmRecData;
import com.cyvotec.model.ChannelStateData;
import com.cyvotec.model.DeviceData;
import com.cyvotec.model.EleApplData;
import com.cyvotec.model.EleApplRecData;
import com.cyvotec.model.RealTimeData;

import java.util.HashMap;
import java.util.List;

/*
 ** 静态数据
 */
public class StaticDatas 
{
	public static String  baseSaveUrl = "/sdcard/WLZN";
	public static String  ServerIP = "server.example";
	/**
	 * Compared against "LAN" by the pollers; any other value selects the WAN request parameters.
	 */
	public static String WanORLan = "WAN";
	
	//当前登陆帐户所有设备列表
	public static HashMap<String, DeviceData> deviceDatas = new HashMap<String, DeviceData>();
	/**
	 * The current device. Pollers send nothing while it is null, and its login id keys the cache
	 * files and database rows.
	 */
	public static DeviceData deviceData = null;
	public static RealTimeData realTimeData = null;
	/**
	 * Cleared by RealTime.kill.
	 */
	public static HashMap<String,String> nodeDatas = new HashMap<String,String> ();
	public static EleApplData eleApplData = null;
	public static HashMap<String,List<EleApplRecData>> channelEleAppDatas = new HashMap<String,List<EleApplRecData>>();
	public static AlarmData alarmData = null;
	public static HashMap<String, HashMap<String, AlarmRecData>> eleAppStateDatas = new HashMap<String, HashMap<String, AlarmRecData>>();
	public static boolean isShowNewAlarm = true;
	
	public static String electricAppVerId = "";
	public static String alarmVerId ="";
	public static HashMap<String,ChannelStateData> channelStates = new HashMap<String,ChannelStateData>();
	
	public static MainActivity mainActivity = null;
	
	public static boolean isActive = true;
}
