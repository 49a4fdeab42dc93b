package com.wiyun.game;

import android.app.ListActivity;
import android.view.View;
import android.widget.BaseAdapter;

/** A list screen's rows have changed (a page arrived, a row's state flipped): any loading overlay goes and the list shows them. */
class ListChangedRunnable implements Runnable {
	private final ListActivity activity;
	private final View container;

	/** RechargeHistory, ChallengeList, ChallengeHistoryList. */
	ListChangedRunnable(BaseListActivity activity) {
		this(activity, activity.container);
	}

	ListChangedRunnable(ChallengeDetail activity) {
		this(activity, activity.container);
	}

	private ListChangedRunnable(ListActivity activity, View container) {
		this.activity = activity;
		this.container = container;
	}

	@Override
	public void run() {
		ImageLoader.hideLoading(container);
		((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
	}
}
