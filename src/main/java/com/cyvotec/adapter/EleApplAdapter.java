/*
 * Lays out appliance records from the shared StaticDatas.eleApplData as a grid of three square
 * slots per list row, followed by one extra "add" slot after the last record. getCount reads the
 * shared data into the datas field and returns the row count. getView then sizes a recycled or new
 * row from the screen width and fills each slot through initItemView. Every slot is tagged with
 * its record index, or -1 for the add slot, so touch handlers can tell which record was hit.
 * getView relies on getCount having run first, because it reads the cached datas field.
 */
package com.cyvotec.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.EleApplRecData;

import java.util.List;

public class EleApplAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Context context;
	
	/**
	 * Set only by getCount from StaticDatas.eleApplData; getView and initItemView read this cached
	 * list, so they see whatever the most recent getCount call found.
	 */
	private List<EleApplRecData> datas;
	
	public EleApplAdapter(Context context) {
		
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Rows are ceil((records + 1) / 3), where the +1 is the trailing add slot: 4 records give 5
	 * slots and 2 rows, 5 records give 6 slots and still 2 rows. With no shared data, there is one
	 * row holding only the add slot.
	 */
	public int getCount() {
		int total = 1;
		
		if(StaticDatas.eleApplData != null) {
			datas = StaticDatas.eleApplData.getDatas();
			
			total = datas.size() + 1;
			if (total % 3 == 0) {
				total = total / 3;
			} else {
				total = total / 3 + 1;
			}
		}
		
		return total;
	}

	/**
	 * A row holds up to three records, so no single item is returned; the record index travels in
	 * the slot and button tags set by initItemView instead.
	 */
	public Object getItem(int arg0) {
		
		return null;
	}

	public long getItemId(int arg0) {
		
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		
		if (convertView == null) {
			
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.eleappl_cell, null);
			holder.itemView1 = (RelativeLayout) convertView.findViewById(R.id.eleapplcell_item1);
			holder.itemView2 = (RelativeLayout) convertView.findViewById(R.id.eleapplcell_item2);
			holder.itemView3 = (RelativeLayout) convertView.findViewById(R.id.eleapplcell_item3);
			holder.cellView1 = (LinearLayout) convertView.findViewById(R.id.eleapplcell1);
			holder.cellView2 = (LinearLayout) convertView.findViewById(R.id.eleapplcell2);
			holder.cellView3 = (LinearLayout) convertView.findViewById(R.id.eleapplcell3);
			holder.deleteButton1 = (Button) convertView.findViewById(R.id.eleapplcell1_delete);
			holder.deleteButton2 = (Button) convertView.findViewById(R.id.eleapplcell2_delete);
			holder.deleteButton3 = (Button) convertView.findViewById(R.id.eleapplcell3_delete);
			holder.nodeView1 = (TextView) convertView.findViewById(R.id.eleapplcell1_node);
			holder.nodeView2 = (TextView) convertView.findViewById(R.id.eleapplcell2_node);
			holder.nodeView3 = (TextView) convertView.findViewById(R.id.eleapplcell3_node);
			holder.nameView1 = (TextView) convertView.findViewById(R.id.eleapplcell1_name);
			holder.nameView2 = (TextView) convertView.findViewById(R.id.eleapplcell2_name);
			holder.nameView3 = (TextView) convertView.findViewById(R.id.eleapplcell3_name);
			holder.powerView1 = (TextView) convertView.findViewById(R.id.eleapplcell1_power);
			holder.powerView2 = (TextView) convertView.findViewById(R.id.eleapplcell2_power);
			holder.powerView3 = (TextView) convertView.findViewById(R.id.eleapplcell3_power);
			holder.unitView1 = (TextView) convertView.findViewById(R.id.eleapplcell1_unit);
			holder.unitView2 = (TextView) convertView.findViewById(R.id.eleapplcell2_unit);
			holder.unitView3 = (TextView) convertView.findViewById(R.id.eleapplcell3_unit);
			
			// The cast requires the context passed to the constructor to be an Activity; the
			// display metrics drive all slot sizing below.
			DisplayMetrics dm = new DisplayMetrics();  
	        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        // Each slot is a square one third of the screen width wide, so a 480 px wide screen
	        // gives 160 px slots.
	        int width = dm.widthPixels / 3;
			holder.itemView1.getLayoutParams().height = width;
			holder.itemView2.getLayoutParams().height = width;
			holder.itemView3.getLayoutParams().height = width;

			// The inset scales 46 px per 480 px of width; at 480 px the inner cell is 160 - 46 =
			// 114 px square.
			int size = dm.widthPixels * 46 / 480;
			holder.cellView1.getLayoutParams().width = width - size;
			holder.cellView1.getLayoutParams().height = width - size;
	        holder.cellView2.getLayoutParams().width = width - size;
			holder.cellView2.getLayoutParams().height = width - size;
	        holder.cellView3.getLayoutParams().width = width - size;
			holder.cellView3.getLayoutParams().height = width - size;
			
			// Sizing and text sizes are set only when a row is first inflated, so recycled rows
			// keep them.
			if(dm.heightPixels < 900 && dm.widthPixels < 500) {
				holder.nodeView1.setTextSize(13.0f);
				holder.nameView1.setTextSize(13.0f);
				holder.powerView1.setTextSize(10.0f);
				holder.unitView1.setTextSize(10.0f);
				
				holder.nodeView2.setTextSize(13.0f);
				holder.nameView2.setTextSize(13.0f);
				holder.powerView2.setTextSize(10.0f);
				holder.unitView2.setTextSize(10.0f);

				holder.nodeView3.setTextSize(13.0f);
				holder.nameView3.setTextSize(13.0f);
				holder.powerView3.setTextSize(10.0f);
				holder.unitView3.setTextSize(10.0f);
			}
			
			convertView.setTag(holder);
		} else { 
			holder = (ViewHolder) convertView.getTag();
		}
		
		// number of cells including the trailing "add" cell
		int itemCount = 1;
		
		if (datas != null) {
			itemCount = datas.size() + 1;
		}
		
		// Same row count as getCount, recomputed here to find which position is the last row.
		int total;
		if (itemCount % 3 == 0) {
			total = itemCount / 3;
		} else {
			total = itemCount / 3 + 1;
		}
		// The last row may be partly filled: its first slot is always drawn, and the other two are
		// hidden first, because a recycled row may still show old slots. itemCount % 3 then
		// decides how many slots to fill: 1 means slot 1 only, 2 means slots 1–2, 0 means all
		// three. For example, 4 records give itemCount 5 and the last row position 1; index 3 is a
		// record, index 4 becomes the add slot in slot 2, and slot 3 stays invisible.
		if (position == (total - 1)) {
			int index = position * 3;
			initItemView(1, index, holder);	
			holder.itemView2.setVisibility(View.INVISIBLE);
			holder.itemView3.setVisibility(View.INVISIBLE);
			
			if (itemCount % 3 == 2) {
				index = position * 3 + 1;
				initItemView(2, index, holder);
			} else if (itemCount % 3 == 0) {
				for (int i = 1; i < 3; ++i) {
					int index1 = position * 3 + i;
					initItemView(i + 1, index1, holder);
				}
			}
			
		} else {
			// Full rows map slots 1–3 to data indices position*3 through position*3+2.
			for (int i = 0; i < 3; ++i) {
				int index = position * 3 + i;
				
				initItemView(i + 1, index, holder);
			}
		}
		
		return convertView;
	}

	/**
	 * index picks the slot (1–3), and position is the index into datas. An index past the end of
	 * the list, or a null list, draws the add slot. Any slot number outside 1–3 changes nothing.
	 */
	private void initItemView(int index, int position, ViewHolder holder) {
		if (datas == null || position >= datas.size()) {
			if (index == 1) {
				holder.itemView1.setVisibility(View.VISIBLE);
				holder.itemView1.setBackgroundResource(R.drawable.icon_dingshi_tianjia);
				holder.cellView1.setVisibility(View.GONE);
				// -1 marks the add slot, as distinct from a record index 0 or above.
				holder.itemView1.setTag(-1);
			} else if (index == 2) {
				holder.itemView2.setVisibility(View.VISIBLE);
				holder.itemView2.setBackgroundResource(R.drawable.icon_dingshi_tianjia);
				holder.cellView2.setVisibility(View.GONE);
				holder.itemView2.setTag(-1);
				
			} else if (index == 3) {
				holder.itemView3.setVisibility(View.VISIBLE);
				holder.itemView3.setBackgroundResource(R.drawable.icon_dingshi_tianjia);
				holder.cellView3.setVisibility(View.GONE);
				holder.itemView3.setTag(-1);
			}
			
			return;
			
		} else {
			
			EleApplRecData data = datas.get(position);
			// The node label comes from the shared node map keyed by the record's channel; a
			// missing entry shows as empty text.
			String node = StaticDatas.nodeDatas.get(data.getChannel());
			if (node == null) {
				node = "";
			}
			String name = data.getName();
			String power = data.getPower();

			if (index == 1) {
				holder.itemView1.setVisibility(View.VISIBLE);
				holder.itemView1.setBackgroundResource(R.drawable.icon_dingshi);
				holder.cellView1.setVisibility(View.VISIBLE);
				
				holder.nodeView1.setText(node);
				holder.nameView1.setText(name);
				holder.powerView1.setText(power);
				
				// Both the slot and its delete button carry the record's index in datas.
				holder.itemView1.setTag(position);
				holder.deleteButton1.setTag(position);
			} else if (index == 2) {
				holder.itemView2.setVisibility(View.VISIBLE);
				holder.itemView2.setBackgroundResource(R.drawable.icon_dingshi);
				holder.cellView2.setVisibility(View.VISIBLE);
				
				holder.nodeView2.setText(node);
				holder.nameView2.setText(name);
				holder.powerView2.setText(power);

				holder.itemView2.setTag(position);
				holder.deleteButton2.setTag(position);
			} else if (index == 3) {
				holder.itemView3.setVisibility(View.VISIBLE);
				holder.itemView3.setBackgroundResource(R.drawable.icon_dingshi);
				holder.cellView3.setVisibility(View.VISIBLE);

				holder.nodeView3.setText(node);
				holder.nameView3.setText(name);
				holder.powerView3.setText(power);
				
				holder.itemView3.setTag(position);
				holder.deleteButton3.setTag(position);
			}
			
			return;
		}
	}
	
	class ViewHolder {
		
		private RelativeLayout itemView1;
		private RelativeLayout itemView2;
		private RelativeLayout itemView3;
		
		private LinearLayout cellView1;
		private LinearLayout cellView2;
		private LinearLayout cellView3;
		
		private TextView nodeView1;
		private TextView nodeView2;
		private TextView nodeView3;
		private TextView nameView1;
		private TextView nameView2;
		private TextView nameView3;
		private TextView powerView1;
		private TextView powerView2;
		private TextView powerView3;
		private TextView unitView1;
		private TextView unitView2;
		private TextView unitView3;
		
		private Button deleteButton1;
		private Button deleteButton2;
		private Button deleteButton3;
	}
}
