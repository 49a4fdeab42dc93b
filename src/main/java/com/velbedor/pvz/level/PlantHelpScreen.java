/*
 * Supplies the plant help page (state 23): names, icons and a stat list for each plant, read by
 * index from Plant's static tables. The icon array is static and filled once, while slot 0 is
 * empty. release recycles and clears every slot, so the next screen reloads the icons.
 */
package com.velbedor.pvz.level;

import android.graphics.Bitmap;

import com.velbedor.pvz.PVZActivity;
import com.velbedor.pvz.R;
import com.velbedor.pvz.util.ResourceUtil;

public final class PlantHelpScreen extends Board {

	/**
	 * Sized by the plant name count. The constructor writes slots 0 to 13, so that count must be
	 * at least 14.
	 */
	private static Bitmap[] plantIcons = new Bitmap[Plant.plantNames.length];
	private String[] plantStats = new String[6];
	
	public PlantHelpScreen() {
		super((short) 23);
		// Slot 0 doubles as the loaded flag. The slots are filled in a fixed order that does not
		// follow the numbers in the drawable names.
		if (plantIcons[0] == null) {
			PVZActivity activity = getActivity();
			plantIcons[0] = ResourceUtil.loadBitmap(activity, R.drawable.shovel);
			plantIcons[1] = ResourceUtil.loadBitmap(activity, R.drawable.p1);
			plantIcons[2] = ResourceUtil.loadBitmap(activity, R.drawable.p2);
			plantIcons[3] = ResourceUtil.loadBitmap(activity, R.drawable.p3);
			plantIcons[4] = ResourceUtil.loadBitmap(activity, R.drawable.p4);
			plantIcons[5] = ResourceUtil.loadBitmap(activity, R.drawable.p6);
			plantIcons[6] = ResourceUtil.loadBitmap(activity, R.drawable.p10);
			plantIcons[7] = ResourceUtil.loadBitmap(activity, R.drawable.pimiento);
			plantIcons[8] = ResourceUtil.loadBitmap(activity, R.drawable.p5);
			plantIcons[9] = ResourceUtil.loadBitmap(activity, R.drawable.p7);
			plantIcons[10] = ResourceUtil.loadBitmap(activity, R.drawable.p8);
			plantIcons[11] = ResourceUtil.loadBitmap(activity, R.drawable.p11);
			plantIcons[12] = ResourceUtil.loadBitmap(activity, R.drawable.corn1);
			plantIcons[13] = ResourceUtil.loadBitmap(activity, R.drawable.car);
		}
	}

	@Override
	protected final String getName(int idx) {
		return Plant.plantNames[idx];
	}

	@Override
	protected final String getTitle() {
		return getString(R.string.help_plant_title);
	}

	/**
	 * Reuses one six-slot array of label and value pairs, overwriting it on each call. The
	 * cooldown is divided by 1000 with integer division, so 7500 shows as "7".
	 */
	@Override
	protected final	String[] getStats(int idx) {
		plantStats[0] = getString(R.string.help_life);
		plantStats[1] = String.valueOf(Plant.maxHealths[idx]);
		plantStats[2] = getString(R.string.help_time);
		plantStats[3] = String.valueOf(Plant.cooldowns[idx] / 1000);
		plantStats[4] = getString(R.string.help_sun);
		plantStats[5] = String.valueOf(Plant.sunCosts[idx]);
		return plantStats;
	}

	@Override
	protected final int getCount() {
		return Plant.plantNames.length;
	}

	@Override
	protected final Bitmap[] getIcons() {
		return plantIcons;
	}

	@Override
	protected final String getCaption() {
		// Returns the operation-help title, the same string HelpScreen uses as its own title.
		return getString(R.string.help_op_title);
	}
	
	@Override
	public final void release() {
		// Empty slots are skipped, so a second call finds only nulls and does nothing.
		for (int i = 0; i < plantIcons.length; i++) {
			if (plantIcons[i] != null) {
				plantIcons[i].recycle();
				plantIcons[i] = null;
			}
		}
	}

}
