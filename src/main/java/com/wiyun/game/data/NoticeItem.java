/*
 * Stores one notice as a flat record filled through setters; several getters use names that differ
 * from their fields, so the sender getters read userId, username, avatar and female. No field is
 * checked, and each reads null, zero or false until it is set.
 */
package com.wiyun.game.data;

/** A notice: its type, time, and the fields of that type. */
public final class NoticeItem {
	private String id;
	private String type;
	private String body;
	private long time;
	private String userId;
	private String username;
	private String avatar;
	/**
	 * Backs getSenderGender: true for a female sender, and false when it was never set.
	 */
	private boolean female;
	private String appId;
	private String appName;
	private String appIcon;
	private String message;
	/**
	 * Returned by getSourceName, so setEmail is how the source name is supplied.
	 */
	private String email;
	private String challengeId;
	private String achievementName;
	/**
	 * Read through getAchievementPoints, the plural name; any int is accepted.
	 */
	private int achievementPoint;
	private String topicId;
	private String topicTitle;

	public final String getId() {
		return id;
	}

	public final String getType() {
		return type;
	}

	public final long getTime() {
		return time;
	}

	/**
	 * Returns the value given to setUserId, or null until that setter runs.
	 */
	public final String getSenderId() {
		return userId;
	}

	public final String getSenderName() {
		return username;
	}

	public final String getSenderAvatar() {
		return avatar;
	}

	public final boolean getSenderGender() {
		return female;
	}

	public final String getAppId() {
		return appId;
	}

	public final String getAppName() {
		return appName;
	}

	public final String getAppIconUrl() {
		return appIcon;
	}

	public final String getMessage() {
		return message;
	}

	/**
	 * Reads the email field; there is no separate source-name field.
	 */
	public final String getSourceName() {
		return email;
	}

	public final String getChallengeId() {
		return challengeId;
	}

	public final String getAchievementName() {
		return achievementName;
	}

	public final int getAchievementPoints() {
		return achievementPoint;
	}

	public final String getTopicId() {
		return topicId;
	}

	public final String getTopicTitle() {
		return topicTitle;
	}

	/**
	 * Setters overwrite with no null or format check; when a field is set twice, only the last
	 * value is kept.
	 */
	public final void setId(String id) {
		this.id = id;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final void setBody(String body) {
		this.body = body;
	}

	/**
	 * Stored as the raw long given; no unit is applied here.
	 */
	public final void setTime(long time) {
		this.time = time;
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

	public final void setFemale(boolean female) {
		this.female = female;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final void setAppName(String appName) {
		this.appName = appName;
	}

	public final void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public final void setMessage(String message) {
		this.message = message;
	}

	public final void setEmail(String email) {
		this.email = email;
	}

	public final void setChallengeId(String challengeId) {
		this.challengeId = challengeId;
	}

	public final void setAchievementName(String achievementName) {
		this.achievementName = achievementName;
	}

	public final void setAchievementPoint(int achievementPoint) {
		this.achievementPoint = achievementPoint;
	}

	public final void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public final void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}
}
