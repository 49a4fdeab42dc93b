package com.wiyun.game;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;

/** A failed request: the screen's progress overlay and lock go and the message is shown. */
class RechargeHistoryErrorRunnable implements Runnable {
	private final Activity activity;
	private final ApiResponse response;

	RechargeHistoryErrorRunnable(Activity activity, ApiResponse response) {
		this.activity = activity;
		this.response = response;
	}

	@Override
	public void run() {
		View content = activity.findViewById(android.R.id.content);
		ImageLoader.hideLoading(content);
		ImageLoader.unlock(content);
		Toast.makeText(activity, (String) response.data, Toast.LENGTH_SHORT).show();
	}
}
