package com.wiyun.game;

/** ChallengeDetail's challenge arrived: its rows show, and the game's page is asked for (reply 71). */
class ChallengeLoadedTask implements Runnable {
	private final ChallengeDetail activity;

	ChallengeLoadedTask(ChallengeDetail activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ChallengeDetail.notifyAdapterChanged(activity);
		activity.requestId = ApiClient.requestAppDetail(activity.appId);
	}
}
