package com.wiyun.game;

import android.content.Context;

import com.wiyun.game.data.Achievement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The achievements known on this device, shown while offline. They are kept in the app's file
 * wy_achievements, so that they outlive the process.
 */
public final class AchievementCache {
	private static final String FILE = "wy_achievements";

	public static Collection<Achievement> achievements;

	/** Keeps the achievements in the app's files. */
	static void save(Context context) {
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(FILE, Context.MODE_PRIVATE))) {
			out.writeObject(new ArrayList<Achievement>(achievements));
		} catch (IOException e) {
			// not kept: the offline list shows what this process saw
		}
	}

	/** Reads back what save kept; the cache stays null when nothing was kept. */
	static void load(Context context) {
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE))) {
			achievements = (Collection<Achievement>) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			// nothing kept yet
		}
	}
}
