package com.wiyun.game;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

/**
 * A forum request went through (topic posted, reply posted, topic followed or unfollowed): the
 * screen's progress overlay and lock go, the message is shown, and a compose screen closes.
 */
class TopicSuccess implements Runnable {
	private final Activity activity;
	private final String message;
	private final boolean finish;

	TopicSuccess(Activity activity, String message, boolean finish) {
		this.activity = activity;
		this.message = message;
		this.finish = finish;
	}

	@Override
	public void run() {
		View content = activity.findViewById(android.R.id.content);
		ImageLoader.hideLoading(content);
		ImageLoader.unlock(content);
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		if (finish)
			activity.finish();
	}
}
