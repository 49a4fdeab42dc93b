/*
 * Pause menu with two buttons stacked and centred horizontally: id 16 returns to the main menu
 * state (1) and id 17 to the game state (12). The button size comes from the image in buttonImage,
 * loaded here if that field is still null, and release recycles it.
 */
package com.velbedor.pvz.level;

import com.velbedor.pvz.R;
import com.velbedor.pvz.util.ResourceUtil;

public final class PauseScreen extends ButtonMenuScreen {

    public PauseScreen() {
        super((short) 2);
        
        labels[0] = getString(R.string.returnmainmenu);
        labels[1] = getString(R.string.returngamew);
        
        if (buttonImage == null) {
            buttonImage = ResourceUtil.loadBitmap(Board.getActivity(), R.drawable.index);
        }
        normalBitmap = null;
        buttonWidth = buttonImage.getWidth();
        buttonHeight = buttonImage.getHeight();
        buttonCount = 2;
        selection = 0; // Default to first button
        buttonX = (ScreenMetrics.screenWidth - buttonWidth) / 2;
        // The pair starts two button heights above the middle, with a gap of one button height.
        // For example, height 40 and halfHeight 160 give tops of 80 and 160.
        buttonTop = ScreenMetrics.halfHeight - buttonHeight * 2;
        buttonGap = buttonHeight;
        
        for (int i = 0; i < buttonCount; i++) {
            int y = buttonTop + (buttonHeight + buttonGap) * i;
            addButton(16 + i, buttonX, y, buttonWidth, buttonHeight);
        }
    }

    @Override
    public boolean onKey(int key) {
        switch (key) {
            case 16: // Return to Main Menu
                Board.setState((short) 1);
                break;
            case 17: // Return to Game
                Board.setState((short) 12);
                break;
            default:
                break;
        }
        // Returns true for every key, so no key passes through this screen.
        return true;
    }

    @Override
    public void release() {
        if (buttonImage != null) {
            buttonImage.recycle();
            buttonImage = null;
        }
        if (normalBitmap != null) {
            normalBitmap.recycle();
            normalBitmap = null;
        }
    }
}
