/*
 * An immutable event name and JSON payload that sendEvent delivers to the web layer.
 */
package com.uzmap.pkg.openapi;

import org.json.JSONObject;

public final class EventEntity {

	public final String name;
	public final JSONObject extra;

	public EventEntity(String name, JSONObject extra) {
		this.name = name;
		this.extra = extra;
	}
	
}
