package com.wiyun.game;

import android.view.View;

/** Recharge's methods have arrived: the form is given back to choose one. */
class RechargeMethodsLoadedRunnable implements Runnable {
	private final Recharge activity;

	RechargeMethodsLoadedRunnable(Recharge activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.progressPanel.setVisibility(View.GONE);
		ImageLoader.unlock(activity.mainPanel);
	}
}
