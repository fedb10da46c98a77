/*
 * Feeds a list that shows either alarm records or state records from the shared
 * StaticDatas.alarmData, chosen by the hosting InformationActivity's selectPosition. getCount
 * rebuilds the datas list on every call, filtering state records by the text in the activity's
 * screenTextView, and getItem and getView then read that same list. getCount must therefore run
 * before them. getView inflates one of two row layouts and fills it through an AlarmViewHolder or
 * a StateViewHolder. It also reads the activity's isDelete flag and curSelectDatas map to show and
 * tick each row's check mark.
 */
package com.cyvotec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotec.activity.InformationActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.AlarmRecData;
import com.cyvotec.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

/**
 * 信息界面适配器
 *
 */
public class InformationAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private InformationActivity context;
	
	public InformationAdapter(Context mContext) {
		this.layoutInflater = LayoutInflater.from(mContext);
		
		// The cast means the adapter only works inside an InformationActivity, whose public fields
		// it reads on every call; any other Context throws ClassCastException here.
		this.context = (InformationActivity)mContext;
	}
	
	/**
	 * Set only by getCount, so it stays null until the list first asks for the count.
	 */
	private List<AlarmRecData> datas;
	
	@Override
	public int getCount() {
		// A selectPosition of 1 shows every alarm record unfiltered; any other value shows state
		// records.
		if (context.selectPosition == 1) {
			datas = StaticDatas.alarmData.getAlarmDatas();
		} else {
			String selectName = context.screenTextView.getText().toString();
			
			// An empty label or "全部" keeps the whole state list, while any other text becomes a
			// substring filter on each record's info.
			if (selectName == null || selectName.length() == 0 || selectName.equals("全部")) {
				datas = StaticDatas.alarmData.getStateDatas();
			} else {
				List<AlarmRecData> selectDatas = new ArrayList<AlarmRecData>();
				List<AlarmRecData> oldDatas = StaticDatas.alarmData.getStateDatas();
				
				for (AlarmRecData tempData : oldDatas) {
					String content = tempData.getInfo();
					
					// Records whose info is null never match, so a non-empty filter always drops
					// them.
					if (content != null && content.contains(selectName)) {
						selectDatas.add(tempData);
					}
				}
				
				datas = selectDatas;
			}
		} 
		
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (context.selectPosition == 1) {	//报警记录列表
			AlarmViewHolder viewHolder;
			
			// The list switches between two row layouts, so a recycled view is reused only when
			// its tag holds the matching holder type; otherwise a fresh row is inflated.
			if (convertView == null || !(convertView.getTag() instanceof AlarmViewHolder)) {
				viewHolder = new AlarmViewHolder();
				convertView = layoutInflater.inflate(R.layout.alarm_cell, null);
				viewHolder.itemView = (LinearLayout)convertView.findViewById(R.id.alarm_item);
				viewHolder.dateView = (TextView)convertView.findViewById(R.id.alarm_date);
				viewHolder.timeView = (TextView)convertView.findViewById(R.id.alarm_time);
				viewHolder.nodeView = (TextView)convertView.findViewById(R.id.alarm_node);
				viewHolder.infoView = (TextView)convertView.findViewById(R.id.alarm_info);
				viewHolder.typeView = (TextView)convertView.findViewById(R.id.alarm_type);
				viewHolder.iconView = (ImageView)convertView.findViewById(R.id.alarm_icon);
				viewHolder.checkView = (ImageView)convertView.findViewById(R.id.alarm_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (AlarmViewHolder)convertView.getTag();
			}
			
			AlarmRecData data = datas.get(position);
			
			if (data != null) {
				// The date-time string is split on spaces: the first token goes to the date view,
				// and each later token overwrites the time view, so the last one is what shows.
				String[] dateTime = data.getDatetime().split(" ");
				
				for (int x = 0; x < dateTime.length; x++) {
					if (x == 0) {
						viewHolder.dateView.setText(dateTime[x]);
					} else {
						viewHolder.timeView.setText(dateTime[x]);
					}
				}
				
				viewHolder.nodeView.setText(data.getNode());
				viewHolder.infoView.setText(data.getInfo());
				
				// The icon and the type label are both derived from the info text, not from a
				// separate type field.
				viewHolder.iconView.setImageResource(getIcon(data.getInfo()));
				
				String strAlarmTig = Tooles.getAlarmTig(data.getInfo());
				viewHolder.typeView.setText(strAlarmTig);
				
				// The check mark stays INVISIBLE rather than GONE outside delete mode, so the row
				// keeps its width either way.
				if (context.isDelete) {
					viewHolder.checkView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.checkView.setVisibility(View.INVISIBLE);
				}
				
				// A row is ticked when curSelectDatas holds an entry under the record's autoid.
				AlarmRecData recData = context.curSelectDatas.get(data.getAutoid());
				
				if (recData != null) {
					viewHolder.checkView.setSelected(true);
				} else {
					viewHolder.checkView.setSelected(false);
				}
				
				// The record is stored on the row's item layout so code holding that view can get
				// it back.
				viewHolder.itemView.setTag(data);
			}
		} else {		//状态记录列表
			StateViewHolder viewHolder;
			
			// Same recycling rule as the alarm branch: a recycled view whose tag holds an
			// AlarmViewHolder is not reused here.
			if (convertView == null || !(convertView.getTag() instanceof StateViewHolder)) {
				viewHolder = new StateViewHolder();
				convertView = layoutInflater.inflate(R.layout.state_cell, null);
				viewHolder.itemView = (LinearLayout)convertView.findViewById(R.id.state_item);
				viewHolder.nodeView = (TextView)convertView.findViewById(R.id.state_node);
				viewHolder.infoView = (TextView)convertView.findViewById(R.id.state_info);
				viewHolder.dateView = (TextView)convertView.findViewById(R.id.state_date);
				viewHolder.timeView = (TextView)convertView.findViewById(R.id.state_time);
				viewHolder.checkView = (ImageView)convertView.findViewById(R.id.state_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (StateViewHolder)convertView.getTag();
			}
			
			AlarmRecData data = datas.get(position);
			
			if (data != null) {
				String[] dateTime = data.getDatetime().split(" ");
				
				for (int x = 0; x < dateTime.length; x++) {
					if (x == 0) {
						viewHolder.dateView.setText(dateTime[x]);
					} else {
						viewHolder.timeView.setText(dateTime[x]);
					}
				}
				
				viewHolder.nodeView.setText(data.getNode());
				viewHolder.infoView.setText(data.getInfo());
				
				if (context.isDelete) {
					viewHolder.checkView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.checkView.setVisibility(View.INVISIBLE);
				}
				
				AlarmRecData recData = context.curSelectDatas.get(data.getAutoid());
				
				if (recData != null) {
					viewHolder.checkView.setSelected(true);
				} else {
					viewHolder.checkView.setSelected(false);
				}
				
				viewHolder.itemView.setTag(data);
			}
		}
		
		return convertView;
	}

	/**
	 * 获取报警类型图片
	 * @param type
	 * @return
	 */
	private int getIcon(String type) {
		// Info text that is null or matches none of the listed alarm names falls back to the leak
		// icon.
		int currentValue = R.drawable.icon_loudian;
		
		if (type != null) {
			if (type.equals("漏电告警")) {
				currentValue = R.drawable.icon_loudian;
			} else if (type.equals("短路告警")) {
				currentValue = R.drawable.icon_duanlu;
			} else if (type.equals("过流告警")) {
				currentValue = R.drawable.icon_guoliu;
			} else if (type.equals("过压告警")) {
				currentValue = R.drawable.icon_guoya;
			} else if (type.equals("线路打火告警") || type.equals("打火告警")) {
				currentValue = R.drawable.icon_dahuo;
			} else if (type.equals("防雷告警")) {
				currentValue = R.drawable.icon_fanglei;
			}
		}
		
		return currentValue;
	}
	
	/**
	 * 报警记录viewHolder
	 */
	class AlarmViewHolder {
		private LinearLayout itemView;
		private TextView dateView;
		private TextView timeView;
		private TextView nodeView;
		private TextView infoView;
		private TextView typeView;
		private ImageView iconView;
		private ImageView checkView;
	}
	
	/**
	 * 状态记录viewHolder
	 */
	class StateViewHolder {
		private LinearLayout itemView;
		private TextView nodeView;
		private TextView infoView;
		private TextView dateView;
		private TextView timeView;
		private ImageView checkView;
	}
}
