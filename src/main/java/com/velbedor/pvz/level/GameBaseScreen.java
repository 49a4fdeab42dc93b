package com.velbedor.pvz.level;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.velbedor.pvz.R;

/**
 * Base of every screen. Board makes a new screen for each visit, calls load() and onStart(), then
 * once a frame update(), isFinished() and draw(), and release() on leaving. Touch rects carry an
 * id: 101 and 102 are the soft keys on the bottom-left and bottom-right labels, the rest are added
 * by the screens. The default touch handler turns a release on a rect into onKey(id), anywhere
 * else into onTap(x, y).
 */
public abstract class GameBaseScreen {
	protected final short id;
	protected final SparseArray<Rect> buttons = new SparseArray<Rect>();
	private long lastInputTime;

	public GameBaseScreen(short id) {
		this.id = id;
		addButton(101, 0, ScreenMetrics.backButtonY, ScreenMetrics.nextLabelWidth, ScreenMetrics.titleLineHeight);
		addButton(102, ScreenMetrics.backButtonX, ScreenMetrics.backButtonY, ScreenMetrics.backLabelWidth,
				ScreenMetrics.titleLineHeight);
	}

	public void update() {
	}

	public abstract void draw(Canvas canvas);

	public boolean isFinished() {
		return false;
	}

	public void load() {
	}

	public void onStart() {
	}

	public void release() {
	}

	protected boolean onKey(int key) {
		return false;
	}

	protected boolean onTap(int x, int y) {
		return false;
	}

	public boolean onTouch(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return false;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		int key = Cell.hitTest(x, y, buttons);
		return key >= 0 ? onKey(key) : onTap(x, y);
	}

	protected final void addButton(int id, int x, int y, int w, int h) {
		buttons.put(id, new Rect(x, y, x + w, y + h));
	}

	/** Records the time of the last user input. */
	protected final void markActivity() {
		lastInputTime = System.currentTimeMillis();
	}

	/** Plays the click sound. */
	protected final void playClick() {
		Board.getActivity().getSoundPlayer().play(Board.getActivity(), R.raw.click);
	}

	protected final String getString(int resId) {
		return Board.getActivity().getString(resId);
	}

	/** A new array on each call, so callers may change its entries. */
	protected final String[] getStringArray(int resId) {
		return Board.getActivity().getResources().getStringArray(resId);
	}
}
