/*
 * Main menu screen for the currently selected electric box. On creation it loads that device's
 * cached data into the shared StaticDatas fields. It then starts four helper objects (RealTime,
 * ElectricAppliance, Alarm, CheckDeviceState), each run with start() and ended with kill(). It
 * also registers a broadcast receiver that opens a new-alarm screen, and a screen listener that
 * stops the helpers when the screen goes off and restarts them when it comes back on. onDestroy
 * undoes all of this and empties the shared StaticDatas data, and buttonAction routes menu buttons
 * to other screens by their view tag.
 */
package com.cyvotec.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.cyvotec.application.SysApplication;
import com.cyvotec.common.Alarm;
import com.cyvotec.common.CheckDeviceState;
import com.cyvotec.common.ElectricAppliance;
import com.cyvotec.common.RealTime;
import com.cyvotec.common.ScreenListener;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.AlarmData;
import com.cyvotec.model.AlarmRecData;
import com.cyvotec.model.EleApplData;
import com.cyvotec.model.RealTimeData;
import com.cyvotec.toole.AnalyticalTooles;
import com.cyvotec.toole.Tooles;

import java.io.File;
import java.io.IOException;

public class MainActivity extends BaseActivity  {
	/**
	 * Each helper field is null while its helper is not running; start() and stop() rely on that
	 * to avoid creating duplicates.
	 */
	private RealTime realTime;
	private ElectricAppliance electricAppliance;
	private Alarm alarm;
	private CheckDeviceState checkDeviceState;
	private ScreenListener screenListener;
	private MyBroadcastReciver myBroadcastRecive;
	private TextView currentDeviceView;
	/**
	 * Read by the exit dialog to decide whether the search service is stopped before the app
	 * exits; onCreate sets it to true.
	 */
	public static boolean isStopService = true;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this activity through StaticDatas; onDestroy clears it again.
		StaticDatas.mainActivity=this;
		
		// The update check is allowed on any connection, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		StaticDatas.channelStates.clear();
		setContentView(R.layout.main);
		currentDeviceView=(TextView)findViewById(R.id.current_device);
		
		// The cache is read before start(), so the shared fields already hold the last saved data
		// when the helpers begin.
		readCacheDatas();
		start();
		
		// Listens for the "cn.update.alarm" action; the receiver is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.alarm");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, intentFilter);
		
