package com.wiyun.game;

/** SearchUser's results came: the overlay goes and the list shows them. */
class SearchResultsTask implements Runnable {
	private final SearchUser activity;

	SearchResultsTask(SearchUser activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ImageLoader.hideLoading(activity.contentView);
		SearchUser.refreshList(activity);
	}
}
