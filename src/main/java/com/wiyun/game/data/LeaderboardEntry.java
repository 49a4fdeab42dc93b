/*
 * Parses one leaderboard row from JSON in fromJson; after that, setRank is the only way to change
 * a value.
 */
package com.wiyun.game.data;

import android.text.TextUtils;

import org.json.JSONObject;

/** A leaderboard entry: the player, the score and its rank. JSON: user_id (required), username, avatar, gender, score, rank, time. */
public final class LeaderboardEntry {
	private String userId;
	private String username;
	private String avatar;
	private boolean female;
	private int score;
	private int rank;
	private long time;

	public static LeaderboardEntry fromJson(JSONObject json) {
		String userId = json.optString("user_id");
		// A missing or empty user_id yields null instead of an entry; other keys default to empty
		// strings or zero.
		if (TextUtils.isEmpty(userId))
			return null;
		LeaderboardEntry a = new LeaderboardEntry();
		a.userId = userId;
		a.username = json.optString("username");
		a.avatar = json.optString("avatar");
		// Case-insensitive: "F" or "f" means female, and anything else gives false.
		a.female = "F".equalsIgnoreCase(json.optString("gender"));
		a.score = json.optInt("score");
		a.rank = json.optInt("rank");
		a.time = json.optLong("time");
		return a;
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

	/** True for a female player. */
	public final boolean getGender() {
		return female;
	}

	public final int getScore() {
		return score;
	}

	public final int getRank() {
		return rank;
	}

	public final long getTime() {
		return time;
	}

	/**
	 * Overwrites the parsed rank with no check against the score or against other entries.
	 */
	public final void setRank(int rank) {
		this.rank = rank;
	}
}
