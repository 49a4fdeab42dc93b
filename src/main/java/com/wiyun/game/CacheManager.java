package com.wiyun.game;

import java.io.File;

/** The folder that holds downloaded images, shared by the SDK's screens once it has the host's context. */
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

	/** The cache file for a key, or null before the SDK has the host's context. */
	static synchronized File getFile(String key) {
		return dir == null ? null : new File(dir, key);
	}
}
