/*
 * Checks HttpUtils and ImageCache against a local TestServer started fresh for each test. Answers
 * reach a caller's Handler as messages whose what is the caller's code on success, 500 on a server
 * error and 520 when the host can't be reached. A loading dialog closes on the answer, and
 * cancelling it suppresses the answer. Image binding falls back from memory to a file cache before
 * the network. The handler runs on the main looper, so every wait goes through TestServer.waitFor,
 * which runs that looper until the expected messages or bindings arrive.
 */
package com.brasavel;

import static com.brasavel.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.brasavel.HttpUtils.HttpUtils;
import com.brasavel.cache.ImageCache;
import com.zentaria.framwork.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HttpUtilsTest {
	private TestServer server;
	private Activity activity;
	/**
	 * Filled only on the main looper, by the handler below, and read after waitFor has run that
	 * looper.
	 */
	private final List<Message> answers = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied because the looper recycles the original once
				// handleMessage returns.
				answers.add(Message.obtain(msg));
			}
		};
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static byte[] png(int color) {
		// 40 by 30 in one colour, so tests can check the width 40 and the centre pixel (20, 15).
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static Bitmap shown(ImageView view) {
		// Null while the view shows nothing, or shows a drawable that is not a bitmap.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	@Test
	public void getDeliversTheBodyToTheCallersHandler() throws Exception {
		server.bodies.put("/list", "{\"hasValue\":\"true\"}".getBytes("UTF-8"));
		// The what of 7 comes back on success, and the message's obj is the HttpUtils itself,
		// whose getData holds the raw body bytes.
		new HttpUtils().httpGetContent(activity, server.url("/list"), handler, 7, false);
		waitFor(() -> answers.size() == 1);
		assertEquals(7, answers.get(0).what);
		assertEquals("{\"hasValue\":\"true\"}", new String(((HttpUtils) answers.get(0).obj).getData(), "UTF-8"));
	}

	@Test
	public void postSendsTheFormAndClosesItsLoadingDialogOnTheAnswer() throws Exception {
		Map<String, Object> parms = new LinkedHashMap<String, Object>();
		parms.put("userName", "张三");
		parms.put("code", 3);
		HttpUtils http = new HttpUtils();
		// The server echoes a POST body URL-decoded, so getData is expected to equal the form in
		// map order, with the Chinese value surviving the encoding. The dialog is already showing
		// when the call returns.
		http.httpPostContent(activity, server.url("/post"), parms, handler, 9, false, true);
		AlertDialog dialog = http.getDialog();
		assertTrue(dialog.isShowing());
		waitFor(() -> answers.size() == 1);
		assertEquals(9, answers.get(0).what);
		assertEquals("userName=张三&code=3", new String(http.getData()));
		// The answer both dismisses the dialog and clears the reference that getDialog returns.
		assertFalse(dialog.isShowing());
		assertNull(http.getDialog());
	}

	@Test
	public void aServerErrorGives500UnlessTheLoadingDialogWasCancelled() throws Exception {
		// The /error path answers 404 after 300 ms, and the caller gets 500 instead of its own
		// code 9.
		new HttpUtils().httpPostContent(activity, server.url("/error"), new LinkedHashMap<String, Object>(), handler, 9, false, true);
		waitFor(() -> answers.size() == 1);
		assertEquals(500, answers.get(0).what);
		HttpUtils cancelled = new HttpUtils();
		cancelled.httpPostContent(activity, server.url("/error"), new LinkedHashMap<String, Object>(), handler, 9, false, true);
		// The dialog is cancelled before the delayed answer arrives. The sleep and the wait on two
		// server hits make sure the request was answered, yet no second message is delivered.
		cancelled.getDialog().cancel();
		Thread.sleep(500);
		waitFor(() -> server.hits.get() == 2);
		assertEquals(1, answers.size());
	}

	@Test
	public void anUnreachableServerGives520() throws Exception {
		// Nothing listens on port 1 of the loopback address, so the connection fails, and both the
		// GET and the file upload report 520.
		new HttpUtils().httpGetContent(activity, "http://127.0.0.1:1/list", handler, 7, false);
		waitFor(() -> answers.size() == 1);
		assertEquals(520, answers.get(0).what);
		new HttpUtils().uploadFile(activity, File.createTempFile("upload", ".txt"), "file", "http://127.0.0.1:1/up", handler, 8, false);
		waitFor(() -> answers.size() == 2);
		assertEquals(520, answers.get(1).what);
	}

	@Test
	public void aSharedPoolServesEveryBindAndACachedProgressImageShowsAtOnce() throws Exception {
		server.bodies.put("/pool_a.png", png(Color.RED));
		server.bodies.put("/pool_b.png", png(Color.BLUE));
		// The caller's pool runs the downloads and is not shut down by HttpUtils, so the caller
		// closes it.
		java.util.concurrent.ExecutorService pool = java.util.concurrent.Executors.newFixedThreadPool(2);
		ImageView a = new ImageView(activity);
		ImageView b = new ImageView(activity);
		new HttpUtils().repeatBindImageAsynLoadCache(pool, 2, server.url("/pool_a.png"), a, false);
		new HttpUtils().repeatBindImageAsynLoadCache(pool, 2, server.url("/pool_b.png"), b, false);
		waitFor(() -> shown(a) != null && shown(b) != null);
		assertFalse(pool.isShutdown());
		pool.shutdown();

		ImageView full = new ImageView(activity);
		// The view starts invisible. pool_a.png was already fetched above, and once the view is
		// bound the progress bar is GONE and the view VISIBLE.
		full.setVisibility(android.view.View.INVISIBLE);
		com.brasavel.userControls.CircleTextProgressBar bar = new com.brasavel.userControls.CircleTextProgressBar(activity, null);
		new HttpUtils().ProgressLoadImage(activity, server.url("/pool_a.png"), full, bar, false, true, 0, 0);
		waitFor(() -> Boolean.TRUE.equals(full.getTag(R.string.imageView_isBind)));
		assertEquals(android.view.View.GONE, bar.getVisibility());
		assertEquals(android.view.View.VISIBLE, full.getVisibility());
	}

	@Test
	public void bindsAnImageFromTheNetworkThenFromMemoryAndFileCaches() throws Exception {
		server.bodies.put("/Icons/App1.PNG", png(Color.RED));
		String url = server.url("/Icons/App1.PNG");
		ImageView first = new ImageView(activity);
		new HttpUtils().repeatBindImage(url, first, true);
		// The imageView_isBind tag turns TRUE when a bitmap has been bound.
		waitFor(() -> Boolean.TRUE.equals(first.getTag(R.string.imageView_isBind)));
		assertEquals(40, shown(first).getWidth());
		assertEquals(Color.RED, shown(first).getPixel(20, 15));
		assertEquals(1, server.hits.get());

		ImageView fromMemory = new ImageView(activity);
		// A second view with the same address is bound without a new request; the hit count is
		// still checked as 1 at the end.
		new HttpUtils().repeatBindImage(url, fromMemory, true);
		waitFor(() -> Boolean.TRUE.equals(fromMemory.getTag(R.string.imageView_isBind)));
		assertEquals(Color.RED, shown(fromMemory).getPixel(20, 15));

		// Another address with the same file name shares the file cache's key (CacheHelper).
		waitFor(() -> new File(com.brasavel.CommonUtils.FSHConstant.IMAGE_CACHE_PATH, "App1_PNG").isFile());
		ImageView fromFile = new ImageView(activity);
		// Here only the file cache can answer. The extra argument changes the corners: the corner
		// pixel comes out transparent while the centre stays red.
		new HttpUtils().repeatBindImage(server.url("/elsewhere/App1.PNG"), fromFile, true, 12);
		waitFor(() -> Boolean.TRUE.equals(fromFile.getTag(R.string.imageView_isBind)));
		assertEquals(Color.RED, shown(fromFile).getPixel(20, 15));
		assertEquals(Color.TRANSPARENT, shown(fromFile).getPixel(0, 0));
		// Still one hit: neither of the later binds reached the server.
		assertEquals(1, server.hits.get());
	}

	@Test
	public void aNonImageAddressBindsNothing() throws Exception {
		// PNG bytes are served under an .html path, and the bind is refused from the address
		// alone: zero hits, the tag is FALSE and no drawable is set.
		server.bodies.put("/page.html", png(Color.BLUE));
		ImageView view = new ImageView(activity);
		new HttpUtils().repeatBindImage(server.url("/page.html"), view, false);
		Thread.sleep(200);
		// A condition that always holds just runs the main looper once, so any work the bind
		// posted has run before the asserts.
		waitFor(() -> true);
		assertEquals(Boolean.FALSE, view.getTag(R.string.imageView_isBind));
		assertNull(view.getDrawable());
		assertEquals(0, server.hits.get());
	}

	@Test
	public void imageCacheShowsTheLoadingImageThenTheLoadedBitmap() throws Exception {
		server.bodies.put("/shot.jpg", png(Color.GREEN));
		ImageView view = new ImageView(activity);
		// The ic_delete placeholder is set before the call returns and is later replaced by the
		// 40-wide green bitmap from the server.
		new ImageCache().requestImageView(activity, view, android.R.drawable.ic_delete, server.url("/shot.jpg"), null);
		assertNotNull(view.getDrawable());
		assertFalse(shown(view) != null && shown(view).getWidth() == 40);
		waitFor(() -> shown(view) != null && shown(view).getWidth() == 40);
		assertEquals(Color.GREEN, shown(view).getPixel(5, 5));
	}
}
