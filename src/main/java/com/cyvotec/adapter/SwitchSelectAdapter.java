/*
 * Shows the channels from StaticDatas.realTimeData as a grid, three cells per row, for picking
 * channels in a SwitchSelectActivity. getCount refreshes the shared list and must run before
 * getView, which reads that list. initItemView marks a cell selected when the activity's
 * curSelectDatas holds its info id. It also checks the local ChannelsDB for each device and
 * channel, and greys out and disables channels stored as not controllable. Each cell is tagged
 * with its ChannelData.
 */
package com.cyvotec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotec.activity.R;
import com.cyvotec.activity.SwitchSelectActivity;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.db.ChannelsDB;
import com.cyvotec.model.ChannelData;
import com.cyvotec.toole.Tooles;

import java.util.List;

public class SwitchSelectAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Null until getCount first sees a non-null StaticDatas.realTimeData, then replaced by that
	 * data's list on each getCount call.
	 */
	private List<ChannelData> datas;
	private SwitchSelectActivity activity;
	
	public SwitchSelectAdapter(Context context){
		layoutInflater=LayoutInflater.from(context);
		// The context must be a SwitchSelectActivity; curSelectDatas and the window manager are
		// read from it.
		activity=(SwitchSelectActivity)context;
	}

	@Override
	public int getCount() {
		int count=0;
		if(StaticDatas.realTimeData!=null){
			datas=StaticDatas.realTimeData.getDatas();
			// Rows are the channel count divided by three, rounded up, for example 5 channels give
			// 2 rows. The count is 0 while there is no real-time data.
			count=(datas.size()%3==0?datas.size()/3:datas.size()/3+1);
		}		
		return count;
	}

	@Override
	public Object getItem(int position) {
		return datas!=null?datas.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			// Inflation, lookups and sizing happen only for a new row; a recycled row takes its
			// holder from the tag.
			convertView=layoutInflater.inflate(R.layout.switchsetting_cell, null);
			
			holder.itemView1=(RelativeLayout)convertView.findViewById(R.id.switchsettingcell_item1);
			holder.itemView2=(RelativeLayout)convertView.findViewById(R.id.switchsettingcell_item2);
			holder.itemView3=(RelativeLayout)convertView.findViewById(R.id.switchsettingcell_item3);
			
			holder.iconView1=(ImageView)convertView.findViewById(R.id.switchsettingcell_item1_icon);
			holder.nameView1=(TextView)convertView.findViewById(R.id.switchsettingcell_item1_name);
			
			holder.iconView2=(ImageView)convertView.findViewById(R.id.switchsettingcell_item2_icon);
			holder.nameView2=(TextView)convertView.findViewById(R.id.switchsettingcell_item2_name);
			
			holder.iconView3=(ImageView)convertView.findViewById(R.id.switchsettingcell_item3_icon);
			holder.nameView3=(TextView)convertView.findViewById(R.id.switchsettingcell_item3_name);
			//适应不同分辨率屏幕
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width =dm.widthPixels/3;
			// Cells are one third of the screen width, and the name box is that width less 36 px
			// per 480 px: 160 - 36 = 124 px on a 480 px wide screen.
			int space = dm.widthPixels*36/480;//width-space 代表名称的文本框长度
			holder.nameView1.setWidth(width-space);
			holder.nameView2.setWidth(width-space);
			holder.nameView3.setWidth(width-space);
			//设置高度
			holder.itemView1.getLayoutParams().height=width;
			holder.itemView2.getLayoutParams().height=width;
			holder.itemView3.getLayoutParams().height=width;
			//控制字体大小
			if(dm.heightPixels<900 && dm.widthPixels<500){
				// Screens under 900 px high and under 500 px wide get 16 sp names with a 10 px
				// bottom pad; other screens keep the layout's values.
				holder.nameView1.setTextSize(16f);
				holder.nameView2.setTextSize(16f);
				holder.nameView3.setTextSize(16f);
				holder.nameView1.setPadding(0, 0, 0, 10);
				holder.nameView2.setPadding(0, 0, 0, 10);
				holder.nameView3.setPadding(0, 0, 0, 10);
			}
			
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		// The row count is worked out again from datas, so the indexes below stay inside the list.
		// With 5 channels, row 1 is the last row, and with remainder 2 it reads indexes 3 and 4.
		int count=datas.size()%3 == 0? datas.size()/3 : datas.size()/3+1;
		if(position == count - 1) {
			ChannelData data=datas.get(position*3);
			initItemView(1,data,holder);
			// Cells 2 and 3 are hidden first, and initItemView shows them again only when they are
			// filled, so recycled rows do not keep stale cells.
			holder.itemView2.setVisibility(View.INVISIBLE);
			holder.itemView3.setVisibility(View.INVISIBLE);
			if(datas.size()%3 == 2) {
				data=datas.get(position*3+1); 
				initItemView(2,data,holder);
			} else if(datas.size()%3 == 0) {
				for(int i=1; i<3; i++) {
					data=datas.get(position*3+i); 
					initItemView(i+1,data,holder);
				}
			}
		} else {
			for (int i=0; i<3; i++){
				ChannelData data=datas.get(position*3+i);
				initItemView(i+1,data,holder);
			}
		}

		return convertView;
	}
	
	private void initItemView(int offset,ChannelData data,ViewHolder holder){
		if(data!=null){
			boolean isSelect=false;
			// A cell is selected only when the selection is non-empty, the channel has an info id,
			// and that id maps to an entry in curSelectDatas.
			if(activity.curSelectDatas!=null && activity.curSelectDatas.size()>0 && data.getInfoId()!=null){
				//判断该item是否被选中
				ChannelData selectdata=activity.curSelectDatas.get(data.getInfoId());
				if(selectdata!=null){
					isSelect=true;
				}
			}
			
			String name=data.getName();
			// The icon is chosen from the full name before it is shortened. Names longer than four
			// characters keep their first four and get "..." added, so a six-character name shows
			// seven characters.
			int iconRes= Tooles.getChannelIcon(name);
			if(name.length()>4){
				name=name.substring(0,4);
				name=name+"...";
			}
			
			//每次验证一下是否可控
			if(StaticDatas.deviceData!=null && StaticDatas.deviceData.getLoginId()!=null){
				// When a device login id is known, the stored row for this device and channel is
				// read on every bind, and the database is opened and closed each time.
				String channelId=data.getInfoId();
				String deviceId=StaticDatas.deviceData.getLoginId();
				//到本地数据库查看是否控制
				ChannelsDB db=new ChannelsDB(activity);
				db.open();
				ChannelData tempData=db.getDate(deviceId, channelId);
				db.close();
				if(tempData!=null){
					int control = tempData.getControl();
					if(control==0){//不可控  设置该通道不可用
					// A stored 0 is written onto the ChannelData object itself, so that object
					// stays not controllable for later binds. A stored non-zero value never turns
					// control back on.
					data.setControl(0);
					}
				}
			}
			
			
			
			
			
			if(offset==1){
				// The tag is the channel object, not an index, so the cell carries its ChannelData
				// directly.
				holder.itemView1.setTag(data);
				holder.itemView1.setVisibility(View.VISIBLE);
				holder.itemView1.setSelected(isSelect);
				holder.iconView1.setImageResource(iconRes);
				holder.nameView1.setText(name);
				// A not-controllable channel gets grey text and a disabled cell. Any other value
				// restores black text and enables the cell, which matters for recycled cells.
				if(data.getControl()==0){//如果不可控
					holder.nameView1.setTextColor(Color.GRAY);
					holder.itemView1.setEnabled(false);
				}else{
					holder.nameView1.setTextColor(Color.BLACK);
					holder.itemView1.setEnabled(true);
				}
			}else if(offset==2){
				holder.itemView2.setTag(data);
				holder.itemView2.setVisibility(View.VISIBLE);
				holder.itemView2.setSelected(isSelect);
				holder.iconView2.setImageResource(iconRes);
				holder.nameView2.setText(name);
				if(data.getControl()==0){//如果不可控
					holder.nameView2.setTextColor(Color.GRAY);
					holder.itemView2.setEnabled(false);
				}else{
					holder.nameView2.setTextColor(Color.BLACK);
					holder.itemView2.setEnabled(true);
				}
			}else if(offset==3){
				holder.itemView3.setTag(data);
				holder.itemView3.setVisibility(View.VISIBLE);
				holder.itemView3.setSelected(isSelect);
				holder.iconView3.setImageResource(iconRes);
				holder.nameView3.setText(name);
				if(data.getControl()==0){//如果不可控
					holder.nameView3.setTextColor(Color.GRAY);
					holder.itemView3.setEnabled(false);
				}else{
					holder.nameView3.setTextColor(Color.BLACK);
					holder.itemView3.setEnabled(true);
				}
			}
		}
	}
	
	
	/**
	 * Holds the row's three cells with their icons and names, found once per inflated row.
	 */
	class ViewHolder{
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
