/*
 * Reads the display size in pixels from the resources' DisplayMetrics and returns it as a
 * two-element array, width first.
 */
package com.cyvotec.gesturespassword;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size helper for the gesture screens.
 */
public class ScreenUtils {

	/**
	 * @return {width, height} of the screen in px
	 */
	public static int[] getScreenDispaly(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
