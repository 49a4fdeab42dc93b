/*
 * Describes one market store parsed by fromJson, which turns the comma lists into arrays;
 * installed starts false, setInstalled only sets it to true, and nothing clears it.
 */
package com.wiyun.game.data;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A market store the app can be had from. JSON: id (required), platform, package_names and
 * duplicate_ids (comma-separated), target_package, url_template (with "%pn%" for the package).
 */
public final class MarketStore {
	private String id;
	private String platform;
	private String[] packageNames;
	private String[] duplicateIds;
	private String targetPackage;
	private String urlTemplate;
	private boolean installed;

	public static MarketStore fromJson(JSONObject json) {
		String id = json.optString("id");
		if (TextUtils.isEmpty(id))
			return null;
		MarketStore p = new MarketStore();
		p.id = id;
		// platform defaults to "android" when the key is absent, so supportsAndroid returns true
		// for such a store.
		p.platform = json.optString("platform", "android");
		p.packageNames = split(json.optString("package_names"));
		p.duplicateIds = split(json.optString("duplicate_ids"));
		p.targetPackage = json.optString("target_package");
		p.urlTemplate = json.optString("url_template");
		return p;
	}

	private static String[] split(String s) {
		// Empty or missing input gives a zero-length array, not one empty element; "a,,b" gives
		// three elements with an empty middle one.
		return TextUtils.isEmpty(s) ? new String[0] : s.split(",");
	}

	public final String getId() {
		return id;
	}

	public final boolean supportsAndroid() {
		return "android".equals(platform);
	}

	public final String[] getPackageNames() {
		return packageNames;
	}

	/**
	 * Replaces the array parsed from package_names, keeping the caller's array itself.
	 */
	public final void setPackageNames(String[] packageNames) {
		this.packageNames = packageNames;
	}

	public final String[] getDuplicateIds() {
		return duplicateIds;
	}

	public final String getTargetPackage() {
		return targetPackage;
	}

	public final String getUrlTemplate() {
		return urlTemplate;
	}

	public final boolean isInstalled() {
		return installed;
	}

	public final void setInstalled() {
		installed = true;
	}
}
