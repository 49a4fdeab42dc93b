package com.velbedor.pvz.level;

import android.graphics.Canvas;

public final class DragPreview extends Overlay {
	public DragPreview(LevelManager levelManager) {
		super(levelManager);
	}

	@Override
	public final void draw(Canvas canvas){
		// Draws only in state 2. Each frame consumes at most one queued touch point.
		if (levelManager.getState() == 2) {
			if (levelManager.getClickCount() > 0) {
				int[] point = levelManager.getLastClick();
				// Kept so the preview stays put on frames with no new touch.
				levelManager.lastTouchPoint = point;
				// Draws the plant 50 px up and left of the touch point.
				int iconWidth = 50;
				int iconHeight = 50;
				Plant draggedPlant = levelManager.getDraggedPlant();
				if (point != null && draggedPlant != null) {
					draggedPlant.setPosition(point[0] - iconWidth, point[1]
							- iconHeight);
					draggedPlant.draw(canvas);
					// The point is removed only after drawing. When point or the plant is null it
					// stays queued.
					levelManager.resetClicks();
				}
			} else {
				// Draw preview at last known position
				Plant draggedPlant = levelManager.getDraggedPlant();
				if (levelManager.lastTouchPoint != null && draggedPlant != null) {
					int iconWidth = 50;
					int iconHeight = 50;
					draggedPlant.setPosition(levelManager.lastTouchPoint[0] - iconWidth, levelManager.lastTouchPoint[1]
							- iconHeight);
					draggedPlant.draw(canvas);
				}
			}
		}
	}
}
