/*
 * Holds the result of a sign-in as plain getter and setter pairs: user id, name, avatar, session
 * key, point, bound mobile and email, and details of the last app. Nothing is parsed or checked
 * here. Each field keeps whatever its setter last stored; before that, reference fields read as
 * null and point reads as zero.
 */
package com.wiyun.game.data;

/*
 * The reply to a sign-in: the user, the session key and the account's bindings.
 */
public final class LoginSession {
	private String userId;
	private String username;
	private String avatar;
	private String brand;
	private String lastAppName;
	/**
	 * lastAppName and lastAppId are set independently, and nothing keeps them consistent with each
	 * other.
	 */
	private String lastAppId;
	/**
	 * setLastAppPlatforms stores the caller's array itself, so later changes to that array show
	 * here.
	 */
	private String[] lastAppPlatforms;
	/**
	 * point is stored as given.
	 */
	private int point;
	private String sessionKey;
	private String resId;
	private String bindMobile;
	private String bindEmail;
	/**
	 * supportEmail and bindEmail are stored without format checks.
	 */
	private String supportEmail;
	/**
	 * platform is a single string, separate from the lastAppPlatforms array, and neither is
	 * derived from the other.
	 */
	private String platform;
	/**
	 * Returns null until setSessionKey has run.
	 */
	public final String getSessionKey() {
		return sessionKey;
	}
	public final void setPoint(int point) {
		this.point = point;
	}
	public final void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public final void setLastAppPlatforms(String[] lastAppPlatforms) {
		this.lastAppPlatforms = lastAppPlatforms;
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
	public final int getPoint() {
		return point;
	}
	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public final String getAvatar() {
		return avatar;
	}
	public final void setLastAppName(String lastAppName) {
		this.lastAppName = lastAppName;
	}
	public final String getLastAppName() {
		return lastAppName;
	}
	public final void setLastAppId(String lastAppId) {
		this.lastAppId = lastAppId;
	}
	public final String getLastAppId() {
		return lastAppId;
	}
	public final void setResId(String resId) {
		this.resId = resId;
	}
	public final String getResId() {
		return resId;
	}
	public final void setBindMobile(String bindMobile) {
		this.bindMobile = bindMobile;
	}
	public final String getBindMobile() {
		return bindMobile;
	}
	public final void setBindEmail(String bindEmail) {
		this.bindEmail = bindEmail;
	}
	public final String getBindEmail() {
		return bindEmail;
	}
	public final void setSupportEmail(String email) {
		this.supportEmail = email;
	}
	public final String getSupportEmail() {
		return supportEmail;
	}
	public final void setPlatform(String platform) {
		this.platform = platform;
	}
	public final String getPlatform() {
		return platform;
	}
	public final void setBrand(String brand) {
		this.brand = brand;
	}
	public final String getBrand() {
		return brand;
	}

}
