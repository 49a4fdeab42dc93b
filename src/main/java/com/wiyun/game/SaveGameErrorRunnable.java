package com.wiyun.game;

import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;

/** SaveGameDialog's sign-in failed: the message is shown and the dialog closes unsaved. */
class SaveGameErrorRunnable implements Runnable {
	private final SaveGameDialog activity;
	private final ApiResponse response;

	SaveGameErrorRunnable(SaveGameDialog activity, ApiResponse response) {
		this.activity = activity;
		this.response = response;
	}

	@Override
	public void run() {
		Toast.makeText(activity, (String) response.data, Toast.LENGTH_SHORT).show();
		activity.finish();
	}
}
