/*
 * Holds one player who unlocked an achievement, filled through setters. Only name, avatar url,
 * gender and completion time can be read back; userId, point and status are stored without
 * getters.
 */
package com.wiyun.game.data;

/** A player who unlocked an achievement, with the time (reply 41). */
public final class Accomplisher {
	private String userId;
	private String username;
	private int point;
	private String avatar;
	private int status;
	private long completeTime;
	private boolean female;

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final void setPoint(int point) {
		this.point = point;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setCompleteTime(long completeTime) {
		this.completeTime = completeTime;
	}

	public final void setFemale(boolean female) {
		this.female = female;
	}

	public final String getUsername() {
		return username;
	}

	/**
	 * The avatar field is returned under the name avatar url.
	 */
	public final String getAvatarUrl() {
		return avatar;
	}

	/** True for a female player. */
	public final boolean getGender() {
		return female;
	}

	public final long getCompleteTime() {
		return completeTime;
	}
}
