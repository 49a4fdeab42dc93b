/*
 * Parses one category from JSON with its name, id and description, and returns null when the id is
 * missing or empty.
 */
package com.wiyun.game.data;

import android.text.TextUtils;

import org.json.JSONObject;

/*
 * A game category.
 * 
 */
public final class Category {
	private String name;
	private String description;
	private String categoryId;

	/*
	 * @hide
	 */
	public static Category parseCategory(JSONObject json) {
		Category category = new Category();

		// All three keys are read before the id check; an object without an id is dropped at the
		// return.
		category.name = json.optString("name");
		category.categoryId = json.optString("id");
		category.description = json.optString("description");

		return TextUtils.isEmpty(category.categoryId) ? null : category;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return the categoryId
	 */
	public final String getCategoryId() {
		return categoryId;
	}

	/*
	 * @hide
	 */
	public final String getDescription() {
		return description;
	}

}
