/*
 * Edits a saved device's name and password, or deletes it, starting from a DeviceData passed in
 * the intent. Saving first checks the input, then logs in. If StaticDatas.deviceDatas holds the
 * device with an IP that answers a ping, it uses a local login; otherwise it uses the service
 * login. The results return to handler: message 2 reports failure, 3 stores the edit in DevicesDB,
 * syncs StaticDatas.deviceData when this is the logged-in device and finishes with result 500, and
 * 4 reports failure. The loading dialog posts 4 itself after 20 seconds without a reply. Deleting
 * removes the database row and also returns result 500.
 */
package com.cyvotec.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotec.application.SysApplication;
import com.cyvotec.common.IntefaceManager;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.db.DevicesDB;
import com.cyvotec.model.DeviceData;
import com.cyvotec.toole.Tooles;

public class EditEleBoxActivity extends BaseActivity {
	
	private TextView deviceIdView;
	private EditText nameInputBox;
	private EditText passwordInputBox;
	private Button deleteButton;
	/**
	 * Set on back or destroy so the 20-second timeout neither dismisses nor reports after the
	 * screen is gone.
	 */
	private boolean isDestroy = false;
	
	private DeviceData data;
	private Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_electricbox);
		data = (DeviceData) getIntent().getSerializableExtra("DeviceData");
		deviceIdView = (TextView) this.findViewById(R.id.editelebox_deviceId);
		nameInputBox = (EditText) this.findViewById(R.id.eleboxedit_name);
		passwordInputBox = (EditText) this.findViewById(R.id.editelebox_pwd);
		deleteButton = (Button) this.findViewById(R.id.editelebox_deletebutton);
		
		if (data != null){
			String loginId = data.getLoginId();
			String name = data.getName();
			String password = data.getPasswork();
			boolean isLogin = data.isLogin();
			deviceIdView.setText(loginId);
			nameInputBox.setText(name);
			passwordInputBox.setText(password);
			// The currently logged-in device cannot be deleted from here.
			if (isLogin){
				deleteButton.setVisibility(View.GONE);
			}
		}else{
			// An empty DeviceData stands in when no extra was passed, so the later calls on data
			// in the save and delete paths do not hit null.
			data = new DeviceData();
		}
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view){
		isDestroy = true;
		finish();
	}
	
	public void saveAction(View view){
		if (check()){
			String id = deviceIdView.getText().toString();
			String password = passwordInputBox.getText().toString();
			String name = nameInputBox.getText().toString();
			// The lookup uses the upper-cased id typed into the view.
			DeviceData deviceData = StaticDatas.deviceDatas.get(id.toUpperCase());
			// The local route needs a known device with a non-empty IP that answers a ping. Any
			// missing condition falls back to the service login. Both routes report through
			// handler.
			if (deviceData == null || deviceData.getIp() == null || deviceData.getIp().length() == 0 || !Tooles.pingDeviceIp(deviceData.getIp())){//内网无此设备
				dialog = createLoadingDialog("保存中，请稍等...");
				dialog.show();
				IntefaceManager.sendServiceLogin(id, password, handler,false);
			}else{
				// The new password goes on the cached entry before sendLogin, so the login is
				// tried with it.
				deviceData.setPasswork(password);
				dialog = createLoadingDialog("保存中，请稍等...");
				dialog.show();
				IntefaceManager.sendLogin(deviceData, handler,false);
			}
		}
	}
	
	public void deleteAction(View view){
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setMessage("您确实删除该电箱吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (data != null){
					String devicdId = data.getLoginId();//删除
					DevicesDB db = new DevicesDB(EditEleBoxActivity.this);
					db.open();
					boolean flag = db.delete(devicdId);
					db.close();
					// The screen closes only when the delete reports success; otherwise it stays
					// open with no message.
					if (flag){
						Intent intent = new Intent();
						EditEleBoxActivity.this.setResult(500, intent);
						finish();
					}
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Returns true only when the password is non-empty, the name is not taken and a network is
	 * present, checked in that order with one toast for the first failure.
	 */
	private boolean check(){
		boolean result = false;
		String password = passwordInputBox.getText().toString();
		String name = nameInputBox.getText().toString();
		int activityNet = Tooles.checkNetState(this);
		if (password.length() == 0){
			Toast.makeText(this, "请输入密码！", Toast.LENGTH_SHORT).show();
			
		}else {
			DevicesDB db = new DevicesDB(this);
			db.open();
			// A name counts as taken only if it is non-empty, exists in the database and differs
			// from the device's current name, so keeping the same name passes.
			if (name != null && name.length() > 0 && db.checkDeviceName(name) && data != null && data.getName() != null && !data.getName().equals(name)){
				Toast.makeText(this, "名称已存在，请另起名称！", Toast.LENGTH_SHORT).show();
				db.close();
			}else{
				db.close();
				if (activityNet == 0){
					Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
				}else{
					result = true;
				}
			}
		}
		return result;
	}
	
	 private Dialog createLoadingDialog(String msg){
		    LayoutInflater inflater = LayoutInflater.from(this);
	        View v = inflater.inflate(R.layout.loading_dialog, null);
	        final LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
	        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
	        TextView tipTextView = (TextView)v.findViewById(R.id.tipTextView);
	        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,R.anim.loading_animation);
	        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
	        tipTextView.setText(msg);
	        final Dialog loadingDialog = new Dialog(this,R.style.loading_dialog );
	        // With back disabled, the dialog closes only through handler or the timeout below.
	        loadingDialog.setCancelable(false);// 不可以用“返回键”取消  
	        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
	        // Each dialog starts its own 20000 ms timer. If the dialog is still showing and the
	        // screen is alive, the timer posts 4 so the user sees "保存失败！".
	        new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					//大于20秒无返回响应信息则取消dialog，并提示错误！
					if (loadingDialog != null && loadingDialog.isShowing() && !isDestroy){
						loadingDialog.dismiss();
						handler.sendEmptyMessage(4);
					}
				}
			}, 20000);
	        return loadingDialog;
	 }
	
	 private Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					if (dialog != null)
						dialog.dismiss();
					String failMessage = "连接的电箱不在线或密码有误！";
					// A non-empty fail message on the global device replaces the default text.
					if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0){
						failMessage = StaticDatas.deviceData.getFailMessage();
					}
					Toast.makeText(EditEleBoxActivity.this, failMessage, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					if (dialog != null)
						dialog.dismiss();
					Toast.makeText(EditEleBoxActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
					String password = passwordInputBox.getText().toString();
					String name = nameInputBox.getText().toString();
					if (name == null)
						name = "";
					// The saved values come from the input fields at reply time, then are written
					// to the database.
					data.setPasswork(password);
					data.setName(name);
					
					//保存到数据库
					DevicesDB db = new DevicesDB(EditEleBoxActivity.this);
					db.open();
					db.updateDevice(data);
					db.close();
					String loginId = data.getLoginId();
					boolean isLogin = data.isLogin();
					boolean isOnline = data.isOnline();
					// When the logged-in device is offline both here and globally, the route
					// becomes LAN if the device is in deviceDatas, copying its IP and port, and
					// WAN otherwise. The global entry then takes the new credentials and is marked
					// online before the login data is saved.
					if (isLogin && !isOnline && StaticDatas.deviceData != null && !StaticDatas.deviceData.isOnline()){
						DeviceData deviceData = StaticDatas.deviceDatas.get(loginId.toUpperCase());
						if (deviceData != null){
							StaticDatas.WanORLan = "LAN";
							StaticDatas.deviceData.setIp(deviceData.getIp());
							StaticDatas.deviceData.setPort(deviceData.getPort());
						}else{
							StaticDatas.WanORLan = "WAN";
						}
						StaticDatas.deviceData.setPasswork(password);
						StaticDatas.deviceData.setName(name);
						StaticDatas.deviceData.setOnline(true);
						Tooles.saveLoginData(StaticDatas.deviceData, EditEleBoxActivity.this);
					}else if (isLogin && StaticDatas.deviceData != null){
						StaticDatas.deviceData.setName(name);
						Tooles.saveLoginData(StaticDatas.deviceData, EditEleBoxActivity.this);
					}
					Intent intent = new Intent();
					EditEleBoxActivity.this.setResult(500, intent);
					finish();
					break;
				case 4:
					if (dialog != null)
						dialog.dismiss();
					Toast.makeText(EditEleBoxActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
					break;
				}
			};
	 };
}
