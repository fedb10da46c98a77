/*
 * Tests the timer list and the add/edit timer screen over the relay, checking each change on the
 * box's own timer page (gettimer.asp via boxPage). timerList logs in, opens home item 3 and waits
 * until the list has an adapter and StaticDatas.nodeDatas is filled. Rows are made by calling the
 * adapter's getView directly, and a screen started from the list is built by the test with open(),
 * because Robolectric only records started activities.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotec.activity.AddTimerActivity;
import com.cyvotec.activity.R;
import com.cyvotec.activity.TimerActivity;
import com.cyvotec.common.StaticDatas;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


public class TimerTest extends LoggedInTest {

	private TimerActivity timerList() {
		logIn(false);
		TimerActivity screen = openFromHome(3, TimerActivity.class);
		ListView list = screen.findViewById(R.id.timer_list);
		waitFor(() -> list.getAdapter() != null && StaticDatas.nodeDatas.size() > 0);
		return screen;
	}

	/** The Timer worker's list in the grid; a delete sends the rest with SWITCHTIMER. */
	@Test
	public void timerGridShowsTheBoxTimersAndDeleteSendsTheRest() {
		TimerActivity screen = timerList();
		ListView list = screen.findViewById(R.id.timer_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("客厅", ((TextView) row.findViewById(R.id.timercell1_node)).getText().toString());
		assertEquals("每天", ((TextView) row.findViewById(R.id.timercell1_type)).getText().toString());
		assertEquals("厨房,主卧", ((TextView) row.findViewById(R.id.timercell2_node)).getText().toString());
		assertEquals("周一,周三,周五", ((TextView) row.findViewById(R.id.timercell2_type)).getText().toString());
		assertEquals(-1, row.findViewById(R.id.timercell_item3).getTag());

		row.findViewById(R.id.timercell1_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		String timers = boxPage("gettimer.asp");
		assertTrue(timers, timers.contains("channel=\"|2|4|\" weekday=\"一三五\" time=\"23:00:00\" status=\"关\""));
		assertTrue(timers, !timers.contains("|3|"));
	}

	/** A new one-shot timer; the time turned on the wheels is the one the box then lists. */
	@Test
	public void timeTurnedOnTheWheelsIsSavedOnTheBox() {
		TimerActivity timers = timerList();
		ListView grid = timers.findViewById(R.id.timer_list);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.timercell_item3).performClick();
		Intent next = shadowOf(timers).getNextStartedActivity();
		AddTimerActivity screen = open(AddTimerActivity.class, next);
		waitFor(() -> screen.findViewById(R.id.addtimer_contextbg).getVisibility() == View.VISIBLE);

		// choose the first line (总路, id 1)
		ListView lines = screen.findViewById(R.id.addtimer_list);
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.addtimercell_item1).performClick();

		TextView timeView = screen.findViewById(R.id.timer_time);
		String shown = timeView.getText().toString();
		((View) timeView.getParent()).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Row height of the wheels, with integer division first: an 800 px screen gives 800 / 40 *
		// 2 = 40 px.
		int itemHeight = screen.getResources().getDisplayMetrics().heightPixels / 40 * 2;
		turn(picker.findViewById(R.id.hour), 2, itemHeight);
		turn(picker.findViewById(R.id.min), 5, itemHeight);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The shown time is taken as 11 leading characters, then HH:mm at positions 11 to 16.
		int hour = Integer.parseInt(shown.substring(11, 13)), minute = Integer.parseInt(shown.substring(14, 16));
		// Worked: a shown 23:58 gives (23 + 2) % 24 = 1 and (58 + 5) % 60 = 3, so 01:03; the date
		// part is kept, and no carry passes from minutes to hours.
		String expected = shown.substring(0, 11) + String.format("%02d:%02d", (hour + 2) % 24, (minute + 5) % 60);
		assertEquals(expected, timeView.getText().toString());

		screen.findViewById(R.id.timer_savebutton).performClick();
		waitFor(() -> screen.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		String list = boxPage("gettimer.asp");
		assertTrue(list, list.contains("channel=\"|1|\" weekday=\"\" time=\"" + expected + ":00\" status=\"开\""));
	}

	/** Drags a wheel up by steps items, as a finger does. */
	private static void turn(View wheel, int steps, int itemHeight) {
		// All events share downTime t and x 10; each MOVE is 10 ms later and one row higher, and
		// UP ends where the last MOVE did.
		long t = SystemClock.uptimeMillis();
		float y = 200;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= steps; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y - i * itemHeight, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10 + 10, MotionEvent.ACTION_UP, 10, y - steps * itemHeight, 0));
	}

	/** What the box refuses (its password changed elsewhere) is undone here: a retry sends one copy, or the same timer. */
	@Test
	public void changesTheBoxRefusesAreUndone() {
		TimerActivity timers = timerList();
		ListView grid = timers.findViewById(R.id.timer_list);
		// A password the box does not accept goes into the session, so the next requests are
		// refused.
		StaticDatas.deviceData.setPasswork("000000");
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.timercell1_delete).performClick();
		press(YES);
		waitForToast("删除失败");
		// The refused delete leaves both timers in the list.
		assertEquals(2, timers.timerData.getDatas().size());

		grid.getAdapter().getView(0, null, grid).findViewById(R.id.timercell_item3).performClick();
		AddTimerActivity add = open(AddTimerActivity.class, shadowOf(timers).getNextStartedActivity());
		waitFor(() -> add.findViewById(R.id.addtimer_contextbg).getVisibility() == View.VISIBLE);
		ListView lines = add.findViewById(R.id.addtimer_list);
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.addtimercell_item1).performClick();
		add.findViewById(R.id.timer_savebutton).performClick();
		waitForToast("保存失败");
		// The password is restored and the same screen saves again; three records (counted by
		// splitting on <rec) show that the refused save left nothing on the box and the retry
		// added one copy.
		StaticDatas.deviceData.setPasswork(BOX_PASSWORD);
		add.findViewById(R.id.timer_savebutton).performClick();
		waitForToast("保存成功");
		assertEquals(3, boxPage("gettimer.asp").split("<rec").length - 1);
		waitFor(() -> timers.timerData.getDatas().size() == 3);

		// item1 opens the first timer for editing, so deleteAction removes it rather than a new
		// one.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.timercell_item1).performClick();
		AddTimerActivity edit = open(AddTimerActivity.class, shadowOf(timers).getNextStartedActivity());
		StaticDatas.deviceData.setPasswork("000000");
		edit.deleteAction(null);
		waitForToast("删除失败");
		StaticDatas.deviceData.setPasswork(BOX_PASSWORD);
		edit.deleteAction(null);
		waitForToast("删除成功");
		String left = boxPage("gettimer.asp");
		assertEquals(2, left.split("<rec").length - 1);
		assertTrue(left, !left.contains("|3|") && left.contains("|2|4|"));
	}
}
