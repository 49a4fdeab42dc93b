package com.velbedor.pvz.level;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A column of buttonCount image buttons with a label each, over an optional background. Button i
 * sits at (buttonX, buttonTop + (buttonHeight + buttonGap) * i); subclasses add the touch rects
 * with the same formula. The selected button's label is yellow; the others use normalBitmap
 * when it is set.
 */
public abstract class ButtonMenuScreen extends GameBaseScreen {
	protected final String[] labels = new String[5];
	protected Bitmap buttonImage;
	protected Bitmap background;
	protected Bitmap normalBitmap;
	protected int buttonWidth;
	protected int buttonHeight;
	protected int buttonCount;
	protected int buttonX;
	protected int buttonTop;
	protected int buttonGap;
	protected int selection;

	public ButtonMenuScreen(short id) {
		super(id);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		if (background != null) {
			canvas.drawBitmap(background, 0, 0, null);
		}
		for (int i = 0; i < buttonCount; i++) {
			int y = buttonTop + (buttonHeight + buttonGap) * i;
			Bitmap image = i != selection && normalBitmap != null ? normalBitmap : buttonImage;
			canvas.drawBitmap(image, buttonX, y, null);
			Paint paint = i == selection ? ScreenMetrics.largeYellowPaint : ScreenMetrics.titlePaint;
			int textWidth = (int) paint.measureText(labels[i]);
			canvas.drawText(labels[i], buttonX + (buttonWidth - textWidth) / 2,
					y + (buttonHeight + ScreenMetrics.titleLineHeight) / 2 - ScreenMetrics.titleDescent, paint);
		}
	}
}
