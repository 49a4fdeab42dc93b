package com.wiyun.game;

import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;

/** MessageList's message was not sent: the screen is usable again and the message is shown. */
class SendMessageErrorTask implements Runnable {
	private final MessageList activity;
	private final ApiResponse response;

	SendMessageErrorTask(MessageList activity, ApiResponse response) {
		this.activity = activity;
		this.response = response;
	}

	@Override
	public void run() {
		ImageLoader.unlock(activity.container);
		Toast.makeText(activity, (String) response.data, Toast.LENGTH_SHORT).show();
	}
}
