/*
 * Splash screen for state 0. It paints a white background with the logo centred, then moves to
 * state 1 once the elapsed count reaches 20.
 */
package com.velbedor.pvz.level;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.velbedor.pvz.R;
import com.velbedor.pvz.util.ResourceUtil;

public final class SplashScreen extends TimedLoadingScreen {
	private Bitmap logo;

	public SplashScreen() {
		super((short) 0);
		logo = ResourceUtil.loadBitmap(Board.getActivity(), R.drawable.logo);
	}

	@Override
	public final void draw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (logo != null) {
			// For example, a 480 by 320 screen and a 200 by 100 logo put the logo's top-left
			// corner at (140, 110).
			int x = ScreenMetrics.screenWidth / 2 - logo.getWidth() / 2;
			int y = ScreenMetrics.screenHeight / 2 - logo.getHeight() / 2;
			canvas.drawBitmap(logo, x, y, null);
		}
	}
	
	@Override
	protected final short nextScreen() {
		short r = -1;

		if (getElapsed() >= 20) {
			r = 1;
		} 
		return r;
	}

	@Override
	public final void release() {
		// draw checks the same field, so after release it paints plain white.
		if (logo != null) {
			logo.recycle();
			logo = null;
		}
	}
}
