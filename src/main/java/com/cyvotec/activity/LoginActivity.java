/*
 * Logs in to a device by its 12-character ID and password, either typed or filled from a QR scan,
 * then records the device and opens MainActivity. saveAction picks the route from the network
 * state. State 1 asks for the device over HTTP. State 2 first looks the device up in
 * StaticDatas.deviceDatas and logs in over the LAN. Results come back to handler as messages 1 to
 * 4, and message 3 stores the device in DevicesDB and in the saved login data. onDestroy stops the
 * device-search service unless message 3 has cleared isStopService.
 */
package com.cyvotec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotec.common.IntefaceManager;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.db.DevicesDB;
import com.cyvotec.model.DeviceData;
import com.cyvotec.toole.Tooles;
import com.cyvotec.zxing.CaptureActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 设备登陆
 */
public class LoginActivity extends Activity {
	private TextView titleView;
	private EditText deviceIdInputBox; // 设备ID输入框
	private EditText nameInputBox; // 设备名称输入框
	private EditText passwordInputBox; // 密码输入框
	private Dialog dialog;
	
	/**
	 * Cleared only on successful login, so onDestroy then leaves the search service running.
	 */
	private boolean isStopService = true;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		titleView = (TextView) findViewById(R.id.login_title);
		deviceIdInputBox = (EditText) findViewById(R.id.login_deviceId);
		nameInputBox = (EditText) findViewById(R.id.login_name);
		passwordInputBox = (EditText) findViewById(R.id.login_pwd);
		
		// Prefills the ID and name from the last saved login, then rewrites the saved record with
		// an empty password.
		DeviceData deviceData = Tooles.readLoginData(this);
		if(deviceData != null && deviceData.getLoginId().length() > 0){
			titleView.setText("登陆");
			deviceIdInputBox.setText(deviceData.getLoginId());
			if(deviceData.getName() != null){
				nameInputBox.setText(deviceData.getName());
			}
			deviceData.setPasswork("");
			Tooles.saveLoginData(deviceData, this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(isStopService){
			// Stops the service if it is running; if the running check throws, the stop is
			// attempted anyway.
			try{
				if(Tooles.isServiceRunning(this, "com.cyvotec.service.SearchDeviceService") ){
					this.stopService(new Intent("com.start.searchdeviceserver").setPackage(getPackageName()));
				}
			}catch(Exception e){
				this.stopService(new Intent("com.start.searchdeviceserver").setPackage(getPackageName()));
			}
		}
	}

	/** 扫描二维码 */
	public void scansAction(View v) {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, CaptureActivity.class);
		// 800 is the request code matched in onActivityResult.
		startActivityForResult(intent, 800);
	}

