/*
 * Describes request parameters: body entity, extra headers, a contentSafe flag and a serialized
 * map.
 */
package com.uzmap.pkg.uzkit.request;

import com.evdavex.core.net.http.entity.RequestEntity;

import java.util.Map;

public interface Params {
	boolean contentSafe();

	RequestEntity getHttpEntity();

	Map<String, String> getAdditionalHeaders();

	Map<String, Object> serialize();

}
