/*
 * Lays the timers out as a grid with three square cells to a list row, built from the list
 * TimerActivity.timerData holds. getCount both counts the rows and refreshes the cached datas
 * list, and getView then reads that cache, so getCount must run before rows are drawn. A row's
 * three slots map to timer indices row*3 to row*3+2. The slot right after the last timer becomes
 * the add cell, and any later slots are hidden. Each cell's text comes from the timer's channel
 * and weekday strings, which are turned into line names and a repeat description.
 */
package com.cyvotec.adapter;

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
import com.cyvotec.activity.TimerActivity;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.TimerRecData;

import java.util.List;

/**
 * 定时列表: three cells per row, one per timer of TimerActivity.timerData, then one trailing "add"
 * cell (tag -1). Items and their delete buttons carry the timer's position as tag.
 */
public class TimerAdapter extends BaseAdapter {

	private static final int[] ITEM_IDS = {R.id.timercell_item1, R.id.timercell_item2, R.id.timercell_item3};
	private static final int[] CELL_IDS = {R.id.timercell1, R.id.timercell2, R.id.timercell3};
	private static final int[] DELETE_IDS = {R.id.timercell1_delete, R.id.timercell2_delete, R.id.timercell3_delete};
	private static final int[] NODE_IDS = {R.id.timercell1_node, R.id.timercell2_node, R.id.timercell3_node};
	private static final int[] TIME_IDS = {R.id.timercell1_time, R.id.timercell2_time, R.id.timercell3_time};
	private static final int[] STATUS_IDS = {R.id.timercell1_status, R.id.timercell2_status, R.id.timercell3_status};
	private static final int[] TYPE_IDS = {R.id.timercell1_type, R.id.timercell2_type, R.id.timercell3_type};

	private LayoutInflater layoutInflater;
	private TimerActivity context;

	private List<TimerRecData> datas;

	public TimerAdapter(Context context) {
		// The cast ties this adapter to TimerActivity; any other Context throws ClassCastException
		// here.
		this.context = (TimerActivity) context;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Rows = ceil((timers + 1) / 3); also refreshes datas, which getView reads.
	 */
	public int getCount() {
		datas = context.timerData != null ? context.timerData.getDatas() : null;
		int itemCount = datas != null ? datas.size() + 1 : 1;
		// For example, 4 timers give 5 items and (5+2)/3 = 3 rows. The last row holds timer 3, the
		// add cell and one hidden slot.
		return (itemCount + 2) / 3;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.timer_cell, null);
			DisplayMetrics dm = new DisplayMetrics();
			// Screen metrics are read only when a row is inflated; recycled rows keep the height
			// set below.
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			for (int i = 0; i < 3; i++) {
				holder.itemViews[i] = (RelativeLayout) convertView.findViewById(ITEM_IDS[i]);
				holder.cellViews[i] = (LinearLayout) convertView.findViewById(CELL_IDS[i]);
				holder.deleteButtons[i] = (Button) convertView.findViewById(DELETE_IDS[i]);
				holder.nodeViews[i] = (TextView) convertView.findViewById(NODE_IDS[i]);
				holder.timeViews[i] = (TextView) convertView.findViewById(TIME_IDS[i]);
				holder.statusViews[i] = (TextView) convertView.findViewById(STATUS_IDS[i]);
				holder.typeViews[i] = (TextView) convertView.findViewById(TYPE_IDS[i]);
				// square cells, one third of the screen width
				holder.itemViews[i].getLayoutParams().height = dm.widthPixels / 3;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// slot i shows timer position*3+i, the add cell right after the last timer, nothing after
		int itemCount = datas != null ? datas.size() + 1 : 1;
		for (int i = 0; i < 3; i++) {
			int index = position * 3 + i;
			if (index < itemCount) {
				initItemView(i, index, holder);
			} else {
				// INVISIBLE rather than GONE keeps the slot's space, so the cells of a short last
				// row stay in their columns.
				holder.itemViews[i].setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	private void initItemView(int slot, int position, ViewHolder holder) {
		holder.itemViews[slot].setVisibility(View.VISIBLE);
		// Any index at or past the timer count is the add cell. getView passes only the one index
		// equal to the count, so exactly one add cell is shown.
		if (datas == null || position >= datas.size()) {
			holder.itemViews[slot].setBackgroundResource(R.drawable.icon_dingshi_tianjia);
			// Hiding cellViews also hides whatever a recycled row showed there for an earlier
			// timer.
			holder.cellViews[slot].setVisibility(View.GONE);
			holder.itemViews[slot].setTag(-1);
			return;
		}
		TimerRecData data = datas.get(position);
		holder.itemViews[slot].setBackgroundResource(R.drawable.icon_dingshi);
		holder.cellViews[slot].setVisibility(View.VISIBLE);
		holder.nodeViews[slot].setText(getNodeNames(data.getChannel()));
		holder.timeViews[slot].setText(data.getTime());
		holder.statusViews[slot].setText(data.getStatus());
		holder.typeViews[slot].setText(getType(data.getWeekday()));
		// Both tags are set on every bind, because rows are recycled and an old tag would point at
		// another row's timer.
		holder.itemViews[slot].setTag(position);
		holder.deleteButtons[slot].setTag(position);
	}

	/** "|3|5|" gives the names of lines 3 and 5, joined by ","; unknown ids are left out. */
	private String getNodeNames(String channel) {
		String nodeNames = "";
		if (channel != null) {
			// split keeps a leading empty string but drops trailing ones, so "|3|5|" yields "",
			// "3" and "5"; the length check skips the empty one.
			for (String node : channel.split("\\|")) {
				String name = StaticDatas.nodeDatas.get(node);
				if (node.length() > 0 && name != null && name.length() > 0) {
					nodeNames = nodeNames.length() == 0 ? name : nodeNames + "," + name;
				}
			}
		}
		return nodeNames;
	}

	/** 单次定时, or the repeat days as AddTimerActivity shows them ("周一,周三", or 每天 for seven). */
	private String getType(String weekday) {
		if (weekday == null || weekday.length() == 0 || weekday.equals("-1") || weekday.equals("单次")) {
			return "单次定时";
		}
		// Any string of seven or more characters counts as every day, whichever days it names.
		if (weekday.length() >= 7) {
			return "每天";
		}
		String cycles = "";
		for (int k = 0; k < weekday.length(); k++) {
			// Each character is one day, so "一三" becomes "周一,周三".
			cycles = cycles.length() == 0 ? "周" + weekday.charAt(k) : cycles + ",周" + weekday.charAt(k);
		}
		return cycles;
	}

	/**
	 * Holds one row's views, indexed by slot 0 to 2 and looked up once per inflated row.
	 */
	class ViewHolder {
		private RelativeLayout[] itemViews = new RelativeLayout[3];
		private LinearLayout[] cellViews = new LinearLayout[3];
		private Button[] deleteButtons = new Button[3];
		private TextView[] nodeViews = new TextView[3];
		private TextView[] timeViews = new TextView[3];
		private TextView[] statusViews = new TextView[3];
		private TextView[] typeViews = new TextView[3];
	}
}
