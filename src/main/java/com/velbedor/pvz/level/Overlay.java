package com.velbedor.pvz.level;

import android.graphics.Canvas;

/**
 * One drawing layer of the game screen over the level's state.
 */
public abstract class Overlay {
	protected LevelManager levelManager;

	public Overlay(LevelManager levelManager) {
		this.levelManager = levelManager;
	}

	public boolean isVisible() {
		return true;
	}

	public abstract void draw(Canvas canvas);
}
