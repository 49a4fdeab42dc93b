package com.wiyun.game.data;

/*
 * The meta info of an app.
 */
public final class LoginSession {
	/**
	 * Plain holder; every field keeps the last value set, with no validation or defaults.
	 */
	private String userId;
	private String displayName;
	private String category;
	private String author;
	private String language;
	private String region;
	/**
	 * setPlatforms stores the caller's array itself, so later changes to that array show here.
	 */
	private String[] platforms;
	/**
	 * sortOrder is stored as given; nothing in this class sorts by it.
	 */
	private int sortOrder;
	private String version;
	private String channel;
	private String licenseUrl;
	private String homepage;
	/**
	 * supportEmail and homepage are stored without format checks.
	 */
	private String supportEmail;
	private String tagline;
	public final String getVersion() {
		return version;
	}
	public final void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	public final void setVersion(String version) {
		this.version = version;
	}
	public final void setPlatforms(String[] platforms) {
		this.platforms = platforms;
	}
	public final String getUserId() {
		return userId;
	}
	public final void setUserId(String userId) {
		this.userId = userId;
	}
	public final String getDisplayName() {
		return displayName;
	}
	public final void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public final int getSortOrder() {
		return sortOrder;
	}
	public final void setCategory(String category) {
		this.category = category;
	}
	public final String getCategory() {
		return category;
	}
	public final void setLanguage(String language) {
		this.language = language;
	}
	public final String getLanguage() {
		return language;
	}
	public final void setRegion(String region) {
		this.region = region;
	}
	public final String getRegion() {
		return region;
	}
	public final void setChannel(String channel) {
		this.channel = channel;
	}
	public final String getChannel() {
		return channel;
	}
	public final void setLicenseUrl(String url) {
		this.licenseUrl = url;
	}
	public final String getLicenseUrl() {
		return licenseUrl;
	}
	public final void setHomepage(String homepage) {
		this.homepage = homepage;
	}
	public final String getHomepage() {
		return homepage;
	}
	public final void setSupportEmail(String email) {
		this.supportEmail = email;
	}
	public final String getSupportEmail() {
		return supportEmail;
	}
	public final void setTagline(String tagline) {
		this.tagline = tagline;
	}
	public final String getTagline() {
		return tagline;
	}
	public final void setAuthor(String author) {
		this.author = author;
	}
	public final String getAuthor() {
		return author;
	}

}
