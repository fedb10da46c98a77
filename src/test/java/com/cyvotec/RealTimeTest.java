/*
 * Logs in on the LAN, opens the real-time screen from home button 2 and taps the 厨房 line once the
 * workers have filled the list. The test then checks the line's readings, its two appliances and
 * their state, and the cache files and StaticDatas maps that the realtime and appliance workers
 * write.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cyvotec.activity.R;
import com.cyvotec.activity.RealTimeActivity;
import com.cyvotec.common.StaticDatas;

import org.junit.Test;

import java.io.File;

/** The real-time screen with the workers that feed it (realtime, appliances), on the LAN path. */
public class RealTimeTest extends LoggedInTest {

	private static String text(RealTimeActivity r, int id) {
		return ((TextView) r.findViewById(id)).getText().toString();
	}

	@Test
	public void readingsOfALineAndItsAppliances() {
		logIn(true);
		RealTimeActivity r = openFromHome(2, RealTimeActivity.class);
		View list = r.findViewById(R.id.realtime_list);
		// The list is filled by the workers after the screen opens, so the test waits until the 厨房
		// cell exists.
		waitFor(() -> cell(list, "厨房") != null);
		cell(list, "厨房").performClick();
		assertEquals("厨房", text(r, R.id.realtime_name));
		assertEquals("430", text(r, R.id.realtime_ap));
		assertEquals("221", text(r, R.id.realtime_av));
		assertEquals("冰箱", text(r, R.id.realtime_tree_text2));
		assertEquals("电饭煲", text(r, R.id.realtime_tree_text1));
		assertTrue(text(r, R.id.realtime_tree_power2).startsWith("已开启"));

		// Both workers cache per box, in files named after the box id.
		String cache = StaticDatas.baseSaveUrl + "/Cache/";
		assertTrue(new File(cache + "realTime_" + BOX_ID).length() > 0);
		assertTrue(new File(cache + "electricApp_" + BOX_ID).length() > 0);
		// nodeDatas maps the line's infoId 2 to its name, and channelEleAppDatas holds its two
		// appliances, the ones shown above.
		assertEquals("厨房", StaticDatas.nodeDatas.get("2"));
		assertEquals(2, StaticDatas.channelEleAppDatas.get("2").size());
	}
}
