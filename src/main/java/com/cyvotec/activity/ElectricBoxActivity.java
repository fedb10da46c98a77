/*
 * Shows the stored electric boxes from DevicesDB in a list and logs into one when its row is
 * tapped. itemClickAction picks a route from the network state: a LAN login straight to the box
 * when its cached IP answers a ping, otherwise a server login started through handler message 1.
 * The handler receives the outcome as messages 2 to 4. On success it makes the box
 * StaticDatas.deviceData, clears the per-device data cached in StaticDatas, saves the login and
 * reloads the list. Child screens launched with request code 800 return results that reload the
 * list or open the add screen with a scanned code, and a "cn.update.devicestate" broadcast redraws
 * the rows.
 */
package com.cyvotec.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvotec.adapter.ElectricBoxAdapter;
import com.cyvotec.application.SysApplication;
import com.cyvotec.common.IntefaceManager;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.db.DevicesDB;
import com.cyvotec.model.DeviceData;
import com.cyvotec.toole.Tooles;
import com.cyvotec.zxing.CaptureActivity;

import java.util.List;

public class ElectricBoxActivity extends BaseActivity{

	/**
	 * Loading dialog shown while a login is in progress; messages 2, 3 and 4 each dismiss it.
	 */
	private Dialog dialog;
	private ListView listView;
	ElectricBoxAdapter adapter;
	private MyBroadcastReciver myBroadcastRecive;
	/**
	 * Credentials of the tapped box, copied in itemClickAction and read by handler message 1.
	 * WanORLan records which route the current login took and is copied to StaticDatas.WanORLan on
	 * success.
	 */
	private String deviceId,password,name,WanORLan = "WAN";
	private List<DeviceData> datas;
	/**
	 * Box being logged into. On the LAN route it is the same object held in
	 * StaticDatas.deviceDatas, so the password and name set on it change that cached entry too.
	 */
	private DeviceData _deviceData;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electricbox);
		// initDatas must run before initView because the adapter is built on the datas list.
		initDatas();
		initView();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.devicestate");
		myBroadcastRecive = new MyBroadcastReciver();
		// Registered here and unregistered in onDestroy, so refreshes arrive only while the
		// activity exists.
		registerReceiver(myBroadcastRecive, intentFilter);
		
		SysApplication.getInstance().addActivity(this);
	
		
		
	}
	
	@Override  
    protected void onDestroy() {  
		super.onDestroy();
		if(myBroadcastRecive != null)
			this.unregisterReceiver(myBroadcastRecive);
		SysApplication.getInstance().removeActivity(this);
    }  
	
	private void initView(){
		
		listView = (ListView)findViewById(R.id.elebox_list);
		adapter = new ElectricBoxAdapter(this,datas);
		listView.setAdapter(adapter);
		
	}
	
	private void initDatas(){
		
		DevicesDB devicesDB = new DevicesDB(this);
		devicesDB.open();
		datas = devicesDB.getDevices();
		devicesDB.close();
		
	}
	
	public void backAction(View v){
		
		finish();
		
	}
	

	public void editAction(View v){
		
		// The row view's tag must be an Integer index into datas; the check below skips an index
		// at or past the end of the list.
		int position = (Integer) v.getTag();
		
		if(datas != null && position < datas.size()){
			
			DeviceData data = datas.get(position);
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("DeviceData",data);
			intent.putExtras(bundle);
			intent.setClass(this, EditEleBoxActivity.class);
			// Shares request code 800 with the add and scan screens; onActivityResult tells them
			// apart by result code.
			this.startActivityForResult(intent, 800);
			
			
		}
		
	}
	
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			// Server route: a fresh DeviceData is built from the tapped credentials, and the
			// handler itself is passed so the result comes back here.
			case 1://通过服务器登录
				
				WanORLan = "WAN";
				_deviceData =new DeviceData();
				_deviceData.setLoginId(deviceId);
				_deviceData.setPasswork(password);
				_deviceData.setName(name);
				IntefaceManager.sendServiceLogin(deviceId, password, this, false);
				break;
			case 2://登录失败
				
				if(dialog != null)
					dialog.dismiss();
				// A fail message stored on StaticDatas.deviceData, when non-empty, replaces this
				// default text.
				String message = "连接的电箱不在线或密码设置错误！";
				if(StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() !=null && StaticDatas.deviceData.getFailMessage().length() >0)
					message = StaticDatas.deviceData.getFailMessage();
				Toast.makeText(ElectricBoxActivity.this, message
						, Toast.LENGTH_SHORT).show();

				
				break;
			case 3://登录成功
				
				if(dialog != null)
					dialog.dismiss();
				// With no box in progress, only the dialog is dismissed.
				if(_deviceData !=null){
					
					Toast.makeText(ElectricBoxActivity.this, "连接成功！"
							, Toast.LENGTH_SHORT).show();
					
					//网络连接和设备状态
					StaticDatas.WanORLan = WanORLan;
					// The new box becomes the global current device. The data cleared below
					// belongs to the previous device, and the version ids are blanked so that data
					// is fetched again for this one.
					StaticDatas.deviceData = _deviceData;
					StaticDatas.deviceData.setLogin(true);
					StaticDatas.deviceData.setOnline(true);
					//实时数据
					if(StaticDatas.realTimeData != null){
						StaticDatas.realTimeData.getDatas().clear();
						StaticDatas.realTimeData = null;
					}
					//节点状态数据
					if(StaticDatas.nodeDatas != null){
						StaticDatas.nodeDatas.clear();
					}
					//电量应用链数据
					if(StaticDatas.eleApplData != null){
						StaticDatas.eleApplData.getDatas().clear();
						StaticDatas.eleApplData = null;
					}
					//电力应用数据
					if(StaticDatas.channelEleAppDatas != null)
						StaticDatas.channelEleAppDatas.clear();
					//报警应用数据
					if(StaticDatas.alarmData != null){
						StaticDatas.alarmData.getAlarmDatas().clear();
						StaticDatas.alarmData.getStateDatas().clear();
						StaticDatas.alarmData = null;
					}
					//报警应用和电量应用链状态表
					if(StaticDatas.eleAppStateDatas != null)
						StaticDatas.eleAppStateDatas.clear();
					//版本号重置
					StaticDatas.electricAppVerId = "";
					StaticDatas.alarmVerId = "";
					StaticDatas.channelStates.clear();
					
					
					String lastLoginId = StaticDatas.deviceData.getLoginId();
					DevicesDB devicesDB = new DevicesDB(ElectricBoxActivity.this);
					devicesDB.open();
					// The id is looked up upper-case first, then lower-case, then as typed, and
					// only the first match is updated; for id "ab12" a record stored as "AB12" is
					// the one updated.
					String loginIdBig = lastLoginId.toUpperCase();
					String loginIdSmall = lastLoginId.toLowerCase();
					if(devicesDB.checkDeviceId(loginIdBig))
						devicesDB.update(loginIdBig);
					else if(devicesDB.checkDeviceId(loginIdSmall))
						devicesDB.update(loginIdSmall);
					else if(devicesDB.checkDeviceId(lastLoginId))
						devicesDB.update(lastLoginId);
					devicesDB.close();
					Tooles.saveLoginData(StaticDatas.deviceData, ElectricBoxActivity.this);
					
					// initDatas assigns a newly read list, so the adapter is rebuilt with it
					// rather than notified.
					if(datas !=null)
						datas.clear();
					initDatas();
					adapter = new ElectricBoxAdapter(ElectricBoxActivity.this,datas);
					listView.setAdapter(adapter);
					
					
				}
				
				break;
			case 4://连接失败
				
				if(dialog != null)
					dialog.dismiss();
				Toast.makeText(ElectricBoxActivity.this, "连接失败！"
						, Toast.LENGTH_SHORT).show();
				
				break;
				

			default:
				break;
			}
			
		}
		
	};
	
	public void itemClickAction(View v){
		
		int position = (Integer) v.getTag();
		
		if(datas != null && position < datas.size()){
			
			DeviceData data = datas.get(position);
			// Rows already logged in ignore the tap.
			if(data != null && !data.isLogin()){//若没有签入，则去签入
					
					deviceId = data.getLoginId();
					password = data.getPasswork();
					
					name = data.getName();
					if(name == null)
						name = "";
					
					// Per the branches below, 0 stops with a toast, 1 goes to the server route and
					// 2 tries the LAN route first; any other value does nothing.
					int currNetworkNetState = Tooles.checkNetState(this);

					if(currNetworkNetState== 0){

						Toast.makeText(this, "无网络，请先连接网络！",
								Toast.LENGTH_SHORT).show();

					}else if(currNetworkNetState== 1){
						
						
						dialog = Tooles.createLoadingDialog(this, "连接中，请稍等...");
						dialog.show();
						handler.sendEmptyMessage(1);
						
						
					}else if(currNetworkNetState== 2){
						
						
						dialog = Tooles.createLoadingDialog(this, "连接中，请稍等...");
						dialog.show();
						//判断Ip是否能Ping通
						DeviceData deviceData = StaticDatas.deviceDatas.get(deviceId.toUpperCase());
						// The LAN route needs a cached entry with a non-empty IP that answers a
						// ping; the login then goes straight to the box, with this handler
						// receiving the result.
						if(deviceData !=null && deviceData.getIp() != null && deviceData.getIp().length() >0 && Tooles.pingDeviceIp(deviceData.getIp())){
							
							WanORLan = "LAN";
							_deviceData =deviceData;
							_deviceData.setPasswork(password);
							_deviceData.setName(name);
							IntefaceManager.sendLogin(_deviceData, handler,false);
							
							
							
						}else{
							
							// A cached entry whose IP did not answer is dropped so the next
							// attempt does not ping it again, and the server route is used
							// instead.
							if(deviceData !=null && deviceId != null)
								StaticDatas.deviceDatas.remove(deviceId.toUpperCase());
							handler.sendEmptyMessage(1);
						}
						
					}
				
			}
			
			
		}
		
	}
	
	public void addEleBoxAction(View v){
		
		Intent intent = new Intent();
		intent.putExtra("type", 1);
		intent.setClass(ElectricBoxActivity.this, AddEleBoxActivity.class);
		startActivityForResult(intent,800);
		
	}
	
	public void scansAction(View v){
		
		Intent intent = new Intent();
		intent.setClass(ElectricBoxActivity.this, CaptureActivity.class);
		startActivityForResult(intent, 800);
		
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    	
		// Result 500 from a child screen means the stored box list changed, so it is read again.
		if(requestCode == 800 && resultCode == 500){//更新设备列表
			
			if(datas !=null)
				datas.clear();
			initDatas();
			adapter = new ElectricBoxAdapter(this,datas);
			listView.setAdapter(adapter);
			
		}else if(requestCode == 800 && resultCode == 600){//扫码结果，去添加电箱
			
			// Result 600 carries the scanned text under "code"; a non-empty code opens the add
			// screen in type 2 with it.
			String code = data.getStringExtra("code");
			if(code !=null && code.length()>0){
				
				Intent intent = new Intent();
				intent.putExtra("type", 2);
				intent.putExtra("code", code);
				intent.setClass(ElectricBoxActivity.this, AddEleBoxActivity.class);
				startActivityForResult(intent,800);
				
			}
			
			
		}
			
    }
	
	
	
	private class MyBroadcastReciver extends BroadcastReceiver{

		public MyBroadcastReciver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			
			
			String action = intent.getAction();
			
			// Only redraws the existing rows; it does not read the database again.
			if(action.equals("cn.update.devicestate")){
				
				if(adapter != null)
					adapter.notifyDataSetChanged();
				
				
			}
			
			
			
		}
	
	}

}
