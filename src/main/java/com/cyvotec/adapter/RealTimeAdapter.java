/*
 * Shows the channels of StaticDatas.realTimeData as a grid of three tiles per list row for
 * RealTimeActivity, each tile showing an icon, a shortened name and an on/off text. getCount
 * reloads the datas list and returns the row count, and getView then fills the row's tiles from
 * that list through initItemView. A tile's background comes from the channel's isOc flag, and its
 * highlight from matching the infoId of the activity's channelData. Tile size is worked out from
 * the screen width once per inflated row.
 */
package com.cyvotec.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotec.activity.R;
import com.cyvotec.activity.RealTimeActivity;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ChannelData;
import com.cyvotec.toole.Tooles;

import java.util.List;

public class RealTimeAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private RealTimeActivity realTimeActivity;
	
	public RealTimeAdapter(Context activity) {
		this.layoutInflater = LayoutInflater.from(activity);
		// The cast means the adapter only works inside a RealTimeActivity, whose channelData field
		// decides which tile is highlighted.
		this.realTimeActivity = (RealTimeActivity)activity;
	}
	
	/**
	 * Set only by getCount; stays null while realTimeData is null, and then the count is zero.
	 */
	private List<ChannelData> datas;
	
	@Override
	public int getCount() {
		int count = 0;
		
		if (StaticDatas.realTimeData != null) {
			datas = StaticDatas.realTimeData.getDatas();
			
			// Rounds up to whole rows: 8 channels give 8 / 3 + 1 = 3 rows, and 9 give exactly 3.
			if (datas.size() % 3 == 0) {
				count = datas.size() / 3;
			} else {
				count = datas.size() / 3 + 1;
			}
		} 
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.realtime_cell, null);
			viewHolder.itemView1 = (RelativeLayout)convertView.findViewById(R.id.realtimecell_item1);
			viewHolder.itemView2 = (RelativeLayout)convertView.findViewById(R.id.realtimecell_item2);
			viewHolder.itemView3 = (RelativeLayout)convertView.findViewById(R.id.realtimecell_item3);
			viewHolder.iconView1 = (ImageView)convertView.findViewById(R.id.realtimecell_item1_icon);
			viewHolder.nameView1 = (TextView)convertView.findViewById(R.id.realtimecell_item1_name);
			viewHolder.stateView1 = (TextView)convertView.findViewById(R.id.realtimecell_item1_state);
			viewHolder.iconView2 = (ImageView)convertView.findViewById(R.id.realtimecell_item2_icon);
			viewHolder.nameView2 = (TextView)convertView.findViewById(R.id.realtimecell_item2_name);
			viewHolder.stateView2 = (TextView)convertView.findViewById(R.id.realtimecell_item2_state);
			viewHolder.iconView3 = (ImageView)convertView.findViewById(R.id.realtimecell_item3_icon);
			viewHolder.nameView3 = (TextView)convertView.findViewById(R.id.realtimecell_item3_name);
			viewHolder.stateView3 = (TextView)convertView.findViewById(R.id.realtimecell_item3_state);
			
			DisplayMetrics dm = new DisplayMetrics(); 
			realTimeActivity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
	        // Tile size comes from screen width: at 480 px each tile is 160 px tall, reHeight is
	        // 36, and the name and state views are 124 px wide; at 1080 px these become 360, 81
	        // and 279.
	        int itemHeight = dm.widthPixels / 3;
	        int reHeight = dm.widthPixels * 36 / 480;
	        viewHolder.nameView1.setWidth(itemHeight - reHeight);
	        viewHolder.stateView1.setWidth(itemHeight - reHeight);
	        viewHolder.nameView2.setWidth(itemHeight - reHeight);
	        viewHolder.stateView2.setWidth(itemHeight - reHeight);
	        viewHolder.nameView3.setWidth(itemHeight - reHeight);
	        viewHolder.stateView3.setWidth(itemHeight - reHeight);
	        
	        viewHolder.itemView1.getLayoutParams().height = itemHeight;
	        viewHolder.itemView2.getLayoutParams().height = itemHeight;
	        viewHolder.itemView3.getLayoutParams().height = itemHeight;
	        
	        // Small screens, under 900 px tall and under 500 px wide, get 14 sp names and 11 sp
	        // state text; this runs only when a row is inflated.
	        if (dm.heightPixels < 900 && dm.widthPixels < 500) {
	        	viewHolder.nameView1.setTextSize(14);
	        	viewHolder.stateView1.setTextSize(11);
	        	viewHolder.nameView2.setTextSize(14);
	        	viewHolder.stateView2.setTextSize(11);
		        viewHolder.nameView3.setTextSize(14);
		        viewHolder.stateView3.setTextSize(11);
	        }
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Recomputed from the list that getCount loaded, so it matches the row count the list was
		// given.
		int count = 0;
		
		if (datas.size() % 3 == 0) {
			count = datas.size() / 3;
		} else {
			count = datas.size() / 3 + 1;
		}
		
		// The last row may be partly filled: with 8 channels, row 2 shows indices 6 and 7, and
		// tile 3 stays INVISIBLE.
		if (position == count - 1) {
			ChannelData data1 = datas.get(position * 3);
			initItemView(1, data1, viewHolder);
			
			viewHolder.itemView2.setVisibility(View.INVISIBLE);
			viewHolder.itemView3.setVisibility(View.INVISIBLE);
			
			// A remainder of 2 fills the second tile as well; a remainder of 1 leaves only the
			// first tile shown.
			if (datas.size() % 3 == 2) {
				ChannelData data2 = datas.get(position * 3 + 1);
				initItemView(2, data2, viewHolder);
			} else if (datas.size() % 3 == 0) {
				// A remainder of 0 means the last row is full, so tiles 2 and 3 are filled and
				// made visible again after being hidden just above.
				for (int x = 1; x < 3; x++) {
					ChannelData data = datas.get(position * 3 + x);
					initItemView(x + 1, data, viewHolder);
				}
			}
		} else {
			// Every row but the last holds exactly three channels, at indices position * 3 to
			// position * 3 + 2.
			for (int x = 0; x < 3; x++) {
				ChannelData data = datas.get(position * 3 + x);
				initItemView(x + 1, data, viewHolder);
			}
		}
		
		return convertView;
	}
	
	/**
	 * 初始化itemView
	 * @param posiotn
	 * @param data
	 * @param viewHolder
	 */
	private void initItemView(int posiotn, ChannelData data, ViewHolder viewHolder) {
		if (data != null) {
			// isOc drives both the tile background and the state text, so the two always agree for
			// a channel.
			boolean state = data.isOc();
			int backId = R.drawable.icon_xl_off;
			
			if (state) {
				backId = R.drawable.icon_xl_on;
			}
			
			boolean isSelect = false;
			
			// Highlighting compares infoId only, with the channel's own infoId as the receiver of
			// equals.
			if (realTimeActivity.channelData != null && data.getInfoId().equals(realTimeActivity.channelData.getInfoId())) {
				isSelect = true;
			}
			
			String name = data.getName();
			// The icon is picked from the full name before it is shortened.
			int iconId = Tooles.getChannelIcon(name);
			
			// Names longer than four characters keep their first four and gain "..."; a
			// five-character name shows four plus the ellipsis.
			if (name.length() > 4) {
				name = name.substring(0, 4);
				name += "...";
			}
			
			if (posiotn == 1) {
				viewHolder.itemView1.setTag(data);
				viewHolder.itemView1.setVisibility(View.VISIBLE);
				// The background is set on every bind, so a recycled tile never keeps the on/off
				// look of an earlier channel.
				viewHolder.itemView1.setBackgroundResource(backId);
				viewHolder.itemView1.setSelected(isSelect);
				viewHolder.iconView1.setImageResource(iconId);
				viewHolder.nameView1.setText(name);
				viewHolder.stateView1.setText(state ? "已开启" : "已关闭");
			} else if (posiotn == 2) {
				viewHolder.itemView2.setTag(data);
				viewHolder.itemView2.setVisibility(View.VISIBLE);
				viewHolder.itemView2.setBackgroundResource(backId);
				viewHolder.itemView2.setSelected(isSelect);
				viewHolder.iconView2.setImageResource(iconId);
				viewHolder.nameView2.setText(name);
				viewHolder.stateView2.setText(state ? "已开启" : "已关闭");
			} else if (posiotn == 3) {
				viewHolder.itemView3.setTag(data);
				viewHolder.itemView3.setVisibility(View.VISIBLE);
				viewHolder.itemView3.setBackgroundResource(backId);
				viewHolder.itemView3.setSelected(isSelect);
				viewHolder.iconView3.setImageResource(iconId);
				viewHolder.nameView3.setText(name);
				viewHolder.stateView3.setText(state ? "已开启" : "已关闭");
			}
		}
	}
	
	/**
	 * 实时状态viewHolder
	 */
	class ViewHolder {
		private RelativeLayout itemView1;
		private RelativeLayout itemView2;
		private RelativeLayout itemView3;
		private ImageView iconView1;
		private TextView nameView1;
		private TextView stateView1;
		private ImageView iconView2;
		private TextView nameView2;
		private TextView stateView2;
		private ImageView iconView3;
		private TextView nameView3;
		private TextView stateView3;
	}
}
