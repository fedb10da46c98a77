/*
 * Opens the limit screen from home button 5, chooses the kitchen line and sets its power limit on
 * the MaxPowerView wheels. The test then saves a new name and limit on the relay path. It checks
 * the box's own reading, the app's node names and its reading, all of which must follow the
 * SWITCHSET command.
 */
package com.cyvotec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvotec.activity.LimitActivity;
import com.cyvotec.activity.R;
import com.cyvotec.common.StaticDatas;
import com.cyvotec.model.ChannelData;
import com.cyvotec.view.MaxPowerView;
import com.cyvotec.view.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A line's name and power limit, picked on the MaxPowerView wheels and sent in SWITCHSET. */
public class LimitTest extends LoggedInTest {

	/** Opens the limit screen on the kitchen line and turns the picker's wheels to these digits. */
	static LimitActivity pick(LoggedInTest t, String digits) {
		// Shared with ControlFaultTest, so it takes the test instance for its session and screen
		// helpers.
		LimitActivity limit = t.openFromHome(5, LimitActivity.class);
		View grid = limit.findViewById(R.id.limtview_list);
		waitFor(() -> cell(grid, "厨房") != null);
		cell(grid, "厨房").performClick();
		limit.maxPowerAction(null);
		MaxPowerView picker = (MaxPowerView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The picker has one wheel per digit, so the length of digits must match its wheel count.
		assertEquals(digits.length(), picker.getChildCount());
		for (int i = 0; i < digits.length(); i++) {
			((WheelView) ((ViewGroup) picker).getChildAt(i)).setCurrentItem(digits.charAt(i) - '0');
		}
		press(YES);
		return limit;
	}

	@Test
	public void renameAndLimitALineOnTheRelayPath() {
		logIn(false);
		LimitActivity limit = pick(this, "3000");
		assertEquals("3000瓦", ((TextView) limit.findViewById(R.id.limit_maxpower)).getText().toString());
		((EditText) limit.findViewById(R.id.limit_chnodename)).setText("厨房插座");
		limit.saveAction(null);
		waitForToast("修改成功");
		String box = boxPage("getrealtime.asp");
		// The box must store the new name and mxgg 3000 on channel 2; (?s) lets .* span the page's
		// line breaks.
		assertEquals(true, box.matches("(?s).*<channel id=\"2\" name=\"厨房插座\".*mxgg=\"3000\".*"));
		waitFor(() -> "厨房插座".equals(StaticDatas.nodeDatas.get("2")));
		ChannelData kitchen = StaticDatas.realTimeData.getDatas().get(1);
		assertEquals("3000", kitchen.getMxgg());
	}
}
