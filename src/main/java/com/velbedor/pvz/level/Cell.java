package com.velbedor.pvz.level;

import android.graphics.Rect;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * One lawn cell: the id of the plant on it (0 = none) and the ids of the zombies standing in it.
 */
public final class Cell {
	private int plantId;
	private final ArrayList<Integer> zombieIds = new ArrayList<Integer>();

	public Cell() {
	}

	public final int getPlantId() {
		return plantId;
	}

	public final void setPlantId(int plantId) {
		this.plantId = plantId;
	}

	public final void addZombie(int zombieId) {
		if (!zombieIds.contains(zombieId)) {
			zombieIds.add(zombieId);
		}
	}

	public final void removeZombie(int zombieId) {
		// Removes by value, not by index.
		zombieIds.remove(Integer.valueOf(zombieId));
	}

	public final void clear() {
		zombieIds.clear();
	}

	public final int getCount() {
		return zombieIds.size();
	}

	public final Object[] getItems() {
		return zombieIds.toArray();
	}

	public final int getFirstId() {
		return zombieIds.isEmpty() ? 0 : zombieIds.get(0);
	}

	/**
	 * Returns the id of the first button rect that holds the point, or -1.
	 */
	public static int hitTest(int x, int y, SparseArray<Rect> buttons) {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.valueAt(i).contains(x, y)) {
				return buttons.keyAt(i);
			}
		}
		return -1;
	}
}
