/*
 * Serves the tests over HTTP from a JDK HttpServer bound at construction to a free loopback port;
 * one handler answers every path. Each request is counted in hits before its body is read and its
 * answer chosen, so tests can tell whether a call reached the network. Tests fill bodies before
 * making requests and call stop when they finish. waitFor is the shared way to let the Robolectric
 * main looper deliver answers.
 */
package com.brasavel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * A small HTTP server on 127.0.0.1 for the library's tests: fixed bodies by path, POST bodies echoed
 * decoded (UTF-8, no charset named), except that /error answers 404 after 300 ms.
 */
public class TestServer {
	public final Map<String, byte[]> bodies = new ConcurrentHashMap<String, byte[]>();
	public final AtomicInteger hits = new AtomicInteger();
	private final HttpServer server;

	public TestServer() throws Exception {
		// Port 0 lets the system pick a free port, and url reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Counted first, so even a request that gets a 404 adds to hits.
			hits.incrementAndGet();
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream request = new ByteArrayOutputStream();
			// The request body is read in full before any answer is chosen.
			in.transferTo(request);
			if (exchange.getRequestURI().getPath().equals("/error")) {
				LockSupport.parkNanos(300_000_000L);
			}
			// /error is kept out of the echo, so its POST falls through to the bodies lookup,
			// finds nothing and gets a 404.
			byte[] body = "POST".equals(exchange.getRequestMethod()) && !exchange.getRequestURI().getPath().equals("/error")
					? URLDecoder.decode(request.toString("UTF-8"), "UTF-8").getBytes("UTF-8")
					: bodies.get(exchange.getRequestURI().getPath());
			if (body == null) {
				// A length of -1 sends the status with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				// A POST's answer names no charset, as many servers send it.
				exchange.getResponseHeaders().add("Content-Type", "POST".equals(exchange.getRequestMethod()) ? "text/plain" : "text/plain; charset=utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
			}
			exchange.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** Runs the main looper until the condition holds, as the device's UI thread would. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Counted in steps: the sandbox's clock stands still while the looper is idle.
		for (int step = 0; step < 1000 && !condition.getAsBoolean(); step++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// After at most 1000 steps, about 10 s, the condition is checked once more after a final
		// idle, and the test fails here if it still doesn't hold.
		assertTrue(condition.getAsBoolean());
	}
}
