/*
 * Plays levels through the real activity, but drives the game by hand: Board.frame() and
 * Board.touch() are called directly, and LevelManager.update(t) gets explicit times. Because of
 * that, the game's clock is whatever the test passes in. lm is the LevelManager singleton, and the
 * tests read and set its plants, zombies, mowers and sun. Private fields such as the tip layer are
 * read by reflection. Board's state ids tell which screen is showing: 1 menu, 20 seed selection,
 * 12 lawn, 2 pause, 6 and 8 after a win, 7 after a loss, 9 the continue prompt.
 */
package com.velbedor.pvz.level;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velbedor.pvz.PVZActivity;
import com.velbedor.pvz.R;
import com.velbedor.pvz.util.ResourceUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A level's rules through the real activity and controller on the 800x480 landscape screen:
 * lawn cell (row r, col c) is at x = 29 + 71c, y = 60 + 84r; seed-bar slot i at y = 55i.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class GameplayTest {
	private PVZActivity activity;
	private LevelManager lm;

	@Before
	public void launch() {
		start();
		// Without this clear, a level saved by an earlier test would send the Standard button to
		// the continue prompt (state 9) instead of the seed selection.
		activity.getSharedPreferences("pvz", 0).edit().clear().commit();
	}

	private void start() {
		activity = Robolectric.buildActivity(PVZActivity.class).setup().get();
		lm = LevelManager.getInstance();
		// Setting state 1 skips the splash and goes straight to the main menu. The single frame
		// lets the menu run once before any tap.
		Board.setState((short) 1);
		frames(1);
	}

	private static void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Each call runs exactly one game frame; no looper or wall clock is involved.
			Board.frame();
		}
	}

	private static void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		// The event goes straight to Board.touch(), past the view's dispatch.
		Board.touch(e);
		e.recycle();
	}

	private static void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(1);
	}

	private static int cell(int row, int col) {
		// Cells are numbered by row: cell(2, 3) = 2 * cellCols + 3.
		return row * ScreenMetrics.cellCols + col;
	}

	private static void tapCell(int row, int col) {
		// Adding 35 and 42 (half of 71 and of 84, rounded down) aims at the centre of the cell.
		// For cell (2, 2) that is x = 29 + 142 + 35 = 206 and y = 60 + 168 + 42 = 270.
		tap(29 + 71 * col + 35, 60 + 84 * row + 42);
	}

	private static void tapSlot(int slot) {
		// The seed-bar slots sit at x 750. Slot i is centred at y = 55i + 25, so slot 1 is at y
		// 80.
		tap(750, 55 * slot + 25);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static String tip() throws Exception {
		Object tipView = field(Board.getScreen(), "tipLayer");
		// This returns null while the tip layer is hidden, so a check for a tip's text fails when
		// no tip shows.
		return ((TipView) tipView).isVisible() ? (String) field(tipView, "text") : null;
	}

	/** Standard mode from the main menu up to the lawn with the given library packets (0..11). */
	private void toLawn(int... packets) {
		tap(560, 80);
		frames(2);
		assertEquals(20, Board.getState());
		for (int p : packets) {
			// The library has 6 packets to a row, 81 px apart. Packet 7 is at (117 + 81, 195 + 81)
			// = (198, 276).
			tap(117 + 81 * (p % 6), 195 + 81 * (p / 6));
		}
		// (30, 465) starts the level once the seeds are chosen.
		tap(30, 465);
		assertEquals(12, Board.getState());
	}

	/** Runs the level from t to t + ms in 47 ms steps (not a divisor of the 200 ms animation or 300 ms bite, as frames are not). */
	private long run(long t, long ms) {
		// The updates run at t, t+47, … while t is still before the end, and the method returns
		// the first t past it. For example, run(0, 100) updates at 0, 47 and 94 and returns 141,
		// so the next run goes on without repeating a time.
		for (long end = t + ms; t < end; t += 47) {
			lm.update(t);
		}
		return t;
	}

	private int zombieCount() {
		int n = 0;
		for (ZombieSprite z : lm.getZombies()) {
			// The zombie array keeps null slots, so only the non-null entries are counted.
			n += z != null ? 1 : 0;
		}
		return n;
	}

	@Test
	public void levelOneSeedSelectionThenDragAndTapPlanting() {
		tap(560, 80);
		frames(2);
		assertEquals(20, Board.getState());
		tap(117, 195); // sunflower
		tap(198, 195); // peashooter
		tap(279, 195); // wall-nut
		tap(360, 195); // cherry bomb: level 1 has 3 slots
		// Chosen seeds lie in a row at y 51 with the same 81 px spacing, so x 279 is the third
		// slot.
		tap(279, 51); // remove the wall-nut from slot 2
		tap(441, 195); // chomper is locked on level 1
		tap(360, 195); // cherry bomb
		tap(30, 465); // start
		assertEquals(12, Board.getState());
		// A card id is the library packet plus 1: sunflower 1, peashooter 2, cherry bomb 4. -1
		// marks an empty slot.
		assertEquals(1, lm.getChosenCards()[0]);
		assertEquals(2, lm.getChosenCards()[1]);
		assertEquals(4, lm.getChosenCards()[2]);
		assertEquals(-1, lm.getChosenCards()[3]);

		long t = SystemClock.uptimeMillis();
		// A press on slot 0 at y 25 picks up the sunflower and starts the drag.
		touch(MotionEvent.ACTION_DOWN, 750, 25);
		touch(MotionEvent.ACTION_MOVE, 600, 150);
		assertArrayEquals("a move with no batched history moves the preview", new int[] { 600, 150 }, lm.getLastClick());
		MotionEvent move = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 500, 200, 0);
		move.addBatch(t + 5, 206, 270, 1, 1, 0);
		Board.touch(move);
		// One count is added for each event dispatched so far: the down and the two moves.
		assertEquals(3, lm.getClickCount());
		// The last click is the newest point of the batch, not the (500, 200) the event was made
		// with.
		assertArrayEquals(new int[] { 206, 270 }, lm.getLastClick());
		touch(MotionEvent.ACTION_UP, 206, 270);
		// (206, 270) is the centre of cell (2, 2), so releasing there plants the dragged
		// sunflower.
		assertEquals(Plant.class, lm.getPlant(lm.getCells()[cell(2, 2)].getPlantId()).getClass());
		tapSlot(1);
		tapCell(2, 3);
		assertEquals(2, lm.getPlant(lm.getCells()[cell(2, 3)].getPlantId()).getType());
		// The sunflower and the peashooter use up all of the starting sun.
		assertEquals(0, lm.getSun());
	}

	@Test
	public void plantingACoolingCardOrWithTooLittleSunIsRefused() throws Exception {
		toLawn(0, 3);
		tapSlot(0);
		tapCell(0, 0);
		// A second tap on the sunflower's slot while it is still cooling down shows the frozen
		// tip.
		tapSlot(0);
		assertEquals(activity.getString(R.string.plant_frozen), tip());
		tapSlot(1); // cherry bomb costs 100, 50 is left
		assertEquals(activity.getString(R.string.cost_less), tip());
		tapCell(1, 0);
		// A plant id of 0 means the cell is empty.
		assertEquals(0, lm.getCells()[cell(1, 0)].getPlantId());
	}

	@Test
	public void theShovelRemovesAPlantFromTheLawn() {
		toLawn(0);
		tapSlot(0);
		tapCell(3, 4);
		assertTrue(lm.getCells()[cell(3, 4)].getPlantId() > 0);
		// (195, 30) is the shovel. The seed bar returns code 0 for it.
		tap(195, 30); // the shovel
		tapCell(3, 4);
		// The shovel's removal shows only after the next update.
		lm.update(System.currentTimeMillis());
		assertEquals(0, lm.getCells()[cell(3, 4)].getPlantId());
	}

	@Test
	public void aLevelRunsSunShootingWalkingEatingDyingMowersAndTheFinalWave() throws Exception {
		toLawn(0);
		Plant[] mowers = lm.getMowers();
		short ready = mowers[4].mode;
		// Mode 2 is a running mower. Mower 4's x has to stay at 10 while mower 0 runs.
		mowers[0].mode = mowers[4].mode = 2;
		lm.update(System.currentTimeMillis());
		assertEquals("a running mower holds back no later lane's mower", 10, mowers[4].getX());
		mowers[0].mode = mowers[4].mode = ready;
		// Both mowers are put back in their saved ready mode at x 0 before the level goes on.
		mowers[0].setPosition(0, mowers[0].y);
		mowers[4].setPosition(0, mowers[4].y);
		// Sun is collected ahead of time so that the eleven plants below can be paid for.
		for (int i = 0; i < 28; i++) {
			lm.collectSun();
		}
		tapSlot(0);
		tapCell(0, 1);
		for (int r = 0; r < 5; r++) {
			lm.selectCard((short) 2);
			// Each lane gets a peashooter in column 0 and a wall-nut in column 6, so that zombies
			// are both shot and stopped to eat.
			lm.plantAt(cell(r, 0));
			lm.selectCard((short) 3);
			lm.plantAt(cell(r, 6));
		}
		int sun = lm.getSun();
		long t = run(System.currentTimeMillis(), 14000);
		assertEquals("one sun collected", sun + 25, lm.getSun());

		ZombieSprite first = null;
		boolean walked = false, shot = false, eaten = false, mowed = false;
		String finalWaveTip = null;
		// The loop runs for at most 4000 steps, or 188 s of level time at 47 ms. It stops early
		// once the final-wave tip, a mower run and the first zombie's death have all been seen.
		for (int step = 0; step < 4000 && !(finalWaveTip != null && mowed && !first.isAlive()); step++, t += 47) {
			lm.update(t);
			for (ZombieSprite z : lm.getZombies()) {
				if (z != null && first == null) {
					first = z;
				}
			}
			if (first != null) {
				walked |= first.getX() < 600;
				shot |= first.health < ZombieSprite.maxHealths[0];
			}
			for (Plant p : lm.getPlants()) {
				eaten |= p != null && p.getType() == 3 && p.health < Plant.maxHealths[3];
			}
			// At step 1400, about 66 s into the loop, every plant is killed so that zombies can
			// walk on to the mowers.
			if (step == 1400) {
				for (Plant p : lm.getPlants()) {
					if (p != null) {
						p.kill(); // the lawn is cleared so that zombies reach the mowers
					}
				}
			}
			for (Plant m : lm.getMowers()) {
				// A mower slot that has become null counts as used.
				mowed |= m == null || m.getModeId() == 2;
			}
			// The screen only sets its tip on its own update, so it is updated here while the
			// level reports spawning.
			if (lm.spawning) {
				Board.getScreen().update();
				finalWaveTip = tip();
			}
		}
		assertTrue(walked);
		assertTrue(shot);
		assertTrue(eaten);
		assertFalse("the first zombie died", first.isAlive());
		assertTrue(mowed);
		assertEquals("一大波僵尸正在靠近", finalWaveTip);
	}

	@Test
	public void aRunningMowerMowsOnlyTheZombiesOfItsOwnLane() {
		toLawn(0);
		long t = run(System.currentTimeMillis(), 25000);
		ZombieSprite z = lm.getZombies()[0];
		Plant own = lm.getMowers()[z.row];
		Plant other = lm.getMowers()[(z.row + 1) % 5];
		own.mode = other.mode = 2;
		// The other lane's mower is put at the zombie's x. Only the lane check can then keep it
		// from mowing.
		other.setPosition(z.getX(), other.y);
		own.act(t); // the zombie is far ahead of its own lane's mower
		other.act(t);
		assertEquals("another lane's mower passes it by", 0, z.getState());
	}

	@Test
	public void aCrushedPlantDrawsTheCrushImageThoughNoSunflowerWasEverMade() throws Exception {
		for (String name : new String[] { "sunflowerFrames", "crushBitmap" }) {
			Field f = Plant.class.getDeclaredField(name);
			f.setAccessible(true);
			// Both static image caches are cleared, as in a process where no sunflower has been
			// made yet.
			f.set(null, null); // as in a process where no sunflower was made yet
		}
		toLawn(1);
		tapSlot(0);
		tapCell(2, 2);
		Plant p = lm.getPlant(lm.getCells()[cell(2, 2)].getPlantId());
		p.mode = 5; // crushed by a lion or dragon zombie
		// There is no assertion here: the test passes if drawing the crushed plant does not throw.
		p.draw(new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aCherryBombBurnsItsFuseBeforeItBlows() {
		toLawn(0);
		for (int i = 0; i < 6; i++) {
			lm.collectSun();
		}
		lm.selectCard((short) 4);
		lm.plantAt(cell(2, 2));
		Plant bomb = lm.getPlant(lm.getCells()[cell(2, 2)].getPlantId());
		long t = System.currentTimeMillis();
		// The first act only lights the fuse. 1100 ms later the bomb has gone off.
		bomb.act(t);
		assertTrue("the fuse burns", bomb.isAlive());
		bomb.act(t + 1100);
		assertFalse("blown", bomb.isAlive());
	}

	@Test
	public void aChomperPlantedLongAgoStillChewsItsFirstMealForItsWholeInterval() {
		toLawn(0);
		run(System.currentTimeMillis(), 25000);
		ZombieSprite z = lm.getZombies()[0];
		for (int i = 0; i < 6; i++) {
			lm.collectSun();
		}
		lm.selectCard((short) 5);
		lm.plantAt(cell(z.row, z.col));
		Plant chomper = lm.getPlant(lm.getCells()[cell(z.row, z.col)].getPlantId());
		// The zombie is moved onto the chomper's x so that it is in reach.
		z.x = chomper.getX();
		long t = System.currentTimeMillis() + 20000; // planted 20 s before its first meal
		chomper.act(t);
		assertFalse("swallowed", z.isAlive());
		chomper.act(t + 100);
		assertEquals("still chewing", 2, chomper.getModeId());
		// The chomper's interval counts from its meal, not from when it was planted, so it is
		// ready again only after attackIntervals[5] more.
		chomper.act(t + Plant.attackIntervals[5] + 100);
		assertEquals("ready again", 1, chomper.getModeId());
	}

	@Test
	public void confirmingFewerSeedsThanChosenBeforeKeepsOnlyTheNewOnes() {
		Board.setMode(1);
		Board.setLevel(9); // five slots
		Board.setState((short) 5);
		frames(2);
		for (int p = 0; p < 5; p++) {
			// Packets 0 to 4, all in the first library row.
			tap(117 + 81 * p, 195);
		}
		tap(30, 465);
		assertEquals(5, lm.getChosenCards()[4]);
		Board.setState((short) 20); // the selection again, showing the five chosen
		frames(1);
		// The fifth chosen slot (x 441) is removed first and then the fourth (x 360). This keeps
		// the first three where they are.
		tap(441, 51);
		tap(360, 51);
		tap(30, 465);
		assertEquals(12, Board.getState());
		assertEquals(3, lm.getChosenCards()[2]);
		assertEquals(-1, lm.getChosenCards()[3]);
		assertEquals(-1, lm.getChosenCards()[4]);
	}

	@Test
	public void pauseGoesBackToTheGameOrToTheMenu() {
		toLawn(0);
		tapSlot(0);
		tapCell(1, 1);
		// (780, 465) opens the pause menu. On it, (400, 260) resumes the game and (400, 180) goes
		// to the main menu.
		tap(780, 465); // menu
		assertEquals(2, Board.getState());
		tap(400, 260); // back to the game: the lawn is kept
		assertEquals(12, Board.getState());
		assertTrue(lm.getCells()[cell(1, 1)].getPlantId() > 0);
		tap(780, 465);
		tap(400, 180); // main menu
		assertEquals(1, Board.getState());
	}

	/** Kills each zombie as it comes until the level is won; returns the time reached. */
	private long winLevel(long t) {
		// The loop stops once the level number changes or the lawn is left. Each pass moves time
		// on by 97 ms.
		for (int level = lm.getLevel(); lm.getLevel() == level && Board.getState() == 12; t += 97) {
			for (ZombieSprite z : lm.getZombies()) {
				if (z != null) {
					// Setting health to 0 on each pass kills every zombie as soon as it appears.
					z.health = 0;
				}
			}
			lm.update(t);
			frames(1);
		}
		return t;
	}

	private void withoutMowers() {
		for (int i = 0; i < 5; i++) {
			lm.getMowers()[i] = null;
		}
	}

	@Test
	public void winningALevelSavesItAndContinueResumesAtTheSavedLevel() {
		toLawn(0);
		winLevel(System.currentTimeMillis());
		assertEquals(2, lm.getLevel());
		frames(1);
		assertEquals(6, Board.getState());
		// State 6 lasts no more than 12 frames before the next level's seed selection opens.
		frames(12);
		assertEquals("the next level's seed selection", 20, Board.getState());
		assertEquals(2, ResourceUtil.getSavedLevel());
		// Unlike the @Before method, start() does not clear the preferences, so the saved level 2
		// survives.
		start(); // a restart keeps the saved level
		tap(560, 80);
		// The continue prompt: (30, 465) answers yes and resumes at level 2, (770, 465) answers no
		// and starts again at level 1.
		assertEquals(9, Board.getState());
		tap(30, 465); // yes
		frames(2);
		assertEquals(20, Board.getState());
		assertEquals(2, lm.getLevel());
		tap(770, 465); // back to the menu
		tap(560, 80);
		tap(770, 465); // no
		frames(2);
		assertEquals(20, Board.getState());
		assertEquals(1, lm.getLevel());
	}

	@Test
	public void losingALevelOffersReplayOrTheMenu() {
		toLawn(0);
		withoutMowers();
		// With the mowers removed, 90 s of level time with no plants is long enough to end in
		// state 7.
		long t = run(System.currentTimeMillis(), 90000);
		frames(1);
		assertEquals(7, Board.getState());
		tap(30, 465); // replay
		frames(2);
		assertEquals(20, Board.getState());
		assertEquals(1, lm.getLevel());
		tap(30, 465);
		withoutMowers();
		run(t, 90000);
		frames(1);
		tap(770, 465); // exit
		assertEquals(1, Board.getState());
	}

	@Test
	public void afterWinningLevel40TheWinScreenShowsThenTheMenu() {
		Board.setLevel(40);
		Board.setState((short) 5);
		frames(2);
		tap(30, 465);
		winLevel(System.currentTimeMillis());
		frames(1);
		assertEquals(8, Board.getState());
		frames(10);
		assertEquals(1, Board.getState());
	}

	@Test
	public void survivalModeGivesZoneZeroAndZombiesComeUntilItIsLost() {
		tap(560, 175);
		frames(2);
		assertEquals(20, Board.getState());
		// Survival mode starts with 600 sun and 6 allowed cards.
		assertEquals(600, lm.getSun());
		assertEquals(6, lm.getAllowedCards().length);
		tap(30, 465);
		withoutMowers();
		long t = System.currentTimeMillis();
		int seen = 0;
		// The loop stops at 50 zombies seen, so a game that is never lost cannot keep it running
		// forever.
		for (ZombieSprite last = null; Board.getState() == 12 && seen < 50; t += 47) {
			lm.update(t);
			for (ZombieSprite z : lm.getZombies()) {
				// A zombie is counted when it is seen right of x 600 and is not the one counted
				// last.
				if (z != null && z != last && z.getX() > 600) {
					last = z;
					seen++;
				}
			}
			// t goes up by 47 each step, so t % 10 comes back to 0 once in every 10 steps. That
			// gives one frame every 470 ms, which is what lets the lose screen take over.
			frames(t % 10 == 0 ? 1 : 0);
		}
		assertEquals(7, Board.getState());
		assertTrue("zombies kept coming: " + seen, seen >= 3);
	}

	@Test
	public void spawnScheduleDelaysTheFirstZombieThenShortensTheGap() {
		toLawn(0);
		long t = System.currentTimeMillis();
		// No zombie appears in the first 22 s. The first comes by 24 s and the second by 31.9 s.
		run(t, 22000);
		assertEquals(0, zombieCount());
		run(t + 22000, 2000);
		assertEquals(1, zombieCount());
		ZombieSprite z = lm.getZombies()[0];
		assertEquals("spawned in the last column", ScreenMetrics.cellCols - 1, z.col);
		assertTrue(lm.getCells()[cell(z.row, z.col)].getCount() == 1);
		run(t + 24000, 7900);
		assertEquals(2, zombieCount());
		// Each spawned zombie fills 100/12 of the meter, so two give about 16.67.
		assertEquals(100f / 12 * 2, lm.getSpawnMeter(), 0.01f);
	}

	@Test
	public void projectilesDamageByTypeAndSnowSlows() {
		toLawn(0);
		run(System.currentTimeMillis(), 25000);
		ZombieSprite z = lm.getZombies()[0];
		int[] kinds = { 2, 14, 9 };
		// The damage expected for each kind is read from Plant.ranges at 2, 8 and 9.
		int[] damage = { Plant.ranges[2], Plant.ranges[8], Plant.ranges[9] };
		for (int i = 0; i < kinds.length; i++) {
			int health = z.health;
			Effect e = new Effect((short) kinds[i]);
			// The shot is put 10 px right of the zombie on the zombie's row. locateCell() has to
			// run before tryHit() so that the shot knows its cell.
			e.x = z.getX() + 10;
			e.y = z.y;
			e.locateCell();
			assertTrue(e.tryHit());
			assertEquals(health - damage[i], z.health);
			assertFalse("a spent shot hits once", e.tryHit());
		}
		// State 4 is what the snow shot left on the zombie.
		assertEquals("snow slows", 4, z.getState());
	}

	@Test
	public void seedBarHitCodesAndCosts() {
		toLawn(0, 3);
		SeedBar bar = lm.getSeedBar();
		// The codes: 35 for the lawn, 0 for the shovel, and the card id (1) for a ready slot.
		assertEquals(35, bar.handleClick(400, 300));
		assertEquals(0, bar.handleClick(195, 30));
		assertEquals(1, bar.handleClick(750, 25));
		lm.selectCard((short) 1);
		lm.plantAt(cell(4, 8));
		assertEquals(50, lm.getSun());
		// After the sunflower is planted, its cooling slot returns 32. The cherry bomb, which
		// cannot be paid for with 50 sun, returns 33.
		assertEquals(32, bar.handleClick(750, 25));
		assertEquals(33, bar.handleClick(750, 80));
		lm.selectCard((short) 4);
		lm.plantAt(cell(4, 7));
		assertEquals("too little sun plants nothing", 0, lm.getCells()[cell(4, 7)].getPlantId());
		assertEquals(50, lm.getSun());
		bar.clearSlots();
		bar.addPacket(2);
		// updateSlots() has to follow addPacket() before the new packet answers clicks; slot 0
		// then returns 2 instead of 1.
		bar.updateSlots();
		assertEquals("a refilled bar's slot picks its new plant", 2, bar.handleClick(750, 25));
	}
}
