package com.cyvotec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyvotec.activity.MainActivity;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.DeviceData;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A session as a login leaves it (the box current and online over the relay), the home screen
 * with its workers, and the screens a test opens; all are closed after the test, so no worker
 * outlives it.
 */
public abstract class SessionTest extends BoxTest {

	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void closeScreens() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished and destroyed
			}
		}
	}

	/** What a successful login leaves: the box current, logged in and online. */
	protected void loggedIn() {
		DeviceData d = new DeviceData();
		d.setLoginId(BOX_ID);
		d.setPasswork(BOX_PASSWORD);
		d.setName("家");
		d.setLogin(true);
		d.setOnline(true);
		StaticDatas.deviceData = d;
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** The home screen (workers started), then the screen its button with this tag opens. */
	protected Activity fromHome(int tag) {
		MainActivity main = open(MainActivity.class, new Intent(app, MainActivity.class));
		main.getWindow().getDecorView().findViewWithTag(String.valueOf(tag)).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return open(screen, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper with its clock for this much real time. */
	protected static void pass(long millis) {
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
		long end = System.currentTimeMillis() + 40000;
		while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
			pass(200);
		}
		waitFor(cond);
	}

	/** The box's own list (relay path, e.g. "gettimer.asp"), read as the app would with an empty verid. */
	protected String boxList(String page) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + StaticDatas.ServerIP + "/" + page).openConnection();
			c.setDoOutput(true);
			String form = "verid=&nam=" + BOX_ID + "&mac=" + BOX_ID + "&pwd=" + URLEncoder.encode(BOX_PASSWORD, "UTF-8");
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
