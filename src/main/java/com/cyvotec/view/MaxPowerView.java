/*
 * Builds a row of cyclic 0-9 wheels, one per digit, preset from a number string and read back as a
 * number string. The constructor right-aligns current against the wheels, and getMaxPower joins
 * the wheel values and strips leading zeros.
 */
package com.cyvotec.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * 最大功率选择: one 0-9 wheel per digit, set from the current value (right-aligned, missing or
 * non-numeric digits are 0).
 */
public class MaxPowerView extends LinearLayout {

	private WheelView[] wheels;

	public MaxPowerView(Context context, int row, String current) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Null or any non-digit character makes it empty, so every wheel starts at 0.
		if (current == null || !current.matches("\\d+")) {
			current = "";
		}
		wheels = new WheelView[row];
		for (int i = 0; i < row; i++) {
			// pos lines the last digit up with the last wheel: row 4 and current "250" give pos
			// -1,0,1,2, so the wheels read 0,2,5,0. A current longer than row loses its leading
			// digits.
			int pos = current.length() - row + i;
			wheels[i] = new WheelView(context);
			wheels[i].setRange(0, 9, null);
			wheels[i].setCyclic(true);
			wheels[i].setCurrentItem(pos >= 0 ? current.charAt(pos) - '0' : 0);
			addView(wheels[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/** The chosen digits without leading zeros ("0" when all are 0). */
	public String getMaxPower() {
		StringBuilder power = new StringBuilder();
		for (WheelView wheel : wheels) {
			power.append(wheel.getCurrentItem());
		}
		// The lookahead keeps one character: "0250" becomes "250" and "0000" becomes "0".
		return power.toString().replaceFirst("^0+(?=.)", "");
	}
}
