/*
 * Computes screen, grid, font and label measurements from the display, integer resources and
 * bitmap sizes, and stores them in public static fields that other classes read directly. init
 * must run before any reader, because until then every field is zero; SeedBar, for example, reads
 * screenWidth and plantBgWidth in its field initializers. The order of steps matters: the paints
 * are built before the line heights and label widths are measured from them, and plantBgWidth is
 * set before borderWidth, gridLeft and cellWidth use it. Bitmaps are loaded only to read their
 * size and are recycled right after.
 */
package com.velbedor.pvz.level;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Display;
import android.view.WindowManager;

import com.velbedor.pvz.R;
import com.velbedor.pvz.util.ResourceUtil;

public final class ScreenMetrics {
	// Screen dimensions
	public static int screenWidth, screenHeight;
	public static int halfWidth;
	public static int halfHeight;

	// Grid dimensions
	public static int cellRows, cellCols;
	public static int leftMargin;
	public static int borderWidth;
	public static int gridLeft;

	public static int cellWidth;
	public static int cellHeight;
	public static int plantWidth;

	public static int p8Height;
	public static int plantBgWidth;
	public static int bgHeight;
	public static int bg4Height;

	// Text settings
	private static int fontVerySmall;
	private static int fontSmall;
	private static int fontMedium;
	private static int fontLarge;
	public static int lineHeight;
	public static int backButtonX;
	public static int nextLabelWidth;
	public static int backButtonY;
	public static int backLabelWidth;

	// Text paints
	public static Paint titlePaint;
	public static Paint tinyBlackPaint;
	public static Paint redPaint;
	public static Paint smallWhitePaint;
	public static Paint tinyYellowPaint;
	public static Paint yellowPaint;
	public static Paint largeYellowPaint;
	public static int titleLineHeight;
	public static int titleDescent;
	public static int smallLineHeight;

	/**
	 * Holds no instance state; every value lives in the static fields that init fills.
	 */
	public ScreenMetrics() {

	}

	/**
	 * Each call overwrites every field and builds new Paint objects, so references taken after an
	 * earlier call keep the old paints. cellCols and cellRows come from resources and are used as
	 * divisors below, so a zero value makes init throw.
	 */
	public static void init(Activity activity) {
		// Cache screen width and height
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Shifting right by one halves the value and rounds down: 481 gives 240.
		halfHeight = screenHeight >> 1;
		halfWidth = screenWidth >> 1;

		// Initialize grid settings
		cellRows = ResourceUtil.getInteger(activity,
				R.integer.screen_cell_rows);
		cellCols = ResourceUtil.getInteger(activity,
				R.integer.screen_cell_columns);
		// Initialize text settings
		fontVerySmall = ResourceUtil.getInteger(
				activity, R.integer.screen_font_vs);
		fontSmall = ResourceUtil.getInteger(activity,
				R.integer.screen_font_s);
		fontMedium = ResourceUtil.getInteger(activity,
				R.integer.screen_font_m);
		fontLarge = ResourceUtil.getInteger(activity,
				R.integer.screen_font_l);

		// Initialize Paint objects with styles and sizes
		titlePaint = new Paint();
		titlePaint.setColor(Color.WHITE);
		titlePaint.setTextSize(fontLarge);
		tinyBlackPaint = new Paint();
		tinyBlackPaint.setColor(Color.BLACK);
		tinyBlackPaint.setTextSize(fontVerySmall);
		tinyYellowPaint = new Paint();
		tinyYellowPaint.setColor(Color.YELLOW);
		tinyYellowPaint.setTextSize(fontVerySmall);
		smallWhitePaint = new Paint();
		smallWhitePaint.setColor(Color.WHITE);
		smallWhitePaint.setTextSize(fontSmall);
		yellowPaint = new Paint();
		yellowPaint.setColor(Color.YELLOW);
		yellowPaint.setTextSize(fontSmall);
		largeYellowPaint = new Paint();
		largeYellowPaint.setColor(Color.YELLOW);
		largeYellowPaint.setTextSize(fontLarge);
		redPaint = new Paint();
		redPaint.setColor(Color.RED);
		redPaint.setTextSize(fontLarge);
		// Calculate line heights
		titleLineHeight = titlePaint.getFontMetricsInt().bottom
				- titlePaint.getFontMetricsInt().top;
		titleDescent = titlePaint.getFontMetricsInt().descent;
		smallLineHeight = smallWhitePaint.getFontMetricsInt().bottom
				- smallWhitePaint.getFontMetricsInt().top;
		// Same value as titleLineHeight, since both are measured from titlePaint.
		lineHeight = titlePaint.getFontMetricsInt().bottom
				- titlePaint.getFontMetricsInt().top;
		backLabelWidth = (int) titlePaint.measureText("返回");
		// Places the back label one title line above the bottom edge and flush with the right
		// edge.
		backButtonY = screenHeight - titleLineHeight;
		backButtonX = screenWidth - backLabelWidth;
		nextLabelWidth = (int) titlePaint.measureText("下一页");

		// Measure background and plant bitmaps
		Bitmap bgBitmap = ResourceUtil.loadBitmap(activity,
				R.drawable.bg_1);
		bgHeight = bgBitmap.getHeight();
		bgBitmap.recycle();
		Bitmap bg4Bitmap = ResourceUtil.loadBitmap(activity,
				R.drawable.bg_4);
		bg4Height = bg4Bitmap.getHeight();
		bg4Bitmap.recycle();

		leftMargin = 0;
		Bitmap seedBitmap = ResourceUtil.loadBitmap(activity,
				R.drawable.p2);
		plantWidth = seedBitmap.getWidth();
		seedBitmap.recycle();

		Bitmap icon8Bitmap = ResourceUtil.loadBitmap(activity,
				R.drawable.p8);
		p8Height = icon8Bitmap.getHeight();
		icon8Bitmap.recycle();

		Bitmap seedBgIcon = ResourceUtil.loadBitmap(activity,
				R.drawable.plantbg);
		plantBgWidth = seedBgIcon.getWidth();
		seedBgIcon.recycle();

		// The field border is a 24th of the background scaled to the play area
		Bitmap bgIconBitmap = Bitmap.createScaledBitmap(ResourceUtil.loadBitmap(activity,
				R.raw.bg), screenWidth - leftMargin - plantBgWidth, screenHeight, true);
		// With an 800 px screen and a 100 px seed bar, the scaled image is 700 wide and the border
		// is 700 / 24 = 29.
		borderWidth = bgIconBitmap.getWidth() / 24;
		bgIconBitmap.recycle();
		gridLeft = plantBgWidth + borderWidth;

		// Grid position
		cellWidth = (screenWidth - plantBgWidth - leftMargin - borderWidth * 2) / cellCols;
		// The grid height is what the bg_1 strip leaves: a 480 px screen, an 80 px strip and 5
		// rows give 80.
		cellHeight = (screenHeight - bgHeight) / cellRows;
	}
}
