package com.wiyun.game;

/** A list screen's rows have changed (a page arrived, a row's state flipped): any loading overlay goes and the list shows them. */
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
