package com.wiyun.game.data;

/**
 * A saved-game slot.
 */
public final class SavedGame {
	/**
	 * Plain holder for one slot; the strings are null and time is zero until set.
	 */
	private String id;
	/**
	 * time is a long taken as given by the setter; its unit is not fixed here.
	 */
	private long time;
	private String description;
	private String name;
	private String screenshot;
	private String blob;
	public final String getId() {
		return id;
	}
	public final void setTime(long time) {
		this.time = time;
	}
	public final void setId(String id) {
		this.id = id;
	}
	public final void setDescription(String description) {
		this.description = description;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final void setScreenshot(String screenshot) {
		this.screenshot = screenshot;
	}
	public final void setBlob(String blob) {
		this.blob = blob;
	}
	public final String getBlob() {
		return blob;
	}

	public final String getName() {
		return name;
	}

	public final long getTime() {
		return time;
	}

	public final String getDescription() {
		return description;
	}

	public final String getScreenshot() {
		return screenshot;
	}
}
