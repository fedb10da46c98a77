/*
 * Lets the user pick the weekdays of a repeat schedule and hands the choice back to the caller.
 * The incoming "cycles" extra is either "每天", which marks all seven days, or a comma-separated
 * list of day names. That selection is kept in two maps that must stay in step: checkDatas, keyed
 * by day name with 1 for selected and 0 for not, and curSelectDatas, keyed by day index. Every
 * toggle rebuilds the result string and sets it as the activity result with code 600, so backing
 * out returns the latest choice.
 */
package com.cyvotec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyvotec.adapter.CycleAdapter;
import com.cyvotec.application.SysApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CycleActivity extends BaseActivity {
	
	private ListView listView;
	private CycleAdapter adapter;
	private String cycles = "";
	
	public HashMap<String,Integer> checkDatas = new HashMap<String, Integer>();
	/**
	 * The array order fixes each day's index, and getCyclePosition must map names to these same
	 * indexes.
	 */
	public String[] datas = {"周日","周一","周二","周三","周四","周五","周六"};
	
	/**
	 * Keys are day indexes, so sorting them gives Sunday-first order when the result string is
	 * built.
	 */
	private HashMap<Integer,String> curSelectDatas = new HashMap<Integer,String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cycleview);
		
		cycles = getIntent().getStringExtra("cycles");
		// Every day is seeded with the same flag, 1 only for "每天", so an every-day schedule starts
		// fully checked.
		Integer check = 0;
		if (cycles != null && cycles.equals("每天")){
			check = 1;
		}
		for (int i = 0; i < datas.length; i++){
			String data = datas[i];
			checkDatas.put(data, check);
			if (check == 1)
				curSelectDatas.put(i, data);
		}
				
		// For example, "周一,周三" sets both flags to 1 and gives curSelectDatas {1=周一, 3=周三}.
		if (cycles != null && cycles.length() > 0 && !cycles.equals("每天")){
			String[] tmp = cycles.split(",");
			for (String s : tmp){
				if (s != null && s.length() > 0){
					checkDatas.put(s, 1);
					curSelectDatas.put(getCyclePosition(s), s);
				}
			}
		}

		listView = (ListView) findViewById(R.id.cycleview_list);
		adapter = new CycleAdapter(this);
		listView.setAdapter(adapter);
		SysApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		checkDatas.clear();
		curSelectDatas.clear();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view){
		finish();
	}
	
	public void itemClickAction(View view){
		int position = (Integer)view.getTag();
		if (position < datas.length){
			String data = datas[position];
			Integer check = checkDatas.get(data);
			if (check == 1){//已选
				checkDatas.put(data, 0);
				curSelectDatas.remove(position);
			}else{
				checkDatas.put(data, 1);
				curSelectDatas.put(position, data);
			}
			adapter.notifyDataSetChanged();
			String cycles = "";
			// Seven selected days collapse to "每天". Fewer are joined in index order, so picking 周三
			// then 周一 yields "周一,周三", and no selection yields "".
			if (curSelectDatas.size() < 7){
				Set<Integer> key = curSelectDatas.keySet();
				 List<Integer> list = new ArrayList<Integer>(key);
				 Collections.sort(list);
				 
				 for(Integer k : list) {
					 String cycle = curSelectDatas.get(k);
					 if (cycles.length() == 0){
						 cycles = cycle;
					 }else{
						 cycles += "," + cycle;
					 }
				 }
			}else{
				cycles = "每天";
			}
			
			Intent intent = new Intent();
			intent.putExtra("cycles", cycles);
			// The result is replaced on every toggle, so finishing at any point returns the
			// current selection.
			this.setResult(600, intent);
		
		}
	}
	
	/**
	 * Any name that matches no day falls through to 0, the same index as 周日.
	 */
	private int getCyclePosition(String cycle){
		int position = 0;
		if (cycle.equals("周日"))
			position = 0;
		else if (cycle.equals("周一"))
			position = 1;
		else if (cycle.equals("周二"))
			position = 2;
		else if (cycle.equals("周三"))
			position = 3;
		else if (cycle.equals("周四"))
			position = 4;
		else if (cycle.equals("周五"))
			position = 5;else if (cycle.equals("周六"))
			position = 6;
		return position;
	}
}
