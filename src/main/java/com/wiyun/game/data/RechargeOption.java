package com.wiyun.game.data;

/**
 * @hide
 */
public final class RechargeOption {
	private String title;
	private String subtitle;
	private int count;
	/**
	 * url and coverUrl are stored as given, with no format check.
	 */
	private String url;
	private String coverUrl;
	/**
	 * Plain holder; every field is null or zero until its setter is called.
	 */
	public final String getTitle() {
		return title;
	}
	public final void setCount(int count) {
		this.count = count;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	public final String getSubtitle() {
		return subtitle;
	}
	public final void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public final int getCount() {
		return count;
	}
	public final void setUrl(String url) {
		this.url = url;
	}
	public final String getUrl() {
		return url;
	}
	public final void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public final String getCoverUrl() {
		return coverUrl;
	}

	public final String getId() {
		return title;
	}

	public final String getName() {
		return subtitle;
	}

	public final int getExchangeRate() {
		return count;
	}

	public final String getChannel() {
		return url;
	}

	public final String getType() {
		return coverUrl;
	}
}
