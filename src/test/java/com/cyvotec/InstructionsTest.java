/*
 * Walks the six-page installation guide from two starts. On a first launch Appstart finishes into
 * the guide, whose last button opens LoginActivity. From row 0 of the settings list the same guide
 * only finishes, starting nothing. swipeToEnd checks the guide's pages and presses its button for
 * both starts.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.cyvotec.activity.Appstart;
import com.cyvotec.activity.InstructionsActivity;
import com.cyvotec.activity.IntroductionActivity;
import com.cyvotec.activity.LoginActivity;
import com.cyvotec.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The installation guide, from the first launch and from the settings row 0. */
public class InstructionsTest extends BoxTest {

	@Test
	public void guideOpensLoginOnFirstLaunchAndReturnsFromSettings() {
		// No first-launch mark is set here, so Appstart goes to the guide instead of the login.
		Appstart start = Robolectric.buildActivity(Appstart.class).setup().get();
		waitFor(() -> start.isFinishing());
		InstructionsActivity guide = swipeToEnd(shadowOf(start).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		IntroductionActivity settings = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
		ListView rows = settings.findViewById(R.id.introductionview_list);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.introduction_itemselect).performClick();
		guide = swipeToEnd(shadowOf(settings).getNextStartedActivity());
		// Opened from settings, the guide finishes without starting a screen, which returns the
		// user to the settings list.
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	/** Opens the guide, swipes through its six pages and presses the last page's button. */
	private InstructionsActivity swipeToEnd(Intent intent) {
		assertEquals(InstructionsActivity.class.getName(), intent.getComponent().getClassName());
		InstructionsActivity guide = Robolectric.buildActivity(InstructionsActivity.class, intent).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewpager);
		assertEquals(6, pager.getAdapter().getCount());
		for (int i = 1; i < 6; i++) {
			// Pages are set without animation, one at a time up to index 5, the last of the six.
			pager.setCurrentItem(i, false);
			waitFor(() -> true);
		}
		assertEquals(5, pager.getCurrentItem());
		// The search is depth-first through the pager's attached pages, and the first Button found
		// is pressed; this assumes that among the pages the pager holds, only the last one has a
		// Button.
		button(pager).performClick();
		assertTrue(guide.isFinishing());
		return guide;
	}

	private static Button button(View v) {
		if (v instanceof Button) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
