package com.cyvotec.common;

import android.content.Context;

/** SKELETON: to be written. */
public class Alarm extends Thread {
	public Alarm(Context context) { }
	public void kill() { }
}
