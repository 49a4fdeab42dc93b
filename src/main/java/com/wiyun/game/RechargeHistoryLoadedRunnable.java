package com.wiyun.game;

/** A list screen's page has arrived (RechargeHistory, AchievementList, ...): the list shows it. */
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
