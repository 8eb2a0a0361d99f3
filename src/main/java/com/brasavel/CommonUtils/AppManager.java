/*
 * Keeps one shared register of open activities, oldest first, so screens can be looked up,
 * reordered or finished together. Activities are appended as they open and the newest is removed
 * on back; goHome and exit finish them in bulk. It also stores one pending Intent and hands out
 * the shared image memory cache, and it logs the class names in the list after most changes.
 */
package com.brasavel.CommonUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.brasavel.cache.ImageMemoryCache;

import java.util.LinkedList;
import java.util.List;

public class AppManager extends Application {
	protected static AppManager instance;
	protected ImageMemoryCache imageMemoryCache;
	/**
	 * Index 0 is the first activity added, and the last element is treated as the current one.
	 */
	protected List<Activity> activityList = new LinkedList<Activity>();
	protected Intent lastCloseIntent = null;

	protected AppManager() {
	}

	/**
	 * 返回单例
	 */
	public static AppManager getInstance() {
		// Created lazily on the first call; later calls return the same object.
		if (instance == null)
			instance = new AppManager();
		return instance;
	}

	public ImageMemoryCache getImageMemoryCache() {
		imageMemoryCache = ImageMemoryCache.getInstance();
		return imageMemoryCache;
	}

	@SuppressLint("NewApi")
	public void addActivity(Activity act) {

		activityList.add(act);
		Log.i(FSHConstant.LOG_TAG, "------------------新打开------------------------");
		for (Activity obj : activityList) {
			Log.i(FSHConstant.LOG_TAG, obj.getClass().getName());
		}
		Log.i(FSHConstant.LOG_TAG, "---------------------------------------------");

	}

	public Activity getCurrActivity() {
		if (activityList.size() <= 0) {
			return null;
		}
		// Any recorded activity can serve as the Context for the system service, so the first one
		// is used. The top activity of the most recent task is then matched to a recorded one by
		// class name, returning the first match or null.
		ActivityManager am = (ActivityManager) activityList.get(0)
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
		if (rti != null) {
			ComponentName cn = rti.get(0).topActivity;
			String cln = cn.getClassName();
			for (Activity obj : activityList) {

				String objClassName = obj.getClass().getName();

				if (objClassName.equals(cln)) {
					Log.i("--", "");
					return obj;
				}
			}
		}
		return null;

	}

	/**
	 *
	 * 隐藏了上一个activity，该上一个acticity要做finish处理
	 * 
	 * @param act
	 * @param preActClass
	 *            ：上一个activity的类型
	 */
	public void addActivityClosePreActivity(Activity act, Class<?> preActClass) {
		activityList.add(act);
		int len = activityList.size();
		// Reorders only when the activity just before the new one has the given class. For
		// example, [A, P, C] with class P becomes [A, C, P], and P is finished but stays last in
		// the list.
		if (len >= 2) {
			int listPreIndex = len - 2;
			int listCurrIndex = len - 1;
			Activity listPreActivity = activityList.get(listPreIndex);
			Activity listCurrActivity = activityList.get(listCurrIndex);
			String listPrevClassName = listPreActivity.getClass().getName();
			String prevClassName = preActClass.getName();
			if (listPrevClassName.equals(prevClassName)) {
				activityList.remove(listPreActivity);
				activityList.remove(listCurrActivity);
				activityList.add(listCurrActivity);
				activityList.add(listPreActivity);
				listPreActivity.finish();
			}
		}
		Log.i(FSHConstant.LOG_TAG, "------------------新打开------------------------");
		for (Activity obj : activityList) {
			Log.i(FSHConstant.LOG_TAG, obj.getClass().getName());
		}
		Log.i(FSHConstant.LOG_TAG, "---------------------------------------------");
	}

	/**
	 * 返回已记录的activity列表
	 */
	public List<Activity> getActivities() {
		// Returns the live list, so changes made by callers alter this register.
		return activityList;
	}

	/**
	 * 设置上次关闭时,需要跳转的activity
	 * 
	 * @param intent
	 */
	public void setLastCloseIntent(Intent intent) {
		if (intent != null) {
			Log.i(FSHConstant.LOG_TAG, "------>>>>>>>设置最后关闭的意图>>>:::"
					+ intent.getClass().getName() + ":::>>>-----");
		} else {
			Log.i(FSHConstant.LOG_TAG, "------>>>>>>>设置最后关闭的意图>>>:::暂无:::>>>-----");
		}
		this.lastCloseIntent = intent;
	}

	public Intent getLastCloseIntent() {
		if (lastCloseIntent != null) {
			Log.i(FSHConstant.LOG_TAG, "------>>>>>>>获取最后关闭的意图>>>:::"
					+ lastCloseIntent.getClass().getName() + ":::>>>-----");
		} else {
			Log.i(FSHConstant.LOG_TAG, "------>>>>>>>获取最后关闭的意图>>>:::暂无:::>>>-----");
		}
		return lastCloseIntent;
	}

	/**
	 * 当前activity关闭，并返回到上级
	 */
	public void removeCurrentActivity() {
		// Throws IndexOutOfBoundsException on an empty list.
		activityList.remove(activityList.size() - 1);
		Log.i(FSHConstant.LOG_TAG, "------------------返回------------------------");
		for (Activity obj : activityList) {
			Log.i(FSHConstant.LOG_TAG, obj.getClass().getName());
		}
		Log.i(FSHConstant.LOG_TAG, "-----------------------------------------------");
	}

	/**
	 * 回到主视图
	 */
	public void goHome() {
		Log.i(FSHConstant.LOG_TAG, "------------------goHome----------------");
		// Finishes every activity except index 0, from newest down; the list itself is left as it
		// was.
		for (int i = activityList.size() - 1; i > 0; i--) {
			Activity activity = activityList.get(i);
			Log.i(FSHConstant.LOG_TAG,
					"------关闭：" + activity.getClass().getName() + "-------");
			activity.finish();
		}
		Log.i(FSHConstant.LOG_TAG, "----------goHome 关闭前的activity--------------");
		for (Activity obj : activityList) {
			Log.i(FSHConstant.LOG_TAG, obj.getClass().getName());
		}
		Log.i(FSHConstant.LOG_TAG, "----------------------------------------------");
		// Clears the pending Intent as well.
		setLastCloseIntent(null);
	}

	/**
	 * 结束当前程序
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Terminates the process after asking each activity to finish; the list is not cleared.
		System.exit(0);
	}
}
