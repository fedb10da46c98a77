/*
 * Multi-select channel picker. The incoming "checkDatas" list ticks names and seeds curSelectDatas
 * keyed by infoId. Each click toggles a row and at once sets result 500 with the current selection
 * sorted by infoId. The screen stays open, so the last result set is the one returned when it
 * closes.
 */
package com.cyvotec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.cyvotec.adapter.ChannelsAdapter;
import com.cyvotec.application.SysApplication;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ChannelData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ChannelsActivity extends BaseActivity
{
	private ListView listView;
	private ChannelsAdapter adapter;
	/**
	 * Channel name to 1 (ticked) or 0, used for the ticks shown in the list.
	 */
	public HashMap<String,Integer> checkDatas=new HashMap<String,Integer>();
	/**
	 * Selected channels keyed by infoId. This map, not checkDatas, is what gets returned.
	 */
	private HashMap<String,ChannelData> curSelectDatas=new HashMap<String,ChannelData>();
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channelsview);
		
		Intent intent=getIntent();
		List<ChannelData> datas=(List<ChannelData>)intent.getSerializableExtra("checkDatas");
		
		if(StaticDatas.realTimeData!=null){
			for(ChannelData channelData:StaticDatas.realTimeData.getDatas()){
				String name=channelData.getName();
				checkDatas.put(name, 0);
			}
			
			// Preselection happens only when realTimeData exists.
			if(datas!=null){
				for(ChannelData channelData:datas){
					checkDatas.put(channelData.getName(), 1);
					curSelectDatas.put(channelData.getInfoId(), channelData);
				}
			}
		}

		listView=(ListView)findViewById(R.id.channelsview_list);
		adapter=new ChannelsAdapter(this);
		listView.setAdapter(adapter);
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		checkDatas.clear();
		curSelectDatas.clear();
		
		SysApplication.getInstance().removeActivity(this);
	}
	
	public void backAction(View v){
		finish();
	}
	
	public void itemClickAction(View v){
		int position=(Integer)v.getTag();
		if(StaticDatas.realTimeData==null) return;
		if(position>=StaticDatas.realTimeData.getDatas().size()) return;
		ChannelData data=StaticDatas.realTimeData.getDatas().get(position);
		Integer check=checkDatas.get(data.getName());
		
		// A click toggles the row. Ticks are kept by name, so clearing one clears every line of
		// that name from the selection, and the two maps stay in step.
		if(check==1){
			checkDatas.put(data.getName(), 0);
			for(ChannelData channelData:StaticDatas.realTimeData.getDatas()){
				if(TextUtils.equals(channelData.getName(), data.getName())){
					curSelectDatas.remove(channelData.getInfoId());
				}
			}
		}else{
			checkDatas.put(data.getName(), 1);
			// Ticking adds only the clicked line's infoId.
			curSelectDatas.put(data.getInfoId(), data);
		}
		
		adapter.notifyDataSetChanged();
		
		List<ChannelData> checkDatas=new ArrayList<ChannelData>();
		Set<String> set=curSelectDatas.keySet();
		List<String> sort=new ArrayList<String>(set);
		// The infoIds are sorted as strings, so "10" comes before "9".
		Collections.sort(sort);
		for(String infoId:sort){
			ChannelData channelData=curSelectDatas.get(infoId);
			checkDatas.add(channelData);
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("checkDatas", (Serializable) checkDatas);
		intent.putExtras(bundle);
		// The result is refreshed on every click without closing, so leaving by back returns the
		// latest selection.
		setResult(500, intent);
	}
}
