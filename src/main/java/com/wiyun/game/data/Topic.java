package com.wiyun.game.data;

/*
 * The stats of an app
 */
public final class Topic {
	/**
	 * Plain holder; each field keeps the last value set, with no validation.
	 */
	private String category;
	/**
	 * minVersion is a version name string; no parsing or comparison happens here.
	 */
	private String minVersion;
	private String updateNotes;
	private String developer;
	private String appName;
	private boolean featured;
	/**
	 * The install and download counts are longs set independently; neither is checked against the
	 * other.
	 */
	private long installCount;
	private long downloadCount;
	/**
	 * releaseDate is a string as given; it is not parsed here.
	 */
	private String releaseDate;
	private String iconUrl;

	/**
	 * @hide
	 */
	public final String getCategory() {
		return category;
	}

	/**
	 * @hide
	 */
	public final void setInstallCount(long installCount) {
		this.installCount = installCount;
	}

	/**
	 * @hide
	 */
	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * @hide
	 */
	public final void setFeatured(boolean featured) {
		this.featured = featured;
	}

	/**
	 * Get the install count of the app
	 */
	public final long getInstallCount() {
		return installCount;
	}

	/**
	 * @hide
	 */
	public final void setDownloadCount(long downloadCount) {
		this.downloadCount = downloadCount;
	}

	/**
	 * @hide
	 */
	public final void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return the minimum required version name
	 */
	public final String getMinVersion() {
		return minVersion;
	}

	/**
	 * @hide
	 */
	public final void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}

	/**
	 * @return the developer
	 */
	public final String getDeveloper() {
		return developer;
	}

	/**
	 * @hide
	 */
	public final void setUpdateNotes(String updateNotes) {
		this.updateNotes = updateNotes;
	}

	/**
	 * @return the downloading count
	 */
	public final long getDownloadCount() {
		return downloadCount;
	}

	/**
	 * @hide
	 */
	public final void setDeveloper(String developer) {
		this.developer = developer;
	}

	/**
	 * @hide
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
	 * @return true if the app is a featured one
	 */
	public final boolean isFeatured() {
		return featured;
	}

	/**
	 * @hide
	 */
	public final void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	/**
	 * @return the released date of the version
	 */
	public final String getReleaseDate() {
		return releaseDate;
	}

	public final String getId() {
		return updateNotes;
	}

	public final String getTitle() {
		return developer;
	}

	public final String getAuthor() {
		return minVersion;
	}

	public final String getLastPoster() {
		return releaseDate;
	}

	public final long getCreatedTime() {
		return installCount;
	}

	public final long getLastPostTime() {
		return downloadCount;
	}

	public final boolean isStarred() {
		return featured;
	}

	public final void setStarred(boolean starred) {
		this.featured = starred;
	}
}
