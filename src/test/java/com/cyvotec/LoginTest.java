/*
 * Drives the manual login screen end to end: fill builds a LoginActivity and types id, name and
 * password, then each test calls saveAction and checks how it ends. A good login finishes the
 * screen, starts MainActivity and stores the login data; a refusal leaves a toast, an open screen
 * and nothing stored. The LAN test starts the search service first so the box is found locally,
 * while the others log in through the server. BOX_ID, BOX_PASSWORD, restartBox, setNetwork and
 * waitFor come from BoxTest.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotec.activity.ElectricBoxActivity;
import com.cyvotec.activity.LoginActivity;
import com.cyvotec.activity.MainActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.service.SearchDeviceService;
import com.cyvotec.toole.Tooles;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Manual login, and the checks and refusals on its way. */
public class LoginTest extends BoxTest {

	@Test
	public void loginOnTheLanStoresTheBoxAndOpensMain() {
		// The search service is started by its action, limited to this app's package, before the
		// login, so the box can be found on the LAN; runSearchService then drives it.
		app.startService(new Intent("com.start.searchdeviceserver").setPackage(app.getPackageName()));
		SearchDeviceService search = runSearchService();
		// The id is typed in lower case to show the login accepts it; the list and the reopened
		// screen below still expect BOX_ID itself back.
		LoginActivity login = fill(BOX_ID.toLowerCase(), "家", BOX_PASSWORD);
		// saveAction is the save button's handler, called directly with no view.
		login.saveAction(null);
		// The login completes off the test thread, so the test polls until the screen finishes.
		waitFor(() -> login.isFinishing());
		// The search service is destroyed before the assertions so it does not keep running past
		// this test.
		search.onDestroy();
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// WanORLan is LAN because the box was reached through the search, not the server.
		assertEquals("LAN", StaticDatas.WanORLan);
		assertEquals(BOX_PASSWORD, Tooles.readLoginData(app).getPasswork());

		// The box list reads back the row the login stored, as the logged-in, online box.
		ElectricBoxActivity boxes = Robolectric.buildActivity(ElectricBoxActivity.class).setup().get();
		ListView rows = boxes.findViewById(R.id.elebox_list);
		assertEquals(1, rows.getAdapter().getCount());
		TextView text = rows.getAdapter().getView(0, null, rows).findViewById(R.id.elebox_text);
		assertEquals(BOX_ID + "(在线)", text.getText().toString());
		// The login screen shown again offers the saved id and name.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(BOX_ID, ((TextView) again.findViewById(R.id.login_deviceId)).getText().toString());
		assertEquals("家", ((TextView) again.findViewById(R.id.login_name)).getText().toString());
	}

	@Test
	public void aPasswordWithSignsOfTheAddressLogsInThroughTheServer() {
		// The box is restarted with a password holding &, space, # and =, which all have meaning
		// in a URL query. Without the search service this login goes through the server, and
		// reading the stored password back shows it arrived unaltered.
		restartBox(BOX_ID, "12&3 4#=");
		LoginActivity login = fill(BOX_ID, "", "12&3 4#=");
		login.saveAction(null);
		waitFor(() -> login.isFinishing());
		assertEquals("12&3 4#=", Tooles.readLoginData(app).getPasswork());
	}

	@Test
	public void refusedLoginThroughTheServerStaysOnTheScreen() {
		// BOX_PASSWORD is the box's password, so this one is refused. The refusal only shows as a
		// toast, which the test waits for before checking that the screen stayed open and nothing
		// was stored.
		LoginActivity login = fill(BOX_ID, "", "123456");
		login.saveAction(null);
		waitFor(() -> "设备号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(Tooles.readLoginData(app));
	}

	@Test
	public void fieldsAndNetworkAreCheckedBeforeAnyLogin() {
		// The 11-character id fails the format check and the empty password fails next. With no
		// network the third login is refused even with valid fields. assertRefused also checks
		// that deviceData stays null, so no login was attempted.
		assertRefused(fill("AB12CD34EF5", "", BOX_PASSWORD), "设备号格式错误！");
		assertRefused(fill(BOX_ID, "", ""), "请输入密码！");
		// -1 stands for no active network; Wi-Fi is set back at the end.
		setNetwork(-1);
		assertRefused(fill(BOX_ID, "", BOX_PASSWORD), "无网络，请先连接网络！");
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * The toast is read right after the call, so these refusals happen at once, not after a
	 * request.
	 */
	private void assertRefused(LoginActivity login, String toast) {
		login.saveAction(null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(StaticDatas.deviceData);
	}

	/**
	 * A fresh LoginActivity each time, so text left by an earlier attempt never carries over.
	 */
	private LoginActivity fill(String id, String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_deviceId)).setText(id);
		((TextView) login.findViewById(R.id.login_name)).setText(name);
		((TextView) login.findViewById(R.id.login_pwd)).setText(password);
		return login;
	}
}
