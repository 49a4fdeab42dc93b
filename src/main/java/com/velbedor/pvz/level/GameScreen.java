/*
 * Runs the play screen (state 12). It starts play on the shared LevelManager and draws four layers
 * built on that manager. Touch input drives planting: a press asks the seed bar which card was hit
 * and selects it, moves record drag points while dragging is allowed, and a release either
 * triggers an on-screen button or maps the point to a garden cell and plants there. update shows
 * one-time tips and advances the game by the wall clock.
 */
package com.velbedor.pvz.level;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.velbedor.pvz.R;

public final class GameScreen extends GameBaseScreen {

	private GridView gridLayer;
	private SunCounter sunLayer;
	private DragPreview dragLayer;
	private TipView tipLayer;

	
	private LevelManager game;
	/**
	 * Set by a press on a selectable card and cleared by a rejected press or by any release. Move
	 * events pass points to the level manager only while this is true.
	 */
	private boolean dragEnabled = true;
	private boolean tipPending = true;
	/**
	 * Static, so it outlives each GameScreen instance: once the wave tip has shown, later screens
	 * skip it unless other code resets the flag.
	 */
	public static boolean zombieWaveWarned = false;
	

	public GameScreen() {
		super((short) 12);
		game = Board.getLevelManager();
		// Play is started before the card selection is cleared, and all four layers then share
		// this same manager.
		game.startPlay();
		game.cancelPlanting();
		
		gridLayer = new GridView(game);
		sunLayer = new SunCounter(game);
		dragLayer = new DragPreview(game);
		tipLayer = new TipView(game);
	}
	
	@Override
	public final void onStart() {
		GridView.needsRedraw = true;
	}

	@Override
	public final void draw(Canvas canvas) {		
		// The layers are drawn in this order so that later ones paint over the grid. The null
		// checks cover draw calls made after release has cleared the layers.
		if (gridLayer != null && gridLayer.isVisible()) {
			gridLayer.draw(canvas);
		}
		if (sunLayer != null && sunLayer.isVisible()) {
			sunLayer.draw(canvas);
		}
		if (dragLayer != null && dragLayer.isVisible()) {
			dragLayer.draw(canvas);
		}

		if (tipLayer != null && tipLayer.isVisible()) {
			tipLayer.draw(canvas);
		}
	}

	@Override
	protected final boolean onKey(int keycode) {
		boolean ret = false;
		switch(keycode) {
		case 102:
			ret = true;
			Board.setState((short) 2);
			break;
		}
		return ret;
	}

	@Override
	public final boolean onTouch(MotionEvent event) {
		boolean ret = false;
		int action = event.getAction();
      	switch (action) { 
	        case MotionEvent.ACTION_DOWN: { 
	        	super.markActivity();
	            float x = event.getX(); 
	            float y = event.getY(); 	            
	            int ix = (int) x;
	            int iy = (int) y;  
	            // Results 32 to 35 are statuses, not cards. 35 and 34 leave the event unhandled,
	            // and 35 also blocks dragging. 33 and 32 show a tip with duration argument 10 and
	            // block dragging.
	            short card = (short) game.getSeedBar().handleClick(ix, iy); 
	            if (card == 35) {
	            	dragEnabled = false;
	            	break;
    			} else if (card == 34) {
	            	break;
    			} else if (card == 33) {
    				tipLayer.show(getString(R.string.cost_less), 10);
    				dragEnabled = false;
    				ret = true;
    				break;
    			} else if (card == 32) {
    				tipLayer.show(getString(R.string.plant_frozen), 10);
    				dragEnabled = false;
    				ret = true;
    				break;
    			}
	        	// Any other value is taken as a card index and selected.
	        	game.selectCard(card);
	        	dragEnabled = true;
	        	ret = true;
	            break; 
	        } 
	        case MotionEvent.ACTION_UP: {
	        	super.markActivity();
	            float x = event.getX(); 
	            float y = event.getY(); 	            
	            int ix = (int) x;
	            int iy = (int) y;  
	    		// The drag point is cleared and dragging turned off before anything else, so even
	    		// a release on a button ends the drag.
	    		game.lastTouchPoint = null;
	    		dragEnabled = false;
	    		// Buttons are tested first, and a handled key returns at once so the same release
	    		// cannot also plant.
	    		int key = Cell.hitTest(ix, iy, buttons);
	    		if (key >= 0) {
	    			if (onKey(key)) {
	    				return true;
	    			}
	    		}
	    		
	    		// map the touch point to a garden cell
	    		int curRow = -1;
	    		int curCol = -1;
	    		int actualRows = ScreenMetrics.cellRows;
	    		int actualCols = ScreenMetrics.cellCols;
	    		int width = ScreenMetrics.cellWidth;
	    		int height = ScreenMetrics.cellHeight;
	    		int start = ScreenMetrics.leftMargin + ScreenMetrics.borderWidth;
	    		int top = ScreenMetrics.bgHeight;
	    		// Worked example: with start 40, top 60, cells 80 by 100 and 9 columns, a release
	    		// at (250, 275) gives column 210/80 = 2 and row 215/100 = 2. Points left of start,
	    		// above top, or past the last row or column stay at -1 and plant nothing.
	    		if (ix >= start && iy >= top) {
	    			curCol = (ix - start) / width;
	    			curRow = (iy - top) / height;
	    			if (curCol >= actualCols
	    					|| curRow >= actualRows) {
	    				curCol = curRow = -1;
	    			}
	    		}
	    		
	    		 // Cells are numbered row by row as column plus row times the column count, so the
	    		 // example above is cell 2 + 2*9 = 20.
	    		 if (curCol >= 0) {
	    			game.plantAt(curCol + curRow * actualCols);
	    			return true;
	    		}
	    		break;
	        } 
	        case MotionEvent.ACTION_MOVE: { 
	        	super.markActivity();
	        	game.touchMoved = true;
	            if (dragEnabled) {
	                int N = event.getHistorySize();
	                // The batched historical points are recorded, then the event's current point.
	                for (int i = 0; i < N; i++) {
	                    game.recordClick(event.getHistoricalX(i),
	                    		event.getHistoricalY(i));
	                }
	                game.recordClick(event.getX(), event.getY());
	            }
	            break; 
	        } 
        } 
		return ret;
	}
	
	@Override
	public final void update() {
		// The drag hint shows once per screen instance, on the first update.
		if (tipPending) {
			tipLayer.show("拖动或点击右边植物到花园想种植的区域", 60);
			tipPending = false;
		}
		// spawning is cleared only when the warning is shown here.
		if (game.spawning && !zombieWaveWarned) {
			tipLayer.show("一大波僵尸正在靠近", 60);
			zombieWaveWarned = true;
			game.spawning = false;
		}
		// The manager gets the current wall-clock time in milliseconds on every update.
		game.update(System.currentTimeMillis());
	}

	public final void refreshSun() {
		sunLayer.requestRefresh();
	}

	@Override
	public final void release() {
		// Only the grid layer has its own release step; the other layers are just dropped.
		if (gridLayer != null) {
			gridLayer.release();
			gridLayer = null;
		}
		sunLayer = null;
		dragLayer = null;
		tipLayer = null;
	}

}
