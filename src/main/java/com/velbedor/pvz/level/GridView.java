/*
 * Paints the lawn screen's backdrop and heads-up layout. The constructor fixes shared static
 * positions for the sun counter, shovel and level badge. draw composites the tiles, lawn image,
 * right bar, sun frame, badge, optional level name and seed bar into one offscreen bitmap, which
 * it rebuilds only while the public static needsRedraw flag is true and then clears that flag.
 * Other code must set the flag again whenever anything baked into the cache changes. The menu
 * label is drawn over the cache on every call, and release recycles the two instance bitmaps.
 */
package com.velbedor.pvz.level;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.velbedor.pvz.R;
import com.velbedor.pvz.util.ResourceUtil;

public final class GridView extends Overlay {
    public static int startX;
    
    public static int shovelX;
    public static int shovelY;
    
    public static int levelX;
    public static int levelY;
    public static int levelRight;
    public static int levelTop;
    
    public static int sunFrameX;
    public static int sunFrameY;
    public static int sunFrameRight;
    
    /**
     * These static bitmaps load when the class initialises, through Board.getActivity(), so Board
     * must already hold the activity.
     */
    private static final Bitmap bgTile = ResourceUtil.loadBitmap(Board.getActivity(), R.drawable.bg_1);
    private static final Bitmap bgImage = ResourceUtil.loadBitmap(Board.getActivity(), R.raw.bg);
    private static final Bitmap bgBottomTile = ResourceUtil.loadBitmap(Board.getActivity(), R.drawable.bg_5);
    private static final Bitmap rightBar = ResourceUtil.loadBitmap(Board.getActivity(), R.drawable.bg_6);
    
    private static final Bitmap sunFrame = ResourceUtil.loadBitmap(Board.getActivity(), R.drawable.sunframe);
    private static final Bitmap sunBg = ResourceUtil.loadBitmap(Board.getActivity(), R.drawable.sunbg);
    private static final Bitmap sunIcon = ResourceUtil.loadBitmap(Board.getActivity(), R.drawable.sun);
    
    public static final Bitmap levelBadge = ResourceUtil.loadBitmap(Board.getActivity(), R.drawable.level);
    
    /**
     * Starts true so the first draw builds the cache; draw sets it false after each rebuild.
     */
    public static boolean needsRedraw = true;

    private Bitmap cachedBitmap;
    private Bitmap scaledBg;
    private final String menuText;

    public GridView(LevelManager levelManager) {
        super(levelManager);
        
        menuText = ResourceUtil.loadString(Board.getActivity(), R.string.menu);
        
        // Full-screen offscreen target that draw fills once and then copies onto the real canvas
        // each frame.
        cachedBitmap = Bitmap.createBitmap(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, Bitmap.Config.ARGB_4444);
        
        int height = ScreenMetrics.screenHeight;
        // The lawn image is stretched to the width left of the plant bar, which draw places at
        // screenWidth - plantBgWidth.
        int width = ScreenMetrics.screenWidth - ScreenMetrics.plantBgWidth;
        scaledBg = Bitmap.createScaledBitmap(bgImage, width, height, true);
        
        // Screens 320 pixels wide or narrower get a 5-pixel inset for the sun frame; wider ones
        // get 10.
        if (ScreenMetrics.screenWidth <= 320) {
            sunFrameX = 5;
            sunFrameY = 5;
        } else {
            sunFrameX = 10;
            sunFrameY = 10;
        }
        
        sunFrameRight = sunFrameX + sunFrame.getWidth();
        startX = 0;
        
        Bitmap shovel = ResourceUtil.loadBitmap(Board.getActivity(), R.drawable.shovel);
        // Each position chains from the one before. For example, with a 320-wide screen, a
        // 60-pixel sun frame and a 30-pixel shovel, sunFrameRight = 5 + 60 = 65 and shovelX = 65 +
        // 30 = 95, then levelX adds the measured width of the current level's name.
        shovelX = sunFrameRight + shovel.getWidth();
        shovelY = sunFrameY;
        
        int levelIndex = Board.getLevel();
        // The name width is measured with yellowPaint, the same paint draw uses for the name, so
        // the badge starts where that text would end.
        levelX = shovelX + (int) ScreenMetrics.yellowPaint.measureText(LevelManager.levelNames[levelIndex]);
        levelY = shovelY;
        levelRight = levelX + levelBadge.getWidth();
        levelTop = levelY;
        
        // The shovel bitmap is only needed for its width here, so it is recycled at once.
        shovel.recycle();
    }

