/*
 * Describes an item definition that two JSON parsers fill from differently shaped objects, plus
 * setters for values the JSON does not carry. parseDefinition reads the definition_ prefixed keys
 * and needs both a definition id and an app id. parseAppDefinition reads the plain name and icon
 * keys and needs only an app id.
 */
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
	private int challengeType;
	private int minPoint;
	private int maxPoint;

	/**
	 * @hide
	 */
	public static ItemDefinition parseDefinition(JSONObject json) {
		ItemDefinition d = new ItemDefinition();

		String id = json.optString("definition_id");
		String appId = json.optString("app_id");
		// If either id is missing or empty, the object is rejected with null.
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(appId)) {
			return null;
		}

		d.definitionId = id;
		d.appId = appId;
		// Name and icon come from definition_name and definition_icon; absent keys give empty
		// strings.
		d.name = json.optString("definition_name");
		d.icon = json.optString("definition_icon");

		return d;
	}

	/**
	 * @hide
	 */
	public static ItemDefinition parseAppDefinition(JSONObject json) {
		// Objects from this parser have no definition id, so getDefinitionId returns null until
		// setDefinitionId is called.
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

	public final void setChallengeType(int challengeType) {
		this.challengeType = challengeType;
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
	 * The minimum and maximum points and the challenge type are only set through setters, never by
	 * either parser.
	 */
	public final void setMinPoint(int count) {
		minPoint = count;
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

	public final void setMaxPoint(int maxPoint) {
		this.maxPoint = maxPoint;
	}

	/**
	 * @hide
	 */
	public final void setIcon(String icon) {
		this.icon = icon;
	}

	public final int getMinPoint() {
		return minPoint;
	}

	/**
	 * @hide
	 */
	public final void setDescription(String description) {
		this.description = description;
	}

	public final int getMaxPoint() {
		return maxPoint;
	}

	/**
	 * @return app id
	 */
	public final String getAppId() {
		return appId;
	}

}
