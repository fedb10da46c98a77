package com.cyvotec.view;

import android.content.Context;
import android.widget.LinearLayout;

/** SKELETON: to be written. */
public class MaxPowerView extends LinearLayout {
	public MaxPowerView(Context context, int row, String current) { super(context); }
	public String getMaxPower() { return null; }
}
