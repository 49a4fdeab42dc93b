/*
 * Timed screen for state 6 that shows the saving text. Once the elapsed count reaches 10 it stores
 * the level in mode 1 and hands over to state 5.
 */
package com.velbedor.pvz.level;

import com.velbedor.pvz.R;
import com.velbedor.pvz.util.ResourceUtil;
import com.wiyun.game.hs;

public final class SavingScreen extends TimedLoadingScreen {

	public SavingScreen() {
		super((short) 6);
	}

	@Override
	protected final void updateTitle() {
		title = getString(R.string.saving_text);
	}

	@Override
	protected final short nextScreen() {
		// Returning -1 keeps this screen up; the level is written only in mode 1.
		short ret = -1;
		if (getElapsed() >= 10) {
			if (Board.getMode() == 1) {				
				int level = Board.getLevel();
				ResourceUtil.saveLevel(level);
				// report the reached level to the WiYun service
				hs.a("YOUR_LEADERBOARD_ID", level);
			}
			ret = 5;
		}
		return ret;
	}
}
