package com.cyvotec.gesturespassword;

import android.content.Context;

/** SKELETON: to be written. */
public class ScreenUtils {
	public static int[] getScreenDispaly(Context context) { return new int[] { 480, 800 }; }
}
