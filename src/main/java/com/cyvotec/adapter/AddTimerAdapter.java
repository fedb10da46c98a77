/*
 * Backs a list whose rows each hold up to three channel tiles for AddTimerActivity, taken from the
 * shared StaticDatas.realTimeData channel list. getCount re-reads that list into datas and returns
 * the row count. getView then fills a new or recycled row from the cached datas and passes each
 * slot to initItemView. A tile is selected when its info id appears among the channels the
 * activity keeps under the "线路" key of its datas map, so several tiles can be selected at once.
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

import com.cyvotec.activity.AddTimerActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ChannelData;
import com.cyvotec.toole.Tooles;

import java.util.List;

public class AddTimerAdapter extends BaseAdapter {

	private AddTimerActivity addTimerActivity;
	private LayoutInflater layoutInflater;
	private List<ChannelData> datas;

	public AddTimerAdapter(Context context) {
		this.layoutInflater = LayoutInflater.from(context);
		// The context must be an AddTimerActivity, or this cast throws ClassCastException.
		addTimerActivity = (AddTimerActivity) context;
	}

	@Override
	public int getCount() {
		// Row count is the channel count over three, rounded up: 10 channels give 10/3 + 1 = 4
		// rows. It is 0 while realTimeData is null.
		int count = 0;
		if (StaticDatas.realTimeData != null) {
			datas = StaticDatas.realTimeData.getDatas();
			if (datas.size() % 3 == 0)
				count = datas.size() / 3;
			else
				count = datas.size() / 3 + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (datas != null)
			return datas.get(position);
		else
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
			convertView = layoutInflater.inflate(R.layout.addtimer_cell, null);
			holder.itemView1 = (RelativeLayout) convertView.findViewById(R.id.addtimercell_item1);
			holder.itemView2 = (RelativeLayout) convertView.findViewById(R.id.addtimercell_item2);
			holder.itemView3 = (RelativeLayout) convertView.findViewById(R.id.addtimercell_item3);
			holder.iconView1 = (ImageView) convertView.findViewById(R.id.addtimercell_item1_icon);
			holder.nameView1 = (TextView) convertView.findViewById(R.id.addtimercell_item1_name);
			holder.iconView2 = (ImageView) convertView.findViewById(R.id.addtimercell_item2_icon);
			holder.nameView2 = (TextView) convertView.findViewById(R.id.addtimercell_item2_name);
			holder.iconView3 = (ImageView) convertView.findViewById(R.id.addtimercell_item3_icon);
			holder.nameView3 = (TextView) convertView.findViewById(R.id.addtimercell_item3_name);
			// Tiles are a third of the screen width and square. At 720 px wide a tile is 240 px,
			// and the name box is 240 - 720*36/480 = 186 px wide.
			DisplayMetrics dm = new DisplayMetrics();
			addTimerActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels / 3;
			int padding = dm.widthPixels * 36 / 480;
			holder.nameView1.setWidth(width - padding);
			holder.nameView2.setWidth(width - padding);
			holder.nameView3.setWidth(width - padding);
			holder.itemView1.getLayoutParams().height = width;
			holder.itemView2.getLayoutParams().height = width;
			holder.itemView3.getLayoutParams().height = width;
			// Screens both under 500 px wide and under 900 px high get 16 sp names with 10 px of
			// bottom padding.
			if(dm.heightPixels<900&&dm.widthPixels<500){
				holder.nameView1.setTextSize(16);
				holder.nameView2.setTextSize(16);
				holder.nameView3.setTextSize(16);
				holder.nameView1.setPadding(0, 0, 0, 10);
				holder.nameView2.setPadding(0, 0, 0, 10);
				holder.nameView3.setPadding(0, 0, 0, 10);
			}
			// Keeps the holder on the row so that recycled rows skip the findViewById calls.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		int count = 0;
		if (datas.size() % 3 == 0)
			count = datas.size() / 3;
		else
			count = datas.size() / 3 + 1;
		// Only the final row may be short, so its slots 2 and 3 start hidden and initItemView
		// reshows those that get an entry. With 9 channels the last row (position 2) shows index
		// 6, then the loop adds 7 and 8. With 7 channels only index 6 shows.
		if (position == count - 1) {

			ChannelData data1 = datas.get(position * 3);
			initItemView(1, data1, holder);
			holder.itemView2.setVisibility(View.INVISIBLE);
			holder.itemView3.setVisibility(View.INVISIBLE);
			if (datas.size() % 3 == 2) {
				ChannelData data2 = datas.get(position * 3 + 1);
				initItemView(2, data2, holder);
			} else if (datas.size() % 3 == 0) {
				for (int i = 1; i < 3; i++) {
					ChannelData data = datas.get(position * 3 + i);
					initItemView(i + 1, data, holder);
				}
			}
		} else {
			// Inner rows fill all three slots, which also undoes hidden slots left on a view
			// recycled from the last row.
			for (int i = 0; i < 3; i++) {
				ChannelData data = datas.get(position * 3 + i);
				initItemView(i + 1, data, holder);
			}
		}
		return convertView;
	}

	/**
	 * Sets slot itemId (1 to 3) from channelData. A null entry leaves the slot unchanged.
	 */
	private void initItemView(int itemId, ChannelData channelData, ViewHolder holder) {
		if (channelData != null) {
			boolean selected = false;
			// Selection needs both the map and its "线路" entry. The entry is cast to a list of
			// ChannelData, and the loop stops at the first channel with the same info id.
			if(addTimerActivity.datas!=null&&addTimerActivity.datas.get("线路")!=null){
				List<ChannelData> channels=(List<ChannelData>)addTimerActivity.datas.get("线路");
				for(ChannelData channel:channels){
					if (channelData.getInfoId().equals(channel.getInfoId())) {
						selected = true;break;
					}
				}
			}
			String name = channelData.getName();
			// The icon comes from the full name. Only the displayed text is shortened to four
			// characters plus "...".
			int defaultImg = Tooles.getChannelIcon(name);
			if (name.length() > 4) {
				name = name.substring(0, 4);
				name += "...";
			}
			if (itemId == 1) {
				// The tag maps the tile view back to its channel.
				holder.itemView1.setTag(channelData);
				holder.itemView1.setVisibility(View.VISIBLE);
				holder.itemView1.setSelected(selected);
				holder.iconView1.setImageResource(defaultImg);
				holder.nameView1.setText(name);
			} else if (itemId == 2) {
				holder.itemView2.setTag(channelData);
				holder.itemView2.setVisibility(View.VISIBLE);
				holder.itemView2.setSelected(selected);
				holder.iconView2.setImageResource(defaultImg);
				holder.nameView2.setText(name);
			} else if (itemId == 3) {
				holder.itemView3.setTag(channelData);
				holder.itemView3.setVisibility(View.VISIBLE);
				holder.itemView3.setSelected(selected);
				holder.iconView3.setImageResource(defaultImg);
				holder.nameView3.setText(name);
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
