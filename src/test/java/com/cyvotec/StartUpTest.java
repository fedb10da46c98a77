package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyvotec.activity.Appstart;
import com.cyvotec.activity.InstructionsActivity;
import com.cyvotec.activity.MainActivity;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.DeviceData;
import com.cyvotec.toole.Tooles;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartUpTest extends BoxTest {

	@Test
	public void firstLaunchOpensTheGuide() {
		Appstart start = Robolectric.buildActivity(Appstart.class).setup().get();
		waitFor(() -> start.isFinishing());
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(InstructionsActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void savedLoginLogsIntoTheBoxFoundOnTheLan() {
		app.getSharedPreferences("count", 0).edit().putInt("count", 1).commit();
		DeviceData saved = new DeviceData();
		saved.setLoginId(BOX_ID);
		saved.setPasswork(BOX_PASSWORD);
		saved.setName("家");
		Tooles.saveLoginData(saved, app);
		ActivityController<Appstart> c = Robolectric.buildActivity(Appstart.class).setup();
		runSearchService();
		waitFor(() -> c.get().isFinishing());
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("LAN", StaticDatas.WanORLan);
		assertTrue(StaticDatas.deviceData.isOnline());
	}
}
