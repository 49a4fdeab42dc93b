/*
 * Parses a screenshot in parseScreenshot, returning null when url is missing or empty; thumbnail
 * defaults to an empty string.
 */
package com.wiyun.game.data;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/** A screenshot of an app. JSON: url (required), thumbnail. */
public final class Screenshot implements Serializable {
	private String url;
	private String thumbnail;
	/**
	 * Fixed at 1, so stored serialized forms stay readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public static Screenshot parseScreenshot(JSONObject json) {
		String url = json.optString("url");
		if (TextUtils.isEmpty(url))
			return null;
		Screenshot s = new Screenshot();
		s.url = url;
		s.thumbnail = json.optString("thumbnail");
		return s;
	}

	public final String getUrl() {
		return url;
	}
}
