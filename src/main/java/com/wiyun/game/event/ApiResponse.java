package com.wiyun.game.event;

import java.util.HashMap;
import java.util.Map;

/**
 * One reply of the online service: the request's id and parameters, the HTTP status, and what
 * ResponseParser made of the body.
 */
public final class ApiResponse {
	public int type;
	public long requestId;
	public int statusCode;
	public boolean failed;
	public Object data;
	public int totalCount;
	public boolean hasMore;
	public String itemsSig;
	public int appPoint;

	/** Set to false by a listener to stop delivery to the listeners after it. */
	public boolean propagate = true;

	public final Map<String, String> params = new HashMap<String, String>();

	/** The value of a parameter sent with the request, or null. */
	public String getParam(String name) {
		return params.get(name);
	}
}
