/*
 * Undoes a form's busy state after a failed request. Each constructor picks out its activity's
 * progress view and main panel, and run hides the one, unlocks the other and shows the error text
 * from response.data.
 */
package com.wiyun.game;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.wiyun.game.event.ApiResponse;

/** A failed request on a form (account forms, SendChallenge, Recharge, LoadGameDialog): the form comes back and the message is shown. */
class FormErrorTask implements Runnable {
	private final Activity activity;
	private final View progressPanel;
	private final ViewGroup mainPanel;
	private final ApiResponse response;

	FormErrorTask(Login activity, ApiResponse response) {
		this(activity, activity.progressPanel, activity.mainPanel, response);
	}

	FormErrorTask(SwitchAccount activity, ApiResponse response) {
		this(activity, activity.progressPanel, activity.mainPanel, response);
	}

	FormErrorTask(UseAnotherAccount activity, ApiResponse response) {
		this(activity, activity.progressPanel, activity.mainPanel, response);
	}

	FormErrorTask(SendChallenge activity, ApiResponse response) {
		this(activity, activity.progressPanel, activity.mainPanel, response);
	}

	FormErrorTask(Recharge activity, ApiResponse response) {
		this(activity, activity.progressPanel, activity.mainPanel, response);
	}

	FormErrorTask(LoadGameDialog activity, ApiResponse response) {
		// LoadGameDialog's busy view is its loadingPanel, which stands in here for the progress
		// panel.
		this(activity, activity.loadingPanel, activity.mainPanel, response);
	}

	private FormErrorTask(Activity activity, View progressPanel, ViewGroup mainPanel, ApiResponse response) {
		this.activity = activity;
		this.progressPanel = progressPanel;
		this.mainPanel = mainPanel;
		this.response = response;
	}

	@Override
	public void run() {
		// The main panel must be unlocked for the form to take input again. The toast casts data
		// to String, so the response has to carry its message as text.
		progressPanel.setVisibility(View.GONE);
		ImageLoader.unlock(mainPanel);
		Toast.makeText(activity, (String) response.data, Toast.LENGTH_SHORT).show();
	}
}
