/*
 * Keeps a static, synchronized stack of open activities plus a separately set current activity.
 * pushActivity moves an activity to the top without duplicating it, and the finish methods pop
 * from the top, finishing each one, until the stack is empty, a null entry is met or, for
 * finishUntil, the wanted class is on top.
 */
package app.stack;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

public class ActivityStack {
	private static Activity currentActivity = null; // 当前Acitivity
	private static final Stack<Activity> activityStack = new Stack<>();

	public static synchronized void setCurrentActivity(Activity activity) {
		ActivityStack.currentActivity = activity;
	}

	public static synchronized Activity getCurrentActivity() {
		return currentActivity;
	}

	public synchronized static void finishAll() {
		while (true) {
			if (activityStack.size() < 1) {
				break;
			}

			Activity curActivity = activityStack.lastElement();
			if (null == curActivity) {
				break;
			}

			curActivity.finish();
			// remove(Object) drops the first equal entry; because pushActivity keeps entries
			// unique, that is the top one just finished.
			activityStack.remove(curActivity);
		}
	}

	/**
	 * 结束指定类名的Activity之上的Activity
	 *
	 * @param cls 指定一个Activity的类名
	 */
	public synchronized static void finishUntil(Class<?> cls) {
		if (null == cls) {
			return;
		}

		while (true) {
			if (activityStack.size() < 1) {
				break;
			}

			Activity curActivity = activityStack.lastElement();
			// 保留指定类名的一个Activity
			if (curActivity == null || curActivity.getClass().equals(cls)) {
				break;
			}

			curActivity.finish();
			activityStack.remove(curActivity);
		}
	}

	public synchronized static void pushActivity(Activity act) {
		if (act != null) {
			// Removing first and then adding moves an existing activity to the top instead of
			// keeping two entries.
			if (activityStack.contains(act)) {
				activityStack.remove(act);
			}
			activityStack.add(act);
		}
	}

	public synchronized static void removeActivity(Activity activity) {
		if (activityStack.size() < 1) {
			return;
		}
		if (null == activity) {
			return;
		}

		for (Activity act : activityStack) {
			if (act.equals(activity)) {
				activityStack.remove(act);
				// The break is needed: continuing the for-each after removing from the stack would
				// throw ConcurrentModificationException.
				break;
			}
		}
	}
}
