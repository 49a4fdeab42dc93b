package com.wiyun.game;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

/** The game's entry to the SDK. */
public final class hs {
	/**
	 * Submits a score to a leaderboard: SubmitScore opens with it, after a sign-in when nobody is
	 * signed in. Any thread may call this.
	 */
	public static void a(String leaderboardId, int score) {
		// kept on this device too, for ScoreList's cached mode
		SQLiteDatabase db = ScoreQueryThread.openDatabase(AppContext.getContext());
		db.execSQL("INSERT INTO scores (leaderboard_id, user_id, score, time) VALUES (?, ?, ?, ?)", new Object[] {
				leaderboardId, AppContext.isLoggedIn() ? AppContext.getUserId() : null, score, System.currentTimeMillis() });
		db.close();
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
