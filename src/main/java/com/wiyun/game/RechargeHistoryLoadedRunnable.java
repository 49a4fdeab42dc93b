package com.wiyun.game;

import android.app.ListActivity;
import android.view.View;
import android.widget.BaseAdapter;

/** A list screen's page or change has arrived: any loading overlay goes and the list shows it. */
class RechargeHistoryLoadedRunnable implements Runnable {
	private final ListActivity activity;
	private final View container;

	/** RechargeHistory, ChallengeList, ChallengeHistoryList. */
	RechargeHistoryLoadedRunnable(BaseListActivity activity) {
		this(activity, activity.container);
	}

	private RechargeHistoryLoadedRunnable(ListActivity activity, View container) {
		this.activity = activity;
		this.container = container;
	}

	@Override
	public void run() {
		ImageLoader.hideLoading(container);
		((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
	}
}
