/*
 * Holds one message thread's row data: the other user's id, name and avatar, the unread count, and
 * the last message with its time. Each field has a setter and a getter, and the time and gender
 * getters use different names from their setters.
 */
package com.wiyun.game.data;

/** A message thread with one user. */
public final class Conversation {
	private String userId;
	private String avatar;
	private String username;
	private int unreadCount;
	private long lastSentTime;
	private String lastMessage;
	private boolean female;

	public final String getUserId() {
		return userId;
	}

	public final String getAvatarUrl() {
		return avatar;
	}

	public final String getUsername() {
		return username;
	}

	public final int getUnreadCount() {
		return unreadCount;
	}

	/**
	 * Returns the value set through setLastSentTime.
	 */
	public final long getLastTime() {
		return lastSentTime;
	}

	public final String getLastMessage() {
		return lastMessage;
	}

	/**
	 * True when the other user is female, as set by setFemale.
	 */
	public final boolean getGender() {
		return female;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public final void setLastSentTime(long lastSentTime) {
		this.lastSentTime = lastSentTime;
	}

	public final void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public final void setFemale(boolean female) {
		this.female = female;
	}
}
