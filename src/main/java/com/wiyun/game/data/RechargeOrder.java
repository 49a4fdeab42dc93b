/*
 * Parses a recharge order from JSON and reports its state from the status string: isFulfilled and
 * isFailed each match one exact lowercase value. Any other status, including a missing one, makes
 * both return false.
 */
package com.wiyun.game.data;

import android.text.TextUtils;

import org.json.JSONObject;

/** A recharge order. JSON: id (required), name, description, time, amount, status ("fulfilled", "failed", else pending). */
public final class RechargeOrder {
	private String id;
	private String name;
	private String description;
	private long time;
	private float amount;
	private String status;

	public static RechargeOrder fromJson(JSONObject json) {
		String id = json.optString("id");
		if (TextUtils.isEmpty(id))
			return null;
		RechargeOrder g = new RechargeOrder();
		g.id = id;
		g.name = json.optString("name");
		g.description = json.optString("description");
		g.time = json.optLong("time");
		// Defaults to 0 when absent and is narrowed from double to float, so large or fine-grained
		// amounts lose precision.
		g.amount = (float) json.optDouble("amount", 0);
		g.status = json.optString("status");
		return g;
	}

	public final boolean isFulfilled() {
		return "fulfilled".equals(status);
	}

	public final boolean isFailed() {
		return "failed".equals(status);
	}


	public final String getName() {
		return name;
	}

	public final String getDescription() {
		return description;
	}

	public final long getTime() {
		return time;
	}

	public final float getAmount() {
		return amount;
	}
}
