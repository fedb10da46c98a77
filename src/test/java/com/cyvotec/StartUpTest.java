/*
 * Checks which screen the launcher Appstart hands over to and, for auto-login, the session it
 * leaves in StaticDatas: LAN or WAN, the online flag, the box name and the failure text. Each test
 * sets its preferences and network before start(), which runs Appstart's whole setup.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.cyvotec.activity.Appstart;
import com.cyvotec.activity.GesturesPasswordActivity;
import com.cyvotec.activity.InstructionsActivity;
import com.cyvotec.activity.LoginActivity;
import com.cyvotec.activity.MainActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Start-up routing and auto-login, from the launcher Appstart. */
public class StartUpTest extends BoxTest {

	@Test
	public void firstLaunchOpensTheGuide() {
		assertEquals(InstructionsActivity.class.getName(), routeOf(start()));
	}

	@Test
	public void laterLaunchesGoToTheLockOrToTheLogin() {
		notFirstLaunch();
		assertEquals(LoginActivity.class.getName(), routeOf(start()));

		saveLogin(BOX_PASSWORD);
		// With a saved login and a gesture stored under app_password, the next start goes to the
		// lock instead of the login.
		app.getSharedPreferences("appPassWord", 0).edit().putString("app_password", "0,1,2,5").commit();
		assertEquals(GesturesPasswordActivity.class.getName(), routeOf(start()));
	}

	@Test
	public void savedLoginLogsIntoTheBoxFoundOnTheLan() {
		notFirstLaunch();
		saveLogin(BOX_PASSWORD);
		Appstart start = start();
		// The LAN search runs between start() and routeOf, so the box can be found before the
		// route is read.
		runSearchService();
		assertEquals(MainActivity.class.getName(), routeOf(start));
		assertEquals("LAN", StaticDatas.WanORLan);
		assertTrue(StaticDatas.deviceData.isOnline());
		assertEquals("家", StaticDatas.deviceData.getName());
	}

	@Test
	public void onAMobileNetworkTheSavedLoginGoesThroughTheRelay() {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		notFirstLaunch();
		saveLogin(BOX_PASSWORD);
		assertEquals(MainActivity.class.getName(), routeOf(start()));
		assertEquals("WAN", StaticDatas.WanORLan);
		assertTrue(StaticDatas.deviceData.isOnline());
	}

	@Test
	public void aRefusedLoginIsRetriedOnTheRelayThenOpensTheMenuOffline() {
		notFirstLaunch();
		// With a wrong password the relay is tried after the LAN, the refusal shows on the start
		// screen, and the menu still opens, offline.
		saveLogin("wrong");
		Appstart start = start();
		runSearchService();
		assertEquals(MainActivity.class.getName(), routeOf(start));
		assertEquals("WAN", StaticDatas.WanORLan);
		assertEquals("电箱密码错误", ((TextView) start.findViewById(R.id.appstart_text)).getText().toString());
		assertFalse(StaticDatas.deviceData.isOnline());
	}

	@Test
	public void withoutNetworkTheMenuOpensOffline() {
		setNetwork(-1);
		notFirstLaunch();
		saveLogin(BOX_PASSWORD);
		assertEquals(MainActivity.class.getName(), routeOf(start()));
		assertEquals("连接失败，无网络", StaticDatas.deviceData.getFailMessage());
		assertFalse(StaticDatas.deviceData.isOnline());
	}

	private Appstart start() {
		return Robolectric.buildActivity(Appstart.class).setup().get();
	}

	/** The screen that the activity hands over to once it finishes. */
	private static String routeOf(Activity activity) {
		// The handover may come after setup returns, so this polls until an intent is queued; peek
		// leaves it there and getNext then takes it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}
}
