/*
 * Closes an account or profile screen once its change is saved. Each constructor names that
 * screen's root view, and run hides the root's loading overlay, then finishes the activity.
 */
package com.wiyun.game;

import android.app.Activity;
import android.view.View;

/** The player's account or profile change is saved: the screen closes. */
class ShowSettingsSavedRunnable implements Runnable {
	private final Activity activity;
	private final View root;

	ShowSettingsSavedRunnable(ChangeMyPortrait activity) {
		this(activity, activity.container);
	}

	ShowSettingsSavedRunnable(ChangeMyName activity) {
		this(activity, activity.contentRoot);
	}

	ShowSettingsSavedRunnable(PrivacyAndOtherSettings activity) {
		this(activity, activity.rootView);
	}

	ShowSettingsSavedRunnable(UnbindAccount activity) {
		this(activity, activity.rootView);
	}

	ShowSettingsSavedRunnable(AccountRetrieval activity) {
		this(activity, activity.rootView);
	}

	/**
	 * This constructor is private, so only the screens listed above can be used.
	 */
	private ShowSettingsSavedRunnable(Activity activity, View root) {
		this.activity = activity;
		this.root = root;
	}

	@Override
	public void run() {
		// The overlay is hidden before finishing; the root is not unlocked because the screen is
		// closing.
		ImageLoader.hideLoading(root);
		activity.finish();
	}
}
