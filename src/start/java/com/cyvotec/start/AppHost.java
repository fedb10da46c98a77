/*
 * Runs the app's real screens one after another without a device. run sets up the box and the
 * network, then moves from screen to screen with next. next keeps stepping the main looper until
 * the current screen starts another, then launch builds that screen and prints its texts. Every
 * controller goes into open, so closeAll can tear down the first launch before the second begins.
 * show keeps the last printed dialog in shownDialog, so a dialog is printed only once.
 */
package com.cyvotec.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvotec.activity.Appstart;
import com.cyvotec.activity.InstructionsActivity;
import com.cyvotec.activity.LoginActivity;
import com.cyvotec.activity.R;
import com.cyvotec.box.BoxStandIn;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.service.SearchDeviceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's host for a run by hand: Robolectric plays the phone. It starts the box stand-in on
 * 127.0.0.1 (id and password from -Dbox.id and -Dbox.password), points the relay server address at
 * it, puts the phone on a Wi-Fi network of the box's loopback address alone, and launches the launcher Appstart
 * twice: the first launch goes through the guide and the login screen, the second logs in with the
 * saved login. It does the host's part for the search service, and prints each screen the app
 * reaches with the text it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	private final String boxId = System.getProperty("box.id", "AB12CD34EF56");
	private final String boxPassword = System.getProperty("box.password", "888888");
	/**
	 * The last dialog that show printed; a dialog is added to the output only when it differs from
	 * this one.
	 */
	private Dialog shownDialog;
	/**
	 * The screens built during one launch, which closeAll tears down; startSearchService adds a
	 * null entry, which closeAll passes over.
	 */
	private final List<ActivityController<? extends Activity>> open = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void run() {
		BoxStandIn box = BoxStandIn.start(0, boxId, boxPassword);
		try {
			Application app = RuntimeEnvironment.getApplication();
			StaticDatas.ServerIP = box.getHost() + ":" + box.getPort();
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			DhcpInfo dhcp = new DhcpInfo();
			dhcp.ipAddress = Integer.parseInt(box.getHost().substring("127.0.0.".length())) << 24 | 0x7f;
			// An all-ones netmask makes the network this one address only.
			dhcp.netmask = 0xffffffff;
			shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
			System.out.println("box stand-in " + boxId + " on " + box.getHost() + ":" + box.getPort());

			System.out.println("== first launch");
			Activity screen = launch(Appstart.class, new Intent(app, Appstart.class));
			// Robolectric only records startService calls, so the service that Appstart asked for
			// is created and run here.
			startSearchService(app);
			screen = next(screen);
			((InstructionsActivity) screen).startbutton(null);
			screen = next(screen);
			((EditText) screen.findViewById(R.id.login_deviceId)).setText(boxId);
			((EditText) screen.findViewById(R.id.login_name)).setText("我家");
			((EditText) screen.findViewById(R.id.login_pwd)).setText(boxPassword);
			System.out.println("   typed the id, the name 我家 and the password, pressed 登陆");
			((LoginActivity) screen).saveAction(null);
			screen = next(screen);
			next(screen);
			// Tears down the first launch and its leftover intents so the second launch starts
			// from a clean state.
			closeAll();

			System.out.println("== second launch, with the saved login");
			screen = launch(Appstart.class, new Intent(app, Appstart.class));
			startSearchService(app);
			next(screen);
			closeAll();
		} finally {
			box.stop();
		}
	}

	/** Waits until the screen hands over to another, then starts and shows that one. */
	private Activity next(Activity from) {
		long end = System.currentTimeMillis() + 20000;
		Intent intent;
		// getNextStartedActivity removes the intent it returns, so each started screen is picked
		// up only once.
		while ((intent = shadowOf(from).getNextStartedActivity()) == null) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
			}
			step();
		}
		// Prints the old screen again, because a toast or dialog it showed while leaving appears
		// only now.
		show(from, "   on leaving shows: ");
		return launch(null, intent);
	}

	@SuppressWarnings("unchecked")
	private Activity launch(Class<? extends Activity> type, Intent intent) {
		try {
			// With no class given, the class is taken from the intent's component; an intent
			// without an explicit component fails here.
			Class<? extends Activity> c = type != null ? type : (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup takes the screen through create, start, postCreate, resume and visible, the
			// same as a real launch.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
			open.add(controller);
			// Lets work posted during onResume run before the screen's texts are read.
			step();
			System.out.println("-> " + c.getSimpleName());
			show(controller.get(), "   shows: ");
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void startSearchService(Application app) {
		// Null when the app started no service; then nothing is run and nothing is waited for.
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			open.add(null);
			// Flags 0 and start id 1, as for the first start of a service.
			Robolectric.buildService(SearchDeviceService.class, started).create().startCommand(0, 1);
			System.out.println("   host: started the search service");
			long end = System.currentTimeMillis() + 5000;
			// Waits up to 5 seconds for the search to list the box under its upper-case id; on
			// timeout the run goes on without failing.
			while (!StaticDatas.deviceDatas.containsKey(boxId.toUpperCase()) && System.currentTimeMillis() < end) {
				step();
			}
		}
	}

	/** Runs the main looper for a moment of its clock and of real time (the box answers on other threads). */
	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again so that callers can still see it.
			Thread.currentThread().interrupt();
		}
	}

	private void show(Activity activity, String heading) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts);
			shownDialog = dialog;
		}
		System.out.println(heading + String.join(" | ", texts));
		// The toast is printed once and then reset, so the next show call does not print it again.
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("   toast: " + toast);
			ShadowToast.reset();
		}
	}

	private static void collect(View view, List<String> texts) {
		// A hidden or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private void closeAll() {
		for (ActivityController<? extends Activity> c : open) {
			// Null entries and screens that are already destroyed are skipped, because destroy
			// would fail on them.
			if (c != null && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		open.clear();
		// Drops start requests that were never read, so next in the second launch cannot pick up
		// one left from the first.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		step();
	}
}
