/*
 * Single-choice channel picker. It builds checkDatas from the channels in
 * StaticDatas.realTimeData, ticks the nodeName passed in, and colors the title by "type". A row
 * click returns the chosen ChannelData with result 500 and closes the screen.
 */
package com.cyvotec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cyvotec.adapter.ChannelAdapter;
import com.cyvotec.application.SysApplication;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ChannelData;

import java.util.HashMap;

public class ChannelActivity extends BaseActivity
{
	private ListView listView;
	private ChannelAdapter adapter;
	/**
	 * Channel name to 1 (chosen) or 0. Because it is keyed by name, channels that share a name are
	 * ticked together.
	 */
	public HashMap<String,Integer> checkDatas=new HashMap<String,Integer>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channelview);
		
		Intent intent=getIntent();
		int type=intent.getIntExtra("type", 0);
		String nodeName=intent.getStringExtra("nodeName");
		
		if(StaticDatas.realTimeData!=null){
			for(ChannelData channelData:StaticDatas.realTimeData.getDatas()){
				String name=channelData.getName();
				checkDatas.put(name, 0);
			}
			
			// An empty nodeName leaves nothing ticked.
			if(nodeName.length()>0){
				checkDatas.put(nodeName, 1);
			}
		}
		
		RelativeLayout titleBgView=(RelativeLayout)findViewById(R.id.channelview_titlebg);
		// Types 1 and 2 have their own colors. Any other value, including a missing extra (0),
		// gets the third color.
		if(type==1){
			titleBgView.setBackgroundColor(Color.parseColor("#d67ad7"));
		}else if(type==2){
			titleBgView.setBackgroundColor(Color.parseColor("#1dab35"));
		}else{
			titleBgView.setBackgroundColor(Color.parseColor("#7579e3"));
		}
		
		listView=(ListView)findViewById(R.id.channelview_list);
		adapter=new ChannelAdapter(this);
		listView.setAdapter(adapter);
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		checkDatas.clear();
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View v){
		finish();
	}
	
	public void itemClickAction(View v){
		// The row's tag holds its position. Clicks with no data or past the end of the list are
		// ignored.
		int position=(Integer)v.getTag();
		if(StaticDatas.realTimeData==null) return;
		if(position>=StaticDatas.realTimeData.getDatas().size()) return;
		ChannelData data=StaticDatas.realTimeData.getDatas().get(position);
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("ChannelData", data);
		intent.putExtras(bundle);
		// The caller receives result 500 with the channel under "ChannelData".
		setResult(500, intent);
		
		// The ticks are rebuilt so that only the chosen name is marked.
		checkDatas.clear();
		for(ChannelData channelData:StaticDatas.realTimeData.getDatas()){
			String name=channelData.getName();
			if(name.equals(data.getName())){
				checkDatas.put(name, 1);
			}else{
				checkDatas.put(name, 0);
			}
		}
		adapter.notifyDataSetChanged();
		
		finish();
	}
	
}
