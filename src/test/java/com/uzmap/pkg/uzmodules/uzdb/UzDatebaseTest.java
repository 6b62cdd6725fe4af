package com.uzmap.pkg.uzmodules.uzdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.uzmap.pkg.uzcore.CoreTestSupport.call;
import static com.uzmap.pkg.uzcore.CoreTestSupport.sync;

import android.app.Application;

import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.web.PlainWebView;

import java.io.File;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * UzDatebase's calls from a page: each answer is the script the page's web view gets,
 * api._callback(id, ret, err, delete), or the value of a _sync call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UzDatebaseTest {

	private static final String NOT_OPEN = "数据库没有打开";
	private final Application app = RuntimeEnvironment.getApplication();
	private final PlainWebView page = new PlainWebView(1, app, null);
	private final UzDatebase db = new UzDatebase(page);

	private boolean ok(Consumer<UZModuleContext> method, String arg) throws Exception {
		JSONArray answer = call(page, method, arg);
		return answer.getJSONObject(1).getBoolean("status") && answer.isNull(2);
	}

	private String exec(String name, String statement) {
		return "{\"name\":\"" + name + "\",\"sql\":\"" + statement + "\"}";
	}

	private JSONArray rows(String name, String select) throws Exception {
		return call(page, db::jsmethod_selectSql, exec(name, select)).getJSONObject(1).getJSONArray("data");
	}

	@Test
	public void opensWritesReadsAndCloses() throws Exception {
		assertTrue(ok(db::jsmethod_openDatabase, "{\"name\":\"notes\"}"));
		assertTrue(app.getDatabasePath("notes").isFile());
		assertTrue(ok(db::jsmethod_executeSql, exec("notes", "CREATE TABLE n(id INTEGER, size REAL, text TEXT, big INTEGER)")));
		assertTrue(ok(db::jsmethod_executeSql, exec("notes", "INSERT INTO n VALUES(1, 2.50, 'hi', 5000000000), (2, 1234567.1234567, NULL, -3)")));
		assertEquals("[{\"id\":\"1\",\"size\":\"2.5\",\"text\":\"hi\",\"big\":\"5000000000\"},"
				+ "{\"id\":\"2\",\"size\":\"1234567.123457\",\"text\":\"\",\"big\":\"-3\"}]",
				rows("notes", "SELECT * FROM n ORDER BY id").toString());
		assertTrue(ok(db::jsmethod_closeDatabase, "{\"name\":\"notes\"}"));

		JSONArray closed = call(page, db::jsmethod_selectSql, exec("notes", "SELECT 1"));
		assertEquals(false, closed.getJSONObject(1).getBoolean("status"));
		assertEquals(NOT_OPEN, closed.getJSONObject(2).getString("msg"));
	}

	@Test
	public void opensAbsoluteAndFileUrlPaths() throws Exception {
		File plain = new File(app.getFilesDir(), "a/plain.db");
		File url = new File(app.getFilesDir(), "b/url.db");
		assertTrue(ok(db::jsmethod_openDatabase, "{\"name\":\"plain\",\"path\":\"" + plain + "\"}"));
		assertTrue(ok(db::jsmethod_openDatabase, "{\"name\":\"url\",\"path\":\"file://" + url + "\"}"));
		assertTrue(ok(db::jsmethod_executeSql, exec("plain", "CREATE TABLE p(x)")));
		assertTrue(ok(db::jsmethod_executeSql, exec("url", "CREATE TABLE u(x)")));
		assertTrue(plain.length() > 0);
		assertTrue(url.length() > 0);
	}

	@Test
	public void commitEndsTheTransactionAndRollbackDiscards() throws Exception {
		call(page, db::jsmethod_openDatabase, "{\"name\":\"tx\"}");
		call(page, db::jsmethod_executeSql, exec("tx", "CREATE TABLE t(x)"));
		String op = "{\"name\":\"tx\",\"operation\":\"%s\"}";
		assertTrue(ok(db::jsmethod_transaction, String.format(op, "begin")));
		call(page, db::jsmethod_executeSql, exec("tx", "INSERT INTO t VALUES(1)"));
		assertTrue(ok(db::jsmethod_transaction, String.format(op, "commit")));
		// the next transaction on the same connection starts anew
		assertTrue(ok(db::jsmethod_transaction, String.format(op, "begin")));
		call(page, db::jsmethod_executeSql, exec("tx", "INSERT INTO t VALUES(2)"));
		assertTrue(ok(db::jsmethod_transaction, String.format(op, "rollback")));
		assertEquals("[{\"x\":\"1\"}]", rows("tx", "SELECT * FROM t").toString());

		call(page, db::jsmethod_transaction, String.format(op, "begin"));
		call(page, db::jsmethod_executeSql, exec("tx", "INSERT INTO t VALUES(3)"));
		call(page, db::jsmethod_closeDatabase, "{\"name\":\"tx\"}");
		call(page, db::jsmethod_openDatabase, "{\"name\":\"tx\"}");
		assertEquals(1, rows("tx", "SELECT * FROM t").length());
	}

	@Test
	public void syncFormsReturnTheSameResults() throws Exception {
		assertTrue(sync(page, db::jsmethod_openDatabaseSync_sync, "{\"name\":\"s\"}").getBoolean("status"));
		assertTrue(sync(page, db::jsmethod_executeSqlSync_sync, exec("s", "CREATE TABLE t(x)")).getBoolean("status"));
		sync(page, db::jsmethod_transactionSync_sync, "{\"name\":\"s\",\"operation\":\"begin\"}");
		sync(page, db::jsmethod_executeSqlSync_sync, exec("s", "INSERT INTO t VALUES(5000000000)"));
		sync(page, db::jsmethod_transactionSync_sync, "{\"name\":\"s\",\"operation\":\"commit\"}");
		assertTrue(sync(page, db::jsmethod_transactionSync_sync, "{\"name\":\"s\",\"operation\":\"begin\"}").getBoolean("status"));
		sync(page, db::jsmethod_transactionSync_sync, "{\"name\":\"s\",\"operation\":\"rollback\"}");
		JSONObject select = sync(page, db::jsmethod_selectSqlSync_sync, exec("s", "SELECT x FROM t"));
		assertEquals("[{\"x\":\"5000000000\"}]", select.getJSONArray("data").toString());
		assertEquals(rows("s", "SELECT x FROM t").toString(), select.getJSONArray("data").toString());
		assertTrue(sync(page, db::jsmethod_closeDatabaseSync_sync, "{\"name\":\"s\"}").getBoolean("status"));

		JSONObject closed = sync(page, db::jsmethod_executeSqlSync_sync, exec("s", "SELECT 1"));
		assertEquals(false, closed.getBoolean("status"));
		assertEquals(NOT_OPEN, closed.getString("msg"));
		assertEquals("", db.jsmethod_openDatabaseSync_sync(new UZModuleContext("{}", new JsBridge(page))).toString());
	}

	@Test
	public void errorsAsTheModuleReportsThem() throws Exception {
		// an empty name gets no answer at all
		assertEquals(null, call(page, db::jsmethod_openDatabase, "{\"name\":\"\"}"));
		JSONArray notOpen = call(page, db::jsmethod_transaction, "{\"name\":\"nowhere\",\"operation\":\"begin\"}");
		assertEquals(NOT_OPEN, notOpen.getJSONObject(2).getString("msg"));

		call(page, db::jsmethod_openDatabase, "{\"name\":\"bad\"}");
		JSONArray badSql = call(page, db::jsmethod_executeSql, exec("bad", "CREATE TABL t(x)"));
		assertEquals(false, badSql.getJSONObject(1).getBoolean("status"));
		assertTrue(badSql.getJSONObject(2).getString("msg").contains("syntax error"));
		JSONArray badSelect = call(page, db::jsmethod_selectSql, exec("bad", "SELECT * FROM missing"));
		assertTrue(badSelect.getJSONObject(2).getString("msg").contains("no such table"));

		String folder = "{\"name\":\"folder\",\"path\":\"" + app.getFilesDir() + "\"}";
		assertEquals(NOT_OPEN, call(page, db::jsmethod_openDatabase, folder).getJSONObject(2).getString("msg"));
		assertEquals(false, sync(page, db::jsmethod_openDatabaseSync_sync, folder).getBoolean("status"));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void floatsUnderACommaLocale() throws Exception {
		call(page, db::jsmethod_openDatabase, "{\"name\":\"de\"}");
		assertEquals("[{\"x\":\"1234567.5\"}]", rows("de", "SELECT 1234567.5 AS x").toString());
	}
}
