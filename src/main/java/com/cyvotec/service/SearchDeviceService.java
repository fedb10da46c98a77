/*
 * Runs a local-network device search as an Android service: each start request holds a Wi-Fi
 * multicast lock and launches a DeviceDiscovery on the WifiManager, and destruction kills that
 * search and releases the lock.
 */
package com.cyvotec.service;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.cyvotec.common.DeviceDiscovery;

public class SearchDeviceService extends Service {
	/** 定义发现设备类 **/
	private DeviceDiscovery deviceDiscovery;
	/** 定义多广锁 **/
	private WifiManager.MulticastLock lock;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service unbindable, so it is driven only by start requests.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Started again while running: the earlier search and its lock end first.
		if (deviceDiscovery != null) {
			deviceDiscovery.kill();
		}
		if (lock != null) {
			lock.release();
		}
		WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
		// The lock is acquired before discovery starts so multicast traffic can be received for
		// the whole search.
		lock = manager.createMulticastLock("localWifi");
		lock.acquire();
		deviceDiscovery = new DeviceDiscovery(manager);
		deviceDiscovery.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (deviceDiscovery != null) {
			deviceDiscovery.kill();
		}
		if (lock != null) {
			lock.release();
		}
	}
}
