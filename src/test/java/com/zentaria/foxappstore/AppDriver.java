/*
 * Lets app tests run the store app as a device would. device() mounts the SD card, pauses frame
 * scheduling and resets the app's process-wide statics, so it comes before a test starts its first
 * activity. After that, waitFor and idleFor move the main looper's clock, start, launch and show
 * build activities and idle past their first frame, and texts, find and screenshot inspect the
 * window. install and uninstall change the shadow package manager and then hand the package
 * broadcast straight to the receivers that listen for its action.
 */
package com.zentaria.foxappstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.zentaria.foxappstoreHelper.AppInstallReceiver;
import com.zentaria.foxappstoreHelper.DownloadStartWork;
import com.zentaria.foxappstoreHelper.ListViewAdapter;
import com.zentaria.foxappstoreHelper.UserSetState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app under Robolectric as a device would: its storage, its main looper, the activities it starts. */
public class AppDriver {

	/**
	 * The device's part: the SD card is there, and frames come as time passes. Robolectric otherwise
	 * draws the next frame at once, so a screen that keeps asking for frames never lets the looper idle.
	 */
	public static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowChoreographer.setPaused(true);
		freshProcess();
	}

	/** Each test runs as a newly started app: the statics the app keeps for its process start over. */
	static void freshProcess() {
		// Each static goes back to its starting value, so a download, install or choice left by an
		// earlier test doesn't carry into the next one.
		AppInstallReceiver.isInstall = AppInstallReceiver.isUninstall = false;
		AppInstallReceiver.installPackageName = AppInstallReceiver.uninstallPackageName = null;
		ListViewAdapter.chosePackageName = null;
		ListViewAdapter.downMap = ListViewAdapter.installMap = null;
		ListViewAdapter.buttonInstallPosition = -1;
		ViewPageActivity.isAppDownOrInstall = false;
		ViewPageActivity.changPackageName = ViewPageActivity.changPackageNameState = null;
		DownloadStartWork.downData.clear();
		DownloadStartWork.downDataFinish.clear();
		// These fields are set through reflection because they are private. Clearing instance
		// drops the DownloadStartWork object an earlier test made.
		org.robolectric.util.ReflectionHelpers.setStaticField(DownloadStartWork.class, "instance", null);
		org.robolectric.util.ReflectionHelpers.setStaticField(ExtractFragment.class, "emptyPosterCount", 1);
		org.robolectric.util.ReflectionHelpers.setStaticField(UserSetState.class, "appUpdateInfo", true);
		// Every listed user setting starts off; only appUpdateInfo starts on.
		for (String setting : new String[] { "appUpdateAuto", "appInstall", "appPakegeDel", "appSaveFlow" }) {
			org.robolectric.util.ReflectionHelpers.setStaticField(UserSetState.class, setting, false);
		}
	}

	/** Runs the main looper, the clock going on, until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition) {
		// Each step lets 10 ms pass on the sandbox's clock too, as it does outside.
		for (int step = 0; step < 1000 && !condition.getAsBoolean(); step++) {
			// idleFor moves the looper's clock 10 ms and runs what is due, while sleep gives
			// background threads real time. At most 1000 steps, about 10 s.
			idleFor(10);
			sleep(10);
		}
		idleFor(20); // and a frame more, so what came is laid out
		// Returns the result instead of asserting, so the caller decides what a timeout means.
		return condition.getAsBoolean();
	}

	public static void idleFor(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The next activity the given one started, waiting for it as long as a timer may take. */
	public static Intent nextStarted(Activity activity) {
		// Peeking leaves the intent queued while waiting; getNextStartedActivity then takes it
		// off.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Starts the activity an intent names, as the system would. */
	public static Activity start(Intent intent) {
		return launch(intent).get();
	}

	/** Starts the activity an intent names and hands back its lifecycle, as the system holds it. */
	@SuppressWarnings("unchecked")
	public static ActivityController<? extends Activity> launch(Intent intent) {
		try {
			// Needs an intent with an explicit component. The class is loaded by that name, and
			// the intent is passed on so the activity sees its extras.
			return shown(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts an activity as the launcher does, once its first frame is drawn. */
	public static <T extends Activity> T show(Class<T> type) {
		return shown(Robolectric.buildActivity(type)).get();
	}

	static <T extends Activity> ActivityController<T> shown(ActivityController<T> controller) {
		// setup takes the activity through create, start and resume and makes it visible. Frames
		// are paused, so 20 ms of idling lets the first frame draw.
		controller.setup();
		idleFor(20);
		return controller;
	}

	/** The texts the view shows, in drawing order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Hidden and gone views are skipped with their whole subtree, and empty texts are skipped
		// too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Saves a PNG of the activity's window under target/screens/. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// At least 1 by 1, because a window not yet laid out has zero size and createBitmap
		// rejects that.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		// The path is relative to the working directory, and parent folders are made as needed.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The first view of the given type in the tree. */
	public static View find(View view, Class<?> type) {
		// Depth first in child order, and the given view itself can be the match.
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The device's part of an install: the package manager holds the package, can launch it, and broadcasts PACKAGE_ADDED. */
	public static void install(String packageName) {
		android.content.Context app = RuntimeEnvironment.getApplication();
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Both source paths point at an apk under /data/app for the package.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/" + packageName + ".apk";
		shadowOf(app.getPackageManager()).installPackage(info);
		android.content.ComponentName main = new android.content.ComponentName(packageName, packageName + ".Main");
		// A Main activity with a MAIN/LAUNCHER filter, so that looking up a launch intent for the
		// package finds one.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + packageName)));
	}

	/** The device's part of an uninstall: the package is gone, and PACKAGE_REMOVED says so. */
	public static void uninstall(String packageName) {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The package is removed before the broadcast, so receivers already find it gone.
		shadowOf(app.getPackageManager()).removePackage(packageName);
		deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:" + packageName)));
	}

	/**
	 * The system hands a package broadcast to the receivers the manifest declares for its action.
	 * Robolectric keeps their actions but drops their <data android:scheme="package"/>, so its own
	 * sendBroadcast would match none of them.
	 */
	static void deliver(Intent intent) {
		for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Only the action is matched, so every receiver registered for it is called directly,
			// on the calling thread, and none is filtered by data.
			if (receiver.intentFilter.matchAction(intent.getAction())) {
				receiver.broadcastReceiver.onReceive(RuntimeEnvironment.getApplication(), intent);
			}
		}
	}
}
