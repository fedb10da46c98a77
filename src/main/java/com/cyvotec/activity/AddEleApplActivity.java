/*
 * Lets the user add, edit or delete one appliance entry tied to a circuit channel, then sends the
 * whole appliance list to the box and waits for the handler's verdict. The list is the shared
 * StaticDatas.eleApplData object and is changed in place before sending. selectPosition picks the
 * mode: -1 adds, and any other index edits or deletes that entry. The channel choices come from
 * live realtime data, refreshed on each "cn.update.realtime" broadcast. A refusal undoes an add or
 * delete through the pending record, and acceptance closes the screen after a delay.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotec.adapter.AddEleApplAdapter;
import com.cyvotec.application.SysApplication;
import com.cyvotec.common.IntefaceManager;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ChannelData;
import com.cyvotec.model.EleApplData;
import com.cyvotec.model.EleApplRecData;
import com.cyvotec.toole.Tooles;

import java.util.List;

public class AddEleApplActivity extends BaseActivity {

	private RelativeLayout loadingBgView;
	private LinearLayout contextBgView;
	private ListView listView;
	private TextView titleView;
	/**
	 * Currently selected circuit, reassigned on row taps and on broadcasts; it stays null until a
	 * channel is known, and check() rejects that.
	 */
	public ChannelData channelData;

	private EditText nameView;
	private EditText powerView;
	private EditText sleepPowerView;
	private AddEleApplAdapter adapter;

	private Button sureButton;
	private Button saveButton;
	private Button deleteButton;

	/**
	 * Same object as StaticDatas.eleApplData when that is set, so adds, edits and removals here
	 * change the shared list directly; stays null otherwise, which check() turns into a
	 * save-failure toast.
	 */
	private EleApplData eleApplData;
	/**
	 * -1 means add mode; otherwise it is the index of the entry being edited or deleted, read from
	 * the launching intent.
	 */
	private int selectPosition = -1;
	/** The record added or removed by the request under way, put back if the box refuses it. */
	private EleApplRecData pending;

	private MyBroadcastReciver myBroadcastRecive;

	private Dialog dialog;
	/**
	 * Verb for the result toasts, set to save or delete before each request so the handler can add
	 * the success or failure suffix.
	 */
	private String message = "";

	/**
	 * Reply codes for the send: 1 is treated as acceptance, 3 as the delayed success step and 2 as
	 * refusal.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Waits five seconds, then posts 3 back to this same handler, which shows success
				// and finishes.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						handler.sendEmptyMessage(3);
					}
				}, 5000);
				break;
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(AddEleApplActivity.this, message + "成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				// Rollback: in add mode the appended record is removed again; otherwise the
				// removed record goes back at its old index, e.g. deleting index 2 of [a,b,c]
				// leaves [a,b], and a refusal reinserts c at 2.
				if (pending != null) {
					if (selectPosition == -1) {
						eleApplData.getDatas().remove(pending);
					} else {
						eleApplData.getDatas().add(selectPosition, pending);
					}
					// Cleared so a later refusal cannot restore the same record twice.
					pending = null;
				}
				Toast.makeText(AddEleApplActivity.this, message + "失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (StaticDatas.eleApplData != null) {
			eleApplData = StaticDatas.eleApplData;
		}
		selectPosition = getIntent().getIntExtra("selectPosition", -1);
		setContentView(R.layout.add_eleappl);
		loadingBgView = (RelativeLayout) findViewById(R.id.addeleappl_loadingbg);
		contextBgView = (LinearLayout) findViewById(R.id.addeleappl_contextbg);
		listView = (ListView) findViewById(R.id.addeleappl_list);
		titleView = (TextView) findViewById(R.id.addeleappl_title);

		sureButton = (Button) findViewById(R.id.addeleappl_surebutton);
		saveButton = (Button) findViewById(R.id.addeleappl_savebutton);
		deleteButton = (Button) findViewById(R.id.addeleappl_deletebutton);

		nameView = (EditText) findViewById(R.id.addeleappl_name);
		powerView = (EditText) findViewById(R.id.addeleappl_power);
		sleepPowerView = (EditText) findViewById(R.id.addeleappl_sleeppower);
		if (selectPosition == -1) {
			titleView.setText("添加电器");
			deleteButton.setVisibility(View.GONE);
			// Add mode starts with 100 working power and 0 standby power, and preselects the first
			// live channel if realtime data exists.
			powerView.setText("100");
			sleepPowerView.setText("0");
			if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
				channelData = StaticDatas.realTimeData.getDatas().get(0);
			}
		} else {
			titleView.setText("修改电器");
			sureButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			if (eleApplData != null && selectPosition < eleApplData.getDatas().size()) {
				EleApplRecData eleApplRec = eleApplData.getDatas().get(selectPosition);
				String name = eleApplRec.getName();
				String power = eleApplRec.getPower();
				String sleepPower = eleApplRec.getSleeppower();
				String channel = eleApplRec.getChannel();
				// Node name looked up by channel id, left blank when unknown; a stored null
				// standby power is shown as 100.
				String nodeName = StaticDatas.nodeDatas.get(channel);
				if (nodeName == null) {
					nodeName = "";
				}
				if (sleepPower == null) {
					sleepPower = "100";
				}
				// A detached ChannelData holding only id and name; the broadcast receiver later
				// swaps it for the live object with the same id.
				channelData = new ChannelData();
				channelData.setInfoId(channel);
				channelData.setName(nodeName);

				nameView.setText(name);
				powerView.setText(power);
				sleepPowerView.setText(sleepPower);
			}
		}

		// Without realtime data the loading view stays up and the list has no adapter until the
		// first broadcast creates one.
		if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
			loadingBgView.setVisibility(View.GONE);
			contextBgView.setVisibility(View.VISIBLE);
			adapter = new AddEleApplAdapter(this);
			listView.setAdapter(adapter);
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.realtime");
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
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}
	
	public void itemClickAction(View view) {
		// The tapped row carries its ChannelData as the view tag; rows without one are ignored.
		ChannelData channel = (ChannelData) view.getTag();
		if (channel != null) {
			channelData = channel;
			adapter.notifyDataSetChanged();
		}
	}

	public void saveAction(View view) {
		if (this.check()) {
			String channelId = channelData.getInfoId();
			String name = nameView.getText().toString();
			String power = powerView.getText().toString();
			String sleepPower = sleepPowerView.getText().toString();
			boolean isSaveAction = false;
			if (selectPosition == -1) {
				// New entry with blank autoid, type and status, appended at the end and remembered
				// as pending so a refusal can remove it.
				EleApplRecData eleApplRec = new EleApplRecData();
				eleApplRec.setAutoid("");
				eleApplRec.setType("");
				eleApplRec.setChannel(channelId);
				eleApplRec.setName(name);
				eleApplRec.setPower(power);
				eleApplRec.setSleeppower(sleepPower);
				eleApplRec.setStatus("");
				eleApplData.getDatas().add(eleApplRec);
				pending = eleApplRec;
				isSaveAction = true;
			} else {
				// Edit mode changes the existing record in place; an index past the end of the
				// list sends nothing.
				if (selectPosition < eleApplData.getDatas().size()) {
					EleApplRecData eleApplRec = eleApplData.getDatas().get(selectPosition);
					eleApplRec.setChannel(channelId);
					eleApplRec.setName(name);
					eleApplRec.setPower(power);
					eleApplRec.setSleeppower(sleepPower);
					isSaveAction = true;
				}
			}
			if (isSaveAction) {
				message = "保存";
				dialog = Tooles.createLoadingDialog(this, "保存中，请稍等...");
				dialog.show();
				// Sends the whole list, not just the changed entry; the result arrives on the
				// handler.
				IntefaceManager.sendDevices(eleApplData, handler);
			}
		}
	}

	public void deleteAction(View view) {
		int state = Tooles.checkNetState(AddEleApplActivity.this);
		if (state != 0) {
			if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
				if (selectPosition < eleApplData.getDatas().size()) {
					// Removed before sending and kept as pending so a refusal puts it back at the
					// same index.
					pending = eleApplData.getDatas().remove(selectPosition);
					message = "删除";
					dialog = Tooles.createLoadingDialog(this, "删除中，请稍等...");
					dialog.show();
					IntefaceManager.sendDevices(eleApplData, handler);
				}
			} else {
				String failMessage = "您连接的电箱不在线！";
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0) {
					failMessage = StaticDatas.deviceData.getFailMessage();
				}
				Toast.makeText(AddEleApplActivity.this, failMessage, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(AddEleApplActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs the checks in order and stops at the first failure with a toast: channel, name, working
	 * power, standby power, network, box online, loaded list, then the per-channel limit. Returns
	 * true only when every check passes.
	 */
	private boolean check(){
		boolean isReturnAction =  false;
		String name = nameView.getText().toString();
		String power = powerView.getText().toString();
		String sleepPower = sleepPowerView.getText().toString();
		if (channelData == null) {
			Toast.makeText(AddEleApplActivity.this, "请选择线路！", Toast.LENGTH_SHORT).show();
		} else if (name.length() == 0) {
			Toast.makeText(AddEleApplActivity.this, "请输入名称！", Toast.LENGTH_SHORT).show();
		} else if (power.length() == 0) {
			Toast.makeText(AddEleApplActivity.this, "请输入工作功率！", Toast.LENGTH_SHORT).show();
		} else if (sleepPower.length() == 0) {
			Toast.makeText(AddEleApplActivity.this, "请输入待机功率！", Toast.LENGTH_SHORT).show();
		} else {
			int state = Tooles.checkNetState(AddEleApplActivity.this);
			if (state == 0) {
				Toast.makeText(AddEleApplActivity.this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			} else if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
				if (eleApplData == null) {
					Toast.makeText(AddEleApplActivity.this, "保存失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				} else {
					// Only adding is limited: if the chosen channel already has two or more
					// appliances, e.g. size 2, the add is refused; with one it passes and the
					// channel ends up with two. Edits skip this limit.
					if (StaticDatas.channelEleAppDatas != null && channelData != null && channelData.getInfoId() != null && selectPosition == -1 ) {
						List<EleApplRecData> eles = StaticDatas.channelEleAppDatas.get(channelData.getInfoId());
						if (eles != null && eles.size() > 1) {
							Toast.makeText(AddEleApplActivity.this, "建议一条线路最多只设置两个电器！", Toast.LENGTH_SHORT).show();
						} else {
							isReturnAction = true;
						}
					} else {
						isReturnAction = true;
					}
				}
			} else {
				// Uses the box's own failure text when it is non-empty, otherwise the default
				// offline message.
				String failMessage = "您连接的电箱不在线！";
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0) {
					failMessage = StaticDatas.deviceData.getFailMessage();
				}
				Toast.makeText(AddEleApplActivity.this, failMessage, Toast.LENGTH_SHORT).show();
			}
		}
		return isReturnAction;
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.update.realtime")) {
				if (StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0) {
					if (loadingBgView.isShown()) {
						loadingBgView.setVisibility(View.GONE);
						contextBgView.setVisibility(View.VISIBLE);
					}
					// Rebinds the selection to the fresh object with the same infoId so it refers
					// to the newest data, and keeps the old object if nothing matches; with no
					// selection yet, the first channel is taken.
					if (channelData != null) {
						for (ChannelData data : StaticDatas.realTimeData.getDatas()) {
							String dataInfoId = data.getInfoId();
							String channelDataInfoId = channelData.getInfoId();
							if (dataInfoId != null && channelDataInfoId != null
									&& dataInfoId.equals(channelDataInfoId)) {
								channelData = data;
								break;
							}
						}
					} else {
						channelData = StaticDatas.realTimeData.getDatas().get(0);
					}

					// Created here on the first broadcast that brings data if onCreate had none to
					// build it with.
					if (adapter == null) {
						adapter = new AddEleApplAdapter(AddEleApplActivity.this);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
}
