/*
 * Builds an app listing from a JSON object and exposes it through read-only getters. parseAppInfo
 * is the only code here that fills the fields. It requires app_id and copies the plain keys. It
 * splits the platform string into an array and turns the screenshots and downloads arrays into
 * lists of Screenshot and Download objects. supportsAndroid then scans that platform array.
 */
package com.wiyun.game.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App info.
 */
public final class AppInfo {
	private String appId;
	private String appIcon;
	private String appName;
	private String seller; // username
	private String packageId;
	private float price;
	private String priceUnit;
	private String shortDescription;
	private String description;
	private String[] platforms;
	private List screenshots;
	private List downloads;
	/**
	 * @hide
	 */
	public static final AppInfo parseAppInfo(JSONObject json) {
		AppInfo a = new AppInfo();
		String id = json.optString("app_id");
		// An absent or empty app_id rejects the whole object with null, so callers must handle a
		// null result.
		if (TextUtils.isEmpty(id)) {
			return null;
		}

		a.appId = id;
		a.appIcon = json.optString("app_icon");
		a.appName = json.optString("app_name");
		a.seller = json.optString("seller");
		// seller falls back to the username key when seller is absent or empty; if both are
		// missing the field holds the empty string that optString returns.
		if (TextUtils.isEmpty(a.seller)) a.seller = json.optString("username");
		a.packageId = json.optString("package_id");
		// optDouble gives NaN when price is missing or not numeric, so the cast stores Float.NaN
		// rather than zero.
		a.price = (float)json.optDouble("price");
		a.priceUnit = json.optString("price_unit");
		a.shortDescription = json.optString("short_decription");
		a.description = json.optString("decription");

		// A missing platform means android. Pieces are not trimmed: "ios,android" gives {"ios",
		// "android"}, but "ios, android" keeps a leading space on the second entry.
		String platform = json.optString("platform", "android");
		if (platform.indexOf(',') == -1) {
			a.platforms = new String[] {platform};
		} else {
			a.platforms = platform.split(",");
		}

		List screenshots = new ArrayList();
		// A non-object element makes getJSONObject throw; the catch ends the loop and keeps the
		// screenshots parsed before it, and the list itself is never null.
		try {
			JSONArray shots = json.optJSONArray("screenshots");
			if (shots != null) {
				final int count = shots.length();
				for (int i = 0; i < count; ++i) {
					JSONObject obj = shots.getJSONObject(i);
					Screenshot s = Screenshot.parseScreenshot(obj);
					if (s != null) {
						screenshots.add(s);
					}
				}
			}
		} catch (JSONException e) {
		}
		a.screenshots = screenshots;

		List downloads = new ArrayList();
		try {
			JSONArray ds = json.optJSONArray("downloads");
			if (ds != null) {
				final int count = ds.length();
				for (int i = 0; i < count; ++i) {
					JSONObject obj = ds.getJSONObject(i);

					Download d = new Download();
					String url = obj.optString("url");
					// Entries with no url are skipped. Other fields of a kept entry may be empty
					// strings, and its platform defaults to android.
					if (TextUtils.isEmpty(url)) {
						continue;
					}

					d.setUrl(url);
					d.setIcon(obj.optString("icon"));
					d.setName(obj.optString("name"));
					d.setMarketName(obj.optString("market_name"));
					d.setNote(obj.optString("note"));
					d.setPlatform(obj.optString("platform", "android"));

					if (d != null) {
						downloads.add(d);
					}
				}
			}
		} catch (JSONException e) {
		}
		a.downloads = downloads;

		return a;
	}

	/**
	 * @return true if the app is able to run on Android SDK
	 */
	public final boolean supportsAndroid() {
		// The match ignores case, so "Android" counts; parseAppInfo sets platforms on every
		// instance it returns.
		for (String platform : platforms) {
			if ("android".equalsIgnoreCase(platform)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @return icon URI
	 */
	public final String getAppIcon() {
		return appIcon;
	}

	/**
	 * @return app name
	 */
	public final String getAppName() {
		return appName;
	}

	/**
	 * @return seller's username
	 */
	public final String getSeller() {
		return seller;
	}

	/**
	 * @return package ID
	 */
	public final String getPackageId() {
		return packageId;
	}

	/**
	 * @return price
	 */
	public final float getPrice() {
		return price;
	}

	/**
	 * @return price unit
	 */
	public final String getPriceUnit() {
		return priceUnit;
	}

	/**
	 * @return short description
	 */
	public final String getShortDescription() {
		return shortDescription;
	}

	/**
	 * @return description
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * @return A list of App's Screenshots
	 */
	public final List getScreenshots() {
		// Returns the stored list itself, so changes made by the caller show in this object.
		return screenshots;
	}

	/**
	 * @return A list of App's Downloads
	 */
	public final List getDownloads() {
		return downloads;
	}

	/**
	 * Same value as getPriceUnit.
	 */
	public final String getCurrency() {
		return priceUnit;
	}

	/**
	 * Same value as getShortDescription.
	 */
	public final String getSummary() {
		return shortDescription;
	}
}
