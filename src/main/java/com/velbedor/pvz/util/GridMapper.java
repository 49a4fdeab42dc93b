package com.velbedor.pvz.util;

import java.util.ArrayList;

/**
 * Maps touch points to ids of registered rectangles; each rectangle belongs to a group.
 */
public final class GridMapper {
	private final ArrayList<int[]> slots = new ArrayList<int[]>();

	public GridMapper() {
	}

	public final void init() {
		slots.clear();
	}

	public final void addSlot(int x, int y, int w, int h, int id, short group) {
		slots.add(new int[] { x, y, w, h, id, group });
	}

	/**
	 * Returns the id of the first rectangle of the group that holds the point, or -1.
	 */
	public final int hitTest(int x, int y, short group) {
		for (int[] s : slots) {
			if (s[5] == group && x >= s[0] && x < s[0] + s[2] && y >= s[1] && y < s[1] + s[3]) {
				return s[4];
			}
		}
		return -1;
	}
}
