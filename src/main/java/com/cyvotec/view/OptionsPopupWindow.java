/*
 * Shows a full-width drop-down list under an anchor view: 全部 first, then each appliance name from
 * StaticDatas.eleApplData. Picking an entry writes it into textView, asks the activity's adapter
 * to redraw and closes the window. show flips iconView to the up arrow, and any dismissal flips it
 * back. The context passed in must be an InformationActivity, since it is cast during
 * construction.
 */
package com.cyvotec.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvotec.activity.InformationActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.EleApplRecData;

import java.util.ArrayList;
import java.util.List;

/**
 * 状态记录筛选: a list below the anchor with "全部" and the appliance names. The chosen name goes
 * into textView, which InformationAdapter filters by, and the list is refreshed.
 */
public class OptionsPopupWindow extends PopupWindow {

	private View anchor;
	private ImageView iconView;

	public OptionsPopupWindow(Context context, View anchor, final TextView textView, final ImageView iconView) {
		super(context);
		this.anchor = anchor;
		this.iconView = iconView;
		// Any other context throws ClassCastException here.
		final InformationActivity activity = (InformationActivity) context;

		// Names are copied once here, so appliances added later appear only in a new window, and
		// duplicate names stay as separate rows.
		final List<String> names = new ArrayList<String>();
		names.add("全部");
		for (EleApplRecData data : StaticDatas.eleApplData.getDatas()) {
			// Null or empty names are skipped, so no blank row appears.
			if (data.getName() != null && data.getName().length() > 0) {
				names.add(data.getName());
			}
		}

		View view = LayoutInflater.from(context).inflate(R.layout.options, null);
		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.option_cell, R.id.item_text, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				textView.setText(names.get(position));
				// The adapter may not exist yet; the text is set either way.
				if (activity.adapter != null) {
					activity.adapter.notifyDataSetChanged();
				}
				dismiss();
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Together with the background drawable set below, this lets an outside touch or Back
		// close the window, which then runs the dismiss listener.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, by item click or by outside touch, so the arrow always
				// resets.
				iconView.setImageResource(R.drawable.arrow_down_ic);
			}
		});
	}

	public void show() {
		// Set before showing, paired with the reset in the dismiss listener.
		iconView.setImageResource(R.drawable.arrow_up_ic);
		showAsDropDown(anchor);
	}
}
