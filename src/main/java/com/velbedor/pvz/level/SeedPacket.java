/*
 * Holds one seed card's slot position, icon, plant type and cooldown clock. type indexes
 * Plant.cooldowns and Plant.sunCosts, so it must fall within those arrays. startCooldown stamps
 * the clock, updateCooldown takes the current time each frame, and getCooldownPercent turns the
 * elapsed time into a share of the plant's cooldown.
 */
package com.velbedor.pvz.level;

import android.graphics.Bitmap;

public final class SeedPacket {
	private int xPos = 0, yPos = 0;
	private Bitmap icon = null;
	private int type = 0;
	private boolean ready = true;
	private boolean cooling = false;
	private String label = null;

	public int elapsed = 40;
	private long lastTick;
	public int cooldownStep = 40;
	private int flags = 0;
	private boolean selected = false;

	public int offsetX = 0;
	public int offsetY = 0;

	public int stepX;
	public int stepY;

	public boolean movingRight = false;
	public int targetX;
	public int targetY;

	public SeedPacket() {
	}

	public SeedPacket(int x, int y) {
		this.xPos = x;
		this.yPos = y;
		ready = true;
		icon = null;
	}

	public SeedPacket(short plantType) {
		this.type = plantType;
		icon = null;
	}

	public final void setXPos(int x) {
		this.xPos = x;
	}

	/**
	 * A zero lastTick means the clock has never been stamped, so the first call only stamps it.
	 * Once the plant's cooldown has passed, cooling ends and the clock restarts from now.
	 * Otherwise elapsed is the time since the stamp.
	 */
	public final void updateCooldown(long now) {
	    if (lastTick == 0) {
	        lastTick = now;
	    } else if (now - lastTick >= Plant.cooldowns[type]) {
	        cooling = false;
	        elapsed = 0;
	        lastTick = now;
	    } else {
	        elapsed = (int)(now - lastTick);
	    }
	}

	public final void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	/**
	 * Cooldown state is not copied, so the copy starts with cooling false and an unstamped clock.
	 * The icon reference is shared.
	 */
	public final void copyFrom(SeedPacket other) {
		this.xPos = other.xPos;
		this.yPos = other.yPos;
		this.ready = other.ready;
		this.icon = other.icon;
		this.type = other.type;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final boolean isSelected() {
		return selected;
	}

	public final void setYPos(int y) {
		this.yPos = y;
	}

	public final void setReady(boolean ready) {
		this.ready = ready;
	}

	public final boolean isReady() {
		return ready;
	}

	public final int getXPos() {
		return xPos;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final int getYPos() {
		return this.yPos;
	}

	public final Bitmap getIcon() {
		return this.icon;
	}

	public final int getType() {
		return this.type;
	}

	public final void startCooldown() {
	    cooling = true;
	    elapsed = 0;
	    lastTick = System.currentTimeMillis();
	}

	public final void stopCooling() {
		this.cooling = false;
	}

	public final boolean isCooling() {
		return cooling;
	}

	public final int getCost() {
		return Plant.sunCosts[type];
	}

	/**
	 * Uses integer math: 3750 ms elapsed of a 7500 ms cooldown gives 50.
	 */
	public final int getCooldownPercent() {
	    return (elapsed * 100 / Plant.cooldowns[type]);
	}
}
