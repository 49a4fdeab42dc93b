package com.wiyun.game;

/** A list screen's page or change has arrived: any loading overlay goes and the list shows it. */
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
