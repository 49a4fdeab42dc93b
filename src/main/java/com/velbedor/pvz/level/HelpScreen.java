/*
 * Menu screen for state 3 that shows the help_op_lines text. Key 101 opens state 23, the number
 * PlantHelpScreen passes to its superclass, and key 102 goes back to state 1.
 */
package com.velbedor.pvz.level;

import com.velbedor.pvz.R;

public final class HelpScreen extends MenuScreen {

	public HelpScreen() {
		super((short) 3);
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
			Board.setState((short) 23);
			break;
		}			
		return ret;
	}

	@Override
	protected final String getTitle() {
		return getString(R.string.help_op_title);
	}

	@Override
	protected final String getLeftText() {
		// The left label is the plant-help title, the same string PlantHelpScreen shows as its
		// title.
		return getString(R.string.help_plant_title);
	}

	@Override
	protected final String getRightText() {
		return getString(R.string.rightreturn);
	}

	@Override
	protected final void loadLines() {
		textBox.clear();
		String[] lines = getStringArray(R.array.help_op_lines);
		for (String line:lines) {
			textBox.addLine(line);
		}		
	}

}
