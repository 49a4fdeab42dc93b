package com.wiyun.game;

import android.widget.Toast;

/** The game was shared: ShareGame says so and closes. */
class ShareGameSentTask implements Runnable {
	private final ShareGame activity;

	ShareGameSentTask(ShareGame activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Toast.makeText(activity, ResourceUtil.getStringId("wy_toast_game_shared"), Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
