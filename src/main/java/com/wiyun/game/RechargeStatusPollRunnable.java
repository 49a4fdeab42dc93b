package com.wiyun.game;

/** Asks again for the status of Recharge's card order. */
class RechargeStatusPollRunnable implements Runnable {
	private final Recharge activity;

	RechargeStatusPollRunnable(Recharge activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ApiClient.getRechargeStatus(activity.payUrl);
	}
}
