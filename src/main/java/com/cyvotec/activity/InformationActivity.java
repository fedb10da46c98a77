/*
 * Shows the alarm and state records held in StaticDatas.alarmData in a list, and lets the user
 * pick records and delete them on the device. Until that data exists, a loading view stays up; the
 * "cn.update.alarm" broadcast later creates the adapter or refreshes it. deleteAction enters
 * delete mode, itemClickAction toggles records into curSelectDatas, and sureAction asks for
 * confirmation before deleteInfo sends the sorted ids. The reply arrives on handler, which on
 * success waits five seconds, then removes the same ids from the shared lists and redraws.
 */
package com.cyvotec.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotec.adapter.InformationAdapter;
import com.cyvotec.application.SysApplication;
import com.cyvotec.common.IntefaceManager;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.AlarmRecData;
import com.cyvotec.toole.Tooles;
import com.cyvotec.view.OptionsPopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 信息类
 */
public class InformationActivity extends BaseActivity {
	
	/**
	 * Stays null until alarm data is present, either in onCreate or when the update broadcast
	 * arrives.
	 */
	public InformationAdapter adapter;
	private Button button1,button2;
	private LinearLayout bottomLayout;
	/**
	 * Tag value of the tab currently chosen; it starts at 1, with button1 marked selected in
	 * onCreate.
	 */
	public int selectPosition = 1;
	private RelativeLayout screenbutton;
	private Button deleteButton;
	/**
	 * True while the bottom bar is shown; itemClickAction only records taps while this is set.
	 */
	public boolean isDelete = false;
	private Dialog dialog;
	private ListView listView;
	/**
	 * Records picked for deletion, keyed by autoid so that a second tap on the same record removes
	 * it.
	 */
	public HashMap<String, AlarmRecData> curSelectDatas = new HashMap<String, AlarmRecData>();
	private RelativeLayout loadingBgView;//载入中view
	private MyBroadcastReciver myBroadcastRecive;//广播接收器
	public TextView screenTextView;//标题
	private ImageView screenIconView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.informationview);
		
		screenbutton = (RelativeLayout) findViewById(R.id.info_screenbg);
		screenTextView = (TextView) findViewById(R.id.info_screentext);
		screenIconView = (ImageView) findViewById(R.id.info_screenicon);
		deleteButton = (Button) findViewById(R.id.info_deletebutton);
		button1 = (Button) findViewById(R.id.info_button1);
		button2 = (Button) findViewById(R.id.info_button2);
		button1.setSelected(true);
		loadingBgView = (RelativeLayout) findViewById(R.id.info_loadingbg);
		listView = (ListView) findViewById(R.id.info_list);
		bottomLayout = (LinearLayout) findViewById(R.id.info_bottom);
		
		// If alarm data has not arrived yet, the loading view stays and MyBroadcastReciver creates
		// the adapter later.
		if (StaticDatas.alarmData != null) {
			loadingBgView.setVisibility(View.GONE);
			adapter = new InformationAdapter(this);
			listView.setAdapter(adapter);
		}
		// Registered here and unregistered in onDestroy so the receiver does not outlive the
		// activity.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.alarm");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, intentFilter);
		
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myBroadcastRecive != null) {
			unregisterReceiver(myBroadcastRecive);
		}
		curSelectDatas.clear();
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
	 * 按钮点击响应事件
	 * 
	 * @param v
	 */
	public void screenAction(View v) {
		if (StaticDatas.eleApplData != null) {
			OptionsPopupWindow popupWindow= new OptionsPopupWindow(this, v,screenTextView,screenIconView);
			popupWindow.show();
		}
	}

	/**
	 * 删除
	 * 
	 * @param v
	 */
	public void deleteAction(View v) {
		// Swaps the delete button for the bottom bar and starts with an empty selection.
		deleteButton.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.VISIBLE);
		isDelete = true;
		curSelectDatas.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 取消
	 * 
	 * @param v
	 */
	public void cancelAction(View v) {
		// Leaves curSelectDatas as it is; deleteAction clears it on the next entry into delete
		// mode.
		deleteButton.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.GONE);
		isDelete = false;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 确认
	 * 
	 * @param v
	 */
	public void sureAction(View v) {
		// An empty selection gets a toast instead of the confirmation dialog.
		if (curSelectDatas.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您确实要删除选中的信息吗？");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteInfo();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			Toast.makeText(this, "请选择要删除的信息！", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 按钮点击响应事件
	 * 
	 * @param v
	 */
	public void buttonAction(View v) {
		// The view tag is parsed as an int, so each tab view must carry a numeric tag. A tap on
		// the tab already chosen does nothing, and the screen button is shown only when button2 is
		// chosen.
		int tag = Integer.valueOf(v.getTag().toString());
		if (tag != selectPosition) {
			if (v == button1) {
				button1.setSelected(true);
				button2.setSelected(false);
				screenbutton.setVisibility(View.GONE);
			} else {
				button1.setSelected(false);
				button2.setSelected(true);
				screenbutton.setVisibility(View.VISIBLE);
			}
			selectPosition = tag;
			
			if (StaticDatas.alarmData != null && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 按钮点击响应事件
	 * 
	 * @param v
	 */
	public void itemClickAction(View v) {
		// Taps outside delete mode are ignored. For example, in delete mode a tap on a record with
		// autoid "12" adds it, and a second tap removes it. Records without an autoid are never
		// selectable.
		if (isDelete) {
			AlarmRecData data = (AlarmRecData) v.getTag();
			if (data != null && data.getAutoid() != null) {
				AlarmRecData alarmRecData = curSelectDatas.get(data.getAutoid());
				if (alarmRecData == null) {
					curSelectDatas.put(data.getAutoid(), data);	
				} else {
					curSelectDatas.remove(data.getAutoid());
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 删除选中的信息
	 */
	private void deleteInfo() {
		// A state of 0 means there is no network; the device must also be reported online before
		// anything is sent.
		int currNetworkNetState = Tooles.checkNetState(this);
		if (currNetworkNetState != 0) {
			if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
				if (curSelectDatas.size() == 0) {
					Toast.makeText(this, "请选择要删除的信息", Toast.LENGTH_SHORT).show();
				} else {
					Set<String> keySet = curSelectDatas.keySet();
					List<String> keys = new ArrayList<>(keySet);
					// Sorting gives a fixed ascending order for the ids sent in one request.
					Collections.sort(keys);
					dialog = Tooles.createLoadingDialog(this, "删除中，请稍等...");
					dialog.show();
					// The loading dialog stays open until handler gets message 2 or the delayed
					// message 3.
					IntefaceManager.sendDeleteAlarms(keys, handler);
				}
			} else {
				String failMessage = "您连接的电箱不在线！";
				// A non-empty failure message from the device data replaces the default offline
				// text.
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0) {
					failMessage = StaticDatas.deviceData.getFailMessage();
				}
				Toast.makeText(this, failMessage, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/** Handle */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 成功
				// Message 3 is sent 5 * 1000 = 5000 ms later, and the dialog stays up during the
				// wait.
				Handler handler2 = new Handler();
				handler2.postDelayed(new Runnable() {

					@Override
					public void run() {
						handler.sendEmptyMessage(3);
					}
				}, 5 * 1000);
				break;
			case 2:// 失败 
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(InformationActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// For each selected id, the first record with that autoid is removed from both the
				// alarm list and the state list. Ids that are not found are skipped, and empty ids
				// never match.
				if (curSelectDatas != null && StaticDatas.alarmData != null) {
					Set<String> keySet = curSelectDatas.keySet();
					List<String> keys = new ArrayList<>(keySet);
					Collections.sort(keys);
					for (String key : keys) {
						if (StaticDatas.alarmData.getAlarmDatas() != null) {
							int deleteIndex = -1;
							for (int i = 0; i < StaticDatas.alarmData.getAlarmDatas().size(); i++) {
								AlarmRecData data = StaticDatas.alarmData.getAlarmDatas().get(i);
								if (key.length() > 0 && key.equals(data.getAutoid())) {
									deleteIndex = i;
									break;
								}
							}
							if (deleteIndex != -1) {
								StaticDatas.alarmData.getAlarmDatas().remove(deleteIndex);
							}
						}
						if (StaticDatas.alarmData.getStateDatas() != null) {
							int deleteIndex = -1;
							for (int i = 0; i < StaticDatas.alarmData.getStateDatas().size(); i++) {
								AlarmRecData data = StaticDatas.alarmData.getStateDatas().get(i);
								if (key.length() > 0 && key.equals(data.getAutoid())) {
									deleteIndex = i;
									break;
								}
							}
							if (deleteIndex != -1) {
								StaticDatas.alarmData.getStateDatas().remove(deleteIndex);
							}
						}
					}
					// Clearing here means a later confirm starts from an empty selection, while
					// delete mode itself stays on.
					curSelectDatas.clear();
				}
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(InformationActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	/*
	 * 广播接收器，用于接收报警信息更新
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the alarm update action is handled. The first update that finds data replaces
			// the loading view with a new adapter; later ones just refresh it.
			if (intent.getAction().equals("cn.update.alarm")) {
				if (StaticDatas.alarmData != null) {
					if (adapter == null) {
						loadingBgView.setVisibility(View.GONE);
						adapter = new InformationAdapter(InformationActivity.this);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
