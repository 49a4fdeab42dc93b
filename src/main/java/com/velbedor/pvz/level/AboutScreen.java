/*
 * Shows the about text in a menu screen registered as state 4, with the app version appended to
 * its last line; key 102 goes back to state 1, and any other key is left unhandled.
 */
package com.velbedor.pvz.level;

import com.velbedor.pvz.R;
import com.velbedor.pvz.util.ResourceUtil;

public final class AboutScreen extends MenuScreen {

	public AboutScreen() {
		super((short) 4);
	}

	@Override
	protected final boolean onKey(int keycode) {
		boolean ret = false;
		switch (keycode) {
		case 102:
			ret = true;
			Board.setState((short) 1);
			break;
		}			
		return ret;
	}

	@Override
	protected final String getTitle() {
		return getString(R.string.about) ;
	}

	@Override
	protected final String getLeftText() {
		return null;
	}
	
	@Override
	protected final String getRightText() {
		return getString(R.string.rightreturn);
	}

	@Override
	protected final void loadLines() {
		textBox.clear();
		
		String[] lines = getStringArray(R.array.about_lines);
		// about_lines must hold at least one entry, because an empty array makes lastIndex -1 and
		// the next line throws. The version is joined on with no separator.
		int lastIndex = lines.length - 1;
		lines[lastIndex] = lines[lastIndex] + ResourceUtil.versionName;
		
		for (String line:lines) {
			textBox.addLine(line);
		}
		
	}

}
