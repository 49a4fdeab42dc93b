package com.wiyun.game.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an item definition, a bid and a list of participants.
 */
public final class ItemBundle {
	private ItemDefinition definition;
	private Bid detail;
	/**
	 * Starts empty and is never null; getEntries returns this same list, so changes made through
	 * it show up here.
	 */
	private List entries = new ArrayList();
	/**
	 * @return the item definition
	 */
	public final ItemDefinition getDefinition() {
		return definition;
	}
	public final void setDefinition(ItemDefinition definition) {
		this.definition = definition;
	}
	public final void setDetail(Bid detail) {
		this.detail = detail;
	}
	/**
	 * Null entries are accepted and stored as given.
	 */
	public final void addEntry(ChallengeParticipant entry) {
		this.entries.add(entry);
	}
	/**
	 * @return the bid
	 */
	public final Bid getDetail() {
		return detail;
	}
	/**
	 * @return the list of participants
	 */
	public final List getEntries() {
		return entries;
	}
}
