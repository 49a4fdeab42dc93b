package com.velbedor.pvz.level;

import com.velbedor.pvz.R;
import com.velbedor.pvz.util.ResourceUtil;

/**
 * Asks whether to resume. 101 resumes at the saved level and 102 uses mode 1; both lead to
 * screen 5.
 */
public final class ContinueScreen extends MenuScreen {
    public ContinueScreen() {
        super((short) 9);
    }

    @Override
    protected boolean onKey(int key) {
        if (key == 102) {
            Board.setMode(1);
            Board.setState((short) 5);
            return true;
        }
        if (key == 101) {
            Board.setLevel(ResourceUtil.getSavedLevel());
            Board.setState((short) 5);
            return true;
        }
        return false;
    }

    @Override
    protected String getTitle() {
        return null; // No title for this screen
    }

    @Override
    protected String getLeftText() {
        return getString(R.string.leftyes);
    }

    @Override
    protected String getRightText() {
        return getString(R.string.rightno);
    }

    @Override
    protected void loadLines() {
        // update calls loadLines every frame, so the scroller is cleared first to keep lines from
        // piling up.
        textBox.clear();
        String[] lines = getStringArray(R.array.ContinueOrResum_lines);
        for (String line : lines) {
            textBox.addLine(line);
        }
    }
}
