package com.cyvotec.common;

/** SKELETON: to be written. */
public class DeviceDiscovery extends Thread {
	public DeviceDiscovery() { }
	public void kill() { }
}
