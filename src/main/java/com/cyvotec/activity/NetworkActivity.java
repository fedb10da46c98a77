/*
 * Screen for changing the device network's SSID and password. The user types the old SSID and
 * password and enters each new value twice. saveAction runs check() and, only when every check
 * passes, shows a loading dialog and hands the new values to IntefaceManager.sendNetWork together
 * with this screen's handler. The handler closes the dialog and, on result 1, marks
 * StaticDatas.WanORLan as "WAN", reports success and closes the screen; on result 2 it reports
 * failure.
 */
package com.cyvotec.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvotec.application.SysApplication;
import com.cyvotec.common.IntefaceManager;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.toole.Tooles;

public class NetworkActivity extends BaseActivity {
	private EditText oldSSIDInputBox;
	private EditText passwordInputBox;
	private EditText newSSIDInputBox1;
	private EditText newSSIDInputBox2;
	private EditText newPasswordInputBox1;
	private EditText newPasswordInputBox2;
	private Dialog dialog;
	/**
	 * Created with no arguments, so it is bound to the looper of the thread that builds the
	 * activity, and the results of sendNetWork are handled there.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//关闭等待框
 			if (dialog != null)
 				dialog.dismiss();
			// Only what values 1 (saved) and 2 (failed) are acted on; any other value just closes
			// the dialog.
			switch(msg.what){
			case 1:
				StaticDatas.WanORLan="WAN";
				Toast.makeText(NetworkActivity.this, "保存成功，10分钟后生效", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				Toast.makeText(NetworkActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.networkview);
		//初始化控件及数据
		oldSSIDInputBox=(EditText)findViewById(R.id.network_oldssid);
		passwordInputBox=(EditText)findViewById(R.id.network_pwd);
		newSSIDInputBox1=(EditText)findViewById(R.id.network_newssid1);
		newSSIDInputBox2=(EditText)findViewById(R.id.network_newssid2);
		newPasswordInputBox1=(EditText)findViewById(R.id.network_newpwd1);
		newPasswordInputBox2=(EditText)findViewById(R.id.network_newpwd2);
		//获取原SSID
		if(StaticDatas.realTimeData!=null)
			oldSSIDInputBox.setText(StaticDatas.realTimeData.getSsID());
		SysApplication.getInstance().addActivity(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View v){
		finish();
	}
	
	public void saveAction(View v){
		if(check()){
			String newSSID=newSSIDInputBox1.getText().toString();
			String newPassword=newPasswordInputBox1.getText().toString();
			if(newPassword==null)
				newPassword="";
			// The dialog is kept in a field so the handler can dismiss it when the result arrives.
			dialog = Tooles.createLoadingDialog(NetworkActivity.this, "保存中，请稍等...");
			dialog.show();
			// Only the first box of each new pair is sent; check() has already ensured the two
			// boxes match.
			IntefaceManager.sendNetWork(newSSID, newPassword, handler);
		}
	}
	
	/**
	 * Runs the checks in a fixed order; the first failure shows its toast and returns false, so
	 * only one message appears at a time.
	 */
	private boolean check(){
		String oldSSID=oldSSIDInputBox.getText().toString();
		String password=passwordInputBox.getText().toString();
		String newSSID1=newSSIDInputBox1.getText().toString();
		String newSSID2=newSSIDInputBox2.getText().toString();
		String newPassword1=newPasswordInputBox1.getText().toString();
		String newPassword2=newPasswordInputBox2.getText().toString();
		
		if(oldSSID.length()==0){
			Toast.makeText(NetworkActivity.this, "请输入旧SSID！", Toast.LENGTH_SHORT).show();
			return false;
		}
		// Without real-time data the old SSID cannot be confirmed, so it is always rejected.
		if(StaticDatas.realTimeData==null || oldSSID.equals(StaticDatas.realTimeData.getSsID())==false){
			Toast.makeText(NetworkActivity.this, "旧SSID输入错误！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(password.length()==0){
			Toast.makeText(NetworkActivity.this, "请输入旧密码！", Toast.LENGTH_SHORT).show();
			return false;
		}
		//判断密码是否正确
		String ssIDPWD1=null;
		String ssIDPWD2=null;
		if(StaticDatas.realTimeData!=null)
			ssIDPWD1=StaticDatas.realTimeData.getSsIDPWD();
		if(password!=null && password.length()>0)
			ssIDPWD2=Tooles.MD5(password);
		// The old password passes if it equals the stored value directly or if its MD5 equals it;
		// for example, if the stored value is the MD5 of "abc", typing "abc" passes. When no
		// password is stored, any non-empty entry passes.
		boolean isWrong=false;
		if(ssIDPWD1!=null)
			isWrong=password.equals(ssIDPWD1)==false && (ssIDPWD2==null || ssIDPWD1.equals(ssIDPWD2)==false);
		if(isWrong){
			Toast.makeText(NetworkActivity.this, "旧密码输入错误！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(newSSID1.length()==0){
			Toast.makeText(NetworkActivity.this, "请输入新SSID！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(newSSID2.length()==0){
			Toast.makeText(NetworkActivity.this, "请再次输入新SSID！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(newSSID1.equals(newSSID2)==false){
			Toast.makeText(NetworkActivity.this, "新SSID输入不一致！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(newPassword1.length()==0){
			Toast.makeText(NetworkActivity.this, "请输入新密码！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(newPassword2.length()==0){
			Toast.makeText(NetworkActivity.this, "请再次输入新密码！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(newPassword1.equals(newPassword2)==false){
			Toast.makeText(NetworkActivity.this, "新密码输入不一致！", Toast.LENGTH_SHORT).show();
			return false;
		}
		int currNetworkNetState=Tooles.checkNetState(NetworkActivity.this);
		// A network state of 0 is treated as no connection.
		if(currNetworkNetState==0){
			Toast.makeText(NetworkActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			return false;
		}
		//判断当前是否有设备并判断是否在线
		if(StaticDatas.deviceData==null || StaticDatas.deviceData.isOnline()==false){
			String failMessage="您连接的电箱不在线！";
			// The device's own failure message, if it is non-empty, replaces the default offline
			// text.
			if(StaticDatas.deviceData!=null && StaticDatas.deviceData.getFailMessage()!=null && StaticDatas.deviceData.getFailMessage().length()>0)
				failMessage=StaticDatas.deviceData.getFailMessage();
			Toast.makeText(NetworkActivity.this,failMessage, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
