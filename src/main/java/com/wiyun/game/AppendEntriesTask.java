package com.wiyun.game;

/** A ScoreList reply (a page of scores or the player's own) has arrived: the list shows once none is pending. */
class AppendEntriesTask implements Runnable {
	private final ScoreList list;

	AppendEntriesTask(ScoreList list) {
		this.list = list;
	}

	@Override
	public void run() {
		ScoreList.refreshIfDone(list);
	}
}