		screenListener = new ScreenListener(MainActivity.this);
		screenListener.begin(new ScreenListener.ScreenStateListener() {
			@Override
			public void onUserPresent() {
				
			}
			
			@Override
			public void onScreenOn() {
				// Helpers restart only while StaticDatas.isActive is set; start() skips any helper
				// that is still non-null.
				if(StaticDatas.isActive)
					start(); 
			}
			
			@Override
			public void onScreenOff() {
				 // If a non-empty app password is stored, turning the screen off queues the
				 // gesture password screen with type 2 and request code 800, so it is shown when
				 // the user returns.
				 String appPassWord=getSharedPreferences("appPassWord",Context.MODE_PRIVATE).getString("app_password", "");
			    	if(appPassWord!=null && appPassWord.length()>0)
			    	{
			    		Intent intent=new Intent(MainActivity.this,GesturesPasswordActivity.class);
			    		intent.putExtra("type", 2);
			    		startActivityForResult(intent, 800);
			    	}
			    	if(StaticDatas.isActive)
			    		stop();
			}
		});
		// Resets the flag on every creation, so the exit dialog stops the search service by
		// default.
		MainActivity.isStopService=true;
		// Registering with SysApplication lets its exit() close this activity together with the
		// others.
		SysApplication.getInstance().addActivity(this);
	}
	

	protected void onResume() {
		super.onResume();
		// The label is cleared first, so it stays empty when no device or no device name is known.
		currentDeviceView.setText("");
		if(currentDeviceView!=null && StaticDatas.deviceData!=null && StaticDatas.deviceData.getName()!=null && StaticDatas.deviceData.getName().length()>0)
		{
			String deviceName=StaticDatas.deviceData.getName();
			currentDeviceView.setText(deviceName);
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		StaticDatas.mainActivity=null;
		if(screenListener!=null){
			screenListener.unregisterListener();
			screenListener=null;
		}
		// The receiver is unregistered before the helpers are stopped and the shared StaticDatas
		// data is emptied.
		if(myBroadcastRecive!=null)
			unregisterReceiver(myBroadcastRecive);
		
		stop();
		if(StaticDatas.realTimeData!=null){
			// Each list is cleared before its reference is dropped, which also empties it for any
			// code still holding the same object.
			StaticDatas.realTimeData.getDatas().clear();
			StaticDatas.realTimeData=null;
		}
		if(StaticDatas.nodeDatas!=null){
			StaticDatas.nodeDatas.clear();
		}
		if(StaticDatas.eleApplData!=null){
			StaticDatas.eleApplData.getDatas().clear();
			StaticDatas.eleApplData=null;
		}
		if(StaticDatas.channelEleAppDatas!=null){
			StaticDatas.channelEleAppDatas.clear();
		}
		if(StaticDatas.alarmData!=null){
			StaticDatas.alarmData.getAlarmDatas().clear();
			StaticDatas.alarmData.getStateDatas().clear();
			StaticDatas.alarmData=null;
		}
		if(StaticDatas.eleAppStateDatas!=null){
			StaticDatas.eleAppStateDatas.clear();
		}
		StaticDatas.channelStates.clear();
		SysApplication.getInstance().removeActivity(this);
	}
	
	
	/**
	 * Every key event is consumed by returning true; only the first back event (repeat count 0)
	 * opens the exit dialog, so holding back does not stack dialogs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			dialog();
		}
		return true;
	}
	
	/**
	 * 警告窗口
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出应用吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) 
					{
						dialog.dismiss();
						// On confirm, the search service is stopped only if it is reported
						// running; if that check throws, it is stopped anyway, and then all
						// registered activities are closed.
						if(MainActivity.isStopService)
						{
							try {
								String className = "com.cyvotec.service.SearchDeviceService";
								boolean isRunning= Tooles.isServiceRunning(MainActivity.this, className);
								if(isRunning)
									stopService(new Intent("com.start.searchdeviceserver").setPackage(getPackageName()));
							} catch (Exception e) {
								stopService(new Intent("com.start.searchdeviceserver").setPackage(getPackageName()));
							}
						}
						SysApplication.getInstance().exit();
					}
				});

		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	public void buttonAction(View v) {
		// The view tag must be numeric; tags 1 to 10 open a screen, any other number does nothing,
		// and a non-numeric tag throws NumberFormatException.
		int tag=Integer.parseInt(v.getTag().toString());
		Intent intent;
		switch (tag) {
		case 1:
			//开关管理
			intent=new Intent(this,SwitchActivity.class);
			startActivity(intent);
			break;
		case 2:
			//实时数据
			intent=new Intent(this,RealTimeActivity.class);
			startActivity(intent);
			break;
		case 3:
			//定时管理
			intent=new Intent(this,TimerActivity.class);
			startActivity(intent);
			break;
		case 4:
			//视频监控
			PackageManager pm=this.getPackageManager();
			Intent i1=pm.getLaunchIntentForPackage("com.ipcam.activity");
			Intent i2=pm.getLaunchIntentForPackage("com.tutk.P2PCam264");
			Intent i3=pm.getLaunchIntentForPackage("object.vscam.client");
			Intent i4=pm.getLaunchIntentForPackage("object.SZWLY.client");
			Intent i5=pm.getLaunchIntentForPackage("com.yuanchengshipinruanjian");
			if (i1 != null) {
				startActivity(i1);
			}
			else if (i2 != null) {
				startActivity(i2);
			}
			else if (i3 != null) {	
				startActivity(i3);
			}
			else if(i4!=null){
				startActivity(i4);
			}
			else if(i5!=null){
				startActivity(i5);
			}
			else
				Toast.makeText(this, "请安装摄像头监控程序", Toast.LENGTH_LONG).show();
			break;
		case 5:
			//限值管理
			intent=new Intent(this,LimitActivity.class);
			startActivity(intent);
			break;
		case 6:
			//参数设置
			intent=new Intent(this,InformationActivity.class);
			startActivity(intent);
			break;
		case 7:
			//配电箱状态
			intent=new Intent(this,ElectricBoxActivity.class);
			startActivity(intent);
			break;
		case 8:
			//电器开关告警
			intent=new Intent(this,EleApplActivity.class);
			startActivity(intent);
			break;
		case 9:
			//用电
			intent=new Intent(this,ElectricityActivity.class);
			startActivity(intent);
			break;
		case 10:
			//关于
			intent=new Intent(this,IntroductionActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Loads three cache files under baseSaveUrl/Cache/, each named with a prefix plus the device
	 * login id (for login id 42, the alarm file is ".../Cache/alarm_42"). This needs a device with
	 * a login id. A missing or empty file leaves its StaticDatas field unchanged, and an
	 * IOException is printed and skipped.
	 */
	private void readCacheDatas(){
		if(StaticDatas.deviceData!=null && StaticDatas.deviceData.getLoginId()!=null){
			File parentfile=new File(StaticDatas.baseSaveUrl+"/Cache/");
			if(!parentfile.exists())
				parentfile.mkdirs();
			//读实时数据
			String fileName=StaticDatas.baseSaveUrl+"/Cache/realTime_"+StaticDatas.deviceData.getLoginId();
			File file=new File(fileName);
			if(file.exists()){
				try {
					String respString=Tooles.readCacheFile(fileName);
					if(respString!=null && respString.length()>0){
						RealTimeData data=AnalyticalTooles.analyticalRealTimeData(respString);
						StaticDatas.realTimeData=data;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			//读电器开关安装信息
			fileName=StaticDatas.baseSaveUrl+"/Cache/electricApp_"+StaticDatas.deviceData.getLoginId();
			file=new File(fileName);
			if(file.exists()){
				try {
					String respString=Tooles.readCacheFile(fileName);
					if(respString!=null && respString.length()>0){
						EleApplData data=AnalyticalTooles.analyticalEleApplData(respString);
						StaticDatas.eleApplData=data;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			//读告警信息
			fileName=StaticDatas.baseSaveUrl+"/Cache/alarm_"+StaticDatas.deviceData.getLoginId();
			file=new File(fileName);
			if(file.exists()){
				try {
					String respString=Tooles.readCacheFile(fileName);
					if(respString!=null && respString.length()>0){
						AlarmData data=AnalyticalTooles.analyticalAlarmData(respString);
						StaticDatas.alarmData=data;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 开启线程
	 */
	public void start(){
		// Creating only null helpers makes repeated calls (onCreate, then each screen-on)
		// harmless.
		if(realTime==null){
			realTime=new RealTime(this);
			realTime.start();
		}
		if(electricAppliance==null){
			electricAppliance=new ElectricAppliance(this);
			electricAppliance.start();
		}
		if(alarm==null)
		{
			alarm=new Alarm(this);
			alarm.start();
		}
		if(checkDeviceState==null){
			checkDeviceState=new CheckDeviceState(this);
			checkDeviceState.start();
		}
	}
	
	/**
	 * 停止线程
	 */
	public void stop(){
		// Each helper is killed and its field set to null, so a later start() creates a fresh one.
		if(realTime!=null){
			realTime.kill();
			realTime=null;
		}
		if(electricAppliance!=null){
			electricAppliance.kill();
			electricAppliance=null;
		}
		if(alarm!=null){
			alarm.kill();
			alarm=null;
		}
		if(checkDeviceState!=null){
			checkDeviceState.kill();
			checkDeviceState=null;
		}
	}
	
	/**
	 * Pops up ShowNewAlarmActivity for the newest alarm, the first in the list, when it is unread
	 * and StaticDatas.isShowNewAlarm is true.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("cn.update.alarm")){
				if(StaticDatas.alarmData!=null && StaticDatas.alarmData.getAlarmDatas()!=null && StaticDatas.alarmData.getAlarmDatas().size()>0){
					boolean isNew=!StaticDatas.alarmData.getAlarmDatas().get(0).isIsread();
					if(isNew && StaticDatas.isShowNewAlarm)
					{
						AlarmRecData alarmRecData=StaticDatas.alarmData.getAlarmDatas().get(0);
						String info=alarmRecData.getInfo();
						//如果是通讯告警则不提示
						if(info!=null && info.equals("通讯告警"))
							return;
						// Clearing the flag before launching means further broadcasts open no more
						// alarm screens while it stays false.
						StaticDatas.isShowNewAlarm=false;
						Intent _intent = new Intent(context,ShowNewAlarmActivity.class);
			 			Bundle bundle=new Bundle();
				    	bundle.putSerializable("AlarmRecData", alarmRecData);
				    	_intent.putExtras(bundle);
				        // NEW_TASK is set because the activity is launched from the receiver's
				        // context.
				        _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				        context.startActivity(_intent);
					}
				}
			}
		}
	}
}
