/*
 * Holds shelf update times, a friend game count and five icon strings, each stored by its setter
 * exactly as given, with no checks.
 */
package com.wiyun.game.data;

/** The game shelves: update times, counts and icons. */
public final class GameShelf {
	/**
	 * Both update times are raw longs; no unit or conversion is applied when they are set.
	 */
	private long featuredUpdateTime;
	private long recommendedUpdateTime;
	/**
	 * friendGameCount takes any int, negatives included, with no range check.
	 */
	private int friendGameCount;
	/**
	 * Each icon field is independent and stays null until its own setter is called.
	 */
	private String featuredIcon;
	private String recommendedIcon;
	private String friendIcon;
	private String popularIcon;
	private String developerIcon;

	public final void setFeaturedUpdateTime(long featuredUpdateTime) {
		this.featuredUpdateTime = featuredUpdateTime;
	}

	public final void setRecommendedUpdateTime(long recommendedUpdateTime) {
		this.recommendedUpdateTime = recommendedUpdateTime;
	}

	public final void setFriendGameCount(int friendGameCount) {
		this.friendGameCount = friendGameCount;
	}

	public final void setFeaturedIcon(String featuredIcon) {
		this.featuredIcon = featuredIcon;
	}

	public final void setRecommendedIcon(String recommendedIcon) {
		this.recommendedIcon = recommendedIcon;
	}

	public final void setFriendIcon(String friendIcon) {
		this.friendIcon = friendIcon;
	}

	public final void setPopularIcon(String popularIcon) {
		this.popularIcon = popularIcon;
	}

	public final void setDeveloperIcon(String developerIcon) {
		this.developerIcon = developerIcon;
	}
}
