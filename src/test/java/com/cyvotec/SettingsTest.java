/*
 * Builds the settings screens and pickers directly with Robolectric. Each test clicks list rows
 * through row and checks the screen started or the result set. lines puts three lines (infoIds 2,
 * 3, 4) into StaticDatas.realTimeData for the two line pickers. The weekday and line pickers set
 * their result on every click, so the tests read it without the screen closing, except for the
 * one-line picker, which finishes.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvotec.activity.AppPasswordActivity;
import com.cyvotec.activity.ChangePasswordActivity;
import com.cyvotec.activity.ChannelActivity;
import com.cyvotec.activity.ChannelsActivity;
import com.cyvotec.activity.CycleActivity;
import com.cyvotec.activity.HelpActivity;
import com.cyvotec.activity.InstructionsActivity;
import com.cyvotec.activity.IntroductionActivity;
import com.cyvotec.activity.NetworkActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ChannelData;
import com.cyvotec.model.RealTimeData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The settings menu, the help pages, the weekdays, the one-line picker and the lines picker. */
public class SettingsTest extends BoxTest {

	/** The view with the given id in the list's row at position. */
	private static View row(Activity activity, int listId, int position, int id) {
		// Idling lets the list lay out its rows first. getChildAt counts only rows on screen, so
		// the position is made relative to the first visible one.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(listId);
		// Only rows on screen can be reached; a position scrolled out of view has no child.
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
	}

	private static void lines() {
		StaticDatas.realTimeData = new RealTimeData();
		// The rows show the lines in this order: 厨房 is row 0, 客厅 row 1 and 主卧 row 2.
		String[][] lines = { { "2", "厨房" }, { "3", "客厅" }, { "4", "主卧" } };
		for (String[] l : lines) {
			ChannelData c = new ChannelData();
			c.setInfoId(l[0]);
			c.setName(l[1]);
			StaticDatas.realTimeData.setData(c);
		}
	}

