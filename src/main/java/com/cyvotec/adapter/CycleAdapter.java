/*
 * Lists the strings in the hosting CycleActivity's datas array, one row each, reusing the
 * channels_cell layout. A row is marked selected when checkDatas maps its string to 1. Count and
 * items are read from the activity on every call, so later changes to its array are seen on the
 * next getCount or getView.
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

import com.cyvotec.activity.CycleActivity;
import com.cyvotec.activity.R;

public class CycleAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private CycleActivity context;
	public CycleAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
		this.context=(CycleActivity)context;
	}

	@Override
	public int getCount() {
		// A null array counts as empty.
		return (context.datas!=null?context.datas.length:0);
	}

	@Override
	public Object getItem(int position) {
		return (context.datas!=null?context.datas[position]:null);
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
			convertView = layoutInflater.inflate(R.layout.channels_cell, null);
			holder.itemView = (LinearLayout) convertView.findViewById(R.id.channels_itemselect);
			holder.textView = (TextView) convertView.findViewById(R.id.channels_text);
			holder.checkView = (ImageView) convertView.findViewById(R.id.channels_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String data = context.datas[position];
		if (data != null) {
			holder.textView.setText(data);
			// Every non-null string needs a checkDatas entry, since a missing key gives null and
			// intValue throws.
			Integer checkObject = context.checkDatas.get(data);
			if (checkObject.intValue() == 1)
				holder.checkView.setSelected(true);
			else
				holder.checkView.setSelected(false);
			// Setting the position as the tag lets code holding the row map it back to its array
			// index.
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
