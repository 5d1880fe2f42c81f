/*
 * Keeps one shared list of pushed activities so clearStack can finish them all at once;
 * getInstance creates the list lazily under a lock.
 */
package com.evnenor.phone.designer.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开过的 Activity, 以便一次全部关闭
 */
public class OtherActivityManager {

	private static OtherActivityManager instance;
	private List<Activity> activityStack = new ArrayList<Activity>();

	private OtherActivityManager() {
	}

	public static synchronized OtherActivityManager getInstance() {
		if (instance == null) {
			instance = new OtherActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		// Duplicates are allowed, and each activity stays referenced until clearStack runs.
		activityStack.add(activity);
	}

	/**
	 * 关闭所有记录的 Activity 并清空
	 */
	public void clearStack() {
		for (Activity activity : activityStack) {
			// Activities that are already finishing are skipped.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
