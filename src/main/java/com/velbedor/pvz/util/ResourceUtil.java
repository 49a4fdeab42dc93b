package com.velbedor.pvz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velbedor.pvz.level.Board;

/**
 * Resource loading and the saved progress, for all screens.
 */
public final class ResourceUtil {
	/** The app's version name, set by PVZActivity at start; AboutScreen appends it. */
	public static String versionName;

	public static Bitmap loadBitmap(Context context, int id) {
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	public static int getInteger(Context context, int id) {
		return context.getResources().getInteger(id);
	}

	/** The level to play next, as saved after a won level; 1 when nothing is saved. */
	public static int getSavedLevel() {
		return Board.getActivity().getSharedPreferences("pvz", Context.MODE_PRIVATE).getInt("level", 1);
	}
}
