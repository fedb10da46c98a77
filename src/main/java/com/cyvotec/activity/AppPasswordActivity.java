/*
 * Shows whether the gesture lock is on and lets the user toggle it. Every redraw goes through
 * showState, which reads the stored pattern again, so the button always mirrors the prefs. Turning
 * the lock on starts SettingAppPasswordActivity with request 800. Only a result of 500 for that
 * request redraws the screen, so a cancelled setup leaves the display as it was. Turning the lock
 * off removes the key and redraws at once.
 */
package com.cyvotec.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvotec.application.SysApplication;

/**
 * App密码: turns the gesture lock on or off. The lock is on while prefs "appPassWord" hold a
 * non-empty "app_password"; SettingAppPasswordActivity stores it and returns 500.
 */
public class AppPasswordActivity extends BaseActivity {
	private Button selectButton;
	private TextView tigView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_password);
		selectButton = (Button) findViewById(R.id.app_password_selectbutton);
		tigView = (TextView) findViewById(R.id.app_password_tig);
		// Must come after both findViewById calls, because showState writes to both views.
		showState();
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 800 && resultCode == 500) {
			showState();
		}
	}

	/**
	 * 显示应用锁状态
	 */
	private void showState() {
		SharedPreferences sp = getSharedPreferences("appPassWord", MODE_PRIVATE);
		// A missing key and an empty stored string both count as off, because the default passed
		// here is the empty string.
		boolean on = sp.getString("app_password", "").length() > 0;
		selectButton.setSelected(on);
		selectButton.setText(on ? "开" : "关");
		tigView.setText(on ? "已开启，启动应用和锁屏后需绘制解锁图案" : "已关闭，开启后需绘制解锁图案");
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void backAction(View v) {
		finish();
	}

	/**
	 * 开关应用锁: on opens the pattern setup, off removes the stored pattern.
	 * 
	 * @param v
	 */
	public void selectAction(View v) {
		// The selected flag was set by the last showState, so it matches the stored state as of
		// that redraw.
		if (selectButton.isSelected()) {
			SharedPreferences.Editor editor = getSharedPreferences("appPassWord", MODE_PRIVATE).edit();
			editor.remove("app_password");
			// commit writes before it returns, so the showState right after sees the key as gone
			// and shows the lock as off.
			editor.commit();
			showState();
		} else {
			settingAction(v);
		}
	}

	/**
	 * 设置手势密码
	 * 
	 * @param v
	 */
	public void settingAction(View v) {
		Intent intent = new Intent(this, SettingAppPasswordActivity.class);
		startActivityForResult(intent, 800);
	}
}
