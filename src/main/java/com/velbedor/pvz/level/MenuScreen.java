/*
 * Base for scrolling text menus. Subclasses supply the title, the bottom-left and bottom-right
 * labels, and fill textBox in loadLines, which update calls every frame. load copies the
 * scroller's current lines into this screen, and draw paints the centred title, those lines and
 * the two corner labels, then advances the scroller. isFinished always returns false, so leaving
 * the screen is up to a subclass's key handling.
 */
package com.velbedor.pvz.level;

import android.graphics.Canvas;
import android.graphics.Color;

import com.velbedor.pvz.util.ScrollListener;
import com.velbedor.pvz.util.TextScroller;

public abstract class MenuScreen extends GameBaseScreen implements ScrollListener {
    protected static final int visibleRows = 
        (ScreenMetrics.screenHeight - ScreenMetrics.lineHeight - ScreenMetrics.titleLineHeight) / ScreenMetrics.lineHeight;

    protected TextScroller textBox = new TextScroller(visibleRows);
    private String[] lines;

    public MenuScreen(short screenId) {
        super(screenId);
        textBox.setListener(this); 
    }

    @Override
    public final void update() {
        // Runs every frame, so loadLines must clear before it adds lines.
        loadLines();
    }

    @Override
    public final void draw(Canvas canvas) {
        // Clear canvas
        canvas.drawColor(Color.BLACK);

        // Draw title if available
        String title = getTitle();
        if (title != null) {
            int textWidth = (int) ScreenMetrics.titlePaint.measureText(title);
            canvas.drawText(title, 
                          (ScreenMetrics.screenWidth / 2) - (textWidth / 2),
                          ScreenMetrics.titleLineHeight, 
                          ScreenMetrics.titlePaint);
        }

        // Draw content lines
        if (lines != null && lines.length > 0) {
            int rowY = 0;
            for (String line : lines) {
                // Line k has its baseline at titleLineHeight + lineHeight * (k + 1), so the first
                // line sits one row below the title.
                canvas.drawText(line, 0, ScreenMetrics.titleLineHeight + ScreenMetrics.lineHeight * (rowY + 1), ScreenMetrics.smallWhitePaint);
                rowY++;
            }

            // The scroller is advanced and refreshed only while there are lines to show.
            textBox.advance();
            textBox.refresh();
        }

        // Draw bottom text (left and right aligned)
        String leftText = getLeftText();
        if (leftText != null) {
            canvas.drawText(leftText, 0, ScreenMetrics.screenHeight - ScreenMetrics.titleDescent, ScreenMetrics.titlePaint);
        }

        String rightText = getRightText();
        if (rightText != null) {
            int textWidth = (int) ScreenMetrics.titlePaint.measureText(rightText);
            canvas.drawText(rightText, 
                          ScreenMetrics.screenWidth - textWidth,
                          ScreenMetrics.screenHeight - ScreenMetrics.titleDescent, 
                          ScreenMetrics.titlePaint);
        }
    }

    @Override
    public final boolean isFinished() {
        return false;
    }

    protected abstract String getTitle();
    protected abstract String getLeftText();
    protected abstract String getRightText();
    protected abstract void loadLines();

    @Override
    public final void load() {
        // draw shows only the lines captured here, so load must run before any text appears.
        lines = textBox.getLines();
    }
}
