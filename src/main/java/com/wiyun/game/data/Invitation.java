package com.wiyun.game.data;

/**
 * App details.
 */
public final class Invitation implements com.wiyun.game.data.model.GameInvitation {
	/**
	 * Plain holder filled through setters. Strings are null, updateTime is zero and installed is
	 * false until set.
	 */
	private String appId;
	/**
	 * updateTime is stored as the raw long passed in; no unit or conversion is applied here.
	 */
	private long updateTime;
	/**
	 * installed is whatever the caller last set; nothing here checks the device.
	 */
	private boolean installed;
	private String appName;
	private String appIcon;
	private String packageName;
	private String summary;
	private String versionName;
	/**
	 * url is stored without any format check.
	 */
	private String url;
	private String developer;

	/**
	 * @return app ID
	 */
	public final String getAppId() {
		return appId;
	}

	/*
	 * @hide
	 */
	public final void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @hide
	 */
	public final void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * @hide
	 */
	public final void setInstalled(boolean installed) {
		this.installed = installed;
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
	 * @return the app icon
	 */
	public final String getAppIcon() {
		return appIcon;
	}

	/**
	 * @hide
	 */
	public final void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	/**
	 * @return the package name
	 */
	public final String getPackageName() {
		return packageName;
	}

	/**
	 * @hide
	 */
	public final void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * @return the version name
	 */
	public final String getVersionName() {
		return versionName;
	}

	/**
	 * @hide
	 */
	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * @return the download url of the app
	 */
	public final String getUrl() {
		return url;
	}

	/**
	 * @hide
	 */
	public final void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * @return the developer's name
	 */
	public final String getDeveloper() {
		return developer;
	}

	/**
	 * @hide
	 */
	public final void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the update time
	 */
	public final long getUpdateTime() {
		return updateTime;
	}

	/**
	 * @hide
	 */
	public final void setDeveloper(String developer) {
		this.developer = developer;
	}

	/**
	 * @return true if the app is installed
	 */
	public final boolean isInstalled() {
		return installed;
	}

}
