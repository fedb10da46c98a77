/*
 * Checks the background work through the state it writes: each real-time poll sets
 * StaticDatas.realTimeData, the state watch sets deviceData, and the foreground watch sets
 * isActive. A test starts a session with session(false), opens MainActivity itself, and takes
 * realTimeData becoming non-null as proof that polling runs; assertNoPolls checks the opposite.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.cyvotec.activity.Appstart;
import com.cyvotec.activity.GesturesPasswordActivity;
import com.cyvotec.activity.MainActivity;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.DeviceData;
import com.cyvotec.service.SearchDeviceService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** The background workers that no screen test covers: the state watch, screen on/off, the LAN search and the foreground watch. */
public class WorkersTest extends LoggedInTest {

	/** An offline session (as auto-login leaves it on a failure) comes online by the state watch. */
	@Test
	public void stateWatchBringsAnOfflineBoxOnline() {
		session(false);
		StaticDatas.deviceData.setOnline(false);
		StaticDatas.deviceData.setFailMessage("登陆失败");
		open(MainActivity.class, new Intent(app, MainActivity.class));
		waitFor(() -> StaticDatas.deviceData.isOnline());
		// The watch must clear the fail message to an empty string and announce the change with
		// the cn.update.devicestate broadcast.
		assertEquals("", StaticDatas.deviceData.getFailMessage());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "cn.update.devicestate".equals(i.getAction())));
		waitFor(() -> StaticDatas.realTimeData != null);
	}

	/** Screen off opens the gesture lock and stops the workers; screen on restarts them. */
	@Test
	public void screenOffLocksAndStopsWorkersScreenOnRestartsThem() {
		app.getSharedPreferences("appPassWord", Context.MODE_PRIVATE).edit().putString("app_password", "0125").commit();
		session(false);
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
		waitFor(() -> StaticDatas.realTimeData != null);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The screen broadcasts are delivered through the main looper, so it is idled before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent lock = shadowOf(main).getNextStartedActivity();
		assertEquals(GesturesPasswordActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(2, lock.getIntExtra("type", 0));
		assertNoPolls();

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		waitFor(() -> StaticDatas.realTimeData != null);
	}

	/** The app leaving the foreground stops the workers; a screen resumed again restarts them. */
	@Test
	public void backgroundStopsWorkersResumeRestartsThem() {
		session(false);
		// The controller is kept, so the test can move MainActivity through pause, stop, restart
		// and resume itself.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
		waitFor(() -> StaticDatas.realTimeData != null);

		// Importance is set before each lifecycle step, so the step sees the app as cached or in
		// the foreground.
		setImportance(RunningAppProcessInfo.IMPORTANCE_CACHED);
		main.pause().stop();
		assertFalse(StaticDatas.isActive);
		assertNoPolls();

		setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		main.restart().resume();
		assertTrue(StaticDatas.isActive);
		waitFor(() -> StaticDatas.realTimeData != null);
		main.pause().stop().destroy();
	}

	/** The box's answer to the LAN search goes under its upper-case id, with its ip and port. */
	@Test
	public void lanSearchKeysTheBoxByItsUpperCaseId() {
		// A lower-case login id makes the search answer differ in case from BOX_ID.
		restartBox(BOX_ID.toLowerCase(), BOX_PASSWORD);
		notFirstLaunch();
		ActivityController<Appstart> start = Robolectric.buildActivity(Appstart.class).setup();
		SearchDeviceService service = runSearchService();
		DeviceData found = StaticDatas.deviceDatas.get(BOX_ID);
		assertEquals(BOX_ID.toLowerCase(), found.getLoginId());
		// The ip is the host part of ServerIP and the port is the box's HTTP port, as the search
		// answer gives them.
		assertEquals(StaticDatas.ServerIP.split(":")[0], found.getIp());
		assertEquals(String.valueOf(box.getPort()), found.getPort());

		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// One Wi-Fi lock is held while the service runs; a second start must not take another, and
		// onDestroy must release it.
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		service.onStartCommand(null, 0, 2); // started again while it runs
		assertEquals(1, shadowOf(wifi).getActiveLockCount());
		service.onDestroy();
		assertEquals(0, shadowOf(wifi).getActiveLockCount());
		start.pause().stop().destroy();
	}

	private void setImportance(int importance) {
		// The shadow ActivityManager then lists only this process, with the given importance.
		RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		info.importance = importance;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
	}

	/** No real-time reply for longer than its 2 s period (one already under way may still land first). */
	private static void assertNoPolls() {
		// The first 500 ms let a poll already under way land; realTimeData is then cleared, and 3
		// s, more than the 2 s period, must pass with no reply.
		pass(500);
		StaticDatas.realTimeData = null;
		pass(3000);
		assertNull(StaticDatas.realTimeData);
	}
}
