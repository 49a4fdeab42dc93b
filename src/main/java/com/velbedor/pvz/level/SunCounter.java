/*
 * Each draw walks the mower, plant and zombie lists held by levelManager and draws them, then has
 * the seed bar draw its cooldown masks. The sun text is fetched from levelManager only after
 * requestRefresh and is cached between frames. A plant of type 7 starts a short row of bullets
 * across the field at its y.
 */
package com.velbedor.pvz.level;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.velbedor.pvz.R;
import com.velbedor.pvz.util.ResourceUtil;

/**
 * Draws the whole play layer, not only the sun counter. Later draws land on top: back plants,
 * plants, the bullet row, zombies, cooldown masks, the sun text, then progress. The static bitmaps
 * load when the class is first used, so Board must already hold its activity.
 */
public final class SunCounter extends Overlay {
	private static final Bitmap sunBitmap = ResourceUtil.loadBitmap(
			Board.getActivity(), R.drawable.sun);
	private static final Bitmap sunBgBitmap = ResourceUtil.loadBitmap(
			Board.getActivity(), R.drawable.sunbg);
	private static final Bitmap headBitmap = ResourceUtil.loadBitmap(
			Board.getActivity(), R.drawable.head);
	private static final Bitmap bulletBitmap = ResourceUtil.loadBitmap(
			Board.getActivity(), R.drawable.bullet_3);
	/**
	 * Starts true so that the first draw fetches the text.
	 */
	private boolean needsRefresh = true;
	private String sunText = "";

	boolean flashing = false;
	int flashFrame = 0;
	int flashX = 0, flashY = 0;

	public SunCounter(LevelManager levelManager) {
		super(levelManager);
	}

	public final void requestRefresh() {
		this.needsRefresh = true;
	}

	@Override
	public final void draw(Canvas canvas) {
		for (Plant plant : levelManager.getMowers()) {
			if (plant != null)
				plant.draw(canvas);
		}

		for (Plant plant : levelManager.getPlants()) {
			if (plant != null) {
				plant.draw(canvas);
				// This runs every frame, so while such a plant exists the flash stays on and
				// follows the last one listed.
				if (plant.getType() == 7) {
					flashing = true;
					flashX = plant.x;
					flashY = plant.y;
				}
			}
		}

		if (flashing) {
			flashFrame++;
			// The row is still drawn on the frame that turns the flash off, so it lasts at most
			// five frames after the last type-7 plant is gone.
			if (flashFrame >= 5) {
				flashFrame = 0;
				flashing = false;
			}

			// Centres the bullet in a band bg4Height tall: an 80 px band and a 20 px bullet put it
			// 30 px below flashY.
			int centerY = flashY + ((ScreenMetrics.bg4Height - bulletBitmap
					.getHeight()) >> 1);
			int startX = ScreenMetrics.leftMargin + ScreenMetrics.borderWidth;

			for (int i = 0; i < ScreenMetrics.cellCols; i++) {
				canvas.drawBitmap(bulletBitmap, startX, centerY, null);
				startX += ScreenMetrics.cellWidth;
			}
		}

		for (ZombieSprite zombie : levelManager.getZombies()) {
			if (zombie != null)
				zombie.draw(canvas);
		}

		levelManager.getSeedBar().drawCooldowns(canvas);

		if (needsRefresh) {
			sunText = levelManager.getSunText();
			needsRefresh = false;
		}

		int textWidth = (int) (ScreenMetrics.smallWhitePaint.measureText(
				sunText));
		int counterX = sunBitmap.getWidth() + 10;
		// Centres the text in the space to the right of the sun icon: a 120 px background, a 40 px
		// sun and 20 px of text give 30, so counterX is 50 + 30 = 80.
		int textCenterX = (sunBgBitmap.getWidth() - sunBitmap.getWidth() - textWidth) >> 1;
		counterX += textCenterX;

		int counterY = ScreenMetrics.smallLineHeight + 10 - 3;
		if (ScreenMetrics.screenWidth <= 320) {
			counterX = 35;
			counterY = 25;
		}
		canvas.drawText(sunText, counterX, counterY, ScreenMetrics.yellowPaint);

		int progressWidth = (int) (levelManager.getProgressWidth());
		// The bar is right-aligned to the badge's right edge and grows leftward: levelX 300, a 150
		// px badge and a width of 60 give progressX 390.
		int progressX = GridView.levelX + GridView.levelBadge.getWidth() - progressWidth;

		Paint progressPaint = new Paint();
		progressPaint.setColor(Color.YELLOW);
		progressPaint.setStyle(Paint.Style.FILL);

		int headY;
		if (ScreenMetrics.screenWidth <= 320) {
			canvas.drawRect(new Rect(progressX, 9, progressWidth
					+ progressX - 5, 14), progressPaint);
			headY = 5;
		} else {
			canvas.drawRect(new Rect(progressX, 16, progressWidth
					+ progressX - 6, 24), progressPaint);
			headY = 10;
		}
		// The head sits just left of the bar, so it moves left as progress grows.
		canvas.drawBitmap(headBitmap, progressX - headBitmap.getWidth(),
				headY, null);
	}
}
