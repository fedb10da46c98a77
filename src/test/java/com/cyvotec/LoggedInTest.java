/*
 * Sets up the logged-in state the home-menu screens expect: session writes the box into
 * StaticDatas as the login would, and logIn then opens MainActivity. Screens are opened through
 * their controllers and recorded, so the After method can tear them down newest first. The other
 * helpers run the main looper against real time, so the app's background HTTP can finish. They
 * also find cells by their visible text, press dialog buttons and read the box's pages over HTTP
 * to check results apart from the app.
 */
package com.cyvotec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvotec.activity.MainActivity;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.DeviceData;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tests of the screens behind the home menu: the box logged in (LAN or relay path), MainActivity up
 * with its workers, screens opened the way the app opens them and closed after the test.
 */
public abstract class LoggedInTest extends BoxTest {
	/**
	 * Set by logIn; openFromHome needs it.
	 */
	protected MainActivity main;
	/**
	 * Every activity opened through open, in order, for closeScreens.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** The state a login leaves (Appstart/LoginActivity): the box current, logged in and online. */
	protected void session(boolean lan) {
		DeviceData d = new DeviceData();
		d.setLoginId(BOX_ID);
		d.setPasswork(BOX_PASSWORD);
		d.setName("家");
		d.setIp(StaticDatas.ServerIP.substring(0, StaticDatas.ServerIP.lastIndexOf(':')));
		d.setPort(String.valueOf(box.getPort()));
		d.setLogin(true);
		d.setOnline(true);
		StaticDatas.deviceData = d;
		// The tests choose the LAN or relay path only through this flag.
		StaticDatas.WanORLan = lan ? "LAN" : "WAN";
	}

	/** A session, then the home screen with its workers. */
	protected void logIn(boolean lan) {
		session(lan);
		main = open(MainActivity.class, new Intent(app, MainActivity.class));
	}

	/** Taps the home button with this tag and starts the screen it opens. */
	protected <T extends Activity> T openFromHome(int tag, Class<T> screen) {
		// The home button is found by its tag, the number as a string, and its handler is called
		// directly.
		main.buttonAction(main.getWindow().getDecorView().findViewWithTag(String.valueOf(tag)));
		return startedBy(main, screen);
	}

	/** Starts the screen of this class that `from` asked for (other started screens are skipped). */
	protected <T extends Activity> T startedBy(Activity from, Class<T> screen) {
		Intent next;
		// Every started intent taken here is consumed, including the skipped ones, so a later call
		// cannot find them again.
		while ((next = shadowOf(from).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
				return open(screen, next);
			}
		}
		throw new AssertionError(screen.getSimpleName() + " was not started");
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup runs create through resume, and the controller is kept so the screen can be
		// destroyed after the test.
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		opened.add(c);
		return c.get();
	}

	@After
	public void closeScreens() {
		// Screens close in reverse order of opening; a screen the test already finished may throw
		// on the lifecycle calls, which is ignored.
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished and destroyed
			}
		}
	}

	/** Runs the main looper with its clock for this much real time. */
	protected static void pass(long millis) {
		// Each round runs 100 ms of looper time and sleeps 20 ms of real time, so the looper clock
		// runs ahead of the wall: about ten rounds, near 1 s of looper time, in 200 ms.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** waitFor with a longer bound, for what the HTTP client's retries delay (an unreachable box). */
	protected static void waitLong(BooleanSupplier cond) {
		// Polls for up to 40 s of real time, then waitFor gives the final check and its own
		// failure when the condition still does not hold.
		long end = System.currentTimeMillis() + 40000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			pass(200);
		}
		waitFor(cond);
	}

	/** The clickable cell (a list row's item) that shows this name. */
	protected static View cell(View root, String name) {
		// Climbs from the matching text up to its first clickable ancestor, which is the cell a
		// user would tap.
		View text = find(root, name);
		if (text == null) {
			return null;
		}
		View v = text;
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static View find(View v, String text) {
		// Only views shown on screen match, so hidden rows and views of pages not shown are
		// skipped.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses a button of the dialog on screen. */
	protected static void press(int which) {
		// Presses a button of the latest dialog, then idles the main looper so its handler's
		// posted work has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static final int YES = DialogInterface.BUTTON_POSITIVE;

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** What the box itself says now on one of its relay pages (getrealtime.asp, getdevices.asp), read over HTTP. */
	protected String boxPage(String page) {
		try {
			// Each page is a POST with the box id and the URL-encoded password as a form body,
			// independent of the app's own session.
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + StaticDatas.ServerIP + "/" + page).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("mac=" + BOX_ID + "&pwd=" + URLEncoder.encode(BOX_PASSWORD, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				in.transferTo(b);
				return b.toString(StandardCharsets.UTF_8);
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The box's own on/off state of a line. */
	protected boolean boxSaysOn(String channel) {
		// The lazy [^>]*? keeps the match inside this channel's opening tag, so another line's oc
		// value cannot be taken; only the text "true" counts as on.
		Matcher m = Pattern.compile("<channel id=\"" + channel + "\"[^>]*? oc=\"(\\w+)\"").matcher(boxPage("getrealtime.asp"));
		if (!m.find()) {
			throw new AssertionError("no line " + channel);
		}
		return m.group(1).equals("true");
	}
}
