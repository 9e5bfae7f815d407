/*
 * Keeps the single application object in a static field set in onCreate, plus a list that each
 * screen adds itself to in its own onCreate. exit finishes each listed activity in the order it
 * was added and then empties the list.
 */
package com.alvilix.manggdj;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序: 记录打开的Activity, 退出时全部关闭
 */
public class ClientApplication extends Application {
	private static ClientApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
	}

	public static ClientApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有添加过的Activity
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
