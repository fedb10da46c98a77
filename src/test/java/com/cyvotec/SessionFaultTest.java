/*
 * Covers how the app fails when the box is unreachable, refuses the login, or refuses a command.
 * timerList logs in and opens the timer screen from home button 3 once it has data. A timer delete
 * is then tried against a stopped box. A wrong password is set before MainActivity starts, or
 * before a timer save, so the box refuses the polls or the command.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cyvotec.activity.AddTimerActivity;
import com.cyvotec.activity.InformationActivity;
import com.cyvotec.activity.MainActivity;
import com.cyvotec.activity.R;
import com.cyvotec.activity.TimerActivity;
import com.cyvotec.common.StaticDatas;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** What the workers and the timer screens do when the box is gone, refuses the login, or refuses a command. */
public class SessionFaultTest extends LoggedInTest {

	/**
	 * Both the list adapter and realTimeData must exist before a test acts on rows or lines.
	 */
	private TimerActivity timerList() {
		logIn(false);
		TimerActivity screen = openFromHome(3, TimerActivity.class);
		ListView list = screen.findViewById(R.id.timer_list);
		waitFor(() -> list.getAdapter() != null && StaticDatas.realTimeData != null);
		return screen;
	}

	/** The box goes away: the state watch marks it offline and a delete is refused with its toast. */
	@Test
	public void offlineBoxIsNoticedAndBlocksATimerDelete() {
		TimerActivity screen = timerList();
		// Stopping the box makes its requests fail; the state watch marks it offline only after
		// some time, hence waitLong.
		box.stop();
		waitLong(() -> !StaticDatas.deviceData.isOnline());
		ListView list = screen.findViewById(R.id.timer_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.timercell1_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您连接的电箱不在线！", ShadowToast.getTextOfLatestToast());
		// The refused delete leaves both timers in the list.
		assertEquals(2, screen.timerData.getDatas().size());
	}

	/** A wrong password: the polls' refusals are dropped (no list, no cache) and the watch says why. */
	@Test
	public void refusedPollsLeaveNoDataAndTheWatchReportsTheWrongPassword() {
		session(false);
		// The wrong password is set before MainActivity opens, so every worker poll is refused
		// from the first request.
		StaticDatas.deviceData.setPasswork("111111");
		main = open(MainActivity.class, new Intent(app, MainActivity.class));
		InformationActivity screen = openFromHome(6, InformationActivity.class);
		waitFor(() -> !StaticDatas.deviceData.isOnline());
		assertEquals("电箱密码错误", StaticDatas.deviceData.getFailMessage());
		// The watch notices first; waiting 1.5 seconds more lets the first poll refusals arrive
		// before checking that they stored nothing.
		pass(1500); // the first polls' refusals land
		assertNull(StaticDatas.alarmData);
		assertNull(StaticDatas.realTimeData);
		// With no data, the information screen keeps its loading background visible.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.info_loadingbg).getVisibility());
		assertFalse(new File(StaticDatas.baseSaveUrl + "/Cache/alarm_" + BOX_ID).exists());
	}

	/** A new timer: without a line nothing is sent; a SWITCHTIMER the box refuses reports 保存失败. */
	@Test
	public void timerSaveNeedsALineAndReportsARefusal() {
		TimerActivity timers = timerList();
		timers.addAction(null);
		AddTimerActivity screen = open(AddTimerActivity.class, shadowOf(timers).getNextStartedActivity());
		// With no line picked, the save only toasts and sends nothing to the box.
		screen.findViewById(R.id.timer_savebutton).performClick();
		assertEquals("请选择线路！", ShadowToast.getTextOfLatestToast());

		ListView lines = screen.findViewById(R.id.addtimer_list);
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.addtimercell_item1).performClick();
		// The password is changed after the line is picked, so only the SWITCHTIMER request is
		// refused.
		StaticDatas.deviceData.setPasswork("111111");
		screen.findViewById(R.id.timer_savebutton).performClick();
		waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		assertTrue(boxPage("gettimer.asp").contains("time=\"23:00:00\""));
		assertFalse(boxPage("gettimer.asp").contains("channel=\"|1|\""));
	}
}
