/*
 * Checks the refusals that line control depends on, each against the box fake through a relay or
 * LAN session. Hidden lines (visibility 0) and lines stored as not controllable (control 0) are
 * written into ChannelsDB before the screens read it. A locked line is set with box.setEnablectrl.
 * The relay-state test follows a switch command through StaticDatas.channelStates and the realTime
 * cache file until the box's own reading wins again. The last three tests reuse the Network and
 * Limit helpers and the appliance screen to check that bad input reaches neither the box nor the
 * screen's result.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvotec.activity.AddEleApplActivity;
import com.cyvotec.activity.EleApplActivity;
import com.cyvotec.activity.LimitActivity;
import com.cyvotec.activity.NetworkActivity;
import com.cyvotec.activity.R;
import com.cyvotec.activity.SwitchActivity;
import com.cyvotec.activity.SwitchSelectActivity;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.db.ChannelsDB;
import com.cyvotec.model.ChannelData;
import com.cyvotec.model.RealTimeData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Refusals the line jobs rest on: hidden and locked lines, the relay's remembered state, bad input. */
public class ControlFaultTest extends LoggedInTest {

	/**
	 * Opens the switch grid on the relay path and returns once "卫生间" has a cell, so the grid has
	 * been filled from the box's data.
	 */
	private SwitchActivity switches() {
		logIn(false);
		SwitchActivity s = openFromHome(1, SwitchActivity.class);
		waitFor(() -> cell(grid(s), "卫生间") != null);
		return s;
	}

	private static View grid(SwitchActivity s) {
		return s.findViewById(R.id.switchview_list);
	}

	/**
	 * Returns null when no dialog was made or it has been dismissed, so a test can assert that a
	 * tap raised no confirmation.
	 */
	private static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	/** Stores the settings of a line, as the line settings screen does. */
	private void storeLine(String infoId, int control, int visibility) {
		// A direct ChannelsDB row, with an empty totalroadId, stands in for what the line settings
		// screen would save; the screens read these flags back when they build their lists.
		ChannelsDB db = new ChannelsDB(app).open();
		ChannelData line = new ChannelData();
		line.setInfoId(infoId);
		line.setControl(control);
		line.setVisibility(visibility);
		line.setTotalroadId("");
		db.insert(line);
		db.close();
	}

	@Test
	public void aHiddenLineLeavesTheGridAndTheLineAfterItIsTheOneChecked() {
		box.setEnablectrl("4", false);
		logIn(false);
		storeLine("3", 1, 0);
		SwitchActivity s = openFromHome(1, SwitchActivity.class);
		waitFor(() -> cell(grid(s), "卫生间") != null);
		assertNull(cell(grid(s), "客厅"));

		cell(grid(s), "主卧").performClick();
		assertEquals("主卧已手动关闭，请手动打开再操作！", ShadowToast.getTextOfLatestToast());
		// The locked line is refused with a toast only; no confirm dialog may appear.
		assertNull(dialogMessage());
		cell(grid(s), "卫生间").performClick();
		assertEquals("您确定关闭卫生间？", dialogMessage());
	}

	@Test
	public void aLineStoredAsNotControllableIsGreyedInTheOneKeyChoice() {
		logIn(false);
		storeLine("4", 0, 1);
		// The one-key choice list is built from realTimeData, so the screen is opened only after
		// the first reading has arrived.
		waitFor(() -> StaticDatas.realTimeData != null);
		SwitchSelectActivity select = open(SwitchSelectActivity.class, new Intent(app, SwitchSelectActivity.class));
		View list = select.findViewById(R.id.switchselect_list);
		waitFor(() -> cell(list, "主卧") != null);
		assertFalse(cell(list, "主卧").isEnabled());
		assertTrue(cell(list, "厨房").isEnabled());
	}

