/*
 * Tests the gesture lock with touches on the Drawl view of each screen. The pattern lives in the
 * "appPassWord" preferences under "app_password", and a null there means the lock is off. Appstart
 * opens GesturesPasswordActivity for a result with type 1, and MainActivity opens it with type 2
 * when the screen goes off. The lock returns code 500 with a "state" extra: 1 for unlocked, 2 for
 * left by back. Results are handed back with receiveResult by hand, because Robolectric does not
 * deliver them between separately built activities.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvotec.activity.AppPasswordActivity;
import com.cyvotec.activity.Appstart;
import com.cyvotec.activity.GesturesPasswordActivity;
import com.cyvotec.activity.LoginActivity;
import com.cyvotec.activity.MainActivity;
import com.cyvotec.activity.R;
import com.cyvotec.activity.SettingAppPasswordActivity;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.gesturespassword.Drawl;
import com.cyvotec.model.DeviceData;
import com.cyvotec.service.SearchDeviceService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Gesture unlock, setting the pattern, and the app lock on and off. */
public class GestureTest extends BoxTest {
	/**
	 * Nodes 1-4-7-8-9 are the left column down and then the bottom row; five points meet the
	 * four-point minimum.
	 */
	private static final String PATTERN = "14789";

	/**
	 * Kept only by the screen-off test, so the After method can tear down the MainActivity it
	 * built.
	 */
	private ActivityController<MainActivity> main;

	@After
	public void closeMain() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	private String storedPattern() {
		return app.getSharedPreferences("appPassWord", 0).getString("app_password", null);
	}

