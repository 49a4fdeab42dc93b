package com.wiyun.game;

/** A list screen's rows have changed (a page arrived, a row's state flipped): the list shows them. */
class RechargeHistoryLoadedRunnable implements Runnable {
	private final BaseListActivity activity;

	RechargeHistoryLoadedRunnable(BaseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.notifyListChanged();
	}
}
