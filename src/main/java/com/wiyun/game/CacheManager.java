package com.wiyun.game;

import java.io.File;

/** The folder that holds downloaded images, shared by the screens that are open. */
public final class CacheManager {
	private static File dir;
	private static int users;

	public static synchronized void init(File filesDir) {
		users++;
		dir = new File(filesDir, "wy_cache");
		dir.mkdirs();
	}

	public static synchronized void release() {
		if (--users <= 0) {
			users = 0;
			dir = null;
		}
	}

	/** The cache file for a key, or null when no screen holds the cache. */
	static synchronized File getFile(String key) {
		return dir == null ? null : new File(dir, key);
	}
}
