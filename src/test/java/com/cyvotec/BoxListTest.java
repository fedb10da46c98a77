package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotec.activity.AddEleBoxActivity;
import com.cyvotec.activity.EditEleBoxActivity;
import com.cyvotec.activity.ElectricBoxActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.db.DevicesDB;
import com.cyvotec.model.DeviceData;
import com.cyvotec.service.SearchDeviceService;
import com.cyvotec.toole.Tooles;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The box list, switching, adding, editing and deleting boxes. */
public class BoxListTest extends BoxTest {
	private static final String OTHER_ID = "111111111111";

	@Test
	public void tappingAnotherBoxLogsIntoItOnTheLan() {
		// The stored box that is current and logged in; the box to switch to is stored after it
		// and so is row 1.
		StaticDatas.deviceData = store(OTHER_ID, "123456", "旧", true);
		store(BOX_ID, BOX_PASSWORD, "家", false);
		// Starts the search service the way the app asks for it, so that runSearchService can pick
		// up the intent.
		app.startService(new Intent("com.start.searchdeviceserver").setPackage(app.getPackageName()));
		SearchDeviceService search = runSearchService();
		ElectricBoxActivity list = Robolectric.buildActivity(ElectricBoxActivity.class).setup().get();
		// Only BOX_ID was found by the search, so row 0 gets the offline suffix.
		assertEquals(OTHER_ID + "(不在线)", text(list, 0));
		row(list, 1, R.id.elebox_itemselect).performClick();
		waitFor(() -> "连接成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Stops the search service so it does not go on running after the switch.
		search.onDestroy();
		assertEquals("LAN", StaticDatas.WanORLan);
		assertEquals(BOX_ID, StaticDatas.deviceData.getLoginId());
		assertEquals("家", StaticDatas.deviceData.getName());
		// The labels after the switch: row 0 has no suffix and the new current box is marked
		// online.
		assertEquals(OTHER_ID, text(list, 0));
		assertEquals(BOX_ID + "(在线)", text(list, 1));
		// The new box becomes the login used on the next launch.
		assertEquals(BOX_ID, Tooles.readLoginData(app).getLoginId());
	}

	@Test
	public void addedBoxIsStoredAndListed() {
		ElectricBoxActivity list = Robolectric.buildActivity(ElectricBoxActivity.class).setup().get();
		list.addEleBoxAction(null);
		Intent request = shadowOf(list).getNextStartedActivity();
		AddEleBoxActivity add = fillAdd(request, BOX_ID.toLowerCase(), "家", BOX_PASSWORD);
		add.saveAction(null);
		waitFor(() -> add.isFinishing());
		// 500 is the result code that the add screen finishes with after the box accepts the
		// login.
		assertEquals(500, shadowOf(add).getResultCode());
		// Robolectric does not pass a result between screens built on their own, so the add
		// screen's result is given to the list here.
		shadowOf(list).receiveResult(request, 500, shadowOf(add).getResultIntent());
		assertEquals(1, rows(list).getAdapter().getCount());
		assertEquals(BOX_ID, text(list, 0));
		assertEquals("家", ((TextView) row(list, 0, R.id.elebox_name)).getText().toString());
	}

	@Test
	public void editedBoxIsCheckedByALoginAndUpdated() {
		// Stored with a password the box refuses; saving on the edit screen logs in with the new
		// password before anything is updated.
		store(BOX_ID, "000000", "家", false);
		ElectricBoxActivity list = Robolectric.buildActivity(ElectricBoxActivity.class).setup().get();
		row(list, 0, R.id.elebox_edit).performClick();
		Intent request = shadowOf(list).getNextStartedActivity();
		EditEleBoxActivity edit = Robolectric.buildActivity(EditEleBoxActivity.class, request).setup().get();
		assertEquals(BOX_ID, ((TextView) edit.findViewById(R.id.editelebox_deviceId)).getText().toString());
		((TextView) edit.findViewById(R.id.eleboxedit_name)).setText("书房");
		((TextView) edit.findViewById(R.id.editelebox_pwd)).setText(BOX_PASSWORD);
		edit.saveAction(null);
		waitFor(() -> edit.isFinishing());
		shadowOf(list).receiveResult(request, 500, shadowOf(edit).getResultIntent());
		assertEquals("书房", ((TextView) row(list, 0, R.id.elebox_name)).getText().toString());
		// The accepted password replaces the stored one in the database.
		assertEquals(BOX_PASSWORD, devices().get(0).getPasswork());
	}

	@Test
	public void boxIsDeletedAfterConfirmButTheCurrentOneCannotBe() {
		StaticDatas.deviceData = store(OTHER_ID, "123456", "旧", true);
		store(BOX_ID, BOX_PASSWORD, "家", false);
		ElectricBoxActivity list = Robolectric.buildActivity(ElectricBoxActivity.class).setup().get();
		// The current box's edit screen hides its delete button, so the current box cannot be
		// deleted.
		assertEquals(View.GONE, openEdit(list, 0).findViewById(R.id.editelebox_deletebutton).getVisibility());
		// Removes the intent that openEdit only peeked at, so that the next intent read is the one
		// for row 1.
		shadowOf(list).getNextStartedActivity();
		EditEleBoxActivity edit = openEdit(list, 1);
		edit.findViewById(R.id.editelebox_deletebutton).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您确实删除该电箱吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> edit.isFinishing());
		// Reads the row-1 edit intent that openEdit left in the queue and gives the edit screen's
		// result to the list.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), 500, shadowOf(edit).getResultIntent());
		assertEquals(1, rows(list).getAdapter().getCount());
		assertEquals(OTHER_ID, devices().get(0).getLoginId());
	}

