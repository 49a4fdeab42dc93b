/*
 * Shows the win text and, on the tenth isFinished call, when elapsed reaches 10, moves to state 1.
 */
package com.velbedor.pvz.level;

import com.velbedor.pvz.R;

public final class WinScreen extends TimedLoadingScreen {

    public WinScreen() {
        super((short) 8);
    }

    @Override
    protected void updateTitle() {
        title = getString(R.string.win_text);
    }

    @Override
    protected short nextScreen() {
        if (getElapsed() < 10) {
            return -1; // Don't transition yet
        }
        return 1;
    }
}
