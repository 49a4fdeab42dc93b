/*
 * Rebuilds GameItem objects from a Parcel for the CREATOR field and makes typed GameItem arrays.
 */
package com.wiyun.game.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @hide
 */
final class GameItemCreator implements Parcelable.Creator{
	public final Object createFromParcel(Parcel source) {
		return new GameItem(source);
	}

	public final Object[] newArray(int size) {
		return new GameItem[size];
	}
}
