/*
 * Base screen that follows whether the whole app has gone to the background. onStop checks whether
 * a process named like the package is in the foreground, and if it is not, it marks this instance
 * inactive and stops StaticDatas.mainActivity. The next onResume of that same instance starts it
 * again. StaticDatas.isActive is updated from this instance on every stop and resume.
 */
package com.cyvotec.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.cyvotec.common.StaticDatas;

import java.util.List;

public class BaseActivity extends Activity{

	/**
	 * Held per instance, so only the screen that saw the app leave the foreground restarts
	 * mainActivity on resume.
	 */
	private boolean isActive=true;
	
	@Override
	protected void onStop() {
		super.onStop();
		boolean isForeground=isAppOnForeground();//判断程序是否在前台进行
		if(!isForeground){
			isActive=false;
			if(StaticDatas.mainActivity!=null) StaticDatas.mainActivity.stop();
		}
		
		StaticDatas.isActive=isActive;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!isActive){
			isActive=true;
			if(StaticDatas.mainActivity!=null) StaticDatas.mainActivity.start();
		}
		
		StaticDatas.isActive=isActive;
	}
	
	/***********************判断程序是否在前台进行*start********************/
	
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		// A null process list is treated as being in the background.
		if (appProcesses == null)
			return false;

		// The app counts as in the foreground only when the process named after the package has
		// IMPORTANCE_FOREGROUND.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}
	/***********************判断程序是否在前台进行*end********************/
}
