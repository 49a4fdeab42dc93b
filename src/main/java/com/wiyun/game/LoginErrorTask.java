package com.wiyun.game;

import android.view.View;
import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;

/** Login's failed register or login: the form comes back and the message is shown. */
class LoginErrorTask implements Runnable {
	private final Login activity;
	private final ApiResponse response;

	LoginErrorTask(Login activity, ApiResponse response) {
		this.activity = activity;
		this.response = response;
	}

	@Override
	public void run() {
		activity.progressPanel.setVisibility(View.GONE);
		ImageLoader.unlock(activity.mainPanel);
		Toast.makeText(activity, (String) response.data, Toast.LENGTH_SHORT).show();
	}
}
