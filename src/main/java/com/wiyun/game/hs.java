package com.wiyun.game;

import android.content.Context;
import android.content.Intent;

/** The game's entry to the SDK. */
public final class hs {
	/**
	 * Submits a score to a leaderboard: SubmitScore opens with it, after a sign-in when nobody is
	 * signed in. Any thread may call this.
	 */
	public static void a(String leaderboardId, int score) {
		final ScoreData pending = new ScoreData(leaderboardId, score);
		AppContext.runWhenLoggedIn(new Runnable() {
			@Override
			public void run() {
				Context context = AppContext.getContext();
				Intent intent = new Intent(context, SubmitScore.class);
				intent.putExtra("pending_score", pending);
				AppContext.startActivity(intent);
			}
		});
	}
}
