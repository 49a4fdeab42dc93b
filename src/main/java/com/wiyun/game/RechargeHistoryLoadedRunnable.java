package com.wiyun.game;

/** A list screen's request is done: the overlay goes and the list shows what changed. */
class RechargeHistoryLoadedRunnable implements Runnable {
	private final BaseListActivity activity;

	RechargeHistoryLoadedRunnable(BaseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ImageLoader.hideLoading(activity.container);
		activity.notifyListChanged();
	}
}
