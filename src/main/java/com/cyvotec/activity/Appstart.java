/*
 * Splash screen that decides where the app starts and, when login data is saved, logs in
 * automatically. On first launch it opens InstructionsActivity after 2 s. Without saved login data
 * it opens LoginActivity. With saved data it either asks for the gesture password (request 800) or
 * runs a chain of 2 s delayed steps: loadingBGView, isCheckNetState, then autoLogin. autoLogin
 * sends requests through IntefaceManager, and their replies reach the handler, which retries or
 * moves on to MainActivity. isStopService decides whether onDestroy stops the device search
 * service.
 */
package com.cyvotec.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotec.common.IntefaceManager;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.db.DevicesDB;
import com.cyvotec.model.DeviceData;
import com.cyvotec.toole.Tooles;

import java.net.InetAddress;

public class Appstart extends Activity
{
	/**
	 * Stays true until the screen hands off to another activity, so leaving by the back key or by
	 * gesture state 2 stops the search service, while a hand-off keeps it running.
	 */
	private boolean isStopService = true;
	private RelativeLayout bottomBgView;
	private TextView messageView;
	/**
	 * Copied from the saved login data before auto login and reused by autoLogin, the handler's
	 * retries and removeLoadingBgView.
	 */
	private String autoDeviceId;
	private String autoPasswork;
	private String autoDeviceName;
	/**
	 * Result of Tooles.checkNetState. The code handles 0 (no network, no login attempted), 1
	 * (carrier network, device looked up over HTTP) and 2 (LAN login tried first).
	 */
	private int currNetworkNetState;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstart);
		bottomBgView=(RelativeLayout)findViewById(R.id.appstart_bottomBgView);
		messageView=(TextView)findViewById(R.id.appstart_text);
		
		//全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		StaticDatas.baseSaveUrl= Tooles.getBaseSaveUrl(this);
		
		DevicesDB daDb=new DevicesDB(this);
        daDb.open();
        daDb.close();
        
        //初始服务器的IP地址
		new Thread(new Runnable(){
			public void run(){
				try{
			           //判断是否能返回一个IP地址
			    	InetAddress ipaddress = InetAddress.getByName("server.example");
			    	StaticDatas.ServerIP=ipaddress.getHostAddress().toString();
				}catch(Exception e){
				}
				
				if(StaticDatas.ServerIP==null||StaticDatas.ServerIP.length()==0) StaticDatas.ServerIP="server.example";
			}
		}).start();
        
		//状态监听
		currNetworkNetState=Tooles.checkNetState(this);
	    // The search service is started only in state 2.
	    if(currNetworkNetState==2){
	    	startService(new Intent("com.start.searchdeviceserver").setPackage(getPackageName()));
	    }
	      
	    //读取使用次数
		SharedPreferences settings = getSharedPreferences("count", MODE_PRIVATE);
        // Only 0 counts as a first launch. The value is raised to 1 and never compared with
        // anything but 0, so every later launch takes the else branch.
        int count = settings.getInt("count", 0);
		if(count==0){
			//保存次数
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("count", ++count);
			editor.commit();
			
			// Each route waits 2000 ms so the splash stays visible before the next screen.
			new Handler().postDelayed(new Runnable(){
			    public void run() {
			    	//启动说明页
					Intent intent=new Intent(Appstart.this,InstructionsActivity.class);
					intent.putExtra("type", 0);
	       			startActivity(intent);
	       			
	       			isStopService=false;
	       			finish();
			    }
			 }, 2000);
		}else{
			//判断是否有保存登录数据
			DeviceData deviceData=Tooles.readLoginData(Appstart.this);
			// Auto login needs both a non-empty id and a non-empty password, otherwise the user
			// goes to LoginActivity after 2 s.
			if(deviceData!=null&&deviceData.getLoginId().length()>0&&deviceData.getPasswork().length()>0){
				//判断是否有手势密码
				SharedPreferences sp = getSharedPreferences("appPassWord",MODE_PRIVATE);
				String passwordValue = sp.getString("app_password", "");
				// A non-empty gesture password means the gesture check runs first, and its answer
				// comes back through onActivityResult.
				if(passwordValue!=null&&passwordValue.length()>0){
					//启动手势密码
					Intent intent=new Intent(Appstart.this,GesturesPasswordActivity.class);
					intent.putExtra("type",1);
	       			startActivityForResult(intent, 800);
				}else{
					autoDeviceId=deviceData.getLoginId();
					autoPasswork=deviceData.getPasswork();
					autoDeviceName=deviceData.getName();
					
					// Shows the panel that holds messageView. The steps that follow put their
					// progress text there.
					bottomBgView.setVisibility(View.VISIBLE);
					//显示loading View
			        new Handler().postDelayed(new Runnable(){
					    public void run() {
					    	loadingBGView();
					    }
					 }, 2000);
				}
				
			}else{
				new Handler().postDelayed(new Runnable(){
				    public void run() {
				    	Intent intent=new Intent(Appstart.this,LoginActivity.class);
		       			startActivity(intent);
		       			
		       			isStopService=false;
		       			finish();
				    }
				 }, 2000);
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(isStopService){
			try{
				// If the running check throws, the service is stopped anyway.
				if(Tooles.isServiceRunning(this, "com.cyvotec.service.SearchDeviceService")){
		        	stopService(new Intent("com.start.searchdeviceserver").setPackage(getPackageName()));
		        }
			}catch(Exception e){
				stopService(new Intent("com.start.searchdeviceserver").setPackage(getPackageName()));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the screen. Returning true for every key consumes all keys,
		// including back repeats.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finish();
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 500 for request 800 is handled. A missing "state" extra counts as 1 (gesture
		// passed, start the login chain), 2 closes with the service stopped, and any other value
		// closes with it kept running.
		if (requestCode == 800 && resultCode == 500) {
			int state = data.getIntExtra("state", 1);
			if(state==1){
				DeviceData deviceData=Tooles.readLoginData(Appstart.this);
				autoDeviceId=deviceData.getLoginId();
				autoPasswork=deviceData.getPasswork();
				
				autoDeviceName=deviceData.getName();
				
				bottomBgView.setVisibility(View.VISIBLE);
				//显示loading View
		        new Handler().postDelayed(new Runnable(){
				    public void run() {
				    	loadingBGView();
				    }
				 }, 2000);
			}else if(state==2){
				finish();
			}else{
				isStopService=false;
	   			finish();
			}
		}
	}
	
	/**
	 * First of three 2 s steps: for example, after a gesture pass the login request goes out about
	 * 2 + 2 + 2 = 6 s later.
	 */
	private void loadingBGView(){
		
		messageView.setText("正在检测互联网访问");
		
        new Handler().postDelayed(new Runnable(){
		    public void run() {
		    	isCheckNetState();
		    }
		 }, 2000);
	}
	
	private void isCheckNetState(){
	
		// Read again because the network may have changed during the delays, and autoLogin
		// branches on this value.
		currNetworkNetState=Tooles.checkNetState(this);
		if(currNetworkNetState==0){
			messageView.setText("无网络");
		}else if(currNetworkNetState==1){
			messageView.setText("正使用运营商网络，会产生网络流量");
		}else if(currNetworkNetState==2){
			messageView.setText("网络正常");
		}
		
        new Handler().postDelayed(new Runnable(){
		    public void run() {
		    	autoLogin();
		    }
		 }, 2000);
	}
	
	//自动登录
	private void autoLogin(){
		String deviceId=autoDeviceId;
		String password=autoPasswork;
						
		// Without a network no request is sent, and after 1 s the user goes to the main screen
		// offline.
		if(currNetworkNetState==0){
			messageView.setText("请连接网络");
			
			new Handler().postDelayed(new Runnable(){
				public void run() {
					removeLoadingBgView();
				}
			}, 1000);

		}else if(currNetworkNetState==1){
			messageView.setText("正在登陆中，请稍等...");
			IntefaceManager.sendHTTPGetDevice(deviceId, handler);
							
		}else if(currNetworkNetState==2){
			messageView.setText("正在登陆中，请稍等...");
			// deviceDatas is keyed by upper-case id, so "ab12" is looked up as "AB12". A hit means
			// a LAN login; a miss falls back to the HTTP lookup.
			DeviceData data=StaticDatas.deviceDatas.get(deviceId.toUpperCase());
			if(data!=null){
				StaticDatas.deviceData=data;
				StaticDatas.deviceData.setPasswork(password);
				StaticDatas.WanORLan="LAN";
				IntefaceManager.sendLogin(deviceId,password,handler,false);	
			}else{
				IntefaceManager.sendHTTPGetDevice(deviceId, handler);
			}
		}
	}
	
	/**
	 * Fallback into the main screen, marked logged in but offline. An empty DeviceData is created
	 * when none exists, and it gets a failure message only when there is no network.
	 */
	private void removeLoadingBgView(){
		//进入主菜单
		if(StaticDatas.deviceData==null){
			StaticDatas.deviceData=new DeviceData();
			if(currNetworkNetState==0){
				StaticDatas.deviceData.setFailMessage("连接失败，无网络");
			}
		}
		
		StaticDatas.deviceData.setLoginId(autoDeviceId);
		StaticDatas.deviceData.setPasswork(autoPasswork);
		StaticDatas.deviceData.setName(autoDeviceName);
		StaticDatas.deviceData.setLogin(true);
		StaticDatas.deviceData.setOnline(false);
		
		Intent intent=new Intent(Appstart.this,MainActivity.class);
		startActivity(intent);
		
		isStopService=false;
		finish();
	}
	
	/**
	 * Replies: 1 means the device lookup returned, so a WAN login is sent if deviceData was set. 2
	 * and 4 mean a failure. 3 means success.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://外网登录去查询服务返回
				String deviceId=autoDeviceId;
				String password=autoPasswork;
				
				if(StaticDatas.deviceData!=null){
					StaticDatas.deviceData.setPasswork(password);
					StaticDatas.WanORLan="WAN";
					IntefaceManager.sendLogin(deviceId,password,this,false);
				}
				break;

			case 2://外网登录服务
				// A LAN failure is retried once over WAN. WanORLan is set to "WAN" before
				// resending, so a second failure skips this branch.
				if(autoDeviceId!=null&&StaticDatas.WanORLan.equals("LAN")){
					StaticDatas.WanORLan="WAN";
					IntefaceManager.sendLogin(autoDeviceId,autoPasswork,this,false);
					break;
				}
				
				// deviceData's own failure message, when non-empty, replaces the default text.
				String message="您连接的电箱不在线";
				if(StaticDatas.deviceData!=null){
					if(StaticDatas.deviceData.getFailMessage()!=null&&StaticDatas.deviceData.getFailMessage().length()>0){
						message=StaticDatas.deviceData.getFailMessage();
					}
				}
				messageView.setText(message);
				
				new Handler().postDelayed(new Runnable(){
					public void run() {
						removeLoadingBgView();
					}
				}, 1000);
				break;
				
			case 3:
				messageView.setText("登陆成功");
				
				if(StaticDatas.deviceData!=null){
					StaticDatas.deviceData.setLogin(true);
					StaticDatas.deviceData.setOnline(true);
					StaticDatas.deviceData.setName(autoDeviceName);
				}
								
				Intent intent=new Intent(Appstart.this,MainActivity.class);
				startActivity(intent);
				
				isStopService=false;
				finish();
				break;
				
			case 4:
				if(autoDeviceId!=null&&StaticDatas.WanORLan.equals("LAN")){
					StaticDatas.WanORLan="WAN";
					IntefaceManager.sendLogin(autoDeviceId,autoPasswork,this,false);
					break;
				}
				
				messageView.setText("登陆失败");
				
				new Handler().postDelayed(new Runnable(){
					public void run() {
						removeLoadingBgView();
					}
				}, 1000);
				break;
			}
		};
	};
}
