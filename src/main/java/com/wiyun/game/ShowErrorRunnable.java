/*
 * Restores a screen after a failed request: the constructors pick each screen's root view, and run
 * hides that root's loading overlay, unlocks it, and shows the response text in a Toast. It
 * touches views, so it must run on the UI thread.
 */
package com.wiyun.game;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;

/** A failed request of an account, profile, people, list, forum or compose screen: the screen is usable again and the message is shown. */
class ShowErrorRunnable implements Runnable {
	private final Activity activity;
	private final View root;
	private final ApiResponse response;

	/**
	 * Each screen-specific constructor passes the root view that this screen locked and covered
	 * while its request ran.
	 */
	ShowErrorRunnable(BaseListActivity activity, ApiResponse response) {
		this(activity, activity.container, response);
	}

	ShowErrorRunnable(ChangeMyName activity, ApiResponse response) {
		this(activity, activity.contentRoot, response);
	}

	ShowErrorRunnable(PrivacyAndOtherSettings activity, ApiResponse response) {
		this(activity, activity.rootView, response);
	}

	ShowErrorRunnable(UnbindAccount activity, ApiResponse response) {
		this(activity, activity.rootView, response);
	}

	ShowErrorRunnable(AccountRetrieval activity, ApiResponse response) {
		this(activity, activity.rootView, response);
	}

	ShowErrorRunnable(ChallengeDetail activity, ApiResponse response) {
		this(activity, activity.container, response);
	}

	/**
	 * The general constructor lets any activity name its own root view.
	 */
	ShowErrorRunnable(Activity activity, View root, ApiResponse response) {
		this.activity = activity;
		this.root = root;
		this.response = response;
	}

	@Override
	public void run() {
		ImageLoader.hideLoading(root);
		ImageLoader.unlock(root);
		// response.data is cast to String, so a failed response must carry its message as text;
		// any other type would throw ClassCastException.
		Toast.makeText(activity, (String) response.data, Toast.LENGTH_SHORT).show();
	}
}
