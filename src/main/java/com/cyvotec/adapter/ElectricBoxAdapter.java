/*
 * Shows one list row per DeviceData in the list given to the constructor, with its name and login
 * id. For an item flagged as logged in, it marks the check image and appends a connection status.
 * That status is read from the single shared StaticDatas.deviceData, not from the item itself. The
 * item view and edit button are tagged with the row position for click handling.
 */
package com.cyvotec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.DeviceData;

import java.util.List;

public class ElectricBoxAdapter extends BaseAdapter {

	private List<DeviceData> datas;
	private LayoutInflater layoutInflater;
		
	public ElectricBoxAdapter(Context context, List<DeviceData> datas) {
		
		this.datas = datas;
		layoutInflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		
		// The list from the constructor is used as is, so changes to it appear after the list is
		// notified.
		return datas.size();
	}

	public Object getItem(int position) {
		
		return datas.get(position);
	}

	public long getItemId(int position) {
		
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.electricbox_cell, null);
			
			holder.itemView = (LinearLayout) convertView.findViewById(R.id.elebox_itemselect);
			holder.checkView = (ImageView) convertView.findViewById(R.id.elebox_check);
			holder.nameView = (TextView) convertView.findViewById(R.id.elebox_name);
			holder.textView = (TextView) convertView.findViewById(R.id.elebox_text);
			holder.editButton = (ImageButton) convertView.findViewById(R.id.elebox_edit);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}
				
		DeviceData item = datas.get(position);
		if(item != null){
						
			String text = item.getLoginId();
			
			// "(在线)" (online) is the default status. When the shared device reports offline, it
			// becomes "(不在线)". A fail message containing "密码错误" (wrong password) or "网络" (network)
			// replaces that with a more specific failure text, and the password check wins when
			// both appear.
			if (item.isLogin()) {
				holder.checkView.setSelected(true);
				
				String loginResult = "(在线)";
				
				if(StaticDatas.deviceData != null){
					if(!StaticDatas.deviceData.isOnline()){
						loginResult = "(不在线)";
						
						String result = StaticDatas.deviceData.getFailMessage();
						if(result != null && result.length() > 0){
							if (result.indexOf("密码错误") != -1) {
								loginResult = "(连接失败，密码有误)";
							} else if (result.indexOf("网络") != -1) {
								loginResult = "(连接失败，无网络)";
							}
						}
					}
				}
				
				text += loginResult;
				
			} else {
				
				// Items not logged in show the bare login id with no status suffix.
				holder.checkView.setSelected(false);
			}
			
			holder.nameView.setText(item.getName());
			holder.textView.setText(text);
			
			// Position tags let the row and edit-button click handlers find the DeviceData.
			holder.itemView.setTag(position);
			holder.editButton.setTag(position);
		}
		
		return convertView;
	}

	
	class ViewHolder {
		
		private LinearLayout itemView;
		private TextView nameView;
		private TextView textView;
		private ImageButton editButton;
		private ImageView checkView;
	}
}
