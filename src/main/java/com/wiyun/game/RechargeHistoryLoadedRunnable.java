package com.wiyun.game;

/** RechargeHistory's page has arrived: the list shows it. */
class RechargeHistoryLoadedRunnable implements Runnable {
	private final RechargeHistory activity;

	RechargeHistoryLoadedRunnable(RechargeHistory activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.notifyListChanged();
	}
}
