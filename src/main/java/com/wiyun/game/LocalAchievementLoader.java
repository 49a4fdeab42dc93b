package com.wiyun.game;

/**
 * AchievementList while offline: the achievements cached on this device (AchievementCache) are
 * listed, read back from the app's files after a restart.
 */
class LocalAchievementLoader extends Thread {
	private final AchievementList list;

	LocalAchievementLoader(AchievementList list) {
		this.list = list;
	}

	@Override
	public void run() {
		if (AchievementCache.achievements == null) {
			AchievementCache.load(list);
		}
		list.runOnUiThread(() -> {
			if (AchievementCache.achievements != null) {
				list.achievements.addAll(AchievementCache.achievements);
			}
			new ListChangedRunnable(list).run();
		});
	}
}
