package com.wiyun.game;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * ScoreList's cached mode: the scores of the leaderboard kept on this device, best first, from the
 * table scores (_id, leaderboard_id, user_id, score, time) of the database wy_scores.db; the cursor
 * goes to ScoreList.showCachedScores on the UI thread. hs.a keeps each score reported there.
 */
class ScoreQueryThread extends Thread {
	private final ScoreList list;

	ScoreQueryThread(ScoreList list) {
		this.list = list;
	}

	/** The database wy_scores.db, with its table scores. */
	static SQLiteDatabase openDatabase(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("wy_scores.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS scores (_id INTEGER PRIMARY KEY, leaderboard_id TEXT, user_id TEXT,"
				+ " score INTEGER, time INTEGER)");
		return db;
	}

	@Override
	public void run() {
		SQLiteDatabase db = openDatabase(list);
		final Cursor cursor = db.rawQuery("SELECT _id, leaderboard_id, user_id, score, time FROM scores"
				+ " WHERE leaderboard_id = ? ORDER BY score DESC", new String[] { String.valueOf(list.leaderboardId) });
		cursor.getCount();
		list.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ScoreList.showCachedScores(list, cursor);
			}
		});
	}
}
