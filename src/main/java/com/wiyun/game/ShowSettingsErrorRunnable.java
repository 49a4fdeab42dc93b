package com.wiyun.game;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;

/** A failed request of an account, profile, people, list, forum or compose screen: the screen is usable again and the message is shown. */
class ShowSettingsErrorRunnable implements Runnable {
	private final Activity activity;
	private final View root;
	private final ApiResponse response;

	ShowSettingsErrorRunnable(BaseListActivity activity, ApiResponse response) {
		this(activity, activity.container, response);
	}

	ShowSettingsErrorRunnable(ChangeMyName activity, ApiResponse response) {
		this(activity, activity.contentRoot, response);
	}

	ShowSettingsErrorRunnable(PrivacyAndOtherSettings activity, ApiResponse response) {
		this(activity, activity.rootView, response);
	}

	ShowSettingsErrorRunnable(UnbindAccount activity, ApiResponse response) {
		this(activity, activity.rootView, response);
	}

	ShowSettingsErrorRunnable(AccountRetrieval activity, ApiResponse response) {
		this(activity, activity.rootView, response);
	}

	ShowSettingsErrorRunnable(ChallengeDetail activity, ApiResponse response) {
		this(activity, activity.container, response);
	}

	ShowSettingsErrorRunnable(Activity activity, View root, ApiResponse response) {
		this.activity = activity;
		this.root = root;
		this.response = response;
	}

	@Override
	public void run() {
		ImageLoader.hideLoading(root);
		ImageLoader.unlock(root);
		Toast.makeText(activity, (String) response.data, Toast.LENGTH_SHORT).show();
	}
}
