package com.wiyun.game;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;

/** A screen's failed request: the loading overlay on root (if any) goes and the message is shown. */
class RechargeHistoryErrorRunnable implements Runnable {
	private final Activity activity;
	private final View root;
	private final ApiResponse response;

	RechargeHistoryErrorRunnable(BaseListActivity activity, ApiResponse response) {
		this(activity, activity.container, response);
	}

	RechargeHistoryErrorRunnable(Activity activity, View root, ApiResponse response) {
		this.activity = activity;
		this.root = root;
		this.response = response;
	}

	@Override
	public void run() {
		ImageLoader.hideLoading(root);
		Toast.makeText(activity, (String) response.data, Toast.LENGTH_SHORT).show();
	}
}
