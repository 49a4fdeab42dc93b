package com.wiyun.game.data;

/*
 * The stats of a player
 */
public final class PlayerStats {
	/**
	 * Plain holder; all counts start at zero and change only through setters, with no range
	 * checks.
	 */
	private int rank;
	/**
	 * definition stays null until setDefinition is called.
	 */
	private ItemDefinition definition;
	private int score;
	private int wins;
	private int losses;
	private int draws;
	/**
	 * streak is stored independently; it is not derived from wins.
	 */
	private int streak;
	/**
	 * @return the rank
	 */
	public final int getRank() {
		return rank;
	}
	/**
	 * @hide
	 */
	public final void setDefinition(ItemDefinition definition) {
		this.definition = definition;
	}
	/**
	 * @hide
	 */
	public final void setRank(int rank) {
		this.rank = rank;
	}
	/**
	 * @return score
	 */
	public final int getScore() {
		return score;
	}
	/**
	 * @hide
	 */
	public final void setScore(int score) {
		this.score = score;
	}
	/**
	 * @return win count
	 */
	public final int getWins() {
		return wins;
	}
	/**
	 * @hide
	 */
	public final void setWins(int wins) {
		this.wins = wins;
	}
	/**
	 * @return lose count
	 */
	public final int getLosses() {
		return losses;
	}
	/**
	 * @hide
	 */
	public final void setLosses(int losses) {
		this.losses = losses;
	}
	/**
	 * @return draw count
	 */
	public final int getDraws() {
		return draws;
	}
	/**
	 * @hide
	 */
	public final void setDraws(int draws) {
		this.draws = draws;
	}
	/**
	 * @return winning streak count
	 */
	public final int getStreak() {
		return streak;
	}
	/**
	 * @hide
	 */
	public final void setStreak(int streak) {
		this.streak = streak;
	}
	/**
	 * @return the item definition
	 */
	public final ItemDefinition getDefinition() {
		return definition;
	}

	public final int getWinCount() {
		return rank;
	}

	public final int getLossCount() {
		return score;
	}

	public final int getDrawCount() {
		return wins;
	}

	public final int getPointsWon() {
		return draws;
	}

	public final int getPointsLost() {
		return streak;
	}

	public final int getChallengeCount() {
		return rank + score + wins + losses;
	}
}
