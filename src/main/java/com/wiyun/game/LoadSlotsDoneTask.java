package com.wiyun.game;

import android.view.View;

/** LoadGameDialog's slots changed (a page arrived or one was deleted): the list shows them. */
class LoadSlotsDoneTask implements Runnable {
	private final LoadGameDialog activity;

	LoadSlotsDoneTask(LoadGameDialog activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingPanel.setVisibility(View.GONE);
		ImageLoader.unlock(activity.mainPanel);
		activity.refreshList();
	}
}
