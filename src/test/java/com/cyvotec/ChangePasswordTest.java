/*
 * Logs in to the box on the LAN through the real login screen while the device search runs, then
 * drives the password-change screen. The first test checks that the new password reaches three
 * places: the box's own login page, the app's saved login and the stored device list. The second
 * test runs the refusals in order: a wrong old password, unequal new passwords, a relay (WAN)
 * session and no box. Each refusal is judged only by its toast, and every attempt builds a fresh
 * screen through fill.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.cyvotec.activity.ChangePasswordActivity;
import com.cyvotec.activity.LoginActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.db.DevicesDB;
import com.cyvotec.service.SearchDeviceService;
import com.cyvotec.toole.Tooles;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The box password changed on the LAN. */
public class ChangePasswordTest extends BoxTest {

	/** A manual login on the LAN first, as the app needs a box session to reach this screen. */
	@Before
	public void loginOnTheLan() {
		// The search service is started by its action; setting the package makes the intent
		// explicit, which Android requires for starting a service.
		app.startService(new Intent("com.start.searchdeviceserver").setPackage(app.getPackageName()));
		SearchDeviceService search = runSearchService();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_deviceId)).setText(BOX_ID);
		((TextView) login.findViewById(R.id.login_pwd)).setText(BOX_PASSWORD);
		// Calls the login button's handler directly; the view argument is not needed, so null is
		// passed.
		login.saveAction(null);
		// The login screen finishes only once the login is through, so this marks the end of the
		// session setup.
		waitFor(() -> login.isFinishing());
		// The search is destroyed once the login has left its session, so it does not run on into
		// the test.
		search.onDestroy();
	}

	@Test
	public void boxTakesTheNewPasswordAndTheAppKeepsIt() throws Exception {
		ChangePasswordActivity change = fill(BOX_PASSWORD, "654321", "654321");
		// The screen fills in the current box id itself, taken from the session the login left.
		assertEquals(BOX_ID, ((TextView) change.findViewById(R.id.changepassword_deviceId)).getText().toString());
		change.saveAction(null);
		waitFor(() -> change.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The box itself must accept the new password and refuse the old one, not just the app's
		// copy.
		assertTrue(boxLogin("654321"));
		assertFalse(boxLogin(BOX_PASSWORD));
		// Both the saved login and the first stored device record must carry the new password, or
		// the next launch would log in with the old one.
		assertEquals("654321", Tooles.readLoginData(app).getPasswork());
		DevicesDB db = new DevicesDB(app).open();
		assertEquals("654321", db.getDevices().get(0).getPasswork());
		db.close();
	}

	@Test
	public void wrongOldPasswordMismatchRelaySessionOrNoBoxChangeNothing() throws Exception {
		fill("000000", "654321", "654321").saveAction(null);
		assertEquals("原密码输入错误！", ShadowToast.getTextOfLatestToast());
		fill(BOX_PASSWORD, "654321", "654322").saveAction(null);
		assertEquals("确认密码输入错误！", ShadowToast.getTextOfLatestToast());
		// Switching the session to the relay path must be refused before anything reaches the box;
		// the check at the next login proves the old password still works.
		StaticDatas.WanORLan = "WAN";
		fill(BOX_PASSWORD, "654321", "654321").saveAction(null);
		assertEquals("请在局域网内使用！", ShadowToast.getTextOfLatestToast());
		assertTrue(boxLogin(BOX_PASSWORD));
		// This comes after the box login check, because boxLogin reads the address from
		// deviceData.
		StaticDatas.deviceData = null;
		fill(BOX_PASSWORD, "654321", "654321").saveAction(null);
		assertEquals("请先连接电箱！", ShadowToast.getTextOfLatestToast());
	}

	private ChangePasswordActivity fill(String old, String new1, String new2) {
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		((TextView) change.findViewById(R.id.changepassword_pwd)).setText(old);
		((TextView) change.findViewById(R.id.changepassword_newpwd1)).setText(new1);
		((TextView) change.findViewById(R.id.changepassword_newpwd2)).setText(new2);
		return change;
	}

	/** Whether the box, at the address the LAN search found, accepts a login with this password. */
	private boolean boxLogin(String password) throws Exception {
		// The password goes into the query unencoded, which holds for the digit passwords used
		// here; success is judged by the page containing "登录成功".
		URL url = new URL("http://" + StaticDatas.deviceData.getIp() + ":" + StaticDatas.deviceData.getPort() + "/login.htm?mac=" + BOX_ID + "&pwd=" + password);
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("登录成功");
		}
	}
}
