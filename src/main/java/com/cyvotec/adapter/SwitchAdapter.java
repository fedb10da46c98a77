/*
 * Shows a list of channels as a grid, three square cells per list row, for a SwitchActivity.
 * getCount re-reads the activity's channel list and turns it into a row count. getView builds or
 * reuses a row, then hands each cell to initItemView with the channel's position in that list.
 * initItemView writes the name, the whole-number power with the 瓦 unit, the on/off state as the
 * selected state and the control flag as the enabled state. Cells past the end of the list in the
 * last row are hidden.
 */
package com.cyvotec.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotec.activity.R;
import com.cyvotec.activity.SwitchActivity;
import com.cyvotec.model.ChannelData;

import java.util.List;

public class SwitchAdapter extends BaseAdapter {
	
	private LayoutInflater layoutInflater;
	/**
	 * The list held in the activity's datas field, read again on every getCount call so that a
	 * list the activity has replaced is used from the next layout on.
	 */
	private List<ChannelData> datas;
	private SwitchActivity activity;
	
	public SwitchAdapter(Context context){
		// The context must be a SwitchActivity; any other context makes this cast throw.
		activity = (SwitchActivity)context;
		layoutInflater=LayoutInflater.from(context);
		datas=activity.datas;
	}

	@Override
	public int getCount() {
		datas=activity.datas;
		int count=datas.size();
		// Rows are the channel count divided by three, rounded up: 7 channels give 3 rows, 6 give
		// 2, an empty list gives 0.
		return count%3==0?count/3:count/3+1;
	}

	@Override
	public Object getItem(int arg0) {
		// Rows have no single backing item, so this is always null; getItemId below simply returns
		// the row position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			holder=new ViewHolder();
			// Inflation, view lookups and sizing run only for a new row; a recycled row reuses the
			// holder from its tag and keeps the sizes set here.
			convertView=layoutInflater.inflate(R.layout.switch_cell, null);
			holder.itemView1=(RelativeLayout)convertView.findViewById(R.id.switchcell_item1);
			holder.itemView2=(RelativeLayout)convertView.findViewById(R.id.switchcell_item2);
			holder.itemView3=(RelativeLayout)convertView.findViewById(R.id.switchcell_item3);
			holder.cellView1=(LinearLayout)convertView.findViewById(R.id.switchcell1);
			holder.cellView2=(LinearLayout)convertView.findViewById(R.id.switchcell2);
			holder.cellView3=(LinearLayout)convertView.findViewById(R.id.switchcell3);
			holder.nameView1=(TextView)convertView.findViewById(R.id.switchcell1_name);
			holder.nameView2=(TextView)convertView.findViewById(R.id.switchcell2_name);
			holder.nameView3=(TextView)convertView.findViewById(R.id.switchcell3_name);
			holder.powerView1=(TextView)convertView.findViewById(R.id.switchcell1_power);
			holder.powerView2=(TextView)convertView.findViewById(R.id.switchcell2_power);
			holder.powerView3=(TextView)convertView.findViewById(R.id.switchcell3_power);
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Each cell is a square one third of the screen width tall: a 480 px wide screen gives
			// 160 px rows.
			int width =dm.widthPixels/3;
			//设置高度
			holder.itemView1.getLayoutParams().height=width;
			holder.itemView2.getLayoutParams().height=width;
			holder.itemView3.getLayoutParams().height=width;
			//设置按钮大小
			int space = dm.widthPixels*46/480;//（width-sapce）代表按钮大小
			holder.cellView1.getLayoutParams().width=width-space;
			holder.cellView1.getLayoutParams().height=width-space;
			holder.cellView2.getLayoutParams().width=width-space;
			holder.cellView2.getLayoutParams().height=width-space;
			holder.cellView3.getLayoutParams().width=width-space;
			holder.cellView3.getLayoutParams().height=width-space;
			//控制字体大小
			if(dm.heightPixels<900 && dm.widthPixels<500){
				// Only screens under 900 px high and under 500 px wide get these smaller sizes;
				// other screens keep the sizes from the layout.
				holder.nameView1.setTextSize(13f);
				holder.powerView1.setTextSize(10f);
				holder.nameView2.setTextSize(13f);
				holder.powerView2.setTextSize(10f);
				holder.nameView3.setTextSize(13f);
				holder.powerView3.setTextSize(10f);
			}
			convertView.setTag(holder);
		}else{
			holder=(SwitchAdapter.ViewHolder)convertView.getTag();
		}
		
