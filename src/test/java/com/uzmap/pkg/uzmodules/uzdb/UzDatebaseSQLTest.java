package com.uzmap.pkg.uzmodules.uzdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.uzmap.pkg.uzcore.CoreTestSupport.callAsync;
import static com.uzmap.pkg.uzcore.CoreTestSupport.sync;

import android.app.Application;
import android.content.Context;

import com.uzmap.pkg.uzcore.web.PlainWebView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * UzDatebaseSQL's calls from a page: each answer is the script the page's web view gets,
 * api._callback(id, ret, err, delete), or the value of a _sync call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UzDatebaseSQLTest {

	/**
	 * A fresh app, page and module for each test, since JUnit makes a new instance per test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final PlainWebView page = new PlainWebView(1, app, null);
	private final UzDatebaseSQL sql = new UzDatebaseSQL(page);

	private String errMsg(JSONArray answer) throws Exception {
		// An error answer has a null ret; only then is err's msg returned.
		assertEquals(JSONObject.NULL, answer.get(1));
		return answer.getJSONObject(2).getString("msg");
	}

	private JSONArray rows(String name, String select) throws Exception {
		// Rows come back as objects keyed by column name, with every value as a string.
		JSONArray answer = callAsync(page, sql::jsmethod_selectSql, "{\"name\":\"" + name + "\",\"sql\":\"" + select + "\"}");
		assertTrue(answer.toString(), answer.getJSONObject(1).getBoolean("status"));
		return answer.getJSONObject(1).getJSONArray("data");
	}

	private void exec(String name, String statement) throws Exception {
		JSONArray answer = callAsync(page, sql::jsmethod_executeSql, "{\"name\":\"" + name + "\",\"sql\":\"" + statement + "\"}");
		// Compares the whole ret, so success must carry an empty msg.
		assertEquals(answer.toString(), "{\"status\":true,\"msg\":\"\"}", answer.getString(1));
	}

	@Test
	public void opensByNameWritesReadsAndCloses() throws Exception {
		assertEquals("{\"status\":true,\"msg\":\"\"}", callAsync(page, sql::jsmethod_openDatabase, "{\"name\":\"shop\"}").getString(1));
		// A bare name opens a file in the app's standard database folder.
		assertTrue(app.getDatabasePath("shop").isFile());
		exec("shop", "CREATE TABLE item(id INTEGER, price REAL, note TEXT, big INTEGER)");
		exec("shop", "INSERT INTO item VALUES(1, 2.5, 'tea', 5000000000), (2, 3.0, NULL, 7)");
		// Values are turned into strings: 3.0 reads "3", NULL reads "", and 5000000000, past the
		// int range, keeps all its digits.
		assertEquals("[{\"id\":\"1\",\"price\":\"2.5\",\"note\":\"tea\",\"big\":\"5000000000\"},"
				+ "{\"id\":\"2\",\"price\":\"3\",\"note\":\"\",\"big\":\"7\"}]",
				rows("shop", "SELECT * FROM item ORDER BY id").toString());

		assertTrue(callAsync(page, sql::jsmethod_closeDatabase, "{\"name\":\"shop\"}").getJSONObject(1).getBoolean("status"));
		// After close, the name is unknown, so both a query and a second close report Database Not
		// Open.
		assertEquals("Database Not Open", errMsg(callAsync(page, sql::jsmethod_selectSql, "{\"name\":\"shop\",\"sql\":\"SELECT 1\"}")));
		assertEquals("Database Not Open", errMsg(callAsync(page, sql::jsmethod_closeDatabase, "{\"name\":\"shop\"}")));
	}

	@Test
	public void opensAbsoluteAndFileUrlPaths() throws Exception {
		// The a and b folders don't exist beforehand; the test requires them to be created when
		// the files open.
		File plain = new File(app.getFilesDir(), "a/plain.db");
		File url = new File(app.getFilesDir(), "b/url.db");
		callAsync(page, sql::jsmethod_openDatabase, "{\"name\":\"plain\",\"path\":\"" + plain + "\"}");
		callAsync(page, sql::jsmethod_openDatabase, "{\"name\":\"url\",\"path\":\"file://" + url + "\"}");
		exec("plain", "CREATE TABLE p(x)");
		exec("url", "CREATE TABLE u(x)");
		assertTrue(plain.length() > 0);
		assertTrue(url.length() > 0);
		assertEquals(1, rows("url", "SELECT name FROM sqlite_master WHERE name = 'u'").length());
	}

	@Test
	public void assetDatabaseIsCopiedAndOpenedReadOnly() throws Exception {
		assertTrue(callAsync(page, sql::jsmethod_openDatabase, "{\"name\":\"city\",\"path\":\"file:///android_asset/db/city.db\"}")
				.getJSONObject(1).getBoolean("status"));
		// The asset is copied into the app's database directory, keeping its file name.
		assertTrue(new File(app.getDir("database", Context.MODE_PRIVATE), "city.db").isFile());
		assertEquals("[{\"name\":\"Oslo\"},{\"name\":\"Lima\"}]", rows("city", "SELECT name FROM city ORDER BY id").toString());
		// Opened read-only: writes and transactions are refused with Database Readonly before they
		// reach SQLite.
		assertEquals("Database Readonly", errMsg(callAsync(page, sql::jsmethod_executeSql, "{\"name\":\"city\",\"sql\":\"DELETE FROM city\"}")));
		assertEquals("Database Readonly", errMsg(callAsync(page, sql::jsmethod_transaction, "{\"name\":\"city\",\"operation\":\"begin\"}")));
		// Both rows are still there after the refused DELETE.
		assertEquals(2, rows("city", "SELECT * FROM city").length());

		// An asset that doesn't exist fails the open with I/O Error!.
		assertEquals("I/O Error!", errMsg(callAsync(page, sql::jsmethod_openDatabase, "{\"name\":\"none\",\"path\":\"file:///android_asset/db/none.db\"}")));
	}

	@Test
	public void transactionCommitKeepsAndRollbackDiscards() throws Exception {
		callAsync(page, sql::jsmethod_openDatabase, "{\"name\":\"tx\"}");
		exec("tx", "CREATE TABLE t(x)");
		String op = "{\"name\":\"tx\",\"operation\":\"%s\"}";
		callAsync(page, sql::jsmethod_transaction, String.format(op, "begin"));
		exec("tx", "INSERT INTO t VALUES(1)");
		// Rollback discards row 1, so the table is empty.
		callAsync(page, sql::jsmethod_transaction, String.format(op, "rollback"));
		assertEquals(0, rows("tx", "SELECT * FROM t").length());

		callAsync(page, sql::jsmethod_transaction, String.format(op, "begin"));
		exec("tx", "INSERT INTO t VALUES(2)");
		assertTrue(callAsync(page, sql::jsmethod_transaction, String.format(op, "commit")).getJSONObject(1).getBoolean("status"));
		callAsync(page, sql::jsmethod_transaction, String.format(op, "begin"));
		exec("tx", "INSERT INTO t VALUES(3)");
		// Rolling back row 3 leaves the committed row 2, so only 2 remains.
		callAsync(page, sql::jsmethod_transaction, String.format(op, "rollback"));
		assertEquals("[{\"x\":\"2\"}]", rows("tx", "SELECT * FROM t").toString());
		// Operations other than begin, commit and rollback are refused.
		assertEquals("Operation Error!", errMsg(callAsync(page, sql::jsmethod_transaction, String.format(op, "redo"))));
	}

	@Test
	public void syncFormsReturnTheSameResults() throws Exception {
		// The sync open answers only status, without the msg the async form carries.
		assertEquals("{\"status\":true}", sync(page, sql::jsmethod_openDatabaseSync_sync, "{\"name\":\"s\"}").toString());
		assertTrue(sync(page, sql::jsmethod_executeSqlSync_sync, "{\"name\":\"s\",\"sql\":\"CREATE TABLE t(x)\"}").getBoolean("status"));
		sync(page, sql::jsmethod_transactionSync_sync, "{\"name\":\"s\",\"operation\":\"begin\"}");
		sync(page, sql::jsmethod_executeSqlSync_sync, "{\"name\":\"s\",\"sql\":\"INSERT INTO t VALUES('a')\"}");
		sync(page, sql::jsmethod_transactionSync_sync, "{\"name\":\"s\",\"operation\":\"commit\"}");
		JSONObject select = sync(page, sql::jsmethod_selectSqlSync_sync, "{\"name\":\"s\",\"sql\":\"SELECT x FROM t\"}");
		// The sync select's data must match the async answer for the same query.
		assertEquals(rows("s", "SELECT x FROM t").toString(), select.getJSONArray("data").toString());
		assertEquals("{\"status\":true}", sync(page, sql::jsmethod_closeDatabaseSync_sync, "{\"name\":\"s\"}").toString());
		// As with the async form, a second close answers Database Not Open.
		assertEquals("Database Not Open", sync(page, sql::jsmethod_closeDatabaseSync_sync, "{\"name\":\"s\"}").getString("msg"));
		// A missing name gives the same message as the empty one.
		assertEquals("Database Name Can Not Be Null!", sync(page, sql::jsmethod_openDatabaseSync_sync, "{}").getString("msg"));
	}

	@Test
	public void subfileListsFilesAndFolders() throws Exception {
		File dir = new File(app.getFilesDir(), "list");
		new File(dir, "sub").mkdirs();
		new File(dir, "a.db").createNewFile();
		JSONArray answer = callAsync(page, sql::jsmethod_subfile, "{\"directory\":\"" + dir + "\"}");
		assertEquals(JSONObject.NULL, answer.get(2));
		JSONObject ret = answer.getJSONObject(1);
		// org.json escapes slashes as \/, so they are put back before comparing with the path.
		assertEquals("[\"" + new File(dir, "a.db") + "\"]", ret.getJSONArray("files").toString().replace("\\/", "/"));
		assertEquals("[\"" + new File(dir, "sub") + "\"]", ret.getJSONArray("folders").toString().replace("\\/", "/"));
		// The sync form returns the same object the async callback gets as ret.
		assertEquals(ret.toString(), sync(page, sql::jsmethod_subfileSync_sync, "{\"directory\":\"" + dir + "\"}").toString());

		callAsync(page, sql::jsmethod_openDatabase, "{\"name\":\"listed\"}");
		// With no directory given, the module's default database folder is listed, which now holds
		// the database opened just before.
		assertTrue(callAsync(page, sql::jsmethod_subfile, "{}").getJSONObject(1).getJSONArray("files").toString().contains("listed"));

		JSONObject missing = callAsync(page, sql::jsmethod_subfile, "{\"directory\":\"" + dir + "/none\"}").getJSONObject(2);
		// A missing directory reports code 1 in err.
		assertEquals(1, missing.getInt("code"));
		JSONObject file = sync(page, sql::jsmethod_subfileSync_sync, "{\"directory\":\"" + dir + "/a.db\"}");
		assertFalse(file.getBoolean("status"));
		// A path that names a file, not a folder, reports status false with code 2.
		assertEquals(2, file.getInt("code"));
	}

	@Test
	public void errorsAsTheModuleReportsThem() throws Exception {
		// An empty name is refused before anything is opened.
		assertEquals("Database Name Can Not Be Null!", errMsg(callAsync(page, sql::jsmethod_openDatabase, "{\"name\":\"\"}")));
		assertEquals("Database Not Open", errMsg(callAsync(page, sql::jsmethod_executeSql, "{\"name\":\"nowhere\",\"sql\":\"SELECT 1\"}")));
		callAsync(page, sql::jsmethod_openDatabase, "{\"name\":\"bad\"}");
		assertEquals("SQL Can Not Be Null!", errMsg(callAsync(page, sql::jsmethod_selectSql, "{\"name\":\"bad\"}")));
		// SQLite's own message is passed through in msg, so only a part of it is checked.
		assertTrue(errMsg(callAsync(page, sql::jsmethod_executeSql, "{\"name\":\"bad\",\"sql\":\"CREATE TABL t(x)\"}")).contains("syntax error"));
		assertTrue(errMsg(callAsync(page, sql::jsmethod_selectSql, "{\"name\":\"bad\",\"sql\":\"SELECT * FROM missing\"}")).contains("no such table"));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void floatsUnderACommaLocale() throws Exception {
		callAsync(page, sql::jsmethod_openDatabase, "{\"name\":\"de\"}");
		// Under a German locale the float must still read with a dot and no grouping, not
		// 1.234.567,5.
		assertEquals("[{\"x\":\"1234567.5\"}]", rows("de", "SELECT 1234567.5 AS x").toString());
	}
}
