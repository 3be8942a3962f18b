/*
 * Process-wide registry of open activities in the order they were pushed, used to close activities
 * by class or all at once and to find the newest one not yet finishing. Activities are added with
 * pushOneActivity and should be removed with popOneActivity(Activity) when destroyed. Every bulk
 * method walks a snapshot from copy, so removing or finishing entries during the loop is allowed.
 */
package com.weltelor.chenaxiu.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * activity 栈管理
 */
public class ActivityManager {

	private static ActivityManager instance;
	/**
	 * Holds strong references; an activity never popped stays here after it is destroyed.
	 */
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void pushOneActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 移出栈（activity 销毁时调用）
	 */
	public void popOneActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 关闭并移出该类的 activity
	 */
	public void popOneActivity(Class<?> cls) {
		// Iterates a snapshot because removing from activityStack while iterating it directly
		// would throw ConcurrentModificationException.
		for (Activity activity : copy()) {
			// Exact class match, so subclasses of cls are left alone.
			if (activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	/**
	 * 关闭除该类以外的所有 activity
	 */
	public void popOtherActivity(Class<?> cls) {
		for (Activity activity : copy()) {
			if (!activity.getClass().equals(cls)) {
				activityStack.remove(activity);
				activity.finish();
			}
		}
	}

	/**
	 * 该类的 activity 是否还在（未关闭）
	 */
	public boolean isexist(Class<?> cls) {
		for (Activity activity : copy()) {
			// An activity that is finishing but not yet popped counts as gone.
			if (activity.getClass().equals(cls) && !activity.isFinishing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 栈顶（最后打开且未关闭）的 activity，没有时返回 null
	 */
	public Activity getLastActivity() {
		List<Activity> activities = copy();
		// Walks from newest to oldest and skips finishing entries, so the result is the most
		// recently pushed live activity.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing()) {
				return activities.get(i);
			}
		}
		return null;
	}

	public void finishAllActivity() {
		for (Activity activity : copy()) {
			activity.finish();
		}
		// Cleared after finishing, so later popOneActivity calls from onDestroy find nothing left
		// to remove.
		activityStack.clear();
	}

	private List<Activity> copy() {
		return new ArrayList<Activity>(activityStack);
	}
}