	/** Draws the pattern ("1".."9", row by row) on the screen's gesture grid: down, moves, up. */
	private static void draw(Activity activity, String pattern) {
		// The last Drawl child of body_layout is used. The grid is three blocks per side, and the
		// layout params must hold a pixel width for the division.
		FrameLayout body = (FrameLayout) activity.findViewById(R.id.body_layout);
		Drawl drawl = null;
		for (int i = 0; i < body.getChildCount(); i++) {
			if (body.getChildAt(i) instanceof Drawl) {
				drawl = (Drawl) body.getChildAt(i);
			}
		}
		int block = drawl.getLayoutParams().width / 3;
		long down = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < pattern.length(); i++) {
			// The digit maps to node index 0–8, row by row; for example '8' gives node 7, column 1
			// and row 2, so the touch lands at (1.5·block, 2.5·block), the block's centre.
			int node = pattern.charAt(i) - '1';
			x = (node % 3) * block + block / 2f;
			y = (node / 3) * block + block / 2f;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// All events share the same down time and step 50 ms apart, so Drawl sees one
			// continuous stroke.
			drawl.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, action, x, y, 0));
		}
		drawl.dispatchTouchEvent(MotionEvent.obtain(down, down + pattern.length() * 50, MotionEvent.ACTION_UP, x, y, 0));
		// The main looper is idled so that what the gesture's end posts (toasts, finish, dialogs)
		// has run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rightPatternUnlocksTheLaunch() {
		notFirstLaunch();
		app.getSharedPreferences("appPassWord", 0).edit().putString("app_password", PATTERN).commit();
		saveLogin(BOX_PASSWORD);

		Appstart start = Robolectric.buildActivity(Appstart.class).setup().get();
		// With a pattern stored and a saved login, Appstart opens the lock for a result instead of
		// going straight on.
		ShadowActivity.IntentForResult lock = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(GesturesPasswordActivity.class.getName(), lock.intent.getComponent().getClassName());
		assertEquals(1, lock.intent.getIntExtra("type", 0));

		GesturesPasswordActivity gesture = Robolectric.buildActivity(GesturesPasswordActivity.class, lock.intent).setup().get();
		draw(gesture, PATTERN);
		assertTrue(gesture.isFinishing());
		ShadowActivity sg = shadowOf(gesture);
		// 500 with state 1 is the unlock result that Appstart acts on.
		assertEquals(500, sg.getResultCode());
		assertEquals(1, sg.getResultIntent().getIntExtra("state", 0));

		// Appstart takes the result and logs in with the saved box.
		shadowOf(start).receiveResult(lock.intent, sg.getResultCode(), sg.getResultIntent());
		// Appstart finishes only after logging in with the saved box, which can take a network
		// round trip, so the test waits instead of asserting at once.
		waitFor(() -> start.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(StaticDatas.deviceData.isOnline());
	}

	@Test
	public void backOnTheLaunchLockClosesTheAppAndItsSearch() {
		notFirstLaunch();
		app.getSharedPreferences("appPassWord", 0).edit().putString("app_password", PATTERN).commit();
		saveLogin(BOX_PASSWORD);
		// Robolectric reports no running services by itself; listing SearchDeviceService as
		// running lets Appstart's teardown find it and stop it.
		ActivityManager.RunningServiceInfo search = new ActivityManager.RunningServiceInfo();
		search.service = new ComponentName(app, SearchDeviceService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(search));

		ActivityController<Appstart> start = Robolectric.buildActivity(Appstart.class).setup();
		ShadowActivity.IntentForResult lock = shadowOf(start.get()).getNextStartedActivityForResult();
		GesturesPasswordActivity gesture = Robolectric.buildActivity(GesturesPasswordActivity.class, lock.intent).setup().get();
		gesture.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(gesture.isFinishing());
		// Back on the launch lock (type 1) gives state 2, which makes Appstart close instead of
		// logging in.
		assertEquals(2, shadowOf(gesture).getResultIntent().getIntExtra("state", 0));

		shadowOf(start.get()).receiveResult(lock.intent, shadowOf(gesture).getResultCode(), shadowOf(gesture).getResultIntent());
		assertTrue(start.get().isFinishing());
		start.pause().stop().destroy();
		// The stopped service is matched by the same action used to start it, and the stored
		// pattern is kept.
		assertEquals("com.start.searchdeviceserver", shadowOf(app).getNextStoppedService().getAction());
		assertEquals(PATTERN, storedPattern());
	}

	@Test
	public void screenOffLocksAndThreeWrongPatternsLeaveForLogin() {
		// The session is built by hand with the box online, so MainActivity comes up without a
		// login; isShowNewAlarm is turned off before the screen is built.
		app.getSharedPreferences("appPassWord", 0).edit().putString("app_password", PATTERN).commit();
		StaticDatas.isShowNewAlarm = false;
		StaticDatas.deviceData = new DeviceData();
		StaticDatas.deviceData.setLoginId(BOX_ID);
		StaticDatas.deviceData.setPasswork(BOX_PASSWORD);
		StaticDatas.deviceData.setOnline(true);
		main = Robolectric.buildActivity(MainActivity.class).setup();

		// The screen-off broadcast is delivered on the main looper, so it is idled before the lock
		// request is read.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult lock = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(GesturesPasswordActivity.class.getName(), lock.intent.getComponent().getClassName());
		assertEquals(2, lock.intent.getIntExtra("type", 0));

		GesturesPasswordActivity gesture = Robolectric.buildActivity(GesturesPasswordActivity.class, lock.intent).setup().get();
		// Back does not leave the type-2 lock.
		gesture.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(gesture.isFinishing());

		// Three tries in all: each wrong pattern, even a short one like "123", counts, and the
		// toast shows the tries left, first 2 and then 1.
		draw(gesture, "123");
		assertEquals("密码错误，还可以再输入2次", ShadowToast.getTextOfLatestToast());
		draw(gesture, "1478");
		assertEquals("密码错误，还可以再输入1次", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// "147896" carries the right pattern and one extra node, so it is still wrong; the third
		// miss raises the dialog in place of a toast.
		draw(gesture, "147896");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The pattern is still stored while the dialog shows; only confirming it clears the
		// pattern.
		assertEquals(PATTERN, storedPattern());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Confirming leads to a fresh login: the lock is removed, MainActivity and the lock both
		// finish, and LoginActivity is started.
		assertNull(storedPattern());
		assertFalse(MainActivity.isStopService);
		assertTrue(main.get().isFinishing());
		assertTrue(gesture.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(gesture).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newPatternIsDrawnTwiceAfterTheOldOne() {
		// An existing pattern "123" makes the setting screen start by asking for the old one.
		app.getSharedPreferences("appPassWord", 0).edit().putString("app_password", "123").commit();
		SettingAppPasswordActivity setting = Robolectric.buildActivity(SettingAppPasswordActivity.class).setup().get();
		TextView tig = (TextView) setting.findViewById(R.id.settingapppassword_tig);
		assertEquals("请确认旧的解锁图案", tig.getText().toString());
		draw(setting, "123");
		assertEquals("绘制新的解锁图案", tig.getText().toString());
		draw(setting, PATTERN);
		assertEquals("请再次输入绘制解锁图案", tig.getText().toString());
		draw(setting, PATTERN);
		assertTrue(setting.isFinishing());
		// Two equal draws of the new pattern finish the screen with 500 and store it in place of
		// "123".
		assertEquals(500, shadowOf(setting).getResultCode());
		assertEquals(PATTERN, storedPattern());
	}

	@Test
	public void wrongOldShortAndUnequalPatternsAreRefused() {
		app.getSharedPreferences("appPassWord", 0).edit().putString("app_password", "123").commit();
		SettingAppPasswordActivity setting = Robolectric.buildActivity(SettingAppPasswordActivity.class).setup().get();
		TextView tig = (TextView) setting.findViewById(R.id.settingapppassword_tig);
		Button reset = (Button) setting.findViewById(R.id.settingapppassword_reset);
		// A wrong old pattern keeps the screen on the old-pattern step, so even the later new
		// pattern is checked as an old one and refused.
		draw(setting, "321");
		assertEquals("旧密码确认错误", tig.getText().toString());
		draw(setting, PATTERN);
		assertEquals("旧密码确认错误", tig.getText().toString());
		draw(setting, "123");
		// After the right old pattern, "159" has only three points and is refused before any
		// comparison.
		draw(setting, "159");
		assertEquals("至少连接4个点，请重新输入", tig.getText().toString());
		draw(setting, PATTERN);
		// The second draw differs from the first, which brings up the reset button.
		draw(setting, "14785");
		assertEquals("与上一次绘制不一致，请重新绘制", tig.getText().toString());
		assertEquals(View.VISIBLE, reset.getVisibility());
		// Reset goes back to the first draw of the new pattern, so "14785" is now taken as a fresh
		// first draw.
		reset.performClick();
		assertEquals("绘制新的解锁图案", tig.getText().toString());
		draw(setting, "14785");
		assertEquals("请再次输入绘制解锁图案", tig.getText().toString());
		assertFalse(setting.isFinishing());
		// No pattern was confirmed, so the stored one is still "123".
		assertEquals("123", storedPattern());
	}

	@Test
	public void appLockTurnsOnThroughThePatternAndOff() {
		// With no pattern stored, the switch shows "关" (off), and turning it on goes through the
		// setting screen.
		AppPasswordActivity lock = Robolectric.buildActivity(AppPasswordActivity.class).setup().get();
		Button select = (Button) lock.findViewById(R.id.app_password_selectbutton);
		assertEquals("关", select.getText().toString());
		select.performClick();
		ShadowActivity.IntentForResult next = shadowOf(lock).getNextStartedActivityForResult();
		assertEquals(SettingAppPasswordActivity.class.getName(), next.intent.getComponent().getClassName());

		SettingAppPasswordActivity setting = Robolectric.buildActivity(SettingAppPasswordActivity.class, next.intent).setup().get();
		// There is no old pattern to confirm, so two draws of the new one are enough.
		draw(setting, PATTERN);
		draw(setting, PATTERN);
		shadowOf(lock).receiveResult(next.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		assertEquals("开", select.getText().toString());
		assertEquals(PATTERN, storedPattern());

		// Turning the lock off removes the stored pattern without asking for it.
		select.performClick();
		assertEquals("关", select.getText().toString());
		assertNull(storedPattern());
	}
}
