/*
 * Supplies the zombie help page (state 24) with names, icons and stats taken by index from
 * ZombieSprite's static tables. The icons come from named image files and are kept in a static
 * array that is filled once, while slot 0 is empty. The title and caption are fixed strings rather
 * than resources.
 */
package com.velbedor.pvz.level;

import android.graphics.Bitmap;

import com.velbedor.pvz.R;
import com.velbedor.pvz.util.ResourceUtil;

public final class ZombieHelpScreen extends Board {

	/**
	 * Sized by the zombie name count, which must be at least 7 for the constructor's writes.
	 */
	private static Bitmap[] zombieIcons = new Bitmap[ZombieSprite.zombieNames.length];
	private String[] zombieStats = new String[6];
	
	public ZombieHelpScreen() {
		super((short) 24);
		// Uses the file-name overload of loadBitmap, unlike the resource-id loads in
		// PlantHelpScreen.
		if (zombieIcons[0] == null) {
			zombieIcons[0] = ResourceUtil.loadBitmap("zombie1_1.png");
			zombieIcons[1] = ResourceUtil.loadBitmap("j_1.png");
			zombieIcons[2] = ResourceUtil.loadBitmap("f_1.png");
			zombieIcons[3] = ResourceUtil.loadBitmap("z3_1.png");
			zombieIcons[4] = ResourceUtil.loadBitmap("z2_1.png");
			zombieIcons[5] = ResourceUtil.loadBitmap("z4_1.png");
			zombieIcons[6] = ResourceUtil.loadBitmap("z5_1.png");
		}
	}

	@Override
	protected final String getName(int idx) {
		return ZombieSprite.zombieNames[idx];
	}

	@Override
	protected final String getTitle() {
		return "僵尸介绍";
	}

	/**
	 * Reuses one array, overwriting it on each call. The stats are the zombie's own: health, attack
	 * interval times 3 (so 300 shows as "900") and attack damage.
	 */
	@Override
	protected final	String[] getStats(int idx) {
		zombieStats[0] = getString(R.string.help_life);
		zombieStats[1] = String.valueOf(ZombieSprite.maxHealths[idx]);
		zombieStats[2] = getString(R.string.help_time);
		zombieStats[3] = String.valueOf(ZombieSprite.attackIntervals[idx] * 3);
		zombieStats[4] = getString(R.string.help_attack);
		zombieStats[5] = String.valueOf(ZombieSprite.attackDamages[idx]);
		return zombieStats;
	}

	@Override
	protected final int getCount() {
		return ZombieSprite.zombieNames.length;
	}

	@Override
	protected final Bitmap[] getIcons() {
		return zombieIcons;
	}

	@Override
	protected final String getCaption() {
		return "操作介绍";
	}
	
}
