package com.velbedor.pvz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import com.velbedor.pvz.level.Board;

/**
 * Resource loading and the saved progress, for all screens.
 */
public final class ResourceUtil {
	/** The app's version name, set by PVZActivity at start; AboutScreen appends it. */
	public static String versionName;
	private static Random random;

	public static Bitmap loadBitmap(Context context, int id) {
		return BitmapFactory.decodeResource(context.getResources(), id);
	}

	/** An image file from the assets, by name. */
	public static Bitmap loadBitmap(String name) {
		try (InputStream in = Board.getActivity().getAssets().open(name)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new IllegalStateException(name, e);
		}
	}

	public static String loadString(Context context, int id) {
		return context.getString(id);
	}

	public static void init() {
		random = new Random();
	}

	/** A number in [0, n). */
	public static int random(int n) {
		return random.nextInt(n);
	}

	public static int getInteger(Context context, int id) {
		return context.getResources().getInteger(id);
	}

	/** The level to play next, as saved after a won level; 1 when nothing is saved. */
	public static int getSavedLevel() {
		return Board.getActivity().getSharedPreferences("pvz", Context.MODE_PRIVATE).getInt("level", 1);
	}

	public static void saveLevel(int level) {
		Board.getActivity().getSharedPreferences("pvz", Context.MODE_PRIVATE).edit().putInt("level", level).apply();
	}

	/** Records the result of the whole game; 1 = all forty levels won. */
	public static void setLevelResult(int result) {
		Board.getActivity().getSharedPreferences("pvz", Context.MODE_PRIVATE).edit().putInt("result", result).apply();
	}
}
