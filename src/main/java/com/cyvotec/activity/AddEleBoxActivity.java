/*
 * Registers a new electric box: it checks the typed device id, name and password against format
 * rules and the local DevicesDB, logs in to the box, and stores the box locally only after the
 * login succeeds. Login goes directly to a cached box entry with a reachable IP when there is one,
 * and through the service otherwise. Results come back as handler messages, and the loading dialog
 * turns into a failure after 20 seconds if no reply has closed it.
 */
package com.cyvotec.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddEleBoxActivity extends BaseActivity {
	private EditText deviceIdInputBox;
	private EditText nameInputBox;
	private EditText passwordInputBox;
	private Dialog dialog;
	private int type = 1;// 为2时从Intent带入设备号
	private String code = "";
	/**
	 * Set once the screen is closing so the dialog timeout does not post a failure to a finished
	 * activity.
	 */
	private boolean isDestroy = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 1);
		if (type == 2) {
			code = intent.getStringExtra("code");
		}

		setContentView(R.layout.add_electricbox);
		deviceIdInputBox = (EditText) findViewById(R.id.addelebox_deviceId);
		nameInputBox = (EditText) findViewById(R.id.addelebox_name);
		passwordInputBox = (EditText) findViewById(R.id.addelebox_pwd);

		// 传过来
		if (code != null && code.length() > 0) {
			// A null or empty code leaves the field blank.
			deviceIdInputBox.setText(code);
		}

		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
		SysApplication.getInstance().removeActivity(this);
	}

	/**
	 * 返回按钮
	 * 
	 * @param view
	 */
	public void backAction(View view) {
		isDestroy = true;
		finish();
	}

	/**
	 * 保存按钮
	 * 
	 * @param view
	 */
	public void saveAction(View view) {
		if (this.check()) {
			String deviceId = deviceIdInputBox.getText().toString();
			String password = passwordInputBox.getText().toString();
			// Cached entries are keyed by the upper-case id, so mixed-case input finds the same
			// box.
			DeviceData deviceData = StaticDatas.deviceDatas.get(deviceId.toUpperCase());
			// A cached entry is used only if its IP is non-empty and answers a ping; the typed
			// password replaces its stored one before logging in.
			if (deviceData != null && deviceData.getIp() != null && deviceData.getIp().length() > 0
					&& Tooles.pingDeviceIp(deviceData.getIp())) {
				deviceData.setPasswork(password);
				dialog = createLoadingDialog("保存中，请稍等...");
				dialog.show();
				IntefaceManager.sendLogin(deviceData, handler, true);
			} else {
				// An unreachable cached entry is removed from the cache before falling back to the
				// service login.
				if (deviceData != null && deviceId != null) {
					StaticDatas.deviceDatas.remove(deviceId.toUpperCase());
				}
				dialog = createLoadingDialog("保存中，请稍等...");
				dialog.show();
				IntefaceManager.sendServiceLogin(deviceId, password, handler, true);
			}
		}
	}

	/**
	 * Checks in order and shows the first failure: empty id, bad format, id already stored, name
	 * already taken, empty password, no network. The DB is opened once and closed on every branch
	 * that used it.
	 */
	private boolean check() {
		String deviceId = deviceIdInputBox.getText().toString();
		String password = passwordInputBox.getText().toString();
		String name = nameInputBox.getText().toString();
		int state = Tooles.checkNetState(AddEleBoxActivity.this);
		boolean isReturn = false;
		if (deviceId.length() == 0) {
			Toast.makeText(AddEleBoxActivity.this, "请输入设备号！", Toast.LENGTH_SHORT).show();
		} else if (!this.checkDeviceId(deviceId)) {
			Toast.makeText(AddEleBoxActivity.this, "设备号格式错误！", Toast.LENGTH_SHORT).show();
		} else {

			DevicesDB devicesDb = new DevicesDB(AddEleBoxActivity.this);
			devicesDb.open();
			String deviceIdUpper = deviceId.toUpperCase();
			String deviceIdLower = deviceId.toLowerCase();

			// Stored ids may differ in case, so the upper, lower and typed forms are all looked
			// up; any hit means the box was already added.
			if (devicesDb.checkDeviceId(deviceIdUpper) || devicesDb.checkDeviceId(deviceIdLower)
					|| devicesDb.checkDeviceId(deviceId)) {
				Toast.makeText(AddEleBoxActivity.this, "该电箱已添加过！", Toast.LENGTH_SHORT).show();
				devicesDb.close();
			} else if (name != null && name.length() > 0 && devicesDb.checkDeviceName(name)) {
				Toast.makeText(AddEleBoxActivity.this, "名称已存在，请另起名称！", Toast.LENGTH_SHORT).show();
				devicesDb.close();
			} else {
				devicesDb.close();
				if (password.length() == 0) {
					Toast.makeText(AddEleBoxActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
				} else if (state == 0) {
					Toast.makeText(AddEleBoxActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
				} else {
					isReturn = true;
				}
			}
		}
		return isReturn;
	}

	private boolean checkDeviceId(String deviceId) {
		// Exactly 12 ASCII letters or digits: 12 hex characters pass, while 11 characters or any
		// dash fail.
		Pattern pattern = Pattern.compile("^[A-Za-z0-9]{12}$");
		Matcher matcher = pattern.matcher(deviceId);
		return matcher.matches();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 3 is a successful login: the box is stored with an upper-case id and login flag
			// false, skipped if that id is already present, then result code 500 is returned to
			// the caller.
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(AddEleBoxActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
				String deviceId = deviceIdInputBox.getText().toString();
				String password = passwordInputBox.getText().toString();
				String name = nameInputBox.getText().toString();
				if (name == null) {
					name = "";
				}
				DeviceData devicesData = new DeviceData();
				devicesData.setLoginId(deviceId.toUpperCase());
				devicesData.setPasswork(password);
				devicesData.setName(name);
				devicesData.setLogin(false);

				DevicesDB devicesDb = new DevicesDB(AddEleBoxActivity.this);
				devicesDb.open();
				if (!devicesDb.checkDeviceId(deviceId.toUpperCase())) {
					devicesDb.insert(devicesData);
				}
				devicesDb.close();
				Intent intent = new Intent();
				setResult(500, intent);
				finish();
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(AddEleBoxActivity.this, "连接的电箱不在线或输入有误！", Toast.LENGTH_SHORT).show();
				break;
			// 4 is a failed save, also posted by the dialog timeout.
			case 4:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(AddEleBoxActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Builds a non-cancelable loading dialog with an animated image and the given tip.
	 */
	private Dialog createLoadingDialog(String tip) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);

		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(tip);

		final Dialog loadingDialog = new Dialog(this, R.style.loading_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));

		// After 20 seconds, if the dialog is still showing and the screen is alive, it is
		// dismissed and reported as a failure through message 4; a reply that dismissed it earlier
		// stops this.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (loadingDialog != null && loadingDialog.isShowing() && !isDestroy) {
					loadingDialog.dismiss();
					handler.sendEmptyMessage(4);
				}
			}
		}, 20000);
		return loadingDialog;
	}

}
