package com.wiyun.game.data;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Item definition.
 */
public final class ItemDefinition {
	private String appId;
	private String definitionId;
	private String name;
	private String description;
	private String icon;
	private int maxCount;
	private int ownedCount;
	private int myBuyCount;

	/**
	 * @hide
	 */
	public static ItemDefinition parseDefinition(JSONObject json) {
		ItemDefinition d = new ItemDefinition();

		String id = json.optString("definition_id");
		String appId = json.optString("app_id");
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(appId)) {
			return null;
		}

		d.definitionId = id;
		d.appId = appId;
		d.name = json.optString("definition_name");
		d.icon = json.optString("definition_icon");

		return d;
	}

	/**
	 * @hide
	 */
	public static ItemDefinition parseAppDefinition(JSONObject json) {
		ItemDefinition d = new ItemDefinition();

		String appId = json.optString("app_id");
		if (TextUtils.isEmpty(appId)) {
			return null;
		}

		d.appId = appId;
		d.name = json.optString("name");
		d.icon = json.optString("icon");

		return d;
	}

	/**
	 * Definition id
	 */
	public final String getDefinitionId() {
		return definitionId;
	}

	public final void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	/**
	 * @hide
	 */
	public final void setDefinitionId(String definitionId) {
		this.definitionId = definitionId;
	}

	/**
	 * Definition name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * The owned, maximum and bought counts are only set through setters, never by either parser.
	 */
	public final void setOwnedCount(int count) {
		ownedCount = count;
	}

	/**
	 * @hide
	 */
	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Definition icon URI
	 */
	public final String getIcon() {
		return icon;
	}

	public final void setMyBuyCount(int myBuyCount) {
		this.myBuyCount = myBuyCount;
	}

	/**
	 * @hide
	 */
	public final void setIcon(String icon) {
		this.icon = icon;
	}

	public final int getOwnedCount() {
		return ownedCount;
	}

	/**
	 * @hide
	 */
	public final void setDescription(String description) {
		this.description = description;
	}

	public final int getMyBuyCount() {
		return myBuyCount;
	}

	/**
	 * @return app id
	 */
	public final String getAppId() {
		return appId;
	}

}
