/*
 * Holds one game item, built from JSON by fromJson and passed between Android components as a
 * Parcelable. fromJson requires an id and a name and copies the numeric and text fields. It keeps
 * the raw properties object both as a JSON string and as a map of its non-empty values, and copies
 * the screenshot URIs into an array. writeToParcel and the Parcel constructor move the same fields
 * in the same order, and CREATOR, a GameItemCreator, calls that constructor.
 */
package com.wiyun.game.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Game item.
 * 
 */
public class GameItem implements Parcelable {
	/**
	 * Starts at 1 for the no-argument constructor, but fromJson overwrites it with optInt, which
	 * gives 0 when count is absent.
	 */
	private int count = 1;
	private int myBuyCount;
	
	private int coins;
	private int honor;
	private int type;
	private int maxQuantity;
	private boolean active;

	private String id;
	private String name;
	private String alias;
	private String icon;

	private String description;
	private String propertiesJson;
	private String dlcId;
	private String[] screenshots;

	/*
	 * @hide
	 */
	private HashMap properties;

	/**
	 * @hide
	 */
	public static final Parcelable.Creator CREATOR = new GameItemCreator();

	/*
	 * @hide
	 */
	public GameItem() {
		// Only this constructor creates the map; the Parcel constructor takes it from the stream
		// instead.
		properties = new HashMap();
	}

	/*
	 * @hide
	 */
	public GameItem(Parcel source) {
		// Reads must follow the exact order and types of writeToParcel. A change on one side must
		// be made on the other, or every later field is read wrong.
		count = source.readInt();
		myBuyCount = source.readInt();
		coins = source.readInt();
		honor = source.readInt();
		type = source.readInt();
		maxQuantity = source.readInt();
		active = source.readInt() == 1 ? true : false;

		id = source.readString();
		name = source.readString();
		alias = source.readString();
		icon = source.readString();
		description = source.readString();
		propertiesJson = source.readString();

		dlcId = source.readString();

		// The array is sized from the length written first, because readStringArray fills an
		// existing array whose size must match.
		screenshots = new String[source.readInt()];
		source.readStringArray(screenshots);

		properties = (HashMap) source.readSerializable();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(count);
		dest.writeInt(myBuyCount);
		dest.writeInt(coins);
		dest.writeInt(honor);
		dest.writeInt(type);
		dest.writeInt(maxQuantity);
		dest.writeInt(active ? 1 : 0);

		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(alias);
		dest.writeString(icon);
		dest.writeString(description);
		dest.writeString(propertiesJson);

		dest.writeString(dlcId);

		// Requires screenshots to be non-null; fromJson always sets it, at least to a zero-length
		// array.
		dest.writeInt(screenshots.length);
		dest.writeStringArray(screenshots);

		dest.writeSerializable(properties);
	}

	/*
	 * @hide
	 */
	public static GameItem fromJson(JSONObject obj) {
		GameItem g = new GameItem();
		String id = obj.optString("id");
		String name = obj.optString("name");
		// An item needs both a non-empty id and a non-empty name; otherwise null is returned.
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
			return null;
		}

		g.id = id;
		g.name = name;

		g.description = obj.optString("description");
		g.alias = obj.optString("alias");
		g.coins = obj.optInt("coins");
		g.honor = obj.optInt("honor");
		g.type = obj.optInt("type");
		g.maxQuantity = obj.optInt("max_quantity");
		g.icon = obj.optString("icon");
		// active is true when the key is absent.
		g.active = obj.optBoolean("active", true);

		g.count = obj.optInt("count");
		g.myBuyCount = obj.optInt("my_buy_count");

		g.dlcId = obj.optString("dlc_id");
		JSONObject props = obj.optJSONObject("properties");
		// Without a properties object, propertiesJson stays null and the map stays empty.
		if (props != null) {
			g.propertiesJson = props.toString();
			Iterator keysItr = props.keys();
			while (keysItr.hasNext()) {
				String k = (String) keysItr.next();
				String v = props.optString(k);
				// optString turns non-string values into text. Keys whose value is empty are left
				// out of the map but remain in propertiesJson.
				if (TextUtils.isEmpty(v)) {
					continue;// Just ignore
				}
				g.properties.put(k, v);
			}
		}

		JSONArray shots = obj.optJSONArray("screenshots");
		// A missing screenshots array gives a zero-length array, never null.
		final int count = shots == null ? 0 : shots.length();
		g.screenshots = new String[count];
		for (int i = 0; i < count; ++i) {
			g.screenshots[i] = shots.optString(i);
		}

		return g;
	}

	/**
	 * @return the id
	 */
	public final String getId() {
		return id;
	}

	/**
	 * @return human readable name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return human readable alias
	 */
	public final String getAlias() {
		return alias;
	}

	/**
	 * @return image uri
	 */
	public final String getIcon() {
		return icon;
	}

	/**
	 * @return human readable description
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * @return true if the item is permanent
	 */
	public final boolean isPermanent() {
		// Only type 1 counts as permanent; for example, type 0 or 2 returns false.
		return type == 1;
	}

	/**
	 * @return the properties as a json string
	 */
	public final String getPropertiesJson() {
		return propertiesJson;
	}

	/**
	 * @return the item's 'count'
	 */
	public final int getCount() {
		return count;
	}

	/**
	 * @return the DLC's identifier
	 */
	public final String getDlcId() {
		return dlcId;
	}

}
