package com.wiyun.game.data;

/**
 * @hide
 */
public final class UserMessage {
	/**
	 * Plain holder. Strings are null, point and sentTime are zero and female is false until
	 * set.
	 */
	private String id;
	private String avatar;
	private int point;
	private String message;
	private String userId;
	private String username;
	/**
	 * sentTime is stored as the raw long given; no unit is applied here.
	 */
	private long sentTime;
	private boolean female;
	
	public final String getId() {
		return id;
	}
	public final void setPoint(int point) {
		this.point = point;
	}
	public final void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}
	public final void setId(String id) {
		this.id = id;
	}
	public final void setFemale(boolean female) {
		this.female = female;
	}
	public final String getUserId() {
		return userId;
	}
	public final void setUserId(String userId) {
		this.userId = userId;
	}
	public final String getUsername() {
		return username;
	}
	public final void setUsername(String username) {
		this.username = username;
	}
	public final String getMessage() {
		return message;
	}
	public final void setMessage(String message) {
		this.message = message;
	}
	public final String getAvatar() {
		return avatar;
	}
	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public final long getSentTime() {
		return sentTime;
	}
	public final boolean isFemale() {
		return female;
	}

}
