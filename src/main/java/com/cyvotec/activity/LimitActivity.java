/*
 * Shows the channels of the latest real-time data and lets the user pick one, rename it and set
 * its maximum power before sending the change to the device. The selected channel is held in data.
 * It is first taken from StaticDatas.realTimeData, and later swapped by list taps or by the update
 * broadcast. saveAction validates through check, shows a loading dialog and passes data with
 * handler to IntefaceManager.sendLimit, whose messages come back to handler to close the dialog
 * and report the outcome.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotec.adapter.LimitAdapter;
import com.cyvotec.application.SysApplication;
import com.cyvotec.common.IntefaceManager;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ChannelData;
import com.cyvotec.toole.Tooles;
import com.cyvotec.view.MaxPowerView;

public class LimitActivity extends BaseActivity {

	private EditText nodeNameView; // 线路名称
	private TextView maxPowerTextView;

	private LinearLayout contextBgView;
	private RelativeLayout loadingBgView;
	private ListView listView;	
	private LimitAdapter adapter;	
	private Dialog dialog;

	/**
	 * The channel being edited, null until real-time data with at least one channel arrives; the
	 * dialog, the row taps, check and the receiver each test it for null before use.
	 */
	public ChannelData data;
	
	/**
	 * Upper bound computed by maxPowerAction for the dialog's save check; 0 means no bound could
	 * be derived, and then any entered value is accepted.
	 */
	private int maxPower;
	private MyBroadcastReciver myBroadcastRecive;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.limitview);
		loadingBgView = (RelativeLayout) findViewById(R.id.limit_loadingbg);
		contextBgView = (LinearLayout) findViewById(R.id.limit_contextbg);
		listView = (ListView) findViewById(R.id.limtview_list);
		nodeNameView = (EditText) findViewById(R.id.limit_chnodename);
		maxPowerTextView = (TextView) findViewById(R.id.limit_maxpower);
		// Without data the loading view stays visible; the receiver later swaps the views and
		// builds the adapter.
		if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0){
			loadingBgView.setVisibility(View.GONE);
			contextBgView.setVisibility(View.VISIBLE);
			
			data = StaticDatas.realTimeData.getDatas().get(0);
			nodeNameView.setText(data.getName());
			maxPowerTextView.setText(data.getMxgg() + "瓦");
			adapter = new LimitAdapter(this);
			listView.setAdapter(adapter);
		}	
		
		// The receiver listens for "cn.update.realtime" for the activity's whole life and is
		// unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.realtime");
		myBroadcastRecive = new MyBroadcastReciver();
		this.registerReceiver(myBroadcastRecive, intentFilter);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myBroadcastRecive != null){
			this.unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View v) {
		finish();
	}

	public void itemClickAction(View v) {
		// The tapped row view carries its ChannelData as its tag; the list is redrawn after the
		// selection changes.
		data = (ChannelData) v.getTag();
		if (data != null) {
			nodeNameView.setText(data.getName());
			maxPowerTextView.setText(data.getMxgg() + "瓦");			
			adapter.notifyDataSetChanged();
		}
	}
	
	/** 选择最大功率 */
	public void maxPowerAction(View v) {
		if (data != null) {
			// Reset on each opening so a channel with neither specification nor type gets no
			// bound.
			maxPower = 0;
			// row is the digit count handed to MaxPowerView, 5 by default.
			int row=5;
			String power = data.getMxgg();
			if(data.getSpecification() != null && data.getSpecification().length() > 0){
				int number = Integer.parseInt(data.getSpecification());
				// Only the low seven bits count, so the bound ranges from 0 to 127*220 = 27940;
				// for specification "200", 200&0x7F = 72 and 72*220 = 15840, so row = 5.
				maxPower = (number&0x7F) * 220;
				String maxStr = maxPower + "";
				
				row = maxStr.length();
			}else if(data.getType() != null && data.getType().length() > 0){
				int number = Integer.parseInt(data.getType());
				maxPower = (number&0x7F) * 220;
				String maxStr = maxPower + "";
				
				row = maxStr.length();
			}else if(power != null && power.length() > 0){
				row = power.length();
				if(row < 5){
					row = 5;
				}
			}
			final MaxPowerView view = new MaxPowerView(this,row,data.getMxgg());
			new AlertDialog.Builder(this)
			.setTitle("选择设定的最大功率")
			.setView(view)
			.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String power = view.getMaxPower();
					// With a bound of 15840, entering 16000 shows the toast and keeps the old
					// value; an accepted value changes only the local data until saveAction sends
					// it.
					if(power != null && (Integer.valueOf(power)  <= maxPower || maxPower == 0)){
						data.setMxgg(power);
						maxPowerTextView.setText(data.getMxgg() + "瓦");
					}else{
						Toast.makeText(LimitActivity.this, "超过" + data.getName() + "的最大功率额定值" + maxPower +"瓦了", Toast.LENGTH_LONG).show();
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
		}
	}
	

	public void saveAction(View v) {
		if (check()) {
			String name = nodeNameView.getText().toString();
			// The name is copied into data just before sending, so sendLimit carries it together
			// with the mxgg set in the dialog.
			data.setName(name);
			dialog = Tooles.createLoadingDialog(this, "修改中，请稍等...");
			dialog.show();
			IntefaceManager.sendLimit(data, handler);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				// Message 1 keeps the dialog open and posts message 3 to this handler 10000 ms
				// later, so it ends in the success branch.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						handler.sendEmptyMessage(3);
					}
				}, 10000);
				break;
			case 2:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(LimitActivity.this, "修改失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(LimitActivity.this, "修改成功", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	/**
	 * 检查
	 */
	private boolean check() {
		// Checks run in order and the first failure shows its toast and returns false; true needs
		// a selected channel, a non-empty name, a network state other than 0 and an online device.
		boolean check = false;
		String name = nodeNameView.getText().toString();

		if (data == null) {
			Toast.makeText(this, "请选择线路！", Toast.LENGTH_SHORT).show();
		} else if (name.length() == 0) {
			Toast.makeText(this, "线路名称不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			int currNetworkNetState = Tooles.checkNetState(this);
			if (currNetworkNetState == 0) {
				Toast.makeText(this, "无网络，请先连接网络！", Toast.LENGTH_SHORT).show();
			} else {
				if (StaticDatas.deviceData != null && StaticDatas.deviceData.isOnline()) {
					check = true;
				} else {
					// A non-empty message supplied with the device data replaces this default.
					String failMessage = "您连接的电箱不在线！";
					if(StaticDatas.deviceData != null && StaticDatas.deviceData.getFailMessage() != null && StaticDatas.deviceData.getFailMessage().length() > 0){
						failMessage = StaticDatas.deviceData.getFailMessage();
					}
					Toast.makeText(this, failMessage, Toast.LENGTH_SHORT).show();
				}
			}
		}

		return check;
	}
	
	
	
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("cn.update.realtime")){
				if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0){
					if(loadingBgView.isShown()){
						loadingBgView.setVisibility(View.GONE);
						contextBgView.setVisibility(View.VISIBLE);
					}
					if(data != null){
						// Edits survive refreshes: the fresh ChannelData with the same infoId
						// replaces data but gets the old mxgg; if none matches, data stays the old
						// object.
						for(ChannelData channelData : StaticDatas.realTimeData.getDatas()){							
							String newInfoId = channelData.getInfoId();
							String oldInfoId = data.getInfoId();
							String mxgg = data.getMxgg();
							if(newInfoId != null && oldInfoId != null){
								if(newInfoId.equals(oldInfoId)){
									data = channelData;
									data.setMxgg(mxgg);
									break;
								}
							}
						}
					}else{
						// With nothing selected yet, the first channel is selected automatically.
						data = StaticDatas.realTimeData.getDatas().get(0);
						nodeNameView.setText(data.getName());
						maxPowerTextView.setText(data.getMxgg() + "瓦");
					}
					// The adapter is created here when onCreate had no data to build it.
					if(adapter == null){
						adapter = new LimitAdapter(LimitActivity.this);
						listView.setAdapter(adapter);
					}else{
						adapter.notifyDataSetChanged();
					}
					
				}
			}
		}
		
	}

}
