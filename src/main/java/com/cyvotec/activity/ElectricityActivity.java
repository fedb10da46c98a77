/*
 * Shows the current box's electricity list once both the cached monthly data and
 * StaticDatas.realTimeData are available. initDatas parses the cache file for the logged-in box
 * before the layout is set, and until both pieces exist a loading view stays visible. Broadcasts
 * then fill in what is missing: "cn.update.electricity" replaces electricityData, and
 * "cn.update.realtime" creates the adapter the first time and refreshes it afterwards. A Power
 * worker is started in onCreate and killed in onDestroy.
 */
package com.cyvotec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvotec.adapter.ElectricityAdapter;
import com.cyvotec.application.SysApplication;
import com.cyvotec.common.Power;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ElectricityData;
import com.cyvotec.toole.AnalyticalTooles;
import com.cyvotec.toole.Tooles;

import java.io.File;
import java.io.IOException;

public class ElectricityActivity extends BaseActivity {
	
	private RelativeLayout loadingBgView;
	private ListView listView;
	private ElectricityAdapter adapter;
	private MyBroadcastReciver myBroadcastRecive;
	/**
	 * Null until a cache parse or a broadcast supplies it; the adapter is only created while it is
	 * non-null.
	 */
	public ElectricityData electricityData;
	private Power power;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDatas();
		setContentView(R.layout.electricityview);
		
		loadingBgView = (RelativeLayout)findViewById(R.id.electricity_loadingbg);
		listView = (ListView)findViewById(R.id.electricity_list);
		
		// If either piece is still missing, the loading view stays and the realtime broadcast
		// creates the adapter later.
		if(StaticDatas.realTimeData != null && electricityData != null){
			loadingBgView.setVisibility(View.GONE);
			adapter = new ElectricityAdapter(ElectricityActivity.this);
			listView.setAdapter(adapter);
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.update.realtime");
		intentFilter.addAction("cn.update.electricity");
		myBroadcastRecive = new MyBroadcastReciver();
		registerReceiver(myBroadcastRecive, intentFilter);
		
		power = new Power(this);
		power.start();
		
		SysApplication.getInstance().addActivity(this);
		
		
		
	}
	
	@Override  
    protected void onDestroy() {  
		super.onDestroy();
		if(myBroadcastRecive != null)
			this.unregisterReceiver(myBroadcastRecive);
		if(power != null)
			power.kill();
		SysApplication.getInstance().removeActivity(this);
    }  
	
	private void initDatas(){
		
		if(StaticDatas.deviceData != null && StaticDatas.deviceData.getLoginId() != null){
			// Cache file path: baseSaveUrl + "/Cache/electricity_" + login id of the current box.
			String eleFilePath = StaticDatas.baseSaveUrl + "/Cache/electricity_" + StaticDatas.deviceData.getLoginId();
			File file = new File(eleFilePath);
			if(file.exists()){
				
				try {
					
					String data = Tooles.readCacheFile(eleFilePath);
					
					if(data != null && data.length() >0){
						
						Time time = new Time(); 
						time.setToNow();//获取当前时间
						int year = time.year;
						// Time.month counts from 0, so one is added.
						int mouth  = time.month + 1;
						//获取上个月的年和月
						int lastMouth = mouth - 1;
						int lastYear = year - 1;
						String lastMouthStr;
						if(lastMouth < 10)
							lastMouthStr = "0" + lastMouth;
						else
							lastMouthStr = lastMouth + "";
						String years = lastYear + "";
						String lastYears = years + "12";
						String mouths;
						// In January lastMouth is 0, so mouths becomes the previous year followed
						// by "12"; in March of year Y it is Y followed by "02". lastYears is
						// always the previous year followed by "12".
						if(lastMouth == 0)//说明是1月份
							mouths = lastYears;
						else
							mouths = year + lastMouthStr;
						
						ElectricityData eleData = AnalyticalTooles.analyticalElectricityData(data, mouths, lastYears);
						// An empty parse result leaves any earlier value in place.
						if(eleData != null && eleData.getDatas().size() >0)
							electricityData = eleData;
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
		}
		
	}
	
	public void backAction(View v){
		finish();
	}
	
	private class MyBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			
			if(action.equals("cn.update.realtime")){

				if(StaticDatas.realTimeData != null && electricityData != null){
					
					if(adapter == null){
						loadingBgView.setVisibility(View.GONE);
						adapter = new ElectricityAdapter(ElectricityActivity.this);
						listView.setAdapter(adapter);
					}else{
						
						adapter.notifyDataSetChanged();
						
					}
					
					
					
				}
				
					
				
			}else if(action.equals("cn.update.electricity")){
				
				// Only stores the new data; the list is redrawn on the next realtime broadcast.
				electricityData = (ElectricityData) intent.getSerializableExtra("ElectricityData");
				
			}
			
			
			
		}
		
	}

}
