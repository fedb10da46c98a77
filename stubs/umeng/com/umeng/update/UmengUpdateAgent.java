package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Umeng update SDK, which no registry serves. It has only the calls that the app
 * makes, and there is never an update: update() stays silent and forceUpdate() says so.
 */
public class UmengUpdateAgent {

	/**
	 * Ignores onlyWifi, while Umeng's SDK applies it to update checks.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
		Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
	}
}
