/*
 * Holds one download source for an app as plain fields. Some getters rename their field: getSeller
 * returns name and getPrice returns note, each set through the setter with the field's own name.
 */
package com.wiyun.game.data;

/** A place to get an app: a market link. */
public final class Download {
	private String url;
	private String icon;
	private String name;
	private String marketName;
	private String note;
	private String platform;
	private String packageName;

	public final String getUrl() {
		return url;
	}

	public final String getIcon() {
		return icon;
	}

	/**
	 * Returns the name given to setName.
	 */
	public final String getSeller() {
		return name;
	}

	public final String getMarketName() {
		return marketName;
	}

	/**
	 * Returns the note given to setNote, with no parsing.
	 */
	public final String getPrice() {
		return note;
	}

	public final String getPlatform() {
		return platform;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setIcon(String icon) {
		this.icon = icon;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public final void setNote(String note) {
		this.note = note;
	}

	public final void setPlatform(String platform) {
		this.platform = platform;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
