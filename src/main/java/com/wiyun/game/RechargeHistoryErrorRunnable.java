package com.wiyun.game;

import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;

/** RechargeHistory's failed request: the message is shown. */
class RechargeHistoryErrorRunnable implements Runnable {
	private final RechargeHistory activity;
	private final ApiResponse response;

	RechargeHistoryErrorRunnable(RechargeHistory activity, ApiResponse response) {
		this.activity = activity;
		this.response = response;
	}

	@Override
	public void run() {
		Toast.makeText(activity, (String) response.data, Toast.LENGTH_SHORT).show();
	}
}
