/*
 * Checks how ViewEntity, built from parsed JSON, settles navShow.
 */
package com.evdavex.sdk;

import static org.junit.Assert.assertEquals;

import com.uzmap.pkg.uzcore.json.JSONParser;

import org.junit.Test;

public class ViewEntityTest {

	private static ViewEntity of(String json) {
		return new ViewEntity(JSONParser.parse(json));
	}

	/** navShow: given value wins; else only a navigateToOpen window shows the bar, unless told to hide it. */
	@Test
	public void navShowRules() {
		// An explicit navShow of 0 beats navigateToOpen.
		assertEquals(0, of("{\"navShow\":0,\"navigateToOpen\":true}").optInt("navShow", 1));
		assertEquals(1, of("{\"navigateToOpen\":true}").optInt("navShow", 1));
		assertEquals(0, of("{\"navigateToOpen\":true,\"hideNavigationBar\":true}").optInt("navShow", 1));
		// ViewEntity must store 0 itself here, since the result is 0 even though optInt's default
		// is 1.
		assertEquals(0, of("{\"hideNavigationBar\":false}").optInt("navShow", 1));
	}
}
