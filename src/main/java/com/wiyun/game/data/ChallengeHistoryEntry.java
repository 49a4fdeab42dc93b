package com.wiyun.game.data;

/**
 * Same fields as PendingChallenge, but here the reward participant can also be read back.
 */
public final class ChallengeHistoryEntry {
	private ItemDefinition definition;
	private Bid bid;
	private ChallengeParticipant reward;
	public final ItemDefinition getDefinition() {
		return definition;
	}
	public final void setDefinition(ItemDefinition definition) {
		this.definition = definition;
	}
	public final void setBid(Bid bid) {
		this.bid = bid;
	}
	public final void setReward(ChallengeParticipant reward) {
		this.reward = reward;
	}
	public final Bid getBid() {
		return bid;
	}
	public final ChallengeParticipant getReward() {
		return reward;
	}
}