    public final void release() {
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
        if (scaledBg != null) {
            scaledBg.recycle();
            scaledBg = null;
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // Everything inside this block is baked into cachedBitmap, the seed bar included, so
        // changes to those elements show only after needsRedraw is set again.
        if (needsRedraw) {
            // Create offscreen canvas
            Canvas offscreenCanvas = new Canvas(cachedBitmap);
            offscreenCanvas.drawColor(Color.BLACK);

            int i;

            // Draw top tile background 6 times
            int tileWidth = bgTile.getWidth();
            // Drawing order matters: the black fill and the tiles go first, and the scaled lawn
            // image is then painted over the left part of them.
            for (i = 0; i < 6; i++) {
                offscreenCanvas.drawBitmap(bgTile, tileWidth * i, 0, null);
            }
            
            // Draw bottom tiles 9 times
            tileWidth = bgBottomTile.getWidth();
            int tileHeight = bgBottomTile.getHeight();
            int yPos = ScreenMetrics.screenHeight - tileHeight;
            for (i = 0; i < 9; i++) {
                offscreenCanvas.drawBitmap(bgBottomTile, tileWidth * i, yPos, null);
            }

            offscreenCanvas.drawBitmap(scaledBg, 0, 0, null);
            SeedBar seedBar = levelManager.getSeedBar();

            // Draw right bar
            int x = ScreenMetrics.screenWidth - ScreenMetrics.plantBgWidth;
            offscreenCanvas.drawBitmap(rightBar, x, 0, null);
            
            // Draw sun frame, background, and icon
            offscreenCanvas.drawBitmap(sunFrame, sunFrameX, sunFrameY, null);
            offscreenCanvas.drawBitmap(sunBg, sunFrameX + 1, sunFrameY + 1, null);
            offscreenCanvas.drawBitmap(sunIcon, sunFrameX + 1, sunFrameY + 1, null);
            
            // Draw level badge
            int badgeHeight = levelBadge.getHeight();
            offscreenCanvas.drawBitmap(levelBadge, levelX, levelY, null);
            
            // Draw level name when the mode is 1
            if (Board.getMode() == 1) {
                int level = Board.getLevel();
                // The name is drawn at shovelX with its baseline one badge height below shovelY,
                // which puts it under the badge row.
                offscreenCanvas.drawText(LevelManager.levelNames[level],
                        shovelX, shovelY + badgeHeight, 
                        ScreenMetrics.yellowPaint);
            }

            // Draw seed bar
            seedBar.draw(offscreenCanvas);

            // Clearing the flag makes later frames skip straight to copying the cache.
            needsRedraw = false;
        }

        // Draw cached bitmap
        canvas.drawBitmap(cachedBitmap, 0, 0, null);
        
        // Draw menu text on top
        int menuTextWidth = (int) ScreenMetrics.titlePaint.measureText(menuText);
        // The label is right-aligned using its width as measured with titlePaint, with its
        // baseline titleDescent above the bottom edge.
        int menuTextY = ScreenMetrics.screenHeight - ScreenMetrics.titleDescent;
        canvas.drawText(menuText, ScreenMetrics.screenWidth - menuTextWidth, menuTextY, ScreenMetrics.redPaint);
    }
}
