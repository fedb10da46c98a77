/*
 * Reaches the box's Wi-Fi form from home button 10, the settings menu and its Wi-Fi row, fills it
 * and saves. The new SSID and password are then read back from the box's realtime page. fill is
 * static and takes the test, so other logged-in tests can reuse the same path.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyvotec.activity.IntroductionActivity;
import com.cyvotec.activity.NetworkActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;

import org.junit.Test;

/** The box's Wi-Fi, from the settings menu's row "接入我的家庭网络". */
public class NetworkTest extends LoggedInTest {

	/** Opens the Wi-Fi screen once the box's SSID is known and fills the form. */
	static NetworkActivity fill(LoggedInTest t, String oldPassword) {
		// The old SSID field is filled from the realtime data, so the form is opened only once
		// that data exists.
		waitFor(() -> StaticDatas.realTimeData != null);
		IntroductionActivity menu = t.openFromHome(10, IntroductionActivity.class);
		cell(menu.getWindow().getDecorView(), "接入我的家庭网络").performClick();
		NetworkActivity n = t.startedBy(menu, NetworkActivity.class);
		// HomeWifi is the box's current SSID, shown read from the box.
		assertEquals("HomeWifi", ((EditText) n.findViewById(R.id.network_oldssid)).getText().toString());
		((EditText) n.findViewById(R.id.network_pwd)).setText(oldPassword);
		((EditText) n.findViewById(R.id.network_newssid1)).setText("NewWifi");
		((EditText) n.findViewById(R.id.network_newssid2)).setText("NewWifi");
		((EditText) n.findViewById(R.id.network_newpwd1)).setText("new12345");
		((EditText) n.findViewById(R.id.network_newpwd2)).setText("new12345");
		return n;
	}

	@Test
	public void changeTheBoxWifi() {
		logIn(true);
		NetworkActivity n = fill(this, "wifi8888");
		n.saveAction(null);
		// After the save, WanORLan is WAN, and the box's page holds the new SSID and password.
		waitForToast("保存成功，10分钟后生效");
		assertTrue(n.isFinishing());
		assertEquals("WAN", StaticDatas.WanORLan);
		assertTrue(boxPage("getrealtime.asp").contains("<SSID>NewWifi</SSID><SSIDPWD>new12345</SSIDPWD>"));
	}
}
