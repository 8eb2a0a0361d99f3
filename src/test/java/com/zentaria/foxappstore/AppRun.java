/*
 * Follows the app's real launch path screen by screen. It shows StartActivity, launches whatever
 * activity that screen starts, and, when that is RecommendActivity, presses Back and follows the
 * next started activity to a list screen. Each screen passes through show, which lets the looper
 * settle before the capture and the text dump.
 */
package com.zentaria.foxappstore;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app from StartActivity as the device would, follows each activity it
 * starts, prints the texts each screen shows and saves a PNG of each under target/screens/.
 * Run by the README's start command (start.sh), which starts the store server stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppRun {

	@Test
	public void run() throws Exception {
		AppDriver.device();
		Activity screen = AppDriver.show(StartActivity.class);
		show(screen, "1-start");
		Intent next = AppDriver.nextStarted(screen);
		screen = AppDriver.start(next);
		show(screen, "2-" + screen.getClass().getSimpleName());
		// Only a RecommendActivity leads on to a third screen. Any other second screen ends the
		// run after its capture.
		if (screen instanceof RecommendActivity) {
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen = AppDriver.start(AppDriver.nextStarted(screen));
			android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.pageview_listView);
			// Rows arrive asynchronously, so the capture waits for more than three attached
			// children and then for one more second.
			AppDriver.waitFor(() -> list.getChildCount() > 3);
			AppDriver.sleep(1000);
			show(screen, "3-" + screen.getClass().getSimpleName());
		}
	}

	private static void show(Activity screen, String name) throws Exception {
		// Idling first lets posted layout and adapter work run, so the screenshot and the printed
		// texts both reflect the settled screen.
		AppDriver.idleFor(100);
		System.out.println("== " + screen.getClass().getSimpleName() + " (" + AppDriver.screenshot(screen, name) + ")");
		for (String text : AppDriver.texts(screen.getWindow().getDecorView())) {
			System.out.println("   " + text);
		}
	}
}
