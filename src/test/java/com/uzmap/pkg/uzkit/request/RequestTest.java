package com.uzmap.pkg.uzkit.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.evdavex.core.net.http.entity.RequestEntity;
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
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
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = ex.getRequestBody();
				for (int b; (b = in.read()) != -1;) {
					body.write(b);
				}
				String reply = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
						+ ex.getRequestHeaders().getFirst("X-App") + " " + ex.getRequestHeaders().getFirst("Content-Type")
						+ " " + body.toString("UTF-8");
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
				ex.sendResponseHeaders(204, -1);
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		release.countDown();
		server.stop(0);
	}

	private static Params params(final Map<String, Object> query, final RequestEntity entity) {
		return new Params() {
			public boolean contentSafe() {
				return true;
			}

			public RequestEntity getHttpEntity() {
				return entity;
			}

			public Map<String, String> getAdditionalHeaders() {
				return Collections.singletonMap("X-App", "A1");
			}

			public Map<String, Object> serialize() {
				return query;
			}
		};
	}

	private void await(int count) throws Exception {
		CoreTestSupport.await(() -> results.size() >= count);
		assertEquals(count, results.size());
	}

	@Test
	public void getReachesCallbackWithReply() throws Exception {
		Request req = new Request(Request.GET, base + "/echo");
		req.setParams(params(Collections.<String, Object>singletonMap("q", "a b"), null));
		req.addCallback(callback);
		req.execute();
		await(1);
		HttpResult res = results.get(0);
		assertTrue(res.isSuccess());
		assertEquals("GET q=a+b A1 null ", res.data);
		assertTrue(req.isFinished());
	}

	@Test
	public void postSendsTheEntity() throws Exception {
		Request req = new Request(Request.POST, base + "/echo");
		req.setParams(params(null, new RequestEntity("name=uz".getBytes("UTF-8"), "application/x-www-form-urlencoded")));
		req.addCallback(callback);
		req.execute();
		await(1);
		assertEquals(200, results.get(0).statusCode);
		assertEquals("POST null A1 application/x-www-form-urlencoded name=uz", results.get(0).data);
	}

	@Test
	public void refusedConnectionReachesErrorPath() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		Request req = new Request(Request.GET, "http://127.0.0.1:" + port + "/x");
		req.addCallback(callback);
		req.execute();
		await(1);
		assertFalse(results.get(0).isSuccess());
		assertEquals(0, results.get(0).statusCode);
		assertNotNull(results.get(0).error);
	}

	/** Request.run: a connected request with no reply by its timeout is aborted once. */
	@Test
	public void timeoutAbortsAndLaterOutcomeIsOnlyLogged() throws Exception {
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
		release.countDown();
		CoreTestSupport.await(() -> !ShadowLog.getLogsForTag("ldx").isEmpty());
		assertEquals(1, results.size());
	}
}
