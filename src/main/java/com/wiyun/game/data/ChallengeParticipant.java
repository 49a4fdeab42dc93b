/*
 * Holds one challenge participant as plain fields, with a getter and a setter for each. Nothing is
 * checked, and fields keep Java defaults (null, 0, false) until set.
 */
package com.wiyun.game.data;

/** One player taking part in a challenge. */
public final class ChallengeParticipant {
	/**
	 * id and userId are separate fields, each with its own getter and setter.
	 */
	private String id;
	private String userId;
	private String username;
	private String avatar;
	private int result;
	private int score;
	private int status;
	private boolean female;

	public final String getId() {
		return id;
	}

	public final String getUserId() {
		return userId;
	}

	public final String getUsername() {
		return username;
	}

	/**
	 * Returns the avatar field set through setAvatar.
	 */
	public final String getAvatarUrl() {
		return avatar;
	}

	public final int getResult() {
		return result;
	}

	public final int getScore() {
		return score;
	}

	public final int getStatus() {
		return status;
	}

	/**
	 * True for a female participant; other data classes call this getGender.
	 */
	public final boolean isFemale() {
		return female;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public final void setResult(int result) {
		this.result = result;
	}

	public final void setScore(int score) {
		this.score = score;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final void setFemale(boolean female) {
		this.female = female;
	}
}
