package com.wiyun.game;

/**
 * SendChallenge's challenge definition arrived: its name, and the bet starts at its minimum. The
 * progress stays up for the friends request that follows.
 */
class SendChallengeDefinitionLoadedTask implements Runnable {
	private final SendChallenge activity;

	SendChallengeDefinitionLoadedTask(SendChallenge activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.challengeNameView.setText(activity.bidRange.getName());
		activity.bet = activity.bidRange.getMinPoint();
		activity.scoreAndBetView.setText(String.format(ResourceUtil.getString("wy_label_score_is_x_bet_is_y"),
				AppContext.formatScore(activity.score), activity.bet));
	}
}
