/*
 * Checks how IntentParams turns an Intent into a JSON string and how JsonParams builds a HeaderMap
 * from a JSON object. An Intent with a data URI gives the URI under "data" and "iosUrl", plus its
 * query pairs under "appParam". An Intent without a URI falls back to its extras.
 */
package com.uzmap.pkg.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.uzmap.pkg.uzcore.external.JsonParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentParamsTest {

	@Test
	public void intentWithUriBecomesJson() throws Exception {
		// The query "page=news&id=7" is expected to split into appParam {"page":"news","id":"7"},
		// with values kept as strings, so id reads "7".
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("uzapp://open?page=news&id=7"));
		JSONObject json = new JSONObject(IntentParams.intentToJson(it));
		assertEquals("uzapp://open?page=news&id=7", json.getString("data"));
		assertEquals("uzapp://open?page=news&id=7", json.getString("iosUrl"));
		assertEquals("news", json.getJSONObject("appParam").getString("page"));
		assertEquals("7", json.getJSONObject("appParam").getString("id"));
		json = new JSONObject(IntentParams.uriToParams(it.getData()).toString());
		assertEquals("news", json.getJSONObject("appParam").getString("page"));
		// A URI with no query, such as tel:123, still gives its full text under "data".
		assertEquals("tel:123", new JSONObject(IntentParams.intentToJson(new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:123")))).getString("data"));
	}

	@Test
	public void extrasWhenNoUri() throws Exception {
		// A null Intent gives "{}", but an Intent with neither data nor extras gives null, so
		// callers must handle both.
		assertEquals("{}", IntentParams.intentToJson(null));
		assertNull(IntentParams.intentToJson(new Intent()));
		// An "appParam" extra comes back as its own string, not wrapped in another object.
		assertEquals("{\"a\":1}", IntentParams.intentToJson(new Intent().putExtra("appParam", "{\"a\":1}")));
		Intent it = new Intent().putExtra("n", 3).putExtra("list", new String[] { "x", "y" })
				.putExtra("ints", new int[] { 1 });
		JSONObject json = new JSONObject(IntentParams.intentToJson(it));
		assertEquals(3, json.getInt("n"));
		assertEquals("y", json.getJSONArray("list").getString(1));
		// Int arrays are left out, while String arrays become JSON arrays.
		assertTrue(!json.has("ints"));
	}

	@Test
	public void headersFromJson() throws Exception {
		// The user agent is found despite the mixed-case key, and the empty key is dropped, so
		// three entries leave a size of two.
		HeaderMap headers = JsonParams.fromJsonObject(new JSONObject("{\"user-AGENT\":\"uz/1\",\"Referer\":\"r\",\"\":\"x\"}"));
		assertEquals("uz/1", headers.getUserAgent());
		assertEquals(2, headers.size());
		assertEquals("r", headers.remove("Referer"));
		Map<String, String> more = new HashMap<String, String>();
		more.put("Accept", "*/*");
		headers.putAll(more);
		assertEquals("*/*", headers.get("Accept"));
		// An empty JSON object gives null rather than an empty map.
		assertNull(JsonParams.fromJsonObject(new JSONObject()));
	}
}
