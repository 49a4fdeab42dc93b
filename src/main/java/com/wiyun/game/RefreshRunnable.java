package com.wiyun.game;

/** A reply to PostList's topic was posted: the current page loads again, under the progress overlay. */
class RefreshRunnable implements Runnable {
	private final PostList activity;

	RefreshRunnable(PostList activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ImageLoader.showLoading(activity.container);
		activity.requestPage();
	}
}
