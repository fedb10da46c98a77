package com.cyvotec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.cyvotec.box.BoxStandIn;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.DeviceData;
import com.cyvotec.service.SearchDeviceService;
import com.cyvotec.toole.Tooles;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that talk to a box: the box stand-in on loopback for each test, the relay path
 * pointed at it, Wi-Fi on a loopback-only network, and the app's process-wide state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxTest {
	protected static final String BOX_ID = "AB12CD34EF56";
	protected static final String BOX_PASSWORD = "888888";

	protected BoxStandIn box;
	protected Application app;

	@Before
	public void startBox() {
		app = RuntimeEnvironment.getApplication();
		box = BoxStandIn.start(0, BOX_ID, BOX_PASSWORD);
		StaticDatas.ServerIP = box.getHost() + ":" + box.getPort();
		StaticDatas.WanORLan = "WAN";
		// Files that the app saves go into this test's own files directory.
		StaticDatas.baseSaveUrl = app.getFilesDir().getPath();
		// These static fields live on from one test to the next, so each one is set back to the
		// value a fresh start would have.
		StaticDatas.deviceDatas = new HashMap<String, DeviceData>();
		StaticDatas.deviceData = null;
		StaticDatas.realTimeData = null;
		StaticDatas.eleApplData = null;
		StaticDatas.alarmData = null;
		StaticDatas.alarmVerId = "";
		StaticDatas.electricAppVerId = "";
		StaticDatas.channelStates.clear();
		StaticDatas.nodeDatas.clear();
		StaticDatas.channelEleAppDatas.clear();
		StaticDatas.eleAppStateDatas.clear();
		StaticDatas.isShowNewAlarm = true;
		StaticDatas.isActive = true;
		StaticDatas.mainActivity = null;
		// Every test starts on Wi-Fi; tests call setNetwork again to go to mobile or to no
		// network.
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void stopBox() {
		box.stop();
	}

	/** A new box in place of the test's; the old search port may not be free yet, so it may answer on another address. */
	protected void restartBox(String loginId, String password) {
		box.stop();
		box = BoxStandIn.start(0, loginId, password);
		StaticDatas.ServerIP = box.getHost() + ":" + box.getPort();
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	/** The phone's network: TYPE_WIFI or TYPE_MOBILE, or -1 for none. Wi-Fi is the box's loopback address, /32. */
	protected void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the phone look offline.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = Integer.parseInt(box.getHost().substring("127.0.0.".length())) << 24 | 0x7f;
		dhcp.netmask = 0xffffffff;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	/** The guide was seen on an earlier launch. */
	protected void notFirstLaunch() {
		// A count of 1 in the "count" preferences marks the guide as already seen.
		app.getSharedPreferences("count", 0).edit().putInt("count", 1).commit();
	}

	/** The login an earlier session saved: this box, with the given password. */
	protected void saveLogin(String password) {
		DeviceData saved = new DeviceData();
		saved.setLoginId(BOX_ID);
		saved.setPasswork(password);
		saved.setName("家");
		Tooles.saveLoginData(saved, app);
	}

	/** Runs the main looper, with its clock, until cond holds; HTTP replies come from other threads. */
	protected static void waitFor(BooleanSupplier cond) {
		// Fails after 15 seconds of real time.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle runs whatever became due at the moment the condition turned true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Does the host's part for the search service that a screen started, and waits for the box's answer. */
	protected SearchDeviceService runSearchService() {
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric only records the start request, so the service is created and started here
		// from that intent.
		SearchDeviceService service = Robolectric.buildService(SearchDeviceService.class, started).create().startCommand(0, 1).get();
		waitFor(() -> StaticDatas.deviceDatas.containsKey(BOX_ID));
		return service;
	}
}
