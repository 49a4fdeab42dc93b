/*
 * Builds a read-only forum post from a JSON object; fromJson is the only place fields get values,
 * since the class has getters but no setters.
 */
package com.wiyun.game.data;

import android.text.TextUtils;

import org.json.JSONObject;

/** A forum post. JSON: id (required), user_id, username, avatar, gender, title, content, time. */
public final class ForumPost {
	private String id;
	private String userId;
	private String username;
	private String avatar;
	private boolean female;
	private String title;
	private String content;
	private long time;

	public static ForumPost fromJson(JSONObject json) {
		String id = json.optString("id");
		// An absent or empty id makes fromJson return null, so callers must skip null entries;
		// every other key falls back to an empty string or a zero time.
		if (TextUtils.isEmpty(id))
			return null;
		ForumPost t = new ForumPost();
		t.id = id;
		t.userId = json.optString("user_id");
		t.username = json.optString("username");
		t.avatar = json.optString("avatar");
		// Case-insensitive: "F" or "f" means female, and any other or missing value gives false.
		t.female = "F".equalsIgnoreCase(json.optString("gender"));
		t.title = json.optString("title");
		t.content = json.optString("content");
		t.time = json.optLong("time");
		return t;
	}


	public final String getUserId() {
		return userId;
	}

	public final String getUsername() {
		return username;
	}

	public final String getAvatarUrl() {
		return avatar;
	}

	public final boolean getGender() {
		return female;
	}

	public final String getTitle() {
		return title;
	}

	public final String getContent() {
		return content;
	}

	public final long getTime() {
		return time;
	}
}
