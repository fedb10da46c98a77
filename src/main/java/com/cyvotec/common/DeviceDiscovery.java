package com.cyvotec.common;

import android.net.wifi.WifiManager;

/** SKELETON: to be written. */
public class DeviceDiscovery extends Thread {
	public DeviceDiscovery(WifiManager manager) { }
	public void kill() { }
}
