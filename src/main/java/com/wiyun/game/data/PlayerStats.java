/*
 * Holds one player's challenge results for an item definition: win, loss, draw and reject counts
 * plus points won and lost, each set separately. getChallengeCount is the only derived value.
 */
package com.wiyun.game.data;

/*
 * The stats of a player
 */
public final class PlayerStats {
	private int winCount;
	private ItemDefinition definition;
	private int lossCount;
	private int drawCount;
	private int rejectCount;
	private int pointsWon;
	/**
	 * pointsLost is stored independently; it is not derived from the counts.
	 */
	private int pointsLost;
	/**
	 * @hide
	 */
	public final void setDefinition(ItemDefinition definition) {
		this.definition = definition;
	}
	/**
	 * @hide
	 */
	public final void setWinCount(int winCount) {
		this.winCount = winCount;
	}
	/**
	 * @hide
	 */
	public final void setLossCount(int lossCount) {
		this.lossCount = lossCount;
	}
	/**
	 * @hide
	 */
	public final void setDrawCount(int drawCount) {
		this.drawCount = drawCount;
	}
	/**
	 * @return reject count
	 */
	public final int getRejectCount() {
		return rejectCount;
	}
	/**
	 * @hide
	 */
	public final void setRejectCount(int rejectCount) {
		this.rejectCount = rejectCount;
	}
	/**
	 * @hide
	 */
	public final void setPointsWon(int pointsWon) {
		this.pointsWon = pointsWon;
	}
	/**
	 * @hide
	 */
	public final void setPointsLost(int pointsLost) {
		this.pointsLost = pointsLost;
	}
	/**
	 * @return the item definition
	 */
	public final ItemDefinition getDefinition() {
		return definition;
	}

	public final int getWinCount() {
		return winCount;
	}

	public final int getLossCount() {
		return lossCount;
	}

	public final int getDrawCount() {
		return drawCount;
	}

	public final int getPointsWon() {
		return pointsWon;
	}

	public final int getPointsLost() {
		return pointsLost;
	}

	/**
	 * Adds all four counts, rejects included, in int arithmetic. For example, 3 wins, 2 losses, 1
	 * draw and 4 rejects give 10. Points are not part of the total.
	 */
	public final int getChallengeCount() {
		return winCount + lossCount + drawCount + rejectCount;
	}
}
