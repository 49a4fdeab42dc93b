/*
 * Shows SubmitScore's reply on the UI thread: it removes the progress panel, unlocks the main
 * panel and fills the rank view.
 */
package com.wiyun.game;

import android.view.View;

import com.wiyun.game.event.ApiResponse;

/** Shows SubmitScore's reply: the rank the score earned, or the error message. */
class ShowScoreRunnable implements Runnable {
	private final SubmitScore activity;
	private final ApiResponse response;

	ShowScoreRunnable(SubmitScore activity, ApiResponse response) {
		this.activity = activity;
		this.response = response;
	}

	@Override
	public void run() {
		activity.progressPanel.setVisibility(View.GONE);
		ImageLoader.unlock(activity.mainPanel);
		// On failure, data holds the error text; on success, the rank shown is the response's
		// totalCount.
		if (response.failed)
			activity.rankView.setText((String) response.data);
		else
			activity.rankView.setText(String.valueOf(response.totalCount));
	}
}
