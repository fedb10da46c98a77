/*
 * Lets the user choose which lines (channels) to control, keeping the choice in curSelectDatas
 * keyed by each channel's info id. The choice is first loaded from ControlChannelsDB and then
 * toggled by list clicks. Saving clears the table and writes the choice back. The list adapter is
 * built as soon as real-time data exists, either at once in onCreate or when the first
 * "cn.update.realtime" broadcast arrives, and later broadcasts only refresh it.
 */
package com.cyvotec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyvotec.adapter.SwitchSelectAdapter;
import com.cyvotec.application.SysApplication;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.db.ControlChannelsDB;
import com.cyvotec.model.ChannelData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 线路选择页面
 *
 */
public class SwitchSelectActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Loading overlay, hidden once real-time data is available.
	 */
	private RelativeLayout loadingBgView;
	private MyBroadcastReciver myBroadcastRecive;
	private SwitchSelectAdapter adapter;
	/**
	 * Keyed by info id, so clicking a channel twice never stores it twice.
	 */
	public HashMap<String,ChannelData> curSelectDatas = new HashMap<String, ChannelData>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchselect);
		loadingBgView = (RelativeLayout)findViewById(R.id.switchselect_loadingbg);
		listView = (ListView)findViewById(R.id.switchselect_list);
		// Runs before the adapter is created, so the saved choice is already in the map when the
		// list is first built.
		initDatas();
		// With no cached real-time data the loading overlay stays and the adapter is left null
		// until the broadcast receiver builds it.
		if(StaticDatas.realTimeData != null && StaticDatas.realTimeData.getDatas().size() > 0){
			loadingBgView.setVisibility(View.GONE);
			adapter = new SwitchSelectAdapter(this);
			listView.setAdapter(adapter);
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
	
	
	/**
	 * Opens the database, reads and closes it, then copies the rows into the map. A repeated info
	 * id keeps the last row read.
	 */
	private void initDatas(){
		ControlChannelsDB controlChannelsDB = new ControlChannelsDB(SwitchSelectActivity.this);
		controlChannelsDB.open();
		List<ChannelData> controlChannels = controlChannelsDB.getChannels();
		controlChannelsDB.close();
		for(ChannelData data:controlChannels){
			curSelectDatas.put(data.getInfoId(), data);
		}
	}
	
	public void backAction(View v){
		finish();
	}
	
	
	/**
	 * Replaces the whole saved set: every row is deleted, then each chosen channel is inserted.
	 * Nothing is written unless check() passes.
	 */
	public void saveAction(View v){
		if(check()){
			ControlChannelsDB controlChannelsDB = new ControlChannelsDB(SwitchSelectActivity.this);
			controlChannelsDB.open();
			controlChannelsDB.delete();
			Set<String> keySet = curSelectDatas.keySet();
			List<String> keys = new ArrayList<String>(keySet);
			// Keys are sorted as strings, so "10" is inserted before "2".
			Collections.sort(keys);
			for(String key:keys){
				ChannelData channelData = curSelectDatas.get(key);
				controlChannelsDB.insert(channelData);
			}
			controlChannelsDB.close();
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * The row's tag carries its ChannelData, and the view's selected state decides the toggle: a
	 * selected row is dropped from the choice, an unselected one is added.
	 */
	public void itemClickAction(View v){
		ChannelData data = (ChannelData) v.getTag();
		if(data != null){
			if(v.isSelected()){
				curSelectDatas.remove(data.getInfoId());
			}else{
				curSelectDatas.put(data.getInfoId(), data);
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	
	
	/**
	 * Saving needs at least one chosen channel and a connected device. Otherwise a toast explains
	 * which is missing and false is returned.
	 */
	private boolean check(){
		boolean result = false;
		if(curSelectDatas.size() == 0){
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
		        if(intent.getAction().equals("cn.update.realtime")){
		        	if(loadingBgView.isShown()){
		        		loadingBgView.setVisibility(View.GONE);
		        	}
		        	// The first broadcast creates the adapter, and later ones just redraw the
		        	// list.
		        	if(adapter == null){
		        		adapter = new SwitchSelectAdapter(SwitchSelectActivity.this);
		        		listView.setAdapter(adapter);
		        	}else{
		        		adapter.notifyDataSetChanged();
		        	}
				}
		    }  
		  } 
}
