package com.velbedor.pvz.level;

/**
 * One frame of a sprite sheet: its left, top, width and height in the scaled sheet.
 */
public final class SpriteRect {
	public int x, y, width, height;

	public SpriteRect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
