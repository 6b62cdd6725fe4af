/*
 * Runs Request against a JDK HttpServer on a free local port. /echo replies with the method and
 * the X-App header; /slow holds until the release latch opens or 10 seconds pass, then sends 204
 * with no body. Callbacks are collected in results, and await polls through CoreTestSupport until
 * the expected count is reached, then checks the exact count so a second callback fails the test.
 * stopServer opens the latch before stopping so a blocked /slow handler does not hold the server.
 */
package com.uzmap.pkg.uzkit.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.uzcore.CoreTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestTest {

	private HttpServer server;
	private String base;
	private final CountDownLatch release = new CountDownLatch(1);
	private final List<HttpResult> results = new ArrayList<HttpResult>();
	private final RequestCallback callback = new RequestCallback() {
		@Override
		public void onFinish(HttpResult httpResult) {
			results.add(httpResult);
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 picks a free port, and a backlog of 0 leaves the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				String reply = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-App");
				byte[] out = reply.getBytes("UTF-8");
				ex.sendResponseHeaders(200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.createContext("/slow", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException ignored) {
				}
				// A length of -1 tells HttpServer the 204 reply has no body.
				ex.sendResponseHeaders(204, -1);
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Opening the latch first lets a held /slow exchange finish before the server stops.
		release.countDown();
		server.stop(0);
	}

	private void await(int count) throws Exception {
		CoreTestSupport.await(() -> results.size() >= count);
		// Checking equality after the wait catches a duplicate onFinish arriving with the first
		// one.
		assertEquals(count, results.size());
	}

	@Test
	public void getReachesCallbackWithReply() throws Exception {
		Request req = new Request(Request.GET, base + "/echo");
		req.addHeader("X-App", "A1");
		req.addCallback(callback);
		req.execute();
		await(1);
		HttpResult res = results.get(0);
		assertEquals(200, res.statusCode);
		assertEquals("GET A1", res.data);
		assertTrue(req.isFinished());
	}

	@Test
	public void refusedConnectionReachesErrorPath() throws Exception {
		// Binding and closing a port leaves it free with nothing listening, so the request is
		// refused and ends with statusCode 0 and an error set.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		Request req = new Request(Request.GET, "http://127.0.0.1:" + port + "/x");
		req.addCallback(callback);
		req.execute();
		await(1);
		assertEquals(0, results.get(0).statusCode);
		assertNotNull(results.get(0).error);
	}

	/** Request.run: a connected request with no reply by its timeout is aborted once. */
	@Test
	public void timeoutAbortsAndLaterOutcomeIsOnlyLogged() throws Exception {
		// The 5000 ms timeout is only run from the main looper; /slow never replies in time, so
		// advancing the looper 5000 ms delivers a single result with statusCode -1 and the request
		// is finished.
		Request req = new Request(Request.GET, base + "/slow");
		req.setTimeout(5000);
		req.addCallback(callback);
		req.execute();
		// the clock of the main looper stands still until the request is connected
		CoreTestSupport.await(req::hasConnectioned);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, results.size());
		assertEquals(-1, results.get(0).statusCode);
		assertTrue(req.isFinished());
		// When the server finally answers, that outcome is only logged under the tag "ldx";
		// results still holds one entry.
		release.countDown();
		CoreTestSupport.await(() -> !ShadowLog.getLogsForTag("ldx").isEmpty());
		assertEquals(1, results.size());
	}
}
