package com.wiyun.game.data;

/*
 * A forum topic
 */
public final class Topic {
	/**
	 * Plain holder; each field keeps the last value set, with no validation.
	 */
	private String topicId;
	/**
	 * author is the poster's name as given; no lookup happens here.
	 */
	private String author;
	private String id;
	private String title;
	private String category;
	private boolean starred;
	/**
	 * The created and last-post times are longs set independently; neither is checked against the
	 * other.
	 */
	private long createdTime;
	private long lastPostTime;
	/**
	 * lastPoster is a name as given; it is not checked here.
	 */
	private String lastPoster;
	private String content;

	/**
	 * @hide
	 */
	public final String getTopicId() {
		return topicId;
	}

	/**
	 * @hide
	 */
	public final void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	/**
	 * @hide
	 */
	public final void setContent(String content) {
		this.content = content;
	}

	/**
	 * @hide
	 */
	public final void setLastPostTime(long lastPostTime) {
		this.lastPostTime = lastPostTime;
	}

	/**
	 * @hide
	 */
	public final void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	/**
	 * @hide
	 */
	public final void setAuthor(String author) {
		this.author = author;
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
	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @hide
	 */
	public final String getCategory() {
		return category;
	}

	/**
	 * @hide
	 */
	public final void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @hide
	 */
	public final void setLastPoster(String lastPoster) {
		this.lastPoster = lastPoster;
	}

	public final String getId() {
		return id;
	}

	public final String getTitle() {
		return title;
	}

	public final String getAuthor() {
		return author;
	}

	public final String getLastPoster() {
		return lastPoster;
	}

	public final long getCreatedTime() {
		return createdTime;
	}

	public final long getLastPostTime() {
		return lastPostTime;
	}

	public final boolean isStarred() {
		return starred;
	}

	public final void setStarred(boolean starred) {
		this.starred = starred;
	}
}
