package com.velbedor.pvz.level;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.velbedor.pvz.PVZActivity;
import com.velbedor.pvz.R;

/**
 * Two roles. The static part is the game controller: it holds the activity and the current
 * screen, and switches screens by id. A switch asked for with setState is made at the end of the
 * next frame, after update() and isFinished(): the old screen is released, a new one is made for
 * the id, then load() and onStart() run. Id 16 (exit) has no screen; PVZActivity finishes on it.
 *
 * The instance part is the base of the plant and zombie help screens: pages of entries, each an
 * icon, a name and three label/value pairs. A tap turns the page; after the last page plant help
 * (23) goes on to zombie help (24) and zombie help back to plant help. 101 (the caption) opens the
 * operation help, 102 returns to the main menu.
 */
public abstract class Board extends GameBaseScreen {
	private static PVZActivity activity;
	private static GameBaseScreen screen;
	private static short state = -1;
	private static short nextState = -1;

	public static void start(PVZActivity gameActivity) {
		activity = gameActivity;
		screen = null;
		state = -1;
		change((short) 0);
	}

	public static PVZActivity getActivity() {
		return activity;
	}

	public static GameBaseScreen getScreen() {
		return screen;
	}

	public static short getState() {
		return state;
	}

	public static void setState(short id) {
		nextState = id;
	}

	public static LevelManager getLevelManager() {
		return LevelManager.getInstance();
	}

	public static int getMode() {
		return LevelManager.getInstance().getMode();
	}

	public static void setMode(int mode) {
		LevelManager.getInstance().setMode(mode);
	}

	public static int getLevel() {
		return LevelManager.getInstance().getLevel();
	}

	public static void setLevel(int level) {
		LevelManager.getInstance().setLevel(level);
	}

	/** Makes the lawn cells on the first call, then sets the level up in the current mode. */
	public static void loadLevel(int level) {
		LevelManager levelManager = LevelManager.getInstance();
		if (levelManager.getCells()[0] == null) {
			levelManager.initCells();
		}
		levelManager.startLevel(level);
	}

	/** One frame: the screen's update and isFinished, then a switch asked for meanwhile. */
	public static void frame() {
		if (screen != null) {
			screen.update();
			screen.isFinished();
		}
		if (nextState >= 0) {
			change(nextState);
		}
	}

	public static void paint(Canvas canvas) {
		if (screen != null) {
			screen.draw(canvas);
		}
	}

	public static boolean touch(MotionEvent event) {
		return screen != null && screen.onTouch(event);
	}

	public static boolean key(int key) {
		return screen != null && screen.onKey(key);
	}

	private static void change(short id) {
		nextState = -1;
		if (screen != null) {
			screen.release();
		}
		screen = create(id);
		state = id;
		if (screen != null) {
			screen.load();
			screen.onStart();
		}
	}

	private static GameBaseScreen create(short id) {
		switch (id) {
		case 0:
			return new SplashScreen();
		case 1:
			return new MainMenuScreen();
		case 2:
			return new PauseScreen();
		case 3:
			return new HelpScreen();
		case 4:
			return new AboutScreen();
		case 5:
			return new LoadingScreen();
		case 6:
			return new SavingScreen();
		case 7:
			return new FailureScreen();
		case 8:
			return new WinScreen();
		case 9:
			return new ContinueScreen();
		case 10:
			return new ChallengeScreen();
		case 11:
			return new ChallengeActiveScreen();
		case 12:
			return new GameScreen();
		case 20:
			return new SeedSelectScreen();
		case 23:
			return new PlantHelpScreen();
		case 24:
			return new ZombieHelpScreen();
		default:
			return null;
		}
	}

	private int first;

	public Board(short id) {
		super(id);
	}

	protected abstract String getName(int idx);

	protected abstract String getTitle();

	protected abstract String[] getStats(int idx);

	protected abstract int getCount();

	protected abstract Bitmap[] getIcons();

	protected abstract String getCaption();

	private static int rowHeight() {
		return ScreenMetrics.titleLineHeight + ScreenMetrics.smallLineHeight;
	}

	private static int rowsPerPage() {
		return (ScreenMetrics.screenHeight - 2 * ScreenMetrics.titleLineHeight) / rowHeight();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		String title = getTitle();
		canvas.drawText(title, (ScreenMetrics.screenWidth - ScreenMetrics.titlePaint.measureText(title)) / 2,
				ScreenMetrics.titleLineHeight - ScreenMetrics.titleDescent, ScreenMetrics.titlePaint);

		Bitmap[] icons = getIcons();
		int h = rowHeight();
		for (int i = 0; i < rowsPerPage() && first + i < getCount(); i++) {
			int idx = first + i;
			int top = ScreenMetrics.titleLineHeight + h * i;
			if (icons[idx] != null) {
				canvas.drawBitmap(icons[idx], null, new Rect(0, top, h, top + h), null);
			}
			canvas.drawText(getName(idx), h + 4, top + ScreenMetrics.titleLineHeight - ScreenMetrics.titleDescent,
					ScreenMetrics.largeYellowPaint);
			String[] stats = getStats(idx);
			canvas.drawText(stats[0] + ": " + stats[1] + "   " + stats[2] + ": " + stats[3] + "   " + stats[4] + ": "
					+ stats[5], h + 4, top + h - ScreenMetrics.smallWhitePaint.getFontMetricsInt().descent,
					ScreenMetrics.smallWhitePaint);
		}

		int bottom = ScreenMetrics.screenHeight - ScreenMetrics.titleDescent;
		canvas.drawText(getCaption(), 0, bottom, ScreenMetrics.titlePaint);
		String next = getString(R.string.nextpage);
		canvas.drawText(next, (ScreenMetrics.screenWidth - ScreenMetrics.nextLabelWidth) / 2, bottom,
				ScreenMetrics.titlePaint);
		canvas.drawText(getString(R.string.rightreturn), ScreenMetrics.backButtonX, bottom, ScreenMetrics.titlePaint);
	}

	@Override
	protected boolean onKey(int key) {
		switch (key) {
		case 101:
			Board.setState((short) 3);
			return true;
		case 102:
			Board.setState((short) 1);
			return true;
		}
		return false;
	}

	@Override
	protected boolean onTap(int x, int y) {
		first += rowsPerPage();
		if (first >= getCount()) {
			Board.setState(id == 23 ? (short) 24 : (short) 23);
		}
		return true;
	}
}
