/*
 * Drives the switch grid, one-key switching, the select screen and the line settings, and checks
 * each result in the views and on the box (boxSaysOn) or in the app's local databases.
 * openSwitches logs in over the LAN or the relay, opens home item 1 and waits until 卫生间 is in the
 * grid, so every test starts on a filled grid.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.cyvotec.activity.R;
import com.cyvotec.activity.SwitchActivity;
import com.cyvotec.activity.SwitchSelectActivity;
import com.cyvotec.activity.SwitchSetting;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.db.ChannelsDB;
import com.cyvotec.db.ControlChannelsDB;
import com.cyvotec.model.ChannelData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The switch grid, one-key switching, its lines, and the line settings. */
public class SwitchTest extends LoggedInTest {

	private SwitchActivity openSwitches(boolean lan) {
		logIn(lan);
		SwitchActivity s = openFromHome(1, SwitchActivity.class);
		waitFor(() -> cell(grid(s), "卫生间") != null);
		return s;
	}

	private static View grid(SwitchActivity s) {
		return s.findViewById(R.id.switchview_list);
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void switchOneLineOnTheRelayPath() {
		SwitchActivity s = openSwitches(false);
		assertTrue(cell(grid(s), "客厅").isSelected());
		cell(grid(s), "客厅").performClick();
		assertEquals("您确定关闭客厅？", message());
		press(YES);
		// The box is checked before the cell, so the grid is known to follow the box's change.
		waitFor(() -> !boxSaysOn("3"));
		waitFor(() -> !cell(grid(s), "客厅").isSelected());
		assertFalse(StaticDatas.channelStates.get("3").isState());
	}

	@Test
	public void oneKeySwitchOnTheLan() {
		SwitchActivity s = openSwitches(true);
		s.bottomAction(null);
		assertEquals("一键开关中还没有要控制的线路，请选择线路再操作！", message());
		press(YES);
		startedBy(s, SwitchSelectActivity.class);

		ControlChannelsDB db = new ControlChannelsDB(app).open();
		for (String line : new String[] {"3", "4"}) {
			ChannelData c = new ChannelData();
			c.setInfoId(line);
			db.insert(c);
		}
		db.close();
		s.bottomAction(null);
		assertEquals("请选择一键开关操作类型！", message());
		press(DialogInterface.BUTTON_NEUTRAL);
		waitFor(() -> !boxSaysOn("3") && !boxSaysOn("4"));
		assertTrue(boxSaysOn("2"));
		waitFor(() -> !cell(grid(s), "主卧").isSelected() && !cell(grid(s), "客厅").isSelected());
	}

	@Test
	public void chooseOneKeyLinesReplacesTheSavedOnes() {
		SwitchActivity s = openSwitches(false);
		ControlChannelsDB db = new ControlChannelsDB(app).open();
		ChannelData kitchen = new ChannelData();
		kitchen.setInfoId("2");
		db.insert(kitchen);
		db.close();
		s.selectAction(null);
		SwitchSelectActivity select = startedBy(s, SwitchSelectActivity.class);
		View list = select.findViewById(R.id.switchselect_list);
		waitFor(() -> cell(list, "厨房") != null);
		assertTrue(cell(list, "厨房").isSelected());
		cell(list, "厨房").performClick();
		// Idles the main looper so the first click's work is done before 卫生间 is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		cell(list, "卫生间").performClick();
		select.saveAction(null);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(select.isFinishing());
		db = new ControlChannelsDB(app).open();
		List<String> saved = new ArrayList<String>();
		for (ChannelData c : db.getChannels()) {
			saved.add(c.getInfoId());
		}
		db.close();
		assertEquals(List.of("5"), saved);
	}

	@Test
	public void lineSettingsAreSavedAndHideTheLine() {
		SwitchActivity s = openSwitches(false);
		s.settingAction(null);
		// The request is kept because Robolectric does not return a result on its own; it is fed
		// back to the switch screen below.
		Intent asked = shadowOf(s).peekNextStartedActivityForResult().intent;
		SwitchSetting setting = startedBy(s, SwitchSetting.class);
		View list = setting.findViewById(R.id.switchsetting_list);
		waitFor(() -> cell(list, "客厅") != null);

		cell(list, "客厅").performClick();
		setting.visibilityStateAction(null);
		// Item 1 of each list dialog sets that field to 0 for the selected cell, and each cell is
		// saved on its own.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		setting.saveAction(null);
		cell(list, "主卧").performClick();
		setting.controlStateAction(null);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		setting.saveAction(null);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(500, shadowOf(setting).getResultCode());

		ChannelsDB db = new ChannelsDB(app).open();
		ChannelData livingRoom = db.getDate(BOX_ID, "3");
		ChannelData bedroom = db.getDate(BOX_ID, "4");
		db.close();
		assertEquals(0, livingRoom.getVisibility());
		assertEquals(1, livingRoom.getControl());
		assertEquals(1, bedroom.getVisibility());
		assertEquals(0, bedroom.getControl());

		// Feeding back result 500 makes the grid reload: 客厅, now hidden, is gone, and 主卧 is shown
		// but disabled.
		shadowOf(s).receiveResult(asked, 500, new Intent());
		waitFor(() -> cell(grid(s), "客厅") == null);
		assertFalse(cell(grid(s), "主卧").isEnabled());
	}
}
