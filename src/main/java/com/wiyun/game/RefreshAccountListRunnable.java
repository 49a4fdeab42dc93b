package com.wiyun.game;

import android.view.View;

/** SwitchAccount's bound accounts arrived (or there are none): the list is shown. */
class RefreshAccountListRunnable implements Runnable {
	private final SwitchAccount activity;

	RefreshAccountListRunnable(SwitchAccount activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.progressPanel.setVisibility(View.GONE);
		ImageLoader.unlock(activity.mainPanel);
		activity.notifyListChanged();
	}
}