	@Test
	public void aSwitchBeforeTheBoxIsKnownSaysItIsOffline() {
		// There is no logIn here: the reading is set by hand with only the kitchen line, so the
		// screen has a cell to tap but no live box session.
		StaticDatas.realTimeData = new RealTimeData();
		ChannelData kitchen = new ChannelData();
		kitchen.setInfoId("2");
		kitchen.setName("厨房");
		kitchen.setEnablectrl(true);
		kitchen.setA_p("430");
		StaticDatas.realTimeData.setData(kitchen);
		SwitchActivity s = open(SwitchActivity.class, new Intent(app, SwitchActivity.class));
		cell(grid(s), "厨房").performClick();
		assertEquals("您连接的电箱不在线！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSwitchTheBoxRefusesShowsItsFailure() {
		SwitchActivity s = switches();
		box.setEnablectrl("3", false); // locked at the box after the grid was drawn
		cell(grid(s), "客厅").performClick();
		press(YES);
		waitForToast("客厅关闭失败！");
		assertTrue(boxSaysOn("3"));
		assertFalse(StaticDatas.channelStates.containsKey("3"));
	}

	@Test
	public void theRelayKeepsTheSwitchedStateUntilTheBoxReadingTakesOver() throws Exception {
		SwitchActivity s = switches();
		cell(grid(s), "客厅").performClick();
		press(YES);
		// The relay worker writes the box's raw reading to this file, named after the box id; the
		// waits below watch it to see what the box itself last said.
		File cache = new File(StaticDatas.baseSaveUrl + "/Cache/realTime_" + BOX_ID);
		// Both must hold: the app has remembered its own command, and a box reading with the line
		// off has been cached.
		waitFor(() -> StaticDatas.channelStates.containsKey("3") && read(cache).contains("name=\"客厅\" oc=\"false\""));
		// Switched back on at the box by someone else: the app still shows its own command.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + StaticDatas.ServerIP + "/postctrl.htm").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("LGID=" + BOX_ID + "&LGPW=" + BOX_PASSWORD + "&CMD=OCSWITCH&channel=3&openclose=open").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
		// The cache now shows the line on, yet the app's reading still shows the remembered off
		// state.
		waitFor(() -> read(cache).contains("name=\"客厅\" oc=\"true\""));
		assertFalse(livingRoom().isOc());

		// Moving the remembered command's date one minute into the past makes it old enough for
		// the box reading to replace it.
		StaticDatas.channelStates.get("3").setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000)));
		waitFor(() -> livingRoom().isOc());
	}

	/** The living-room line as the app last read it. */
	private static ChannelData livingRoom() {
		for (ChannelData c : StaticDatas.realTimeData.getDatas()) {
			if (c.getInfoId().equals("3")) {
				return c;
			}
		}
		throw new AssertionError("no 客厅");
	}

	/**
	 * A missing file reads as "", so the waits above stay false instead of throwing before the
	 * first reading is cached.
	 */
	private static String read(File f) {
		try {
			return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void aWrongOldWifiPasswordIsRefused() {
		// The Wi-Fi change runs on a LAN session; the wrong old password must keep the screen open
		// and leave the box's SSID unchanged.
		logIn(true);
		NetworkActivity n = NetworkTest.fill(this, "wifi9999");
		n.saveAction(null);
		assertEquals("旧密码输入错误！", ShadowToast.getTextOfLatestToast());
		assertFalse(n.isFinishing());
		assertTrue(boxPage("getrealtime.asp").contains("<SSID>HomeWifi</SSID>"));
	}

	@Test
	public void aLimitOverTheLineRatingIsRefused() {
		logIn(true);
		// 4000 W is above the kitchen line's 3520 W rating: the toast names the rating, and the
		// shown limit is set to the rating instead of the picked value.
		LimitActivity limit = LimitTest.pick(this, "4000");
		assertEquals("超过厨房的最大功率额定值3520瓦了", ShadowToast.getTextOfLatestToast());
		assertEquals("3520瓦", ((TextView) limit.findViewById(R.id.limit_maxpower)).getText().toString());
	}

	@Test
	public void aThirdApplianceOnALineIsRefused() {
		logIn(false);
		EleApplActivity list = openFromHome(8, EleApplActivity.class);
		waitFor(() -> StaticDatas.eleApplData != null && StaticDatas.realTimeData != null);
		list.addAction(null);
		AddEleApplActivity add = startedBy(list, AddEleApplActivity.class);
		View lines = add.findViewById(R.id.addeleappl_list);
		waitFor(() -> cell(lines, "厨房") != null);
		// The kitchen line already carries two appliances on the box, so a third is refused before
		// it is sent, and the screen stays open.
		cell(lines, "厨房").performClick();
		((EditText) add.findViewById(R.id.addeleappl_name)).setText("微波炉");
		add.findViewById(R.id.addeleappl_savebutton).performClick();
		assertEquals("建议一条线路最多只设置两个电器！", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertFalse(boxPage("getdevices.asp").contains("微波炉"));
	}
}
