/*
 * Parses a private message from JSON; fromJson returns null when id is missing or empty, and the
 * other fields default to empty strings or a zero time.
 */
package com.wiyun.game.data;

import android.text.TextUtils;

import org.json.JSONObject;

/** A private message. JSON: id (required), sender_id, content, time. */
public final class PrivateMessage {
	private String id;
	private String senderId;
	private String content;
	private long time;

	public static PrivateMessage fromJson(JSONObject json) {
		String id = json.optString("id");
		if (TextUtils.isEmpty(id))
			return null;
		PrivateMessage f = new PrivateMessage();
		f.id = id;
		// sender_id is kept as a string with no check that it is non-empty.
		f.senderId = json.optString("sender_id");
		f.content = json.optString("content");
		f.time = json.optLong("time");
		return f;
	}


	public final String getSenderId() {
		return senderId;
	}

	public final String getContent() {
		return content;
	}

	public final long getTime() {
		return time;
	}
}
