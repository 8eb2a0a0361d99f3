/*
 * Checks the CommonUtils helpers and JsonHelper under Robolectric. It covers AppManager's shared
 * activity list and how closing, removing and going home change it, date conversion and weekday
 * names in a fixed time zone, query-string joining, the system delete intent, and JSON turned into
 * string-valued maps and lists. Each test builds its own activities. Only the AppManager test
 * shares state across tests, and it clears that first.
 */
package com.brasavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.brasavel.CommonUtils.AppManager;
import com.brasavel.CommonUtils.DateUtils;
import com.brasavel.CommonUtils.MapHelper;
import com.brasavel.CommonUtils.Uninstall;
import com.brasavel.jsonHelper.JsonHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

	public static class DetailActivity extends Activity {
	}

	@Test
	public void appManagerKeepsTheActivityList() {
		AppManager manager = AppManager.getInstance();
		List<Activity> list = manager.getActivities();
		// The manager hands back its own list, not a copy, so clearing it drops activities left by
		// other tests, and the asserts below read the live list.
		list.clear();
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		ListActivity previous = Robolectric.buildActivity(ListActivity.class).setup().get();
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
		manager.addActivity(home);
		manager.addActivity(previous);
		// Adding detail while naming ListActivity puts detail before that entry and finishes it:
		// the list goes from [home, previous] to [home, detail, previous].
		manager.addActivityClosePreActivity(detail, ListActivity.class);
		assertEquals(Arrays.asList(home, detail, previous), list);
		assertTrue(previous.isFinishing());

		ActivityManager am = (ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(home, DetailActivity.class);
		// The current activity is the one matching the top task's component. The shadowed task
		// reports DetailActivity on top, so detail is expected even though previous is last in the
		// list.
		shadowOf(am).setTasks(Arrays.asList(task));
		assertSame(detail, manager.getCurrActivity());

		// The last entry, previous, is dropped, leaving [home, detail].
		manager.removeCurrentActivity();
		assertEquals(Arrays.asList(home, detail), list);
		// Going home finishes detail but leaves home running.
		manager.goHome();
		assertTrue(detail.isFinishing());
		assertFalse(home.isFinishing());
	}

	@Test
	public void dateUtilsConvertsAndNamesTheWeekday() {
		// The default zone is fixed so that the parsed millis and the weekday come out the same on
		// any machine. Adding 24 hours moves the name from 星期天 to 星期一.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		long time = DateUtils.stringToDate("2014-03-09 08:30", "yyyy-MM-dd HH:mm");
		assertEquals("2014/03/09 08:30", DateUtils.dateToString(time, "yyyy/MM/dd HH:mm"));
		assertEquals("星期天", DateUtils.getChinessWeekName(time));
		assertEquals("星期一", DateUtils.getChinessWeekName(time + 24 * 3600 * 1000L));
		long before = System.currentTimeMillis();
		// An unparsable string gives a time no earlier than the call, that is, the current time,
		// instead of throwing.
		assertTrue(DateUtils.stringToDate("not a date", "yyyy-MM-dd") >= before);
	}

	@Test
	public void mapHelperJoinsParameters() {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// An empty map joins to an empty string. The LinkedHashMap keeps insertion order, so the
		// pairs join as pageIndex then searchKey.
		assertEquals("", MapHelper.mapToUrlParms(map));
		map.put("pageIndex", 2);
		map.put("searchKey", "fox");
		assertEquals("pageIndex=2&searchKey=fox", MapHelper.mapToUrlParms(map));
	}

	@Test
	public void uninstallAsksTheSystemToDeleteThePackage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new Uninstall(activity, "com.example.game").uninstall();
		// Uninstall starts an ACTION_DELETE activity whose data is the package name under the
		// package: scheme.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals("package:com.example.game", intent.getDataString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void jsonHelperFillsTheMapWithStringsMapsAndLists() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("kept", "yes");
		// Entries already in the map stay. Numbers and booleans become strings (12 becomes "12"),
		// arrays become lists of HashMaps, and nested objects become HashMaps, down to any depth.
		JsonHelper.jsonObjectToMap(new JSONObject("{\"recordCount\":12,\"hasValue\":true,"
				+ "\"data\":[{\"id\":\"3\",\"sub\":{\"n\":1.5}}],\"info\":{\"msg\":\"ok\"}}"), map);
		assertEquals("yes", map.get("kept"));
		assertEquals("12", map.get("recordCount"));
		assertEquals("true", map.get("hasValue"));
		List<Map<String, Object>> data = (List<Map<String, Object>>) map.get("data");
		assertTrue(data.get(0) instanceof HashMap);
		assertEquals("3", data.get(0).get("id"));
		assertEquals("1.5", ((Map<String, Object>) data.get(0).get("sub")).get("n"));
		assertEquals("ok", ((HashMap<String, Object>) map.get("info")).get("msg"));
	}
}
