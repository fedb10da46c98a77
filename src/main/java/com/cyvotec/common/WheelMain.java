package com.cyvotec.common;

import android.view.View;

/** SKELETON: to be written. */
public class WheelMain {
	public int screenheight;
	public WheelMain(View view, boolean hasSelectTime) { }
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) { }
	public String getTime() { return ""; }
}
