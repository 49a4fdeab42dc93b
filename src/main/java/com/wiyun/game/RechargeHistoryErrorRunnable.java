package com.wiyun.game;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;

/** A list screen's failed request: the loading overlay goes and the message is shown. */
class RechargeHistoryErrorRunnable implements Runnable {
	private final Activity activity;
	private final View container;
	private final ApiResponse response;

	/** RechargeHistory, ChallengeList, ChallengeHistoryList. */
	RechargeHistoryErrorRunnable(BaseListActivity activity, ApiResponse response) {
		this(activity, activity.container, response);
	}

	private RechargeHistoryErrorRunnable(Activity activity, View container, ApiResponse response) {
		this.activity = activity;
		this.container = container;
		this.response = response;
	}

	@Override
	public void run() {
		ImageLoader.hideLoading(container);
		Toast.makeText(activity, (String) response.data, Toast.LENGTH_SHORT).show();
	}
}
