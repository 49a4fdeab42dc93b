package com.wiyun.game;

import android.view.View;
import android.widget.Toast;

/** SendChallenge's challenge went out: a Toast says so and the screen closes. */
class SendChallengeSentTask implements Runnable {
	private final SendChallenge activity;

	SendChallengeSentTask(SendChallenge activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.progressPanel.setVisibility(View.GONE);
		Toast.makeText(activity, ResourceUtil.getStringId("wy_toast_challenge_sent"), Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
