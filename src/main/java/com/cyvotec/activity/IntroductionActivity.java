/*
 * Lists the app's settings and information entries and opens the screen for whichever row is
 * tapped, using the position stored in the row's tag.
 */
package com.cyvotec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.umeng.update.UmengUpdateAgent;
import com.cyvotec.adapter.IntroductionAdapter;
import com.cyvotec.application.SysApplication;

/**
 * 介绍相关
 */
public class IntroductionActivity extends BaseActivity {
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introductionview);

		listView = (ListView) findViewById(R.id.introductionview_list);
		IntroductionAdapter adapter = new IntroductionAdapter(this);
		listView.setAdapter(adapter);

		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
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
	 * item点击功能
	 * 
	 * @param v
	 */
	public void itemClickAction(View v) {
		// The tag must be an Integer; positions outside 0 to 5 do nothing.
		int position = (Integer) v.getTag();
		if (position == 0) { // 使用说明
			Intent intent = new Intent(IntroductionActivity.this, InstructionsActivity.class);
			// Type 1 shows the pager's top bar, and closing it then neither stops the search
			// service nor opens login.
			intent.putExtra("type", 1);
			startActivity(intent);
		} else if (position == 1) { // 网络设置
			Intent intent = new Intent(IntroductionActivity.this, NetworkActivity.class);
			startActivity(intent);
		} else if (position == 2) {// 帮助
			Intent intent = new Intent(IntroductionActivity.this, HelpActivity.class);
			startActivity(intent);
		} else if (position == 3) {// 更改密码
			Intent intent = new Intent(IntroductionActivity.this, ChangePasswordActivity.class);
			startActivity(intent);
		} else if (position == 4) {// 应用锁
			Intent intent = new Intent(IntroductionActivity.this, AppPasswordActivity.class);
			startActivity(intent);
		} else if (position == 5) {// 检查更新
			// Triggers the Umeng update check on demand from this row.
			UmengUpdateAgent.forceUpdate(IntroductionActivity.this);
		}
	}
}
