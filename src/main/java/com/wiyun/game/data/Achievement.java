package com.wiyun.game.data;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Game Achievement.
 * 
 */
public final class Achievement implements Serializable {
	private static final long serialVersionUID = 1L;

	private String achievementId;
	private String name;
	private String description;
	private int point;
	private String icon;
	private boolean completed;
	private boolean secret;
	private long completeTime;

	/**
	 * @hide
	 */
	public static Achievement fromJson(JSONObject json) {
		Achievement achievement = new Achievement();
		String id = json.optString("id");
		if (TextUtils.isEmpty(id)) {
			return null;
		}

		achievement.achievementId = id;
		achievement.name = json.optString("name");
		achievement.description = json.optString("description");
		achievement.point = json.optInt("point");
		achievement.icon = json.optString("icon");
		achievement.completed = json.optBoolean("completed");
		achievement.secret = json.optBoolean("secret");
		// complete_time is kept as the raw long from the JSON, and is zero when absent.
		achievement.completeTime = json.optLong("complete_time");

		return achievement;
	}

 	/**
	 * Get the id
	 */
	public final String getAchievementId() {
		return achievementId;
	}

	/*
	 * @hide
	 */
	public final void setCompleteTime(long completeTime) {
		this.completeTime = completeTime;
	}

	/**
	 * Get the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Get the description
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * Get the point
	 */
	public final int getPoint() {
		return point;
	}

	/**
	 * Get the icon URI
	 */
	public final String getIcon() {
		return icon;
	}

	/**
	 * @return true if the achievement is unlocked
	 */
	public final boolean isCompleted() {
		return completed;
	}

	/**
	 * @hide
	 */
	public final void markCompleted() {
		completed = true;
	}

	/**
	 * @return true if the achievement is hidden
	 */
	public final boolean isSecret() {
		return secret;
	}
	
	/**
	 * @return the complete time
	 */
	public final long getCompleteTime() {
		return completeTime;
	}

}
