package com.uzmap.pkg.uzmodules.uzmam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.ValueCallback;

import com.evdavex.service.update.UpdateManager;
import com.uzmap.pkg.openapi.mam.MamStubs;
import com.uzmap.pkg.uzapp.AppConfig;
import com.uzmap.pkg.uzcore.CoreTestSupport;
import com.uzmap.pkg.uzcore.SuperWebview;
import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.layout.PageLayout;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.web.PlainWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mam.MamServer;

@RunWith(RobolectricTestRunner.class)
public class UzMAMTest {

	private static final String KEY = "0123456789abcdef", IV = "fedcba9876543210";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;
	private MamServer server;
	private PlainWebView page;
	private UzMAM mam;
	private final List<String> scripts = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		Application app = CoreTestSupport.restartCore();
		root = tmp.newFolder();
		page = new PlainWebView(1, app, new PageLayout(app));
		mam = new UzMAM(page);
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	/** A call from the page with a callback; every script it sends back to the page is kept. */
	private UZModuleContext call(String args) {
		return new UZModuleContext("{\"cbId\":1,\"arg\":" + args + "}", new JsBridge(page)) {
			@Override
			protected void evaluateScript(String script, ValueCallback callback) {
				scripts.add(script);
				super.evaluateScript(script, callback);
			}
		};
	}

	private String awaitScript(String part) throws InterruptedException {
		CoreTestSupport.await(() -> scripts.stream().anyMatch(s -> s.contains(part)));
		return scripts.stream().filter(s -> s.contains(part)).findFirst().get();
	}

	private String packageUrl(int incNo) {
		return AppConfig.getMamHost() + "/smart/package?appId=" + AppConfig.getAppId() + "&incNo=" + incNo;
	}

	@Test
	public void checkUpdateReturnsTheServersAnswerAndNamesFailures() throws Exception {
		server = MamStubs.start(root, "version=2.0.1\nsource=app-2.0.1.apk");
		mam.jsmethod_checkUpdate(call("{}"));
		String answer = awaitScript("\"update\":true");
		assertTrue(answer.contains("\"version\":\"2.0.1\""));
		assertEquals(answer, shadowOf(page).getLastEvaluatedJavascript());

		// the server has the app's own version (the manifest's versionName)
		File props = new File(MamStubs.appDir(root), "app.properties");
		MamStubs.write(props, "key=" + AppConfig.getCloudKey() + "\nversion=1.0.0");
		mam.jsmethod_checkUpdate(call("{}"));
		assertTrue(awaitScript("\"update\":false").contains("\"version\":\"1.0.0\""));

		MamStubs.write(props, "key=another\nversion=2.0.1");
		mam.jsmethod_checkUpdate(call("{}"));
		assertTrue(awaitScript("\"code\":\"auth\"").contains("\"statusCode\":401"));

		MamStubs.write(props, "key=" + AppConfig.getCloudKey());
		mam.jsmethod_checkUpdate(call("{}"));
		assertTrue(awaitScript("\"statusCode\":404").contains("\"code\":\"fail\""));
	}

	@Test
	public void configAppliesEncryptSmartUpdateAndIncNoReportSections() throws Exception {
		server = MamStubs.start(root, "encryptKey=" + KEY + "\nencryptIv=" + IV);
		MamStubs.increment(root, 1, "index.html", "one");
		MamStubs.increment(root, 2, "index.html", "two");
		// the encrypted answer can't be read without the encrypt section
		mam.jsmethod_checkSmartUpdate(call("{}"));
		assertTrue(awaitScript("\"statusCode\":200").contains("\"msg\""));

		mam.jsmethod_config(call("{\"encrypt\":{\"key\":\"" + KEY + "\",\"iv\":\"" + IV + "\"},"
				+ "\"checkSmartUpdate\":{\"param\":{\"incNo\":\"1\"}},"
				+ "\"incNoReport\":{\"url\":\"" + AppConfig.getMamHost() + "/smart/report?via=config\","
				+ "\"param\":{\"channel\":\"beta\"}}}"));
		mam.jsmethod_checkSmartUpdate(call("{}"));
		String list = awaitScript("\"packages\"");
		assertTrue(list.contains("\"incNo\":2"));
		assertFalse(list.contains("\"incNo\":1"));

		mam.jsmethod_startSmartUpdate(call("{}"));
		awaitScript("\"state\":3");
		List<String> reports = MamStubs.lines(new File(MamStubs.appDir(root), "reports.log"));
		assertEquals(1, reports.size());
		assertTrue(reports.get(0).contains("\"channel\":\"beta\""));
		assertTrue(reports.get(0).contains("\"via\":\"config\""));
		assertTrue(reports.get(0).contains("\"incNo\":\"2\""));
	}

