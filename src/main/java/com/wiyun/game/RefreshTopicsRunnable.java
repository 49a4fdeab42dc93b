package com.wiyun.game;

/** A topic or a reply was posted: TopicList drops what it holds and loads again from the first topic. */
class RefreshTopicsRunnable implements Runnable {
	private final TopicList activity;

	RefreshTopicsRunnable(TopicList activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.topics.clear();
		activity.notifyListChanged();
		activity.requestPage();
	}
}
