/*
 * Holds an item definition, a bid and a reward participant, each stored by a setter; the
 * definition and the bid have getters.
 */
package com.wiyun.game.data;

public final class PendingChallenge {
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

}