	@Test
	public void checkSmartUpdateReturnsThePackageList() throws Exception {
		server = MamStubs.start(root, "inc.2.silent=true\ninc.2.extra=fixes");
		MamStubs.increment(root, 1, "index.html", "one");
		MamStubs.increment(root, 2, "index.html", "two");
		mam.jsmethod_checkSmartUpdate(call("{}"));
		String list = awaitScript("\"packages\"");
		assertTrue(list.contains("{\"incNo\":1,\"silent\":false,\"extra\":\"\""));
		assertTrue(list.contains("{\"incNo\":2,\"silent\":true,\"extra\":\"fixes\""));
		assertTrue(list.contains("incNo=2\",\"index\":1}"));
	}

	@Test
	public void startSmartUpdateInstallsAndTheNextStartLoadsTheUpdatedPage() throws Exception {
		server = MamStubs.start(root, "");
		MamStubs.increment(root, 1, "index.html", "<p>updated</p>");
		mam.jsmethod_startSmartUpdate(call("{\"packages\":[{\"incNo\":1,\"url\":\"" + packageUrl(1) + "\"}]}"));
		assertTrue(awaitScript("\"state\":3").contains("\"msg\":\"success\""));
		assertTrue(scripts.stream().anyMatch(s -> s.contains("\"state\":1") && s.contains("\"progress\":100")));
		assertTrue(scripts.stream().anyMatch(s -> s.contains("\"state\":2")));
		assertTrue(UpdateManager.hasUpdate());

		CoreTestSupport.restartCore();
		File widget = new File(UpdateManager.getUpdateDir(), "widget");
		String start = SuperWebview.getInstance().getCurrentPage().getStartUrl();
		assertTrue(start, start.startsWith("file://" + widget.getPath()));
		assertEquals(AppConfig.getAppId(), SuperWebview.getInstance().getCurrentPage().appId);
	}

	@Test
	public void resetSmartUpdateRemovesTheInstalledUpdate() throws Exception {
		MamStubs.write(new File(UpdateManager.getUpdateDir(), "widget/index.html"), "<p>updated</p>");
		MamStubs.write(new File(UpdateManager.getUpdateDir(), "incNo"), "1");
		mam.jsmethod_resetSmartUpdate(call("{}"));
		String end = awaitScript("\"finish\":true");
		assertTrue(end.contains("\"reset\":true"));
		assertTrue(end.contains("\"progress\":100"));
		assertTrue(scripts.stream().anyMatch(s -> s.contains("\"finish\":false") && s.contains("\"reset\":true")));
		assertFalse(UpdateManager.hasUpdate());

		// nothing installed: the reset ends at once and says so
		scripts.clear();
		mam.jsmethod_resetSmartUpdate(call("{}"));
		assertTrue(awaitScript("\"finish\":true").contains("\"reset\":false"));
	}

	@Test
	public void addEventReachesTheAnalyticsEndpoint() throws Exception {
		server = MamStubs.start(root, "");
		mam.jsmethod_addEvent(call("{\"name\":\"share\"}"));
		File log = new File(MamStubs.appDir(root), "events.log");
		CoreTestSupport.await(() -> MamStubs.lines(log).stream().anyMatch(l -> l.contains("\"name\":\"share\"")));
		assertTrue(MamStubs.lines(log).stream().anyMatch(l -> l.contains("\"type\":\"event\",\"name\":\"share\"")));
	}
}
