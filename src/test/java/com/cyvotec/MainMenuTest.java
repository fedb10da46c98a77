/*
 * Exercises MainActivity with a logged-in, online box placed in StaticDatas before the screen
 * starts, and tears it down after each test. The home buttons are found by their tags, the numbers
 * 1 to 10 as strings. Each click's result is read from the shadow's next started activity. Further
 * tests cover the camera button, which looks for installed viewer apps, and the back key, whose
 * confirm dialog stops the search service and finishes every open screen.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvotec.activity.EleApplActivity;
import com.cyvotec.activity.ElectricBoxActivity;
import com.cyvotec.activity.ElectricityActivity;
import com.cyvotec.activity.InformationActivity;
import com.cyvotec.activity.IntroductionActivity;
import com.cyvotec.activity.LimitActivity;
import com.cyvotec.activity.MainActivity;
import com.cyvotec.activity.R;
import com.cyvotec.activity.RealTimeActivity;
import com.cyvotec.activity.SwitchActivity;
import com.cyvotec.activity.TimerActivity;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.DeviceData;
import com.cyvotec.service.SearchDeviceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The home menu (with the update check it runs), the camera app, and exit. */
public class MainMenuTest extends BoxTest {
	/**
	 * The controller is kept, not just the activity, so closeMain can drive its lifecycle to
	 * destroy.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void onlineBox() {
		// The box must be in StaticDatas before setup, because the screen shows its name in
		// current_device as it starts.
		StaticDatas.deviceData = new DeviceData();
		StaticDatas.deviceData.setLoginId(BOX_ID);
		StaticDatas.deviceData.setPasswork(BOX_PASSWORD);
		StaticDatas.deviceData.setName("我的电箱");
		StaticDatas.deviceData.setLogin(true);
		StaticDatas.deviceData.setOnline(true);
		// The box's unread alarm would put its popup among the screens these tests look at.
		StaticDatas.isShowNewAlarm = false;
		main = Robolectric.buildActivity(MainActivity.class).setup();
	}

	@After
	public void closeMain() {
		// Pause, stop and destroy run in lifecycle order, so the screen and its workers are torn
		// down before the next test.
		main.pause().stop().destroy();
	}

	private View button(int tag) {
		// Searching the decor view finds a button wherever it sits in the layout.
		return main.get().getWindow().getDecorView().findViewWithTag(String.valueOf(tag));
	}

	@Test
	public void buttonsOpenTheirScreensWhileTheWorkersPoll() {
		assertEquals("我的电箱", ((TextView) main.get().findViewById(R.id.current_device)).getText().toString());
		// The update check at start finds no update and says nothing.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
		// The workers fill these three from the box after the screen starts, so the test waits for
		// all three; 客厅 is one of the box's lines.
		waitFor(() -> StaticDatas.realTimeData != null && StaticDatas.eleApplData != null && StaticDatas.alarmData != null);
		assertTrue(StaticDatas.realTimeData.getDatas().stream().anyMatch(c -> "客厅".equals(c.getName())));

		// Entry tag-1 is the screen for button tag. Button 4 is null because it opens the camera
		// app, tested on its own.
		Class<?>[] screens = { SwitchActivity.class, RealTimeActivity.class, TimerActivity.class, null, LimitActivity.class, InformationActivity.class,
				ElectricBoxActivity.class, EleApplActivity.class, ElectricityActivity.class, IntroductionActivity.class };
		for (int tag = 1; tag <= 10; tag++) {
			if (screens[tag - 1] != null) {
				button(tag).performClick();
				// getNextStartedActivity removes the intent it returns, so each click is checked
				// right after it.
				assertEquals(screens[tag - 1].getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void cameraButtonLaunchesTheFirstInstalledViewer() {
		// With no viewer installed, nothing is started and a toast asks for one to be installed.
		button(4).performClick();
		assertNull(shadowOf(main.get()).getNextStartedActivity());
		assertEquals("请安装摄像头监控程序", ShadowToast.getTextOfLatestToast());

		// Both viewer packages get a launcher activity, so both are found as installed.
		for (String pkg : new String[] { "object.SZWLY.client", "object.vscam.client" }) {
			ComponentName viewer = new ComponentName(pkg, pkg + ".Start");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		}
		button(4).performClick();
		// With both installed, the second one registered is launched, so the pick does not follow
		// registration order.
		assertEquals("object.vscam.client", shadowOf(main.get()).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void confirmedBackStopsTheSearchAndClosesEveryScreen() {
		// A running SearchDeviceService is faked in the ActivityManager so that exit finds it and
		// stops it.
		ActivityManager.RunningServiceInfo search = new ActivityManager.RunningServiceInfo();
		search.service = new ComponentName(app, SearchDeviceService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(search));
		// A second screen is opened so the test can check that exit closes it as well.
		IntroductionActivity menu = Robolectric.buildActivity(IntroductionActivity.class).setup().get();

		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出应用吗?", shadowOf(dialog).getMessage().toString());
		// The negative button cancels. Idling the main looper runs any posted work before the
		// check that main is still open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.get().isFinishing());

		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second back press is confirmed, which stops the search service by its action and
		// finishes both screens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals("com.start.searchdeviceserver", stopped.getAction());
		assertTrue(main.get().isFinishing());
		assertTrue(menu.isFinishing());
	}
}
