/*
 * Lists every channel from the shared StaticDatas.realTimeData list, one row each, with a check
 * mark driven by the hosting ChannelActivity's checkDatas map. getCount refreshes the cached datas
 * list that getItem and getView then read. Each row shows the channel name and is selected when
 * that name maps to 1.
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

import com.cyvotec.activity.ChannelActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ChannelData;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<ChannelData> datas;
	private ChannelActivity context;
	public ChannelAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
		// The context must be a ChannelActivity, whose checkDatas map this adapter reads.
		this.context=(ChannelActivity)context;
	}

	@Override
	public int getCount() {
		if (StaticDatas.realTimeData != null) {
			datas = StaticDatas.realTimeData.getDatas();
			return datas.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {

		// Guards on realTimeData, but reads datas, which only getCount assigns.
		if (StaticDatas.realTimeData != null) {
			return datas.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.channel_cell, null);
			holder.itemView = (LinearLayout) convertView.findViewById(R.id.channel_itemselect);
			holder.textView = (TextView) convertView.findViewById(R.id.channel_text);
			holder.checkView = (ImageView) convertView.findViewById(R.id.channel_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChannelData data = datas.get(position);
		if (data != null) {
			String name = data.getName();
			holder.textView.setText(name);
			// Check state is keyed by name, so channels with equal names share it. Every shown
			// name needs an entry, since a missing one gives null and intValue then throws.
			Integer checkObject = context.checkDatas.get(name);
			if (checkObject.intValue() == 1)
				holder.checkView.setSelected(true);
			else
				holder.checkView.setSelected(false);
			// The row tag holds the list position, so code reading it can find the channel.
			holder.itemView.setTag(position);
		}
		return convertView;
	}

	class ViewHolder {
		private LinearLayout itemView;
		private TextView textView;
		private ImageView checkView;
	}

}
