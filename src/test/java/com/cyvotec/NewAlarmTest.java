/*
 * Logs in, waits for the Alarm worker to start ShowNewAlarmActivity for the box's unread alarm,
 * then opens it and cancels its dialog. Cancelling should mark the alarm read on the box and allow
 * later popups again.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.cyvotec.activity.R;
import com.cyvotec.activity.ShowNewAlarmActivity;
import com.cyvotec.common.StaticDatas;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The Alarm worker's unread alarm pops up; cancel marks it read on the box. */
public class NewAlarmTest extends LoggedInTest {

	@Test
	public void unreadAlarmPopsUpAndCancelMarksItRead() {
		logIn(false);
		// A one-slot array lets the lambda keep the intent it polled for; polling is needed
		// because the worker starts the popup in its own time.
		Intent[] popup = new Intent[1];
		waitFor(() -> (popup[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(ShowNewAlarmActivity.class.getName(), popup[0].getComponent().getClassName());
		// isShowNewAlarm is false while the popup is up, which keeps a second one from being
		// started; it turns true again after cancel.
		assertFalse(StaticDatas.isShowNewAlarm);
		// The Alarm worker caches the box's alarms under the box id.
		assertTrue(new File(StaticDatas.baseSaveUrl + "/Cache/alarm_" + BOX_ID).exists());

		ShowNewAlarmActivity screen = open(ShowNewAlarmActivity.class, popup[0]);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("过流告警", ((TextView) dialog.findViewById(R.id.newalarm_info)).getText().toString());
		assertEquals("厨房", ((TextView) dialog.findViewById(R.id.newalarm_node)).getText().toString());
		dialog.findViewById(R.id.cancel_button).performClick();
		assertTrue(screen.isFinishing());
		waitFor(() -> StaticDatas.isShowNewAlarm);
		String alarms = boxPage("getalarm.asp");
		// The box page is passed as the failure message. Alarm 4, the overcurrent alarm, must now
		// read isread true.
		assertTrue(alarms, alarms.contains("autoid=\"4\" datetime=") && alarms.contains("info=\"过流告警\" isread=\"true\""));
	}
}
