package com.wiyun.game;

import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;

/** A list screen's failed request (RechargeHistory, AchievementList, ...): the message is shown. */
class RechargeHistoryErrorRunnable implements Runnable {
	private final BaseListActivity activity;
	private final ApiResponse response;

	RechargeHistoryErrorRunnable(BaseListActivity activity, ApiResponse response) {
		this.activity = activity;
		this.response = response;
	}

	@Override
	public void run() {
		Toast.makeText(activity, (String) response.data, Toast.LENGTH_SHORT).show();
	}
}
