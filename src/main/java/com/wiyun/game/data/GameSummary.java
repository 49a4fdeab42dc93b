/*
 * Parses one game's summary from JSON: id, name, icon, favorite flags, points and a platform list.
 * After parsing, only setFavorite changes it.
 */
package com.wiyun.game.data;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Game Summary.
 * 
 */
public final class GameSummary {
	private String appId;
	private String name;
	private String icon;
	private boolean favorite;
	private boolean myFavorite;
	private int point;
	private int myPoint;
	private int favoriteCount;
	
	private String[] platforms;

	/**
	 * @hide
	 */
	public static GameSummary parseGameSummary(JSONObject json) {
		GameSummary g = new GameSummary();
		String id = json.optString("id");
		// Without an id there is no summary, and null is returned.
		if (TextUtils.isEmpty(id)) {
			return null;
		}
		g.appId = id;
		g.name = json.optString("name");
		g.icon = json.optString("icon");
		g.favorite = json.optBoolean("favorite");
		g.myFavorite = json.optBoolean("my_favorite");
		g.point = json.optInt("point");
		// -1 marks a missing my_point, so a real zero stays distinct from no value.
		g.myPoint = json.optInt("my_point", -1);
		g.favoriteCount = json.optInt("favorite_count");
		
		// A missing platform means android. A comma-separated value is split without trimming, so
		// "android,ios" gives two entries.
		String platform = json.optString("platform", "android");
		if (platform.indexOf(',') == -1) {
			g.platforms = new String[] {platform};
		} else {
			g.platforms = platform.split(",");
		}

		return g;
	}

	/*
	 * @hide
	 */
	public final String getAppId() {
		return appId;
	}

	/**
	 * @hide
	 */
	public final void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	/*
	 * @hide
	 */
	public final String getName() {
		return name;
	}

	/*
	 * @hide
	 */
	public final String getIcon() {
		return icon;
	}

	/*
	 * @hide
	 */
	public final boolean isFavorite() {
		return favorite;
	}

	/*
	 * @hide
	 */
	public final int getPoint() {
		return point;
	}

	/*
	 * @hide
	 */
	public final int getFavoriteCount() {
		return favoriteCount;
	}

	/**
	 * @return the point owned by myself, -1 if not given
	 */
	public final int getMyPoint() {
		return myPoint;
	}

	/**
	 * @return true if I have favored the game
	 */
	public final boolean isMyFavorite() {
		return myFavorite;
	}

}
