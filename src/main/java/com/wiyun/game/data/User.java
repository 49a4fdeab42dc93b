/*
 * Builds a player record from JSON in fromJson; afterwards callers can change most fields through
 * setters, though bound, points, online state, icon type and last played stay as parsed. The class
 * is both Parcelable and Serializable, and the parcel form carries the whole object as one
 * serialized value. Both paths therefore depend on the same field set and serialVersionUID.
 */
package com.wiyun.game.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A player of the online service: the signed-in user, a friend, a neighbour or a search result.
 * JSON keys: user_id (required), username, avatar, gender ("F" = female), point, online, icon_type,
 * last_app_name, bind_email, bind_mobile, searchable, show_online, lat, lon, signature, age, level,
 * relation, friend, city.
 */
public final class User implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String username;
	private String avatarUrl;
	private boolean female;
	private int points;
	private int onlineState;
	private int iconType;
	private String lastPlayed;
	private boolean bound;
	private boolean searchable;
	private boolean showOnline;
	private double latitude;
	private double longitude;
	private String signature;
	private int age;
	private int level;
	private int relation;
	private boolean friend;
	private String city;

	public static User fromJson(JSONObject json) {
		String id = json.optString("user_id");
		// No user_id means no player: fromJson returns null, and callers must handle that.
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		User item = new User();
		item.id = id;
		item.username = json.optString("username");
		item.avatarUrl = json.optString("avatar");
		// Case-sensitive: only an uppercase "F" marks a female player, so "f" gives false.
		item.female = "F".equals(json.optString("gender"));
		item.points = json.optInt("point");
		item.onlineState = json.optInt("online");
		item.iconType = json.optInt("icon_type");
		item.lastPlayed = json.optString("last_app_name");
		// bound is derived rather than read: it is true when bind_email or bind_mobile is
		// non-empty, so an email with no mobile gives true.
		item.bound = !TextUtils.isEmpty(json.optString("bind_email"))
				|| !TextUtils.isEmpty(json.optString("bind_mobile"));
		// searchable and show_online default to true when absent, while friend below defaults to
		// false.
		item.searchable = json.optBoolean("searchable", true);
		item.showOnline = json.optBoolean("show_online", true);
		// Missing coordinates become 0.0, the same value as a real zero latitude or longitude.
		item.latitude = json.optDouble("lat", 0);
		item.longitude = json.optDouble("lon", 0);
		item.signature = json.optString("signature");
		item.age = json.optInt("age");
		item.level = json.optInt("level");
		item.relation = json.optInt("relation");
		item.friend = json.optBoolean("friend");
		item.city = json.optString("city");
		return item;
	}

	public final String getId() {
		return id;
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final String getUsername() {
		return username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getAvatarUrl() {
		return avatarUrl;
	}

	public final void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/** The gender flag the avatar helpers take: true for a female player. */
	public final boolean getGender() {
		return female;
	}

	public final int getPoints() {
		return points;
	}

	/** 1 when the player is online. */
	public final int getOnlineState() {
		return onlineState;
	}

	public final int getIconType() {
		return iconType;
	}

	/** Whether the player is online; picks the online variant of the status icon. */
	public final boolean isOnline() {
		// Only the value 1 counts as online; 0, 2 or any other state returns false.
		return onlineState == 1;
	}

	public final String getLastPlayed() {
		return lastPlayed;
	}

	public final boolean isBound() {
		return bound;
	}

	public final boolean isSearchable() {
		return searchable;
	}

	public final void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}

	public final boolean isShowOnline() {
		return showOnline;
	}

	public final void setShowOnline(boolean showOnline) {
		this.showOnline = showOnline;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public final void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public final String getSignature() {
		return signature;
	}

	public final void setSignature(String signature) {
		this.signature = signature;
	}

	public final int getAge() {
		return age;
	}

	public final void setAge(int age) {
		this.age = age;
	}

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final int getRelation() {
		return relation;
	}

	public final void setRelation(int relation) {
		this.relation = relation;
	}

	public final boolean isFriend() {
		return friend;
	}

	public final void setFriend(boolean friend) {
		this.friend = friend;
	}

	public final String getCity() {
		return city;
	}

	public final void setCity(String city) {
		this.city = city;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes the whole object through Java serialization instead of field by field, so every
		// field travels and flags is not used.
		out.writeSerializable(this);
	}

	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel in) {
			// Reads back the serialized object and casts it; this must stay in step with the
			// single writeSerializable call in writeToParcel.
			return (User) in.readSerializable();
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};
}
