package com.wiyun.game;

import android.app.ListActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** A list screen's rows arrived (or there are none): the form comes back and the list is shown. */
class RefreshAccountListRunnable implements Runnable {
	private final ListActivity activity;
	private final View progressPanel;
	private final ViewGroup mainPanel;

	/** SwitchAccount's bound accounts. */
	RefreshAccountListRunnable(SwitchAccount activity) {
		this(activity, activity.progressPanel, activity.mainPanel);
	}

	/** SendChallenge's friends, neighbours or competitors. */
	RefreshAccountListRunnable(SendChallenge activity) {
		this(activity, activity.progressPanel, activity.mainPanel);
	}

	private RefreshAccountListRunnable(ListActivity activity, View progressPanel, ViewGroup mainPanel) {
		this.activity = activity;
		this.progressPanel = progressPanel;
		this.mainPanel = mainPanel;
	}

	@Override
	public void run() {
		progressPanel.setVisibility(View.GONE);
		ImageLoader.unlock(mainPanel);
		((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
	}
}
