package com.velbedor.pvz.level;

import android.graphics.Canvas;

/**
 * A line of text shown in the middle of the lawn for a number of drawn frames.
 */
public final class TipView extends Overlay {
	private String text;
	private int framesLeft;

	public TipView(LevelManager levelManager) {
		super(levelManager);
	}

	public final void show(String text, int frames) {
		this.text = text;
		this.framesLeft = frames;
	}

	@Override
	public final boolean isVisible() {
		return framesLeft > 0 && text != null;
	}

	@Override
	public final void draw(Canvas canvas) {
		int width = (int) ScreenMetrics.largeYellowPaint.measureText(text);
		canvas.drawText(text, (ScreenMetrics.screenWidth - ScreenMetrics.plantBgWidth - width) >> 1,
				ScreenMetrics.halfHeight, ScreenMetrics.largeYellowPaint);
		framesLeft--;
	}
}
