package com.wiyun.game.data;

/**
 * @hide
 */
public final class MenuItem2 {
	/**
	 * Plain holder. Strings are null, position and timestamp are zero and selected is false until
	 * set.
	 */
	private String name;
	private String link;
	private int position;
	private String label;
	private String iconUrl;
	private String description;
	/**
	 * timestamp is stored as the raw long given; no unit is applied here.
	 */
	private long timestamp;
	private boolean selected;
	
	public final String getName() {
		return name;
	}
	public final void setPosition(int position) {
		this.position = position;
	}
	public final void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public final void setName(String name) {
		this.name = name;
	}
	public final void setSelected(boolean selected) {
		this.selected = selected;
	}
	public final String getIconUrl() {
		return iconUrl;
	}
	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public final String getDescription() {
		return description;
	}
	public final void setDescription(String description) {
		this.description = description;
	}
	public final String getLabel() {
		return label;
	}
	public final void setLabel(String label) {
		this.label = label;
	}
	public final String getLink() {
		return link;
	}
	public final void setLink(String link) {
		this.link = link;
	}
	public final long getTimestamp() {
		return timestamp;
	}
	public final boolean isSelected() {
		return selected;
	}

}
