/*
 * Tests DataCollector and VersionManager against a MamServer started on a fresh temporary folder
 * before each test and stopped after it. A SmartUpdateListener records every status type, the
 * package list given to onStart and the success flag from onFinish. Results arrive asynchronously,
 * so every check first waits through CoreTestSupport.await.
 */
package com.uzmap.pkg.openapi.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evdavex.mam.update.UpdateEngine;
import com.evdavex.service.update.UpdateManager;
import com.evdavex.web.event.EventResult;
import com.uzmap.pkg.openapi.IncPackage;
import com.uzmap.pkg.uzapp.AppConfig;
import com.uzmap.pkg.uzcore.CoreTestSupport;
import com.uzmap.pkg.uzcore.SuperWebview;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import mam.MamServer;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;
	private MamServer server;

	private final List<Integer> states = new ArrayList<Integer>();
	private List<IncPackage> started;
	/**
	 * Boxed so that null can mean onFinish has not been called yet.
	 */
	private Boolean finished;

	private final SmartUpdateListener listener = new SmartUpdateListener() {
		@Override
		public void onStatusChange(int type, int total, int index, double progress, String status) {
			states.add(type);
		}

		@Override
		public void onStart(List<IncPackage> incPkgs) {
			started = incPkgs;
		}

		@Override
		public void onFinish(boolean suc, String eMsg) {
			finished = suc;
		}
	};

	@Before
	public void setUp() throws Exception {
		CoreTestSupport.restartCore();
		root = tmp.newFolder();
		server = MamStubs.start(root, "");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void dataCollectorAppAndPageEventsReachTheAnalyticsEndpoint() throws Exception {
		DataCollector.appOnResume();
		DataCollector.pageOnStart("main");
		DataCollector.pageOnPause("main");
		DataCollector.pageOnFinish("main");
		DataCollector.appOnPause();
		DataCollector.appOnFinish();
		DataCollector.addEvent("buy");
		File log = new File(MamStubs.appDir(root), "events.log");
		// The buy event is sent last, so once its line is in events.log the earlier events are
		// expected to be there as well.
		CoreTestSupport.await(() -> MamStubs.lines(log).stream().anyMatch(l -> l.contains("\"name\":\"buy\"")));
		// The log can hold other lines, so only app events and lines for page "main" or "buy" are
		// kept, then compared in order.
		List<String> mine = MamStubs.lines(log).stream()
				.filter(l -> l.contains("\"type\":\"app") || l.contains("\"name\":\"main\"") || l.contains("buy"))
				.collect(Collectors.toList());
		String[] types = { "appResume", "pageStart", "pagePause", "pageFinish", "appPause", "appFinish", "event" };
		assertEquals(types.length, mine.size());
		for (int i = 0; i < types.length; i++) {
			assertTrue(mine.get(i), mine.get(i).contains("\"type\":\"" + types[i] + "\""));
		}
		// a pause carries the time since its start; a start carries none
		assertTrue(mine.get(1).contains("\"duration\":\"-1\""));
		assertFalse(mine.get(2).contains("\"duration\":\"-1\""));
	}

	@Test
	public void startSmartUpdateWithoutPackagesAsksTheServerAndAppliesThemInOrder() throws Exception {
		// Increment 1 writes index.html; increment 2 replaces it and adds js/app.js, so after both
		// apply in order index.html reads "two".
		MamStubs.increment(root, 1, "index.html", "one");
		MamStubs.increment(root, 2, "index.html", "two");
		MamStubs.increment(root, 2, "js/app.js", "x");
		List<EventResult> handled = new ArrayList<EventResult>();
		// The handler is called with each update result; the test keeps only the result.
		SuperWebview.getInstance().registerUpdateHandler((ok, result) -> handled.add(result));
		VersionManager.startSmartUpdate(listener);
		CoreTestSupport.await(() -> finished != null);

		assertTrue(finished);
		assertEquals(2, started.size());
		File widget = new File(UpdateManager.getUpdateDir(), "widget");
		assertEquals("two", new String(Files.readAllBytes(new File(widget, "index.html").toPath())));
		assertTrue(new File(widget, "js/app.js").isFile());
		// the bundled widget is the base the increments go over
		assertTrue(new File(widget, "config.xml").isFile());
		assertTrue(UpdateManager.hasUpdate());
		// Each of the two packages brings one STATE_INSTALLED, and STATE_FINISH comes last.
		assertEquals(2, Collections.frequency(states, UpdateEngine.STATE_INSTALLED));
		assertEquals(UpdateEngine.STATE_FINISH, (int) states.get(states.size() - 1));
		List<String> reports = MamStubs.lines(new File(MamStubs.appDir(root), "reports.log"));
		// A single report is expected, naming the last increment, 2.
		assertEquals(1, reports.size());
		assertTrue(reports.get(0).contains("\"incNo\":\"2\""));
		// the handler registered at start-up hears of it, for the pages
		assertEquals(EventResult.DEFAULT_NAME, handled.get(0).name);
	}

	@Test
	public void failedDownloadStopsWithFailAndInstallsNothing() throws Exception {
		IncPackage missing = new IncPackage();
		missing.version = 5;
		// No increment 5 was written to the server folder, so the download fails.
		missing.url = AppConfig.getMamHost() + "/smart/package?appId=" + AppConfig.getAppId() + "&incNo=5";
		VersionManager.startSmartUpdate(listener, Collections.singletonList(missing), null);
		CoreTestSupport.await(() -> finished != null);

		// A failed download reports false, ends with STATE_FAIL and leaves no update in place.
		assertFalse(finished);
		assertEquals(UpdateEngine.STATE_FAIL, (int) states.get(states.size() - 1));
		assertFalse(UpdateManager.hasUpdate());
	}
}
