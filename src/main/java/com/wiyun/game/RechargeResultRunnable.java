package com.wiyun.game;

import android.view.View;
import android.widget.Toast;

/**
 * What became of Recharge's card order (fulfilled, failed, still processing, or its status not
 * had): the form comes back with the message named; a fulfilled order closes the screen.
 */
class RechargeResultRunnable implements Runnable {
	private final Recharge activity;
	private final String message;
	private final boolean close;

	RechargeResultRunnable(Recharge activity, String message, boolean close) {
		this.activity = activity;
		this.message = message;
		this.close = close;
	}

	@Override
	public void run() {
		activity.progressPanel.setVisibility(View.GONE);
		ImageLoader.unlock(activity.mainPanel);
		Toast.makeText(activity, ResourceUtil.getStringId(message), Toast.LENGTH_LONG).show();
		if (close)
			activity.finish();
	}
}
