/*
 * Checks the alarm and state lists opened from home button 6 against the box's alarm page. The
 * list keeps one adapter that both tabs and the appliance filter refill, so the same rows object
 * is counted after each step. The delete sends the chosen record to the box, and the test reads
 * the box back to see which autoids remain.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvotec.activity.InformationActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The box's alarms and states, the appliance filter, and a delete by SQL command. */
public class InformationTest extends LoggedInTest {

	@Test
	public void alarmsAndStatesListedFilteredAndDeleted() {
		logIn(false);
		InformationActivity screen = openFromHome(6, InformationActivity.class);
		ListView list = screen.findViewById(R.id.info_list);
		// The filter's options come from eleApplData, so the test waits for it as well as for the
		// list.
		waitFor(() -> list.getAdapter() != null && StaticDatas.eleApplData != null);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		assertEquals("过流告警", text(rows, 0, list, R.id.alarm_info));
		assertEquals("漏电告警", text(rows, 1, list, R.id.alarm_info));

		// state tab, then the filter popup: the appliance 空调 leaves its one state record
		screen.findViewById(R.id.info_button2).performClick();
		// Switching to the state tab refills the same adapter; the box also has two state records.
		assertEquals(2, rows.getCount());
		screen.findViewById(R.id.info_screenbg).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView options = popup.getContentView().findViewById(R.id.list);
		int airCon = -1;
		// The option's position is looked up by its text, so the test does not depend on the order
		// of the appliance list.
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			if ("空调".equals(options.getAdapter().getItem(i))) {
				airCon = i;
			}
		}
		options.performItemClick(null, airCon, airCon);
		// Choosing an option closes the popup and leaves only that appliance's records: one here.
		assertFalse(popup.isShowing());
		assertEquals(1, rows.getCount());
		assertEquals("空调开", text(rows, 0, list, R.id.state_info));

		// delete mode: choose that row, confirm; the box drops autoid 3
		screen.findViewById(R.id.info_deletebutton).performClick();
		// In delete mode, tapping a row's item marks it for deletion; sureAction then asks for
		// confirmation.
		rows.getView(0, null, list).findViewById(R.id.state_item).performClick();
		screen.sureAction(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows.getCount());
		String alarms = boxPage("getalarm.asp");
		// Only the chosen record (autoid 3) is gone from the box, while the other one (autoid 2)
		// is still there.
		assertFalse(alarms, alarms.contains("autoid=\"3\""));
		assertTrue(alarms, alarms.contains("autoid=\"2\""));
	}

	private static String text(ListAdapter rows, int position, ListView list, int id) {
		return ((TextView) rows.getView(position, null, list).findViewById(id)).getText().toString();
	}
}
