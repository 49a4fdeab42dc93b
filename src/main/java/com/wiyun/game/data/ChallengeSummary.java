/*
 * Holds one challenge summary filled through setters. Some getters read fields under other names:
 * getState returns userCount and getTargetName returns username.
 */
package com.wiyun.game.data;

/** One of my challenges: its definition, my bid, the opponent and the result. */
public final class ChallengeSummary {
	private ItemDefinition definition;
	private Bid bid;
	private int userCount;
	private String username;
	private int result;
	private String avatar;

	public final ItemDefinition getDefinition() {
		return definition;
	}

	public final Bid getBid() {
		return bid;
	}

	/**
	 * Returns the value given to setUserCount; no separate state field exists.
	 */
	public final int getState() {
		return userCount;
	}

	/**
	 * Returns the username set through setUsername.
	 */
	public final String getTargetName() {
		return username;
	}

	public final int getResult() {
		return result;
	}

	public final String getAvatarUrl() {
		return avatar;
	}

	public final void setDefinition(ItemDefinition definition) {
		this.definition = definition;
	}

	public final void setBid(Bid bid) {
		this.bid = bid;
	}

	public final void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final void setResult(int result) {
		this.result = result;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
