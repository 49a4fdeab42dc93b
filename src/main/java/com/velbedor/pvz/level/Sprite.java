package com.velbedor.pvz.level;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Base of plants and zombies: position, lawn cell, health and the per-tick template act(), which
 * runs the target scan, then animation and movement, then the attack.
 */
public abstract class Sprite {
	public int x, y;
	public int row, col;
	public short type;
	public int health;
	public boolean alive;
	public short state;
	public short mode;
	public int frameIndex;
	public int frame;
	public Bitmap[] frames;
	public Sprite target;
	public ArrayList<Sprite> targets;
	public long lastActionTime;
	public long lastFrameTime;
	public long lastMoveTime;
	public long lastAttackTime;
	protected LevelManager levelManager;
	private int id;
	private int lastRow, lastCol;

	public Sprite(LevelManager levelManager) {
		this.levelManager = levelManager;
	}

	public final void setId(int id) {
		this.id = id;
	}

	/**
	 * Sets the position and recomputes the lawn cell, clamped to the grid. Returns true when the
	 * cell changed.
	 */
	public final boolean moveTo(int x, int y) {
		this.x = x;
		this.y = y;
		int c = Math.max(0, Math.min(ScreenMetrics.cellCols - 1,
				(x - ScreenMetrics.leftMargin - ScreenMetrics.borderWidth) / ScreenMetrics.cellWidth));
		int r = Math.max(0, Math.min(ScreenMetrics.cellRows - 1, (y - ScreenMetrics.bgHeight) / ScreenMetrics.cellHeight));
		if (r == row && c == col) {
			return false;
		}
		lastRow = row;
		lastCol = col;
		row = r;
		col = c;
		return true;
	}

	/**
	 * Moves this sprite's id from the cell it left to the cell it is in.
	 */
	public final void updateCell(Cell[] cells) {
		cells[lastRow * ScreenMetrics.cellCols + lastCol].removeZombie(id);
		cells[row * ScreenMetrics.cellCols + col].addZombie(id);
	}

	public final void act(long now) {
		updateTarget();
		update(now);
		attack(now);
	}

	public abstract short getType();

	protected abstract void updateTarget();

	protected abstract void takeDamage(int damage);

	protected abstract void update(long time);

	protected abstract void attack(long time);
}
