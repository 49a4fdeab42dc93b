/*
 * Menu screen for state 7 that shows the Unsuccsess_lines text with replay and exit labels.
 */
package com.velbedor.pvz.level;

import com.velbedor.pvz.R;

public final class FailureScreen extends MenuScreen {

	public FailureScreen() {
		super((short) 7);
	}

	@Override
	protected final boolean onKey(int keycode) {
		boolean ret = false;
		switch (keycode) {
		case 102:
			ret = true;
			Board.setState((short) 1);
			break;
		// Key 101 sets state 5, the number LoadingScreen passes to its superclass. Key 102 goes
		// back to state 1.
		case 101:
			ret = true;
			Board.setState((short) 5);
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
		return getString(R.string.leftreplay);
	}

	@Override
	protected final String getRightText() {
		return getString(R.string.rightexit);
	}

	@Override
	protected final void loadLines() {
		textBox.clear();
		String[] lines = getStringArray(R.array.Unsuccsess_lines);
		for (String line:lines) {
			textBox.addLine(line);
		}		
	}

}
