/*
 * Screen that changes the login password of the connected device. saveAction runs check, then
 * shows a loading dialog and sends the change through IntefaceManager. The handler closes the
 * dialog on any reply. On success it writes the new password to StaticDatas.deviceData, DevicesDB
 * and the saved login data, so they agree. The screen registers with SysApplication on create and
 * unregisters on destroy.
 */
package com.cyvotec.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotec.application.SysApplication;
import com.cyvotec.common.IntefaceManager;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.db.DevicesDB;
import com.cyvotec.toole.Tooles;

public class ChangePasswordActivity extends BaseActivity
{
	private TextView deviceIdView;
	private EditText oldPawordInputBox;
	private EditText newPawordInputBox1;
	private EditText newPawordInputBox2;
	/**
	 * Created in saveAction and closed by the handler when a reply arrives.
	 */
	private Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chpasswordview);
		deviceIdView=(TextView)findViewById(R.id.changepassword_deviceId);
		oldPawordInputBox=(EditText)findViewById(R.id.changepassword_pwd);
		newPawordInputBox1=(EditText)findViewById(R.id.changepassword_newpwd1);
		newPawordInputBox2=(EditText)findViewById(R.id.changepassword_newpwd2);
		
		if(StaticDatas.deviceData!=null) deviceIdView.setText(StaticDatas.deviceData.getLoginId());
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View v){
		finish();
	}
	
	public void saveAction(View v){
		if(check()){
			String oldPassword=oldPawordInputBox.getText().toString();
			String newPasswork=newPawordInputBox1.getText().toString();
			
			//创建loading dialog
			dialog=Tooles.createLoadingDialog(this, "修改中，请稍等...");
			dialog.show();
			IntefaceManager.sendChangePassword(oldPassword, newPasswork, handler);
		}
	}
	
	/**
	 * Returns true only when every rule passes. Otherwise it shows one toast for the first rule
	 * that fails, in this order: connected id, old password given, old password matches, new
	 * password given, confirmation given, both match, network, device online, LAN mode.
	 */
	private boolean check(){
		boolean b=false;
		// Without a connected box the id is empty, and the first check below asks to connect.
		String id=StaticDatas.deviceData==null?"":StaticDatas.deviceData.getLoginId();
		String pwd=StaticDatas.deviceData==null?null:StaticDatas.deviceData.getPasswork();
	    
	    String oldPassword=oldPawordInputBox.getText().toString();
	    String newPasswork1=newPawordInputBox1.getText().toString();
	    String newPasswork2=newPawordInputBox2.getText().toString();
	    
	    if(id.length()==0){
			Toast.makeText(this, "请先连接电箱！", Toast.LENGTH_SHORT).show();
		}else if(oldPassword.length()==0){
			Toast.makeText(this, "请输入原密码！", Toast.LENGTH_SHORT).show();
		}else if(pwd==null||!pwd.equals(oldPassword)){
			Toast.makeText(this, "原密码输入错误！", Toast.LENGTH_SHORT).show();
		}else if(newPasswork1.length()==0){
			Toast.makeText(this, "请输入修改密码！", Toast.LENGTH_SHORT).show();
		}else if(newPasswork2.length()==0){
			Toast.makeText(this, "请输入确认密码！", Toast.LENGTH_SHORT).show();
		}else if(!newPasswork1.equals(newPasswork2)){
			Toast.makeText(this, "确认密码输入错误！", Toast.LENGTH_SHORT).show();
		}else{
			int networkState=Tooles.checkNetState(this);
	    	if(networkState==0){
	    		Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
	    	}else if(StaticDatas.deviceData==null||!StaticDatas.deviceData.isOnline()){
	    		String message="您连接的电箱不在线！";
		    	if(StaticDatas.deviceData!=null){
		    		if(StaticDatas.deviceData.getFailMessage()!=null&&StaticDatas.deviceData.getFailMessage().length()>0){
		    			message=StaticDatas.deviceData.getFailMessage();
		    		}
		    	}
		    	Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	    	}else{
	    		// The change is refused over WAN even when the device is online.
	    		if(!StaticDatas.WanORLan.equals("LAN")){
	    			Toast.makeText(this, "请在局域网内使用！", Toast.LENGTH_SHORT).show();
	    		}else{
	    			b=true;
	    		}
	    	}
		}
		
		return b;
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			//销毁loading dialog
			if(dialog!=null) dialog.dismiss();
			
			switch (msg.what) {
			case 1://修改成功
				String id=StaticDatas.deviceData.getLoginId();
				// Read from the first field when the reply arrives, which check had required to
				// equal the confirmation field.
				String pwd=newPawordInputBox1.getText().toString();
				
				StaticDatas.deviceData.setPasswork(pwd);
				DevicesDB db = new DevicesDB(ChangePasswordActivity.this);
				db.open();
				db.updatePassword(id, pwd);
				db.close();
				
				Tooles.saveLoginData(StaticDatas.deviceData, ChangePasswordActivity.this);
				
				Toast.makeText(ChangePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
				
			case 2://修改失败
				// On failure the screen stays open so the user can try again.
				Toast.makeText(ChangePasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
