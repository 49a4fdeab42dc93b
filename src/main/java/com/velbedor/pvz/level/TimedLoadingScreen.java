/*
 * Base for screens that show scrolling lines and a centred title and then move on by themselves.
 * Each isFinished call adds one to elapsed and asks nextScreen for a target; a non-negative value
 * resets elapsed to 0 and is passed to Board.setState. By default there is no title and no target,
 * so subclasses override updateTitle, which draw calls first on every frame, and nextScreen.
 */
package com.velbedor.pvz.level;

import android.graphics.Canvas;
import android.graphics.Color;

import com.velbedor.pvz.util.ScrollListener;
import com.velbedor.pvz.util.TextScroller;

public abstract class TimedLoadingScreen extends GameBaseScreen implements ScrollListener {
    protected static final int visibleRows = 
        (ScreenMetrics.screenHeight - ScreenMetrics.lineHeight - ScreenMetrics.titleLineHeight) / ScreenMetrics.lineHeight;
    private String[] lines;
    protected TextScroller scroller = new TextScroller(visibleRows);
    protected String title = null;
    protected int titleWidth = 0;
    private int elapsed = 0;

    public TimedLoadingScreen(short screenId) {
        super(screenId);
        scroller.setListener(this); 
    }

    @Override
    public final void update() {
        // No-op
    }

    @Override
    public void draw(Canvas canvas) {
        updateTitle();
        canvas.drawColor(Color.BLACK);
        
        if (lines != null && lines.length > 0) {
            int rowY = 0;
            for (String line : lines) {
                canvas.drawText(line, 0, ScreenMetrics.titleLineHeight + ScreenMetrics.lineHeight * (rowY + 1), ScreenMetrics.smallWhitePaint);
                rowY++;
            }
            scroller.advance();
            scroller.refresh();
        }

        if (title != null) {
            titleWidth = (int) ScreenMetrics.smallWhitePaint.measureText(title);
            // The title is centred both ways with halving shifts; for example, a 100-pixel title
            // on a 480-wide screen starts at x 190.
            canvas.drawText(title, 
                          (ScreenMetrics.screenWidth - titleWidth) >> 1,
                          ScreenMetrics.screenHeight >> 1, 
                          ScreenMetrics.smallWhitePaint);
        }
    }

    @Override
    public final boolean isFinished() {
        elapsed++;
        short next = nextScreen(); 
        if (next >= 0) {
            // Resetting the count lets the same instance time a fresh visit from zero.
            elapsed = 0;
            Board.setState(next);
            return true;
        } else {
            return false;
        }
    }

    protected void updateTitle() {
        title = null;
    }

    protected short nextScreen() {
        return -1;
    }

    protected final int getElapsed() {
        return elapsed;
    }

    @Override
    public final void load() {
        lines = scroller.getLines();
    }
}
