/*
 * Keeps one process-wide list of open activities: screens add themselves with pushActivity and
 * leave with popActivity, and the list is static, so every getInstance caller shares it.
 * popAllActivityExceptOne empties the list from oldest to newest and calls finish on each activity
 * not already finishing. applictionIsDeath reports whether that list is empty.
 */
package com.pellerex.homi.common.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理
 */
public class ActivityManager {

	/**
	 * 主界面（MainTabActivity）
	 */
	public static Activity activity;

	private static Stack<Activity> activityStack = new Stack<Activity>();

	private static ActivityManager instance;

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * 界面入栈
	 */
	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 界面出栈
	 */
	public void popActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
		}
	}

	/**
	 * 关闭栈中所有界面（调用者随后自行关闭）
	 */
	public void popAllActivityExceptOne() {
		while (!activityStack.isEmpty()) {
			Activity first = activityStack.remove(0);
			if (!first.isFinishing()) {
				first.finish();
			}
		}
	}

	/**
	 * 栈中已没有界面时，应用视为已关闭
	 */
	public boolean applictionIsDeath() {
		return activityStack.isEmpty();
	}
}
