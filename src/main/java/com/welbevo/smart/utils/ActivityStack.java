/*
 * Tracks live activities in push order, so they can be looked up, finished singly or by exact
 * class, or all closed before the process exits. LoginActivity instances are never pushed, so
 * finishAll and exitApp do not finish them through this stack.
 */
package com.welbevo.smart.utils;

import android.app.Activity;

import com.welbevo.smart.activities.commons.LoginActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * <b>Class function:</b> Activity 管理类，用于Activity 管理和应用程序退出.<br>
 */
public class ActivityStack {

	private static ActivityStack instance;

	private Stack<Activity> stack = new Stack<Activity>();

	/**
	 * 单例模式
	 *
	 * @return
	 */
	public static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public void push(Activity a) {
		//login页不加入至activity栈中
		if (a instanceof LoginActivity) {
			return;
		}
		stack.add(a);
	}

	public void remove(Activity a) {
		if (stack != null && stack.size() > 0 && a != null) {
			stack.remove(a);
		}
	}

	/**
	 * 获取当前Activity（栈顶Activity）
	 */
	public Activity getTopActivity() {
		// Throws NoSuchElementException when the stack is empty.
		Activity activity = stack.lastElement();
		return activity;
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			stack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivityOfClass(Class<?> cls) {
		//遍历栈的副本，结束时会从栈中移除
		Iterator<Activity> iterator = new ArrayList<Activity>(stack).iterator();
		//遍历所有Activity
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			//获取当前Activity 所属类
			Class<?> activityCls = activity.getClass();
			//判断当前Activity 实例是否指定类
			if (activityCls.equals(cls)) {
				finishActivity(activity);
			}
		}
	}


	/**
	 * 结束所有Activity
	 */
	public void finishAll() {
		try {
			// Finishes every tracked activity first, then empties the stack in one step.
			for (int i = 0; i < stack.size(); i++) {
				if (stack.get(i) != null)
					stack.get(i).finish();
			}
			stack.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 退出应用.
	 */
	public void exitApp() {
		exitWithStatus(0);
	}

	public void exitWithStatus(int status) {
		try {
			finishAll();	
			// finishAll runs first. System.exit normally does not return, so killProcess is
			// reached only if it does.
			System.exit(status);
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