	@Test
	public void menuRowsOpenTheirScreensAndTheVersionRowChecks() {
		IntroductionActivity menu = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
		// Menu rows 0 to 4 open these screens in order; row 0 also passes type 1.
		Class<?>[] screens = { InstructionsActivity.class, NetworkActivity.class, HelpActivity.class, ChangePasswordActivity.class, AppPasswordActivity.class };
		for (int i = 0; i < screens.length; i++) {
			row(menu, R.id.introductionview_list, i, R.id.introduction_itemselect).performClick();
			Intent next = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (i == 0) {
				assertEquals(1, next.getIntExtra("type", 0));
			}
		}
		// Row 5 shows the version and, when clicked, only checks for updates, starting no screen.
		assertEquals("v1.0", ((TextView) row(menu, R.id.introductionview_list, 5, R.id.introduction_desc)).getText().toString());
		row(menu, R.id.introductionview_list, 5, R.id.introduction_itemselect).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpPagesAreSwipedInThePager() {
		IntroductionActivity menu = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
		row(menu, R.id.introductionview_list, 2, R.id.introduction_itemselect).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.helpview_pager);
		// The pager holds nine help pages, the last showing help9.
		assertEquals(9, pager.getAdapter().getCount());
		pager.setCurrentItem(8);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, pager.getCurrentItem());
		boolean last = false;
		// The pager keeps only pages near the current one as children, so the last page's image is
		// looked for among them.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView page = (ImageView) pager.getChildAt(i);
			last |= shadowOf(page.getDrawable()).getCreatedFromResId() == R.drawable.help9;
		}
		assertTrue(last);
	}

	@Test
	public void weekdaysAreReturnedInWeekOrder() {
		// Rows 1, 3 and 5 are 周一, 周三 and 周五. The given 周一,周三 ticks rows 1 and 3; clicking row 5
		// ticks it, and clicking row 1 unticks it. The result lists the days in week order, not
		// click order.
		CycleActivity cycle = Robolectric.buildActivity(CycleActivity.class, new Intent(app, CycleActivity.class).putExtra("cycles", "周一,周三")).setup().get();
		assertTrue(row(cycle, R.id.cycleview_list, 3, R.id.channels_check).isSelected());
		row(cycle, R.id.cycleview_list, 5, R.id.channels_itemselect).performClick();
		row(cycle, R.id.cycleview_list, 1, R.id.channels_itemselect).performClick();
		assertEquals(600, shadowOf(cycle).getResultCode());
		assertEquals("周三,周五", shadowOf(cycle).getResultIntent().getStringExtra("cycles"));
		assertFalse(row(cycle, R.id.cycleview_list, 1, R.id.channels_check).isSelected());
	}

	@Test
	public void allSevenDaysAreEveryDay() {
		CycleActivity cycle = Robolectric.buildActivity(CycleActivity.class, new Intent(app, CycleActivity.class).putExtra("cycles", "每天")).setup().get();
		row(cycle, R.id.cycleview_list, 0, R.id.channels_itemselect).performClick();
		// Unticking row 0 from every day leaves Monday to Saturday. Ticking it again brings back
		// all seven, which is returned as 每天.
		assertEquals("周一,周二,周三,周四,周五,周六", shadowOf(cycle).getResultIntent().getStringExtra("cycles"));
		row(cycle, R.id.cycleview_list, 0, R.id.channels_itemselect).performClick();
		assertEquals("每天", shadowOf(cycle).getResultIntent().getStringExtra("cycles"));
	}

	@Test
	public void oneLineIsPicked() {
		lines();
		// type 1 with nodeName 客厅 ticks that line's row, row 1. Clicking row 2 returns 主卧, infoId
		// 4, with code 500 and closes the picker.
		Intent start = new Intent(app, ChannelActivity.class).putExtra("type", 1).putExtra("nodeName", "客厅");
		ChannelActivity picker = Robolectric.buildActivity(ChannelActivity.class, start).setup().get();
		assertTrue(row(picker, R.id.channelview_list, 1, R.id.channel_check).isSelected());
		row(picker, R.id.channelview_list, 2, R.id.channel_itemselect).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(500, shadowOf(picker).getResultCode());
		ChannelData picked = (ChannelData) shadowOf(picker).getResultIntent().getSerializableExtra("ChannelData");
		assertEquals("4", picked.getInfoId());
	}

	@Test
	public void linesArePickedInInfoIdOrder() {
		lines();
		ArrayList<ChannelData> chosen = new ArrayList<ChannelData>();
		// 主卧, index 2, is passed as already chosen, so its row starts ticked.
		chosen.add(StaticDatas.realTimeData.getDatas().get(2));
		ChannelsActivity picker = Robolectric.buildActivity(ChannelsActivity.class, new Intent(app, ChannelsActivity.class).putExtra("checkDatas", chosen)).setup().get();
		assertTrue(row(picker, R.id.channelsview_list, 2, R.id.channels_check).isSelected());
		row(picker, R.id.channelsview_list, 0, R.id.channels_itemselect).performClick();
		// Row 1 is clicked twice, ticked then unticked, leaving 主卧 and 厨房 ticked. The result lists
		// them by infoId, 2 then 4, not in click order.
		row(picker, R.id.channelsview_list, 1, R.id.channels_itemselect).performClick();
		row(picker, R.id.channelsview_list, 1, R.id.channels_itemselect).performClick();
		assertFalse(picker.isFinishing());
		assertEquals(500, shadowOf(picker).getResultCode());
		@SuppressWarnings("unchecked")
		List<ChannelData> picked = (List<ChannelData>) shadowOf(picker).getResultIntent().getSerializableExtra("checkDatas");
		assertEquals(2, picked.size());
		assertEquals("2", picked.get(0).getInfoId());
		assertEquals("4", picked.get(1).getInfoId());
	}

	@Test
	public void linesOfOneNameAreUntickedTogether() {
		lines();
		// Rows 0 and 1 now share the name 厨房. Ticking row 0 and then clicking row 1 leaves both
		// unticked and the result empty.
		StaticDatas.realTimeData.getDatas().get(1).setName("厨房");
		ChannelsActivity picker = Robolectric.buildActivity(ChannelsActivity.class).setup().get();
		row(picker, R.id.channelsview_list, 0, R.id.channels_itemselect).performClick();
		row(picker, R.id.channelsview_list, 1, R.id.channels_itemselect).performClick();
		assertFalse(row(picker, R.id.channelsview_list, 0, R.id.channels_check).isSelected());
		assertTrue(((List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("checkDatas")).isEmpty());
	}
}
