/*
 * Shows real-time channel readings two to a list row, with each channel's month, last-month and
 * year electricity figures. getCount takes the channel list from StaticDatas.realTimeData and
 * caches it in datas, which getView then relies on. Per-channel history records come from the
 * hosting ElectricityActivity's electricityData, looked up by the channel's info id. Each
 * displayed figure is derived from the channel's current power reading minus the stored totals.
 */
package com.cyvotec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotec.activity.ElectricityActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ChannelData;
import com.cyvotec.model.ElectricityData;
import com.cyvotec.model.ElectricityRecData;

import java.util.List;

public class ElectricityAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	
	private List<ChannelData> datas;
	private ElectricityData electricityData;
	
	private ElectricityActivity electricityActivity;
	
	public ElectricityAdapter(Context context){
		
		layoutInflater = LayoutInflater.from(context);
		// The cast requires the adapter to be created by an ElectricityActivity; its
		// electricityData is read again in getView so later updates show.
		electricityActivity = (ElectricityActivity)context;
	
		electricityData = electricityActivity.electricityData;
	}
	
	public int getCount() {
		int count = 0;
		if(StaticDatas.realTimeData != null) {
			datas = StaticDatas.realTimeData.getDatas();
			
			// Two channels per row, rounded up: 5 channels give 3 rows, with the last row holding
			// one channel.
			count = datas.size() % 2 == 0 ? datas.size() / 2 : datas.size() / 2 + 1;
		}
		
		return count;
	}

	public Object getItem(int arg0) {
		
		return datas != null ? datas.get(arg0) : null;
	}

	public long getItemId(int arg0) {
		
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		
		if (null == convertView) {
			holder = new ViewHolder();
			
			convertView = layoutInflater.inflate(R.layout.electricity_cell, null);
			
			holder.itemView = (LinearLayout) convertView.findViewById(R.id.electricity_item2);
			holder.nodeView1 = (TextView) convertView.findViewById(R.id.eleitem1_node);
			holder.nodeView2 = (TextView) convertView.findViewById(R.id.eleitem2_node);
			holder.monthView1 = (TextView) convertView.findViewById(R.id.eleitem1_month);
			holder.monthView2 = (TextView) convertView.findViewById(R.id.eleitem2_month);
			holder.lastMonthView1 = (TextView) convertView.findViewById(R.id.eleitem1_lastmonth);
			holder.lastMonthView2 = (TextView) convertView.findViewById(R.id.eleitem2_lastmonth);
			holder.yearView1 = (TextView) convertView.findViewById(R.id.eleitem1_year);
			holder.yearView2 = (TextView) convertView.findViewById(R.id.eleitem2_year);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		int total = 0;
		if (datas.size() % 2 == 0) {
			total = datas.size() / 2;
		} else {
			total = datas.size() / 2 + 1;
		}
		
		boolean isHide = false;
		// With an odd channel count, the right half of the last row has no channel and is made
		// invisible. It is set visible again otherwise, because rows are recycled.
		if (position == total -1 && datas.size() % 2 != 0) {
			isHide = true;
		}
		if (isHide) {
			holder.itemView.setVisibility(View.INVISIBLE);
		} else {
			holder.itemView.setVisibility(View.VISIBLE);
		}
		
		int i1 = position * 2;
		if (i1 < datas.size()) {
			ChannelData data = datas.get(position * 2);
			holder.nodeView1.setText(data.getName() + "电量(度)");
			
			String id = data.getInfoId();
			ElectricityRecData record = null;
			
			// Refreshed once per row here; the right-hand channel below reuses this same value.
			electricityData = electricityActivity.electricityData;
			
			if(id != null && id.length() > 0) {
				if(electricityData != null && electricityData.getDatas().size() > 0) {
					// History records are keyed by the channel's info id; without an id or any
					// records, the figures stay "0".
					record = electricityData.getDatas().get(id);
				}
			}
			
			String power = data.getPower();

			if(power != null && power.length() > 0) {
			
				// Readings are parsed as floats, truncated toward zero and made positive, so
				// "1250.7" becomes 1250.
				int powern = (int)Float.parseFloat(power);
				powern = Math.abs(powern);
				
				String month = "0";
				String year = "0";
				String lastMonth = "0";
				if(record != null) {
					lastMonth = record.getLast_electricity();
					String totalMonth = record.getTotal_electricity1();
					String totalYear = record.getTotal_electricity2();
					if (lastMonth == null) {
						lastMonth = "";
					}
					if(lastMonth.length() > 0) {
						int lastMonthn = (int)Float.parseFloat(lastMonth);
						lastMonthn = Math.abs(lastMonthn);
						lastMonth = "" + lastMonthn;
					}					
					if (totalMonth == null || totalMonth.length() == 0) {
						totalMonth = "0";
					}
					// This month's figure is |power - total_electricity1|, and the year figure
					// below is |power - total_electricity2|. For example, with power 1250, total1
					// "1100" and total2 "-900" (which becomes 900), month is 150 and year is 350.
					// A missing total counts as 0, so the figure equals the power.
					int totalMonthn = (int)Float.parseFloat(totalMonth);
					totalMonthn = Math.abs(totalMonthn);
					int monthn = powern - totalMonthn;
					monthn = Math.abs(monthn);
					month = "" + monthn;
					if (totalYear == null || totalYear.length() == 0) {
						totalYear = "0";
					}
					int totalYearn = (int)Float.parseFloat(totalYear);
					totalYearn = Math.abs(totalYearn);
					int yearn = powern - totalYearn;
					yearn = Math.abs(yearn);
					year = "" + yearn;
				} 
				
				holder.monthView1.setText(month);
				holder.yearView1.setText(year);
				holder.lastMonthView1.setText(lastMonth);
				
				// The left month text is red (#fa0000) on even rows and green (#129015) on odd
				// rows. The right side uses the opposite colours, giving a checkerboard.
				if (position % 2 == 0) {
					holder.monthView1.setTextColor(Color.parseColor("#fa0000"));
				} else {
					holder.monthView1.setTextColor(Color.parseColor("#129015"));
				}
			}
		}
		
		i1 = position * 2 + 1;
		// The right channel is drawn only when it exists; hidden rows skip it, so it is never read
		// past the end of the list.
		if (!isHide && i1 < datas.size()) {
			ChannelData data = datas.get(position * 2 + 1);
			holder.nodeView2.setText(data.getName() + "电量(度)");
			
			String id = data.getInfoId();
			ElectricityRecData info = null;
			if(id != null && id.length() > 0) {
				if(electricityData != null
						&& electricityData.getDatas().size() > 0)
					info = electricityData.getDatas().get(id);
			}
			
			String power = data.getPower();
			if(power != null && power.length() > 0) {
				int powern = (int)Float.parseFloat(power);
				powern = Math.abs(powern);
				
				String month = "0";
				String year = "0";
				String lastMonth = "0";
				if(info != null) {
					lastMonth = info.getLast_electricity();
					String totalMonth = info.getTotal_electricity1();
					String totalYear = info.getTotal_electricity2();
					if (lastMonth == null) {
						lastMonth = "";
					}
					if(lastMonth.length() > 0) {
						int lastMonthn = (int)Float.parseFloat(lastMonth);
						lastMonthn = Math.abs(lastMonthn);
						lastMonth = "" + lastMonthn;
					}	
					if (totalMonth == null || totalMonth.length() == 0) {
						totalMonth = "0";
					}
					int totalMonthn = (int)Float.parseFloat(totalMonth);
					totalMonthn = Math.abs(totalMonthn);
					int monthn = powern - totalMonthn;
					monthn = Math.abs(monthn);
					month = "" + monthn;
					if (totalYear == null || totalYear.length() == 0) {
						totalYear = "0";
					}
					int totalYearn = (int)Float.parseFloat(totalYear);
					totalYearn = Math.abs(totalYearn);
					int yearn = powern - totalYearn;
					yearn = Math.abs(yearn);
					year = "" + yearn;
				}
					
				holder.monthView2.setText(month);
				holder.yearView2.setText(year);
				holder.lastMonthView2.setText(lastMonth);
				
				if (position % 2 == 0) {
					holder.monthView2.setTextColor(Color.parseColor("#129015"));
				} else {
					holder.monthView2.setTextColor(Color.parseColor("#fa0000"));
				}
			}
		}

		return convertView;
	}

	class ViewHolder {
		
		private LinearLayout itemView;
		private TextView nodeView1;
		private TextView nodeView2;
		private TextView monthView1;
		private TextView monthView2;
		private TextView lastMonthView1;
		private TextView lastMonthView2;
		private TextView yearView1;
		private TextView yearView2;
	}
}
