/*
 * Lays out the channels of StaticDatas.realTimeData in a grid of three tiles per list row, for
 * picking a channel in LimitActivity. getCount reloads the datas list and returns the number of
 * rows, and getView reads that list to fill the row's tiles through initItemView. Tiles are sized
 * from the screen width when a row is first inflated. A tile is highlighted when its channel's
 * infoId equals the one held in the activity's data field.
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

import com.cyvotec.activity.LimitActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ChannelData;
import com.cyvotec.toole.Tooles;

import java.util.List;

public class LimitAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private LimitActivity limitActivity;
	
	public LimitAdapter(Context activity) {
		this.layoutInflater = LayoutInflater.from(activity);
		// The cast means the adapter only works inside a LimitActivity, whose data field decides
		// which tile is highlighted.
		this.limitActivity = (LimitActivity)activity;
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
			
			// Rounds up to whole rows: 7 channels give 7 / 3 + 1 = 3 rows, and 6 give exactly 2.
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
			convertView = layoutInflater.inflate(R.layout.limit_cell, null);
			viewHolder.itemView1 = (RelativeLayout) convertView.findViewById(R.id.limitcell_item1);
			viewHolder.itemView2 = (RelativeLayout) convertView.findViewById(R.id.limitcell_item2);
			viewHolder.itemView3 = (RelativeLayout) convertView.findViewById(R.id.limitcell_item3);
			viewHolder.iconView1 = (ImageView)convertView.findViewById(R.id.limitcell_item1_icon);
			viewHolder.nameView1 = (TextView)convertView.findViewById(R.id.limitcell_item1_name);
			viewHolder.iconView2 = (ImageView)convertView.findViewById(R.id.limitcell_item2_icon);
			viewHolder.nameView2 = (TextView)convertView.findViewById(R.id.limitcell_item2_name);
			viewHolder.iconView3 = (ImageView)convertView.findViewById(R.id.limitcell_item3_icon);
			viewHolder.nameView3 = (TextView)convertView.findViewById(R.id.limitcell_item3_name);
			
			// Tile size comes from screen width: at 480 px wide each tile is 480 / 3 = 160 px
			// tall, reHeight is 480 * 36 / 480 = 36, and each name is 124 px wide; at 720 px these
			// become 240, 54 and 186.
			DisplayMetrics dm = new DisplayMetrics(); 
			limitActivity.getWindowManager().getDefaultDisplay().getMetrics(dm); 
	        int itemHeight = dm.widthPixels / 3;
	        int reHeight = dm.widthPixels * 36 / 480;
	        viewHolder.nameView1.setWidth(itemHeight - reHeight);
	        viewHolder.nameView2.setWidth(itemHeight - reHeight);
	        viewHolder.nameView3.setWidth(itemHeight - reHeight);
	        
	        viewHolder.itemView1.getLayoutParams().height = itemHeight;
	        viewHolder.itemView2.getLayoutParams().height = itemHeight;
	        viewHolder.itemView3.getLayoutParams().height = itemHeight;
	        
	        // Small screens, under 900 px tall and under 500 px wide, get 16 sp names with 10 px
	        // bottom padding; this runs only when a row is inflated.
	        if (dm.heightPixels < 900 && dm.widthPixels < 500) {
	        	viewHolder.nameView1.setTextSize(16);
	        	viewHolder.nameView2.setTextSize(16);
		        viewHolder.nameView3.setTextSize(16);
		        viewHolder.nameView1.setPadding(0, 0, 0, 10);
		        viewHolder.nameView2.setPadding(0, 0, 0, 10);
		        viewHolder.nameView3.setPadding(0, 0, 0, 10);
	        }
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Recomputed from the list that getCount loaded, so it matches the number of rows the list
		// was told about.
		int count = 0;
		
		if (datas.size() % 3 == 0) {
			count = datas.size() / 3;
		} else {
			count = datas.size() / 3 + 1;
		}
		
		// The last row may be partly filled: with 7 channels, row 2 shows only index 6, and tiles
		// 2 and 3 stay INVISIBLE.
		if (position == count - 1) {
			ChannelData data1 = datas.get(position * 3);
			initItemView(1, data1, viewHolder);
			
			viewHolder.itemView2.setVisibility(View.INVISIBLE);
			viewHolder.itemView3.setVisibility(View.INVISIBLE);
			
			// A remainder of 2 fills tile 2 as well, and a remainder of 0 means the last row is
			// full, so tiles 2 and 3 are filled and made visible again.
			if (datas.size() % 3 == 2) {
				ChannelData data2 = datas.get(position * 3 + 1);
				initItemView(2, data2, viewHolder);
			} else if (datas.size() % 3 == 0) {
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
			boolean isSelect = false;
			
			// Highlighting compares infoId only, with the channel's own infoId as the receiver of
			// equals.
			if (limitActivity.data != null && data.getInfoId().equals(limitActivity.data.getInfoId())) {
				isSelect = true;
			}
			
			String name = data.getName();
			// The icon is picked from the full name before it is shortened.
			int iconId = Tooles.getChannelIcon(name);
			
			// Names longer than four characters keep their first four and gain "..."; for example,
			// six characters become four plus the ellipsis.
			if (name.length() > 4) {
				name = name.substring(0, 4);
				name += "...";
			}
			
			// Only the tile numbers 1, 2 and 3 are handled; each one sets its tile's tag,
			// visibility, highlight, icon and name together.
			if (posiotn == 1) {
				viewHolder.itemView1.setTag(data);
				viewHolder.itemView1.setVisibility(View.VISIBLE);
				viewHolder.itemView1.setSelected(isSelect);
				viewHolder.iconView1.setImageResource(iconId);
				viewHolder.nameView1.setText(name);
			} else if (posiotn == 2) {
				viewHolder.itemView2.setTag(data);
				viewHolder.itemView2.setVisibility(View.VISIBLE);
				viewHolder.itemView2.setSelected(isSelect);
				viewHolder.iconView2.setImageResource(iconId);
				viewHolder.nameView2.setText(name);
			} else if (posiotn == 3) {
				viewHolder.itemView3.setTag(data);
				viewHolder.itemView3.setVisibility(View.VISIBLE);
				viewHolder.itemView3.setSelected(isSelect);
				viewHolder.iconView3.setImageResource(iconId);
				viewHolder.nameView3.setText(name);
			}
		}
	}
	
	class ViewHolder {
		private RelativeLayout itemView1;
		private RelativeLayout itemView2;
		private RelativeLayout itemView3;
		private ImageView iconView1;
		private TextView nameView1;
		private ImageView iconView2;
		private TextView nameView2;
		private ImageView iconView3;
		private TextView nameView3;
	}
}