	/** 登陆设备 */
	public void saveAction(View v) {
		if (check()) {
			String deviceId = deviceIdInputBox.getText().toString();
			String password = passwordInputBox.getText().toString();			
			String name = nameInputBox.getText().toString();
			if(name == null){
				name = "";
			}
			// The network state is read again here; check has already rejected state 0.
			int currNetworkNetState = Tooles.checkNetState(this);

			dialog = Tooles.createLoadingDialog(this, "登陆中，请稍等...");
			dialog.show();
			if (currNetworkNetState == 1) {
				IntefaceManager.sendHTTPGetDevice(deviceId, handler);
			} else if (currNetworkNetState == 2) {
				// The lookup uppercases the ID; on a hit the device is marked LAN and the login is
				// sent directly, otherwise it falls back to the HTTP lookup as in state 1.
				DeviceData deviceData = StaticDatas.deviceDatas.get(deviceId.toUpperCase());
				if(deviceData != null){
					StaticDatas.deviceData = deviceData;
					StaticDatas.deviceData.setPasswork(password);
					StaticDatas.deviceData.setName(name);
					StaticDatas.WanORLan = "LAN";
					IntefaceManager.sendLogin(deviceId, password,
							handler,true);
				}else{
					IntefaceManager.sendHTTPGetDevice(deviceId, handler);
				}
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			// If StaticDatas.deviceData is set, it gets the typed password and name, is marked
			// WAN, and the login is sent; the dialog stays up for the next message.
			case 1: {
				String deviceId = deviceIdInputBox.getText().toString();
				String password = passwordInputBox.getText().toString();
				String name = nameInputBox.getText().toString();
				if(name == null){
					name = "";
				}
				if (StaticDatas.deviceData != null) {
					StaticDatas.deviceData.setPasswork(password);
					StaticDatas.deviceData.setName(name);
					StaticDatas.WanORLan = "WAN";
					IntefaceManager.sendLogin(deviceId, password,
							handler,true);
				}
				break;
			}
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				// Default text, replaced by the device's own non-empty fail message.
				String failMessage = "连接的电箱不在线或输入有误！";
				if(StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0){
					failMessage = StaticDatas.deviceData.getFailMessage();
				}
				Toast.makeText(LoginActivity.this,failMessage, Toast.LENGTH_SHORT).show();
				break;
			case 3:				
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, "登陆成功！", Toast.LENGTH_SHORT)
						.show();
				// Marks the device logged in and online; the online flag is what LimitActivity's
				// check requires.
				if(StaticDatas.deviceData != null){
					StaticDatas.deviceData.setLogin(true);
					StaticDatas.deviceData.setOnline(true);
					String deviceId = StaticDatas.deviceData.getLoginId();
					// 数据库中已有此设备则更新，否则插入
					DevicesDB devicesDB = new DevicesDB(LoginActivity.this);
					devicesDB.open();
					// The lookup tries uppercase, lowercase, then the ID as typed, so
					// "ab12CD34ef56" checks "AB12CD34EF56", "ab12cd34ef56", then "ab12CD34ef56";
					// an existing row is updated instead of duplicated, and a new device is
					// inserted with its ID uppercased.
					String upper = deviceId.toUpperCase();
					String lower = deviceId.toLowerCase();
					if (devicesDB.checkDeviceId(upper)) {
						devicesDB.update(upper);
						devicesDB.updateName(upper,
								StaticDatas.deviceData.getName());
					} else if (devicesDB.checkDeviceId(lower)) {
						devicesDB.update(lower);
						devicesDB.updateName(lower,
								StaticDatas.deviceData.getName());
					} else if (devicesDB.checkDeviceId(deviceId)) {
						devicesDB.update(deviceId);
						devicesDB.updateName(deviceId,
								StaticDatas.deviceData.getName());
					} else {
						StaticDatas.deviceData.setLoginId(upper);
						devicesDB.insert(StaticDatas.deviceData);
					}
					devicesDB.close();
					
					// This saved record is what onCreate prefills on the next launch.
					Tooles.saveLoginData(StaticDatas.deviceData, LoginActivity.this);
				}
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
				// Cleared before finish so the resulting onDestroy does not stop the search
				// service.
				isStopService = false;
				finish();
				break;
			case 4:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, "登陆失败！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	/**
	 * 检查登陆信息
	 * 
	 */
	private boolean check() {
		// Checks run in order and the first failure shows its toast; the device ID format is
		// checked before the password.
		boolean check = false;
		String deviceId = deviceIdInputBox.getText().toString();
		String password = passwordInputBox.getText().toString();

		int currNetworkNetState = Tooles.checkNetState(this);

		if (deviceId.length() == 0) {
			Toast.makeText(this, "请输入设备号！", Toast.LENGTH_SHORT).show();
		} else if (!checkDeviceId(deviceId)) {
			Toast.makeText(this, "设备号格式错误！", Toast.LENGTH_SHORT).show();
		} else if (password.length() == 0) {
			Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
		} else if (currNetworkNetState == 0) {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
		} else {
			check = true;
		}

		return check;
	}

	private boolean checkDeviceId(String deviceId) {
		// Exactly 12 ASCII letters or digits: "AB12cd34EF56" passes, while an 11-character ID or
		// one containing a dash fails.
		String regex = "^[A-Za-z0-9]{12}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(deviceId);
		return m.matches();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 600 for request 800 is used; a missing or empty code leaves the field
		// unchanged.
		if (requestCode == 800 && resultCode == 600) {
			String code = data.getStringExtra("code");
			 if(code != null && code.length() > 0){
				 deviceIdInputBox.setText(code);
			 }
		}
	}

}