	@Test
	public void refusedOrRepeatedBoxesAreNotStored() {
		store(OTHER_ID, "123456", "旧", false);
		AddEleBoxActivity add = fillAdd(new Intent(), OTHER_ID, "", "123456");
		add.saveAction(null);
		// A repeated id is turned down before any request to the box, so the toast is there right
		// away with no wait.
		assertEquals("该电箱已添加过！", ShadowToast.getTextOfLatestToast());
		add = fillAdd(new Intent(), BOX_ID, "旧", BOX_PASSWORD);
		add.saveAction(null);
		// A name already in use is also turned down at once.
		assertEquals("名称已存在，请另起名称！", ShadowToast.getTextOfLatestToast());
		AddEleBoxActivity refused = fillAdd(new Intent(), BOX_ID, "家", "000000");
		refused.saveAction(null);
		// A password the box refuses is shown only after the box answers, so the test waits for
		// the toast.
		waitFor(() -> "连接的电箱不在线或输入有误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());
		// Only the box stored at the start of the test is in the database.
		assertEquals(1, devices().size());
	}

	@Test
	public void switchToABoxWithAWrongPasswordKeepsTheCurrentBox() {
		DeviceData current = store(OTHER_ID, "123456", "旧", true);
		current.setOnline(true);
		StaticDatas.deviceData = current;
		store(BOX_ID, "000000", "家", false);
		ElectricBoxActivity list = Robolectric.buildActivity(ElectricBoxActivity.class).setup().get();
		row(list, 1, R.id.elebox_itemselect).performClick();
		// Selecting the box sends a login with the stored wrong password, and the box refuses it.
		waitFor(() -> "电箱密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(OTHER_ID, StaticDatas.deviceData.getLoginId());
		// The refused box's row shows no status suffix.
		assertEquals(BOX_ID, text(list, 1));
	}

	private EditEleBoxActivity openEdit(ElectricBoxActivity list, int position) {
		row(list, position, R.id.elebox_edit).performClick();
		// peekNextStartedActivity leaves the intent in the queue, so the caller has to take it out
		// before reading the next one.
		return Robolectric.buildActivity(EditEleBoxActivity.class, shadowOf(list).peekNextStartedActivity()).setup().get();
	}

	private AddEleBoxActivity fillAdd(Intent intent, String id, String name, String password) {
		AddEleBoxActivity add = Robolectric.buildActivity(AddEleBoxActivity.class, intent).setup().get();
		((TextView) add.findViewById(R.id.addelebox_deviceId)).setText(id);
		((TextView) add.findViewById(R.id.addelebox_name)).setText(name);
		((TextView) add.findViewById(R.id.addelebox_pwd)).setText(password);
		return add;
	}

	/**
	 * Writes the box to DevicesDB and returns the object, so a test can also make it the current
	 * box.
	 */
	private DeviceData store(String id, String password, String name, boolean login) {
		DeviceData data = new DeviceData();
		data.setLoginId(id);
		data.setPasswork(password);
		data.setName(name);
		data.setLogin(login);
		DevicesDB db = new DevicesDB(app).open();
		db.insert(data);
		db.close();
		return data;
	}

	private List<DeviceData> devices() {
		DevicesDB db = new DevicesDB(app).open();
		List<DeviceData> rows = db.getDevices();
		db.close();
		return rows;
	}

	private static ListView rows(ElectricBoxActivity list) {
		return list.findViewById(R.id.elebox_list);
	}

	private static View row(ElectricBoxActivity list, int position, int id) {
		// With no view to reuse, the adapter builds a new row from its current data on every call.
		// Its click listeners are those of the real list.
		return rows(list).getAdapter().getView(position, null, rows(list)).findViewById(id);
	}

	private static String text(ElectricBoxActivity list, int position) {
		return ((TextView) row(list, position, R.id.elebox_text)).getText().toString();
	}
}
