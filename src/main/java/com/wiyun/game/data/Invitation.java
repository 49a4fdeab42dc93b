package com.wiyun.game.data;

/**
 * A game invitation from another player: the app, the sender and a message.
 */
public final class Invitation implements com.wiyun.game.data.model.GameInvitation {
	/**
	 * Plain holder filled through setters. Strings are null, sentTime is zero and female is
	 * false until set.
	 */
	private String id;
	/**
	 * sentTime is stored as the raw long passed in; no unit or conversion is applied here.
	 */
	private long sentTime;
	/**
	 * female is whatever the caller last set.
	 */
	private boolean female;
	private String appId;
	private String appName;
	private String username;
	private String userId;
	private String avatar;
	/**
	 * message is stored without any format check.
	 */
	private String message;
	private String appIcon;

	/**
	 * @return the invitation id
	 */
	public final String getId() {
		return id;
	}

	/*
	 * @hide
	 */
	public final void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	/**
	 * @hide
	 */
	public final void setId(String id) {
		this.id = id;
	}

	/**
	 * @hide
	 */
	public final void setFemale(boolean female) {
		this.female = female;
	}

	/**
	 * @return the app id
	 */
	public final String getAppId() {
		return appId;
	}

	/**
	 * @hide
	 */
	public final void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * @return the app name
	 */
	public final String getAppName() {
		return appName;
	}

	/**
	 * @hide
	 */
	public final void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * @return the sender's name
	 */
	public final String getUsername() {
		return username;
	}

	/**
	 * @hide
	 */
	public final void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the sender's avatar URL
	 */
	public final String getAvatarUrl() {
		return avatar;
	}

	/**
	 * @hide
	 */
	public final void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the message
	 */
	public final String getMessage() {
		return message;
	}

	/**
	 * @hide
	 */
	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * @return the app icon
	 */
	public final String getAppIcon() {
		return appIcon;
	}

	/**
	 * @hide
	 */
	public final void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the time it was sent
	 */
	public final long getSentTime() {
		return sentTime;
	}

	/**
	 * @hide
	 */
	public final void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	/**
	 * @return true for a female sender
	 */
	public final boolean getGender() {
		return female;
	}

}