		int count=datas.size();
		int rowCount = count%3==0?count/3:count/3+1;
		// In the last row, cell 1 is always filled, and cells 2 and 3 depend on the remainder.
		// With 7 channels the last row is position 2 and shows only index 6. With 8 channels it
		// shows indexes 6 and 7. With 9 channels it shows indexes 6, 7 and 8.
		if(position == rowCount - 1) {
			int index=position*3;
			initItemView(1,index,holder);
			// Cells 2 and 3 are hidden first, and initItemView makes a cell visible again only
			// when it fills it. This way a recycled row that was full does not show stale
			// channels.
			holder.itemView2.setVisibility(View.INVISIBLE);
			holder.itemView3.setVisibility(View.INVISIBLE);
			if(count%3 == 2) {
				index=position*3+1;
				initItemView(2,index,holder);
			} else if(count%3 == 0) {
				for(int i=1; i<3; i++) {
					int index1=position*3+i;
					initItemView(i+1,index1,holder);
				}
			}
		} else {
			// Full rows fill all three cells. initItemView sets each one visible again in case
			// this row was last used as a short last row.
			for (int i=0; i<3; i++){
				int index=position*3+i;
				initItemView(i+1,index,holder);
			}
		}
		
		return convertView;
	}
	
	private void initItemView(int offset,int index,final ViewHolder holder){
		// An index outside the list leaves the cell as it was, so a bad index cannot throw here.
		if(datas!=null && index < datas.size()){
			
			ChannelData data = datas.get(index);

			String name = data.getName();
			String power=data.getA_p();
			// The power text is read as a float and cut toward zero, so "12.7" becomes "12瓦". Text
			// that Float.parseFloat cannot read throws out of getView.
			int p=(int)Float.parseFloat(power);
			power=p+"瓦";
			boolean oc = data.isOc();
			
			if(offset==1){
				holder.itemView1.setVisibility(View.VISIBLE);
				
				String old=holder.nameView1.getText().toString();
				// The name is set only when it differs from the text already shown, which skips a
				// redundant setText on a reused cell.
				if(old==null || name==null || !old.equals(name)){
					holder.nameView1.setText(name);
				}
				holder.powerView1.setText(power);
				// The selected state shows whether the channel is on. A control value of 0
				// disables the cell, and any other value enables it.
				holder.itemView1.setSelected(oc);
				if(data.getControl()==0){//如果不可控
					holder.itemView1.setEnabled(false);
				}else{
					holder.itemView1.setEnabled(true);
				}
				// The cell's tag is the channel's index in datas, which ties the cell back to its
				// list entry.
				holder.itemView1.setTag(index);
				
			}else if(offset==2){
				holder.itemView2.setVisibility(View.VISIBLE);
				
				String old=holder.nameView2.getText().toString();
				if(old==null || name==null || !old.equals(name)){
					holder.nameView2.setText(name);
				}
				holder.powerView2.setText(power);
				holder.itemView2.setSelected(oc);
				if(data.getControl()==0){//如果不可控
					holder.itemView2.setEnabled(false);
				}else{
					holder.itemView2.setEnabled(true);
				}
				holder.itemView2.setTag(index);
				
			}else if(offset==3){
				holder.itemView3.setVisibility(View.VISIBLE);
				
				String old=holder.nameView3.getText().toString();
				if(old==null || name==null || !old.equals(name)){
					holder.nameView3.setText(name);
				}
				holder.powerView3.setText(power);
				holder.itemView3.setSelected(oc);
				if(data.getControl()==0){//如果不可控
					holder.itemView3.setEnabled(false);
				}else{
					holder.itemView3.setEnabled(true);
				}
				holder.itemView3.setTag(index);
			}
			
		}
	}
	
	
	/**
	 * Holds the twelve views found once per inflated row, so reuse skips findViewById.
	 */
	class ViewHolder{
		private RelativeLayout itemView1;
		private RelativeLayout itemView2;
		private RelativeLayout itemView3;
		
		private LinearLayout cellView1;
		private LinearLayout cellView2;
		private LinearLayout cellView3;
		
		private TextView nameView1;
		private TextView nameView2;
		private TextView nameView3;
		
		private TextView powerView1;
		private TextView powerView2;
		private TextView powerView3;
	}
}
