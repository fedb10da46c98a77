/*
 * Edits two per-channel flags, remote control and visibility, for the connected device.
 * channelData holds the channel being edited and defaults to the first real-time entry.
 * showItemSettting reads that channel's stored row from ChannelsDB, keyed by device login id and
 * channel info id, and writes "是" or "否" into two text views. The two dialogs change only that
 * text. saveAction turns the text back into 1 or 0 and updates or inserts the row. The
 * "cn.update.realtime" broadcast fills the page when data first arrives and keeps channelData
 * pointing at the newest object with the same info id.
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotec.adapter.SwitchSettingAdapter;
import com.cyvotec.application.SysApplication;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.db.ChannelsDB;
import com.cyvotec.model.ChannelData;

/**
 * 线路设置页面
 *
 */
public class SwitchSetting extends BaseActivity {

	private ListView listView;
	private RelativeLayout loadingBgView;
	/**
	 * Content area, hidden behind the loading view until real-time data exists.
	 */
	private LinearLayout contextBgView;
	private MyBroadcastReciver myBroadcastRecive;
	private SwitchSettingAdapter adapter;
	/**
	 * Its text, "是" or "否", is the only place the unsaved control choice is held.
	 */
	private TextView controlView;
	private TextView visibilityView;
	/**
	 * Channel whose settings are shown and saved, and null until real-time data arrives.
	 */
	public ChannelData channelData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchsetting);
		loadingBgView = (RelativeLayout)findViewById(R.id.switchsetting_loadingbg);
		contextBgView = (LinearLayout)findViewById(R.id.switchsetting_contextbg);
		listView = (ListView)findViewById(R.id.switchsetting_list);
		controlView = (TextView)findViewById(R.id.control_state);
		visibilityView = (TextView)findViewById(R.id.visibility_state);
		
		// If data is already cached, the first channel is selected and its stored settings are
		// shown at once.
		if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0){
			channelData = StaticDatas.realTimeData.getDatas().get(0);
			loadingBgView.setVisibility(View.GONE);
			contextBgView.setVisibility(View.VISIBLE);
			adapter = new SwitchSettingAdapter(this);
			listView.setAdapter(adapter);
			showItemSettting();
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.realtime");
		myBroadcastRecive=new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, intentFilter);
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myBroadcastRecive != null){
			unregisterReceiver(myBroadcastRecive);
		}
		SysApplication.getInstance().removeActivity(this);
	}
	
	
	public void backAction(View v){
		finish();
	}
	
	/**
	 * Preselects item 1 ("否") only when the text is exactly "否". Any other text, including an
	 * empty one, preselects "是".
	 */
	public void controlStateAction(View v){
		int positin = 0;
		String status = controlView.getText().toString();
		if(status != null && status.equals("否")){
			positin = 1;
		}
		final String[] array = new String[]{"是", "否"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否遥控线路");
		// The pick updates only the text view. Nothing reaches the database until saveAction.
		builder.setSingleChoiceItems(array, positin, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String status = array[which];
				controlView.setText(status);
				dialog.dismiss();
			}
		});
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	public void visibilityStateAction(View v){
		int positin = 0;
		String status = visibilityView.getText().toString();
		if(status != null && status.equals("否")){
			positin = 1;
		}
		final String[] array = new String[]{"是", "否"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否显示线路");
		builder.setSingleChoiceItems(array, positin, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String status = array[which];
				visibilityView.setText(status);
				dialog.dismiss();
			}
		});
		Dialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	
	/**
	 * Maps the text back to flags: "否" gives 0 and anything else gives 1. For example, "是" and "否"
	 * save control=1, visibility=0.
	 */
	public void saveAction(View v){
		if(check()){
			int control = 1;
			
			String status1 = controlView.getText().toString();
			if(status1 != null && status1.equals("否")){
				control = 0;
			}
			
			int visibility = 1;
			String status2 = visibilityView.getText().toString();
			if(status2 != null && status2.equals("否")){
				visibility = 0;
			}
			
			String totalroadId = "";
			ChannelData data = new ChannelData();
			data.setInfoId(channelData.getInfoId());
			data.setControl(control);
			data.setVisibility(visibility);
			data.setTotalroadId(totalroadId);
			String deviceId = StaticDatas.deviceData.getLoginId();
			ChannelsDB channelsDB = new ChannelsDB(SwitchSetting.this);
			channelsDB.open();
			// An existing row for this device and channel is updated, and otherwise a new row is
			// inserted.
			if(channelsDB.check(deviceId, channelData.getInfoId())){
				channelsDB.updateDevice(data);
			}else{
				channelsDB.insert(data);
			}
			channelsDB.close();
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			Intent intent=new Intent();  
	        // Result code 500 is set for the activity that opened this page.
	        setResult(500, intent);
		}
	}
	
	/**
	 * Picking a row makes it the edited channel, redraws the list and reloads its stored flags.
	 * Any unsaved text changes for the previous channel are overwritten.
	 */
	public void itemClickAction(View v){
		ChannelData data = (ChannelData) v.getTag();
		if(data != null){
			channelData = data;
			adapter.notifyDataSetChanged();
			showItemSettting();
		}
	}
	
	/**
	 * Shows "是" for both flags when there is no device login id or no stored row, so a channel
	 * never saved appears as controllable and visible. Any stored value other than 1 shows "否".
	 */
	private void showItemSettting(){
		if(channelData != null){
			if(StaticDatas.deviceData == null || StaticDatas.deviceData.getLoginId() == null){
				controlView.setText("是");
				visibilityView.setText("是");
			}else{
				String channelId = channelData.getInfoId();
				String deviceId = StaticDatas.deviceData.getLoginId();
				ChannelsDB channelsDB = new ChannelsDB(SwitchSetting.this);
				channelsDB.open();
				ChannelData data = channelsDB.getDate(deviceId, channelId);
				channelsDB.close();
				if(data != null){
					int control = data.getControl();//0：不可遥控  1：可遥控
					int visibility = data.getVisibility();//0:不可视  1：可视
					if(control == 1){
						controlView.setText("是");
					}else{
						controlView.setText("否");
					}
					if(visibility == 1){
						visibilityView.setText("是");
					}else{
						visibilityView.setText("否");
					}
				}else{
					controlView.setText("是");
					visibilityView.setText("是");
				}
			}
			
		}
	}
	
	/**
	 * Saving needs a chosen channel and a connected device, and a toast explains whichever is
	 * missing.
	 */
	private boolean check(){
		boolean result = false;
		if(channelData == null){
			Toast.makeText(this, "请选择线路！", Toast.LENGTH_SHORT).show();
		}else if(StaticDatas.deviceData == null){
			String failMessage = "您连接的电箱不在线！";
			Toast.makeText(this, failMessage, Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}
	
	
	  private class MyBroadcastReciver extends  BroadcastReceiver{  
		    @Override  
		    public void onReceive(Context context, Intent intent) {  
		        // Broadcasts that arrive while real-time data is still null or empty change
		        // nothing.
		        if(intent.getAction().equals("cn.update.realtime")){
		        	if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0){ 
		        		if(loadingBgView.isShown()){
			        		loadingBgView.setVisibility(View.GONE);
			        		contextBgView.setVisibility(View.VISIBLE);
			        	}
		        		// Only the first arrival selects entry 0 and loads its settings. Later
		        		// arrivals swap in the fresh object with the same info id without calling
		        		// showItemSettting, so the user's unsaved choices stay on screen. If no id
		        		// matches, the old object is kept.
		        		if(channelData == null){
		        			channelData = StaticDatas.realTimeData.getDatas().get(0);
		        			showItemSettting();
		        		}else{
		        			for(ChannelData data:StaticDatas.realTimeData.getDatas()){
		        				String newInfoId = data.getInfoId();
		        				String oldInfoId = channelData.getInfoId();
		        				if(newInfoId != null && oldInfoId != null && newInfoId.equals(oldInfoId)){
		        					channelData = data;
		        					break;
		        				}
		        			}
		        		}
		        		// The adapter is created on the first usable broadcast and only refreshed
		        		// after that.
		        		if(adapter == null){
		        			adapter = new SwitchSettingAdapter(SwitchSetting.this);
		        			listView.setAdapter(adapter);
		        		}else{
		        			adapter.notifyDataSetChanged();
		        		}
		        		
		        	}
				}
		    }  
		  } 
}
