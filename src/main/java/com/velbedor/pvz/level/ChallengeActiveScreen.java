/*
 * Menu screen for state 11 that lists the ChallengeActive_lines text; key 101 moves to state 25
 * and key 102 goes back to state 1.
 */
package com.velbedor.pvz.level;

import com.velbedor.pvz.R;

public final class ChallengeActiveScreen extends MenuScreen {
	public ChallengeActiveScreen() {
		super((short) 11);
	}

	@Override
	protected final boolean onKey(int keycode) {
		boolean ret = false;
		// Any other key falls through and returns false, so it stays unhandled for the caller.
		switch (keycode) {
		case 102:
			ret = true;
			Board.setState((short) 1);
			break;
		case 101:
			ret = true;
			Board.setState((short) 25);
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
		String[] lines = getStringArray(R.array.ChallengeActive_lines);
		for (String line:lines) {
			textBox.addLine(line);
		}
	}
}
