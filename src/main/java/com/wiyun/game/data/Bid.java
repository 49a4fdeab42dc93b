package com.wiyun.game.data;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Bid.
 * 
 */
public final class Bid {
	private String id;
	private String username;
	private String userId;
	private String message;
	private String avatar; // The URL of user's avatar
	private String blob; // The blob data
	/**
	 * bidPoint and score are separate values; parseBid fills them from "bid_point" and "score".
	 */
	private int bidPoint;
	/**
	 * The score of the competition object
	 */
	private int score;
	/**
	 * type is an unchecked int from the JSON, and is zero when absent.
	 */
	private int type;
	private boolean hasBlob;
	private boolean female;

	/**
	 * @hide
	 */
	public static Bid parseBid(JSONObject json) {
		Bid b = new Bid();
		String id = json.optString("id");
		if (TextUtils.isEmpty(id)) {
			return null;
		}

		b.id = id;
		b.username = json.optString("username");
		b.userId = json.optString("user_id");
		b.message = json.optString("message");
		b.bidPoint = json.optInt("bid_point");
		b.score = json.optInt("score");
		// has_blob and blob are read independently, and nothing here ties one to the other.
		b.hasBlob = json.optBoolean("has_blob");
		b.blob = json.optString("blob");
		b.type = json.optInt("type");
		b.avatar = json.optString("avatar");

		return b;
	}

	/*
	 * @hide
	 */
	public final String getId() {
		return id;
	}

	/**
	 * @hide
	 */
	public final void setBidPoint(int bidPoint) {
		this.bidPoint = bidPoint;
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
	public final void setHasBlob(boolean hasBlob) {
		this.hasBlob = hasBlob;
	}

	public final String getMessage() {
		return message;
	}

	/**
	 * @hide
	 */
	public final void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @hide
	 */
	public final void setFemale(boolean female) {
		this.female = female;
	}

	/**
	 * @hide
	 */
	public final void setScore(int score) {
		this.score = score;
	}

	/**
	 * @return the bid point
	 */
	public final int getBidPoint() {
		return bidPoint;
	}

	/**
	 * @hide
	 */
	public final void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @hide
	 */
	public final void setType(int type) {
		this.type = type;
	}

	/**
	 * Get the username of the competitor
	 */
	public final String getUsername() {
		return username;
	}

	/**
	 * @hide
	 */
	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Get the avatar URI of the competitor
	 */
	public final String getAvatar() {
		return avatar;
	}

	/**
	 * Set the user ID
	 */
	public final void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return The score of the competition object
	 */
	public final int getScore() {
		return score;
	}

	/**
	 * Get the user ID of competitor
	 */
	public final String getUserId() {
		return userId;
	}

	/**
	 * @return True if there are blob data
	 */
	public final boolean hasBlob() {
		return hasBlob;
	}

	/**
	 * @return the bid type
	 */
	public final int getType() {
		return type;
	}

	/**
	 * Get the blob data of a competitor
	 */
	public final String getBlob() {
		return blob;
	}

	/**
	 * @return True for a female bidder
	 */
	public final boolean getGender() {
		return female;
	}

	public final int getRetryCount() {
		return type;
	}
}
