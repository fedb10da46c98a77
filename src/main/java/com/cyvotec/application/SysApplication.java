/*
 * Keeps a process-wide list of open screens. The screens shown here add themselves in onCreate and
 * remove themselves in onDestroy, and exit finishes every one still listed.
 */
package com.cyvotec.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面管理: the screens that are open, so that exit can close them all. The process stays, so a
 * screen opened after exit (the login after a failed gesture) still runs.
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exit() {
		// Loops over a copy, because finishing a screen can lead to removeActivity changing the
		// list during the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Clearing also drops screens whose onDestroy has not run yet, so their later
		// removeActivity finds nothing to remove.
		activities.clear();
	}
}
