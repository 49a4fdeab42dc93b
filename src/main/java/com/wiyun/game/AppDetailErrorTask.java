package com.wiyun.game;

import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;

/** An AppDetail request failed: the message is shown, and the loading overlay goes once nothing is pending. */
class AppDetailErrorTask implements Runnable {
	private final AppDetail detail;
	private final ApiResponse response;

	AppDetailErrorTask(AppDetail detail, ApiResponse response) {
		this.detail = detail;
		this.response = response;
	}

	@Override
	public void run() {
		if (detail.pendingRequests.isEmpty())
			ImageLoader.hideLoading(detail.rootView);
		Toast.makeText(detail, (String) response.data, Toast.LENGTH_SHORT).show();
	}
}
