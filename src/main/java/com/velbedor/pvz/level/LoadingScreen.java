/*
 * Timed screen for state 5 that shows the loading note and loads the current level when asked for
 * the next screen.
 */
package com.velbedor.pvz.level;

import com.velbedor.pvz.R;

public final class LoadingScreen extends TimedLoadingScreen {

	public LoadingScreen() {
		super((short) 5);
	}
	
	@Override
	protected final void updateTitle() {
		title = getString(R.string.loadingnote);
	}

	@Override
	protected final short nextScreen() {
		// Both mode branches make the same call, and the result is always 20, with no wait on
		// elapsed time.
		short r = 20;
		int level = Board.getLevel();
		if (Board.getMode() == 1) {
			Board.loadLevel(level);
		} else {
			Board.loadLevel(level);
		}
		return r;
	}

}
