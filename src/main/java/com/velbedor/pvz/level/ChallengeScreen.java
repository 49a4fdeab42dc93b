/*
 * Menu screen for state 10 with the same text and labels as ChallengeActiveScreen, except that key
 * 101 goes to state 13 instead of 25; key 102 goes back to state 1.
 */
package com.velbedor.pvz.level;

import com.velbedor.pvz.R;

public final class ChallengeScreen extends MenuScreen {
	public ChallengeScreen() {
		super((short) 10);
	}

	@Override
	protected final boolean onKey(int keycode) {
		boolean ret = false;
		switch (keycode) {
		case 102:
			ret = true;
			Board.setState((short) 1);
			break;
		case 101:
			ret = true;
			Board.setState((short) 13);
			break;
		}			
		return ret;
	}

	@Override
	protected final String getTitle() {
		return null;
	}

	@Override
	protected final String getLeftText() {
		return getString(R.string.leftactive);
	}

	@Override
	protected final String getRightText() {
		return getString(R.string.rightlater);
	}

	@Override
	protected final void loadLines() {
		textBox.clear();
		// Reads the same string array as ChallengeActiveScreen, so editing that array changes both
		// screens.
		String[] lines = getStringArray(R.array.ChallengeActive_lines);
		for (String line:lines) {
			textBox.addLine(line);
		}
	}
}
