package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvotec.activity.AddEleApplActivity;
import com.cyvotec.activity.EleApplActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The appliance list and its quick delete, and adding and deleting one. */
public class ApplianceTest extends LoggedInTest {

	/** The delete button inside an appliance cell. */
	private static View deleteButtonOf(View item) {
		// The cell must be a ViewGroup, or the cast throws. The search is depth-first and returns
		// the first clickable child that has a tag, or null when there is none.
		ViewGroup g = (ViewGroup) item;
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if (c.isClickable() && c.getTag() != null) {
				return c;
			}
			// A nested group is searched only when it holds a match, and that match is returned.
			if (c instanceof ViewGroup && deleteButtonOf(c) != null) {
				return deleteButtonOf(c);
			}
		}
		return null;
	}

	@Test
	public void deleteFromTheList() {
		logIn(false);
		EleApplActivity list = openFromHome(8, EleApplActivity.class);
		View grid = list.findViewById(R.id.eleappl_list);
		// The cells come from the box's reply, so the test waits for them before clicking.
		waitFor(() -> cell(grid, "电视") != null);
		deleteButtonOf(cell(grid, "电视")).performClick();
		// The prompt has the appliance's name inside it.
		assertEquals("您确定要删除电视这个电器吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(YES);
		waitForToast("删除成功");
		assertFalse(boxPage("getdevices.asp").contains("电视"));
		waitFor(() -> "2".equals(StaticDatas.electricAppVerId));
		assertEquals(5, StaticDatas.eleApplData.getDatas().size());
	}

	@Test
	public void addThenDeleteAnAppliance() {
		logIn(true);
		EleApplActivity list = openFromHome(8, EleApplActivity.class);
		View grid = list.findViewById(R.id.eleappl_list);
		waitFor(() -> cell(grid, "电视") != null);
		list.addAction(null);
		AddEleApplActivity add = startedBy(list, AddEleApplActivity.class);
		View lines = add.findViewById(R.id.addeleappl_list);
		waitFor(() -> cell(lines, "主卧") != null);
		cell(lines, "主卧").performClick();
		((EditText) add.findViewById(R.id.addeleappl_name)).setText("台灯");
		((EditText) add.findViewById(R.id.addeleappl_power)).setText("40");
		add.findViewById(R.id.addeleappl_savebutton).performClick();
		waitForToast("保存成功");
		assertTrue(add.isFinishing());
		// Checks the record the box saved: channel "4", an empty type, the typed name and power,
		// and a sleeppower of 0.
		assertTrue(boxPage("getdevices.asp").matches(".*channel=\"4\" type=\"\" name=\"台灯\" power=\"40\" sleeppower=\"0\".*"));

		waitFor(() -> cell(grid, "台灯") != null);
		cell(grid, "台灯").performClick();
		AddEleApplActivity edit = startedBy(list, AddEleApplActivity.class);
		assertEquals("台灯", ((EditText) edit.findViewById(R.id.addeleappl_name)).getText().toString());
		edit.findViewById(R.id.addeleappl_deletebutton).performClick();
		waitForToast("删除成功");
		assertFalse(boxPage("getdevices.asp").contains("台灯"));
	}

	/** What the box refuses (its password changed elsewhere) is undone here: a retry sends one copy, or the same appliance. */
	@Test
	public void changesTheBoxRefusesAreUndone() {
		logIn(false);
		EleApplActivity list = openFromHome(8, EleApplActivity.class);
		View grid = list.findViewById(R.id.eleappl_list);
		waitFor(() -> cell(grid, "电视") != null);
		// The app sends this password from now on, so the box refuses the request while the app's
		// view of the box stays the same.
		StaticDatas.deviceData.setPasswork("000000");
		deleteButtonOf(cell(grid, "电视")).performClick();
		press(YES);
		waitForToast("删除失败");
		// The refused delete leaves all six appliances in the cached list.
		assertEquals(6, StaticDatas.eleApplData.getDatas().size());

		list.addAction(null);
		AddEleApplActivity add = startedBy(list, AddEleApplActivity.class);
		waitFor(() -> cell(add.findViewById(R.id.addeleappl_list), "主卧") != null);
		cell(add.findViewById(R.id.addeleappl_list), "主卧").performClick();
		((EditText) add.findViewById(R.id.addeleappl_name)).setText("台灯");
		add.findViewById(R.id.addeleappl_savebutton).performClick();
		waitForToast("保存失败");
		StaticDatas.deviceData.setPasswork(BOX_PASSWORD);
		add.findViewById(R.id.addeleappl_savebutton).performClick();
		waitForToast("保存成功");
		// Splitting on "<rec" gives one more piece than there are records. Seven pieces minus one
		// is 6 + 1 records, so the box holds exactly one new appliance after the refused save and
		// the retry.
		assertEquals(7, boxPage("getdevices.asp").split("<rec").length - 1);

		waitFor(() -> cell(grid, "台灯") != null);
		cell(grid, "台灯").performClick();
		AddEleApplActivity edit = startedBy(list, AddEleApplActivity.class);
		StaticDatas.deviceData.setPasswork("000000");
		edit.findViewById(R.id.addeleappl_deletebutton).performClick();
		waitForToast("删除失败");
		StaticDatas.deviceData.setPasswork(BOX_PASSWORD);
		edit.findViewById(R.id.addeleappl_deletebutton).performClick();
		waitForToast("删除成功");
		String devices = boxPage("getdevices.asp");
		assertFalse(devices.contains("台灯"));
		assertEquals(6, devices.split("<rec").length - 1);
	}
}
