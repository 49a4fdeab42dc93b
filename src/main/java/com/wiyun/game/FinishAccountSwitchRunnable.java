package com.wiyun.game;

import android.content.Intent;

/**
 * SwitchAccount's login is done: AccountRetrieval takes the pending actions when binding is asked
 * for and the player is unbound, else they resume; the screen closes.
 */
class FinishAccountSwitchRunnable implements Runnable {
	private final SwitchAccount activity;

	FinishAccountSwitchRunnable(SwitchAccount activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.promptBinding && !AppContext.getCurrentUser().isBound()) {
			Intent intent = new Intent(activity, AccountRetrieval.class);
			intent.putExtra("process_pending", true);
			intent.putExtra("embedded", activity.embedded);
			activity.startActivity(intent);
		} else {
			AppContext.resumePendingActions();
		}
		activity.finish();
	}
}
