package com.cyvotec.common;

import android.content.Context;

/** SKELETON: to be written. */
public class CheckDeviceState extends Thread {
	public CheckDeviceState(Context context) { }
	public void kill() { }
}
