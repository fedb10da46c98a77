/*
 * Checks the energy screen opened from home button 9. Its list is filled from the Power worker's
 * fetch, and the fetch is also cached under the box id. The phone clock is set first, so the month
 * and year splits are computed from a fixed date.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotec.activity.ElectricityActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;

import org.junit.Test;

import java.io.File;
import java.time.ZonedDateTime;
import java.time.ZoneOffset;

/** The energy figures of each line, from the Power worker's fetch. */
public class ElectricityTest extends LoggedInTest {

	@Test
	public void homeButtonShowsLastMonthThisMonthAndThisYearPerLine() {
		// The phone's clock (Robolectric's starts in 1970): mid-March, so last month is February and
		// this year has two months before it.
		SystemClock.setCurrentTimeMillis(ZonedDateTime.of(2025, 3, 15, 12, 0, 0, 0, ZoneOffset.ofHours(8)).toInstant().toEpochMilli());
		logIn(false);
		ElectricityActivity screen = openFromHome(9, ElectricityActivity.class);
		ListView list = screen.findViewById(R.id.electricity_list);
		// The adapter appears only after electricityData has been fetched, so the test waits on
		// both before reading a row.
		waitFor(() -> screen.electricityData != null && list.getAdapter() != null);

		// Row 0, second cell: line 2 厨房, meter 1520.4 kWh, 85.2 kWh a month; the box puts the end
		// of February at 1477.8 and the end of 2024 at 1307.4.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("厨房电量(度)", ((TextView) row.findViewById(R.id.eleitem2_node)).getText().toString());
		// Last month is the monthly figure 85.2 shown rounded as "85". This month is 1520.4 −
		// 1477.8 = 42.6, shown as "43", and this year is 1520.4 − 1307.4 = 213.0, shown as "213".
		assertEquals("85", ((TextView) row.findViewById(R.id.eleitem2_lastmonth)).getText().toString());
		assertEquals("43", ((TextView) row.findViewById(R.id.eleitem2_month)).getText().toString());
		assertEquals("213", ((TextView) row.findViewById(R.id.eleitem2_year)).getText().toString());
		assertTrue(new File(StaticDatas.baseSaveUrl + "/Cache/electricity_" + BOX_ID).exists());
	}
}
