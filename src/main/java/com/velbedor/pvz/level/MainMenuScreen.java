/*
 * Builds the main menu (state 1): five labelled buttons stacked down the right side, registered
 * with keys 16 to 20, whose presses set the game mode and move to the chosen state. Each bitmap is
 * loaded only while its field is null. release recycles and clears both bitmaps, so the next
 * construction reloads them.
 */
package com.velbedor.pvz.level;

import com.velbedor.pvz.PVZActivity;
import com.velbedor.pvz.R;
import com.velbedor.pvz.util.ResourceUtil;

public final class MainMenuScreen extends ButtonMenuScreen {

	public MainMenuScreen() {
		super((short) 1);
		labels[0] = getString(R.string.stdmode);
		labels[1] = getString(R.string.svdmode);
		labels[2] = getString(R.string.about);
		labels[3] = getString(R.string.help);
		labels[4] = getString(R.string.exitgame);
		
		PVZActivity activity = Board.getActivity();
		if (buttonImage == null) {
			buttonImage = ResourceUtil.loadBitmap(activity, R.drawable.index);
		}
		if (background == null) {
			background = ResourceUtil.loadBitmap(activity, R.drawable.menubg);
		}
		buttonWidth = buttonImage.getWidth();
		buttonHeight = buttonImage.getHeight();
		buttonCount = 5;
		selection = 0;
		// Narrow screens keep a fixed 20 pixel right margin. Wider screens leave one button width
		// of space, so width 480 with a 120 pixel button gives x 240.
		if (ScreenMetrics.screenWidth <= 320) {
			buttonX = ScreenMetrics.screenWidth - buttonWidth - 20;
		} else {
			buttonX = ScreenMetrics.screenWidth - buttonWidth * 2;
		}
		// Worked example for height 240 and a 30 pixel button: top is 24 and the gap is ((240 -
		// 24) / 6 - 30) / 2 + 12 = 15, so the buttons start at 24, 69, 114, 159 and 204.
		if (ScreenMetrics.screenHeight <= 240) {			
			buttonTop = ScreenMetrics.screenHeight / 10;
			buttonGap = ((ScreenMetrics.screenHeight - buttonTop) / 6 - buttonHeight) / 2 + ScreenMetrics.screenHeight / 20;
		}  else {
			buttonTop = ScreenMetrics.screenHeight / 8;
			buttonGap = ((ScreenMetrics.screenHeight - buttonTop) / 6 - buttonHeight) / 2 + ScreenMetrics.screenHeight / 12;
		} 
		int y = 0;
		for (int i = 0; i < buttonCount; i++) {
			y = buttonTop + (buttonHeight + buttonGap) * i;
			// Button i gets key i + 16, which matches the label order above and the cases in
			// onKey.
			addButton(i + 16, buttonX, y, buttonWidth, buttonHeight);
		}
	}
	
	@Override
	public final boolean onKey(int keycode) {
		switch (keycode) {	
			case 16: {
				// Mode 1 sets level 1 and goes to state 9 instead of 5 once a level above 1 has
				// been saved. Mode 2 leaves the level unchanged.
				Board.setMode(1);
				Board.setLevel(1);
				if (ResourceUtil.getSavedLevel() <= 1) {		
					Board.setState((short) 5);
				} else {
					Board.setState((short) 9);
				}
			} break;
			case 17: {
				Board.setMode(2);
				Board.setState((short) 5);				
			} break;
			case 18: {
				Board.setState((short) 4);
			} break;
			case 19: {
				Board.setState((short) 3);
			} break;
			case 20: {
				Board.setState((short) 16);
			} break;
		}
		// Returns true for every key, including keys with no case.
		return true;
	}

	@Override
	public final void release() {
		if (buttonImage != null) {
			buttonImage.recycle();
			buttonImage = null;
		}
		if (background != null) {
			background.recycle();
			background = null;
		}
	}
}
