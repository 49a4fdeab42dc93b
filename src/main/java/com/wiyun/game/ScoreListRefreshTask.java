package com.wiyun.game;

/** A ScoreList reply (a page of scores or the player's own) has arrived: the list shows once none is pending. */
class ScoreListRefreshTask implements Runnable {
	private final ScoreList list;

	ScoreListRefreshTask(ScoreList list) {
		this.list = list;
	}

	@Override
	public void run() {
		ScoreList.refreshIfDone(list);
	}
}
