package com.wiyun.game;

import java.io.Serializable;

/** A score waiting to be submitted to a leaderboard; SubmitScore gets it as "pending_score". */
public class ScoreData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String leaderboardId;
	public int score;
	public String details;
	public byte[] extraData;
	public String tag;

	public ScoreData(String leaderboardId, int score) {
		this.leaderboardId = leaderboardId;
		this.score = score;
	}
}
