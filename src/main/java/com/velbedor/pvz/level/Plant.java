/*
 * Represents one placed board unit, chosen by a type index from 0 to 13 that selects an entry in
 * each parallel static table and a shared set of cached bitmaps. The constructor sets starting
 * health and mode and fills the static image caches through loadImages() on first use. On each
 * tick, updateTarget() scans the board cells and sets the mode or the targets. attack(long) then
 * acts only in mode 2 or 5: firing effects, exploding, eating or sweeping a lane. update(long)
 * advances the animation, moves the owned projectile effects and decides death, and draw(Canvas)
 * renders the frame and the effects.
 */
package com.velbedor.pvz.level;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;

import com.velbedor.pvz.R;
import com.velbedor.pvz.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Vector;

public final class Plant extends Sprite {
	/**
	 * Frame caches shared by all instances; each stays null until loadImages() first runs for a
	 * type that uses it, and is then reused for every later plant.
	 */
	private static Bitmap[] shovelFrames;
	private static Bitmap[] sunflowerFrames;
	private static Bitmap[] peashooterFrames;
	private static Bitmap[] wallnutFrames;
	private static Bitmap[] cherryBombFrames;
	private static Bitmap[] repeaterFrames;
	private static Bitmap[] chomperFrames;
	private static Bitmap[] gatlingFrames;
	private static Bitmap[] pepperFrames;
	private static Bitmap[] snowPeaFrames;

	private static Bitmap[] cactusFrames;
	private static Bitmap[] melonFrames;
	private static Bitmap[] cornFrames;
	private static Bitmap crushBitmap;
	private static Bitmap sunBitmap;
	private static Bitmap peaBulletBitmap;
	private static Bitmap snowPeaBulletBitmap;
	private static Bitmap gatlingBulletBitmap;
	private static Bitmap cactusBulletBitmap;
	private static Bitmap melonBulletBitmap;
	private static Bitmap cornBulletBitmap;
	private static Bitmap[] explosionFrames;
	public static Bitmap[] mowerFrames;
	/**
	 * Indexed by type; each per-type table in this class has 14 entries, one for each type 0 to
	 * 13.
	 */
	public static final String[] plantNames = { "铲子", "向日葵", "豌豆射手", "土豆",
			"樱桃炸弹", "食人花", "机枪碗豆", "辣椒", "双枪豌豆", "冰碗豆", "仙人掌", "西瓜",
			"玉米", "小推车" };
	public static final String[] plantDescriptions = { "铲除已种的植物",
			"产生太阳", "发射子弹攻击", "牺牲自己,阻挡僵尸", "炸死附近的僵尸", "吃掉僵尸", "发射高能子弹",
			"炸死一行的僵尸", "发射双向高能子弹", "攻击并使减慢僵尸移动速度", "仙人掌", "发射高能子弹",
			"终极植物-玉米", "小推车" };
	/**
	 * Starting health. A 0 entry means update(long) marks the plant dead on its first update, except
	 * for types 4 and 7.
	 */
	public static final int[] maxHealths = { 0, 80, 80, 150, 10, 100, 120, 10,
			100, 100, 100, 120, 120, 100 };
	public static final int[] cooldowns = { 0, 8000, 8000, 9000, 10000,
			12000, 12000, 15000, 12000, 15000, 20000, 20000, 25000, 0 };
	public static final int[] sunCosts = { 0, 50, 50, 100, 100, 200, 200, 300,
			100, 200, 200, 200, 400, 0 };
	/**
	 * Milliseconds between shots or suns in attack(long). For type 5 it is how long the plant stays
	 * busy after eating.
	 */
	public static final int[] attackIntervals = { 0, 10000, 3000, 100, 100,
			15000, 4000, 100, 4000, 4000, 4000, 4000, 6000, 0 };
	/**
	 * Milliseconds between animation frames in update(long) while in mode 1 or 2.
	 */
	public static final int[] frameDelays = { 0, 100, 100, 1000, 1000, 1000,
			100, 1000, 1000, 100, 1000, 1000, 1000, 0 };
	/**
	 * Only ranges[5] is read here: a zombie is eaten only if its health is at most 120, so a
	 * zombie with 150 health is left alone.
	 */
	public static final int[] ranges = { 0, 0, 5, 0, 100, 120, 20, 200, 10,
			20, 10, 30, 60, 0 };

	/**
	 * Each rect table cuts a horizontal strip into equal frames left to right; 9 frames of width
	 * 80 cover the 720-wide strip that loadImages scales the source to (9 x 80 = 720), and the
	 * other tables match their strips the same way (9 x 70 = 630, 9 x 75 = 675, 9 x 69 = 621, 4 x
	 * 70 = 280).
	 */
	private static final SpriteRect[] sunflowerRects = {
			new SpriteRect(0, 0, 80, 72), new SpriteRect(80, 0, 80, 72),
			new SpriteRect(160, 0, 80, 72), new SpriteRect(240, 0, 80, 72),
			new SpriteRect(320, 0, 80, 72), new SpriteRect(400, 0, 80, 72),
			new SpriteRect(480, 0, 80, 72), new SpriteRect(560, 0, 80, 72),
			new SpriteRect(640, 0, 80, 72) };
	private static final SpriteRect[] peaRects = {
			new SpriteRect(0, 0, 70, 70), new SpriteRect(70, 0, 70, 70),
			new SpriteRect(140, 0, 70, 70), new SpriteRect(210, 0, 70, 70),
			new SpriteRect(280, 0, 70, 70), new SpriteRect(350, 0, 70, 70),
			new SpriteRect(420, 0, 70, 70), new SpriteRect(490, 0, 70, 70),
			new SpriteRect(560, 0, 70, 70) };

	private static final SpriteRect[] gatlingRects = {
			new SpriteRect(0, 0, 75, 75), new SpriteRect(75, 0, 75, 75),
			new SpriteRect(150, 0, 75, 75), new SpriteRect(225, 0, 75, 75),
			new SpriteRect(300, 0, 75, 75), new SpriteRect(375, 0, 75, 75),
			new SpriteRect(450, 0, 75, 75), new SpriteRect(525, 0, 75, 75),
			new SpriteRect(600, 0, 75, 75) };

	private static final SpriteRect[] snowRects = {
			new SpriteRect(0, 0, 69, 73), new SpriteRect(69, 0, 69, 73),
			new SpriteRect(138, 0, 69, 73), new SpriteRect(207, 0, 69, 73),
			new SpriteRect(276, 0, 69, 73), new SpriteRect(345, 0, 69, 73),
			new SpriteRect(414, 0, 69, 73), new SpriteRect(483, 0, 69, 73),
			new SpriteRect(552, 0, 69, 73) };

	private static final SpriteRect[] explosionRects = {
			new SpriteRect(0, 0, 70, 70), new SpriteRect(70, 0, 70, 70),
			new SpriteRect(140, 0, 70, 70), new SpriteRect(210, 0, 70, 70) };
	/**
	 * Set at the end of loadImages() from the first frame of the selected set.
	 */
	private int frameWidth;
	private int frameHeight;

	/**
	 * Timestamp of the last projectile move, so update(long) moves effects at most once per 100
	 * ms.
	 */
	private long lastMoveTime;

	/**
	 * While in mode 5, update(long) ends the plant's life once more than 1500 ms have passed since
	 * this time.
	 */
	public long lastEatTime = 0;

	/**
	 * Zero means type 5 has no meal in progress; attack(long) sets it on the first bite and clears
	 * it when eating ends.
	 */
	private long eatStartTime = 0;

	private Context context;
	/**
	 * Effects owned by this plant: suns for type 1, bullets for the shooting types. It is a raw
	 * Vector, so every read casts to Effect.
	 */
	private Vector projectiles;
	private Bitmap[] frames;
	private Bitmap projectileBitmap;

	private boolean visible = true;

	private boolean hasFired = false;

	/**
	 * The type is used as an index into maxHealths and the other tables, so it must lie in 0 to 13
	 * or the lookup throws.
	 */
	public Plant(LevelManager levelManager, short type) {
		super(levelManager);
		this.type = type;
		health = maxHealths[this.type];
		frameIndex = 0;
		projectiles = new Vector();
		alive = true;
		// modes: 1 idle, 2 attacking, 3 showing damage, 5 crushed
		if (type == 3) {
			// Type 3 stays in mode 3, where update(long) picks its frame from remaining health instead
			// of animating.
			mode = 3;
		} else if (type == 1) {
			// Type 1 starts in mode 2 because updateTarget() never changes its mode, so attack(long) keeps
			// producing suns.
			mode = 2;
		} else {
			// Every other type starts idle and waits for updateTarget() to find a zombie.
			mode = 1;
		}

		// Types 4 and 7 collect every zombie they will hit across calls to updateTarget(). The capacities are
		// hints and the lists grow as needed.
		if (type == 4)
			targets = new ArrayList<Sprite>(4);
		else if (type == 7) {
			// Type 7 starts with a capacity of cellCols because it collects zombies across its
			// whole row.
			targets = new ArrayList<Sprite>(ScreenMetrics.cellCols);
		}
		// A non-zero start means attack(long) skips its lastActionTime == 0 branch, so the first
		// interval is measured from this moment.
		lastActionTime = System.currentTimeMillis();
		if (sunflowerFrames == null) {
			// The sunflower set holds the crush image that any crushed plant draws.
			this.type = 1;
			loadImages();
			this.type = type;
		}
		loadImages();
		// Explosion frames are shared by all plants and built only when no earlier plant or
		// loadImages() call has built them.
		if (explosionFrames == null) {
			// reference is decoded only to borrow its bitmap config and is recycled below.
			Bitmap reference = ResourceUtil.loadBitmap(context, R.drawable.p_1_2);
			explosionFrames = new Bitmap[explosionRects.length];
			Canvas c = new Canvas();
			Rect src = new Rect();
			Rect dest = new Rect();
			Bitmap source = ResourceUtil.loadBitmap("zdxg.png");
			// The strip is scaled to 280 x 70 so the four 70-wide explosion rects cover it
			// exactly.
			source = Bitmap.createScaledBitmap(source, 280, 70, true);
			int width, height;
			for (int i = 0; i < explosionRects.length; i++) {
				width = explosionRects[i].width;
				height = explosionRects[i].height;
				explosionFrames[i] = Bitmap.createBitmap(width, height,
						reference.getConfig());
				dest.set(0, 0, width, height);
				src.set(explosionRects[i].x, explosionRects[i].y, width
						+ explosionRects[i].x, height + explosionRects[i].y);
				c.setBitmap(explosionFrames[i]);
				c.drawBitmap(source, src, dest, null);
			}
			reference.recycle();
			source.recycle();
		}

	}

	/**
	 * Spawns an effect of this plant's own type at the given point. locateCell runs only after the
	 * coordinates are set.
	 */
	private void addProjectile(int x, int y) {
		Effect e = new Effect(type);
		e.x = x;
		e.y = y;
		e.locateCell();
		projectiles.add(e);
	}

	/**
	 * A type 4 or 7 plant waits this many milliseconds after its first attack call before the
	 * blast resolves.
	 */
	private long explodeDelay = 1000;
	private long explodeStartTime = 0;

	@Override
	public final short getType() {
		return type;
	}

	/**
	 * A single counter for all kind-1 effects of this plant, advanced once for each such effect
	 * drawn and reset when it passes the last frame.
	 */
	private int explosionIndex = 0;

	public final void draw(Canvas canvas) {
		float offsetX, offsetY;
		// Centers the current frame in a cell; for example, a cellWidth of 80 and a frame 70 wide
		// give (80 - 70) >> 1 = 5 pixels.
		offsetX = (ScreenMetrics.cellWidth - frames[frameIndex].getWidth()) >> 1;
		offsetY = (ScreenMetrics.cellHeight - frames[frameIndex].getHeight()) >> 1;
		// A crushed plant draws the crush image at its raw position, with no centering offset.
		if (mode == 5) {
			canvas.drawBitmap(crushBitmap, x, y, null);
		} else {
			// Type 5 picks its image from the mode, not from frameIndex: image 1 while eating,
			// image 0 otherwise.
			if (type == 5) {
				if (mode == 2) {
					canvas.drawBitmap(chomperFrames[1], offsetX + x, offsetY
							+ y, null);
				} else {
					canvas.drawBitmap(chomperFrames[0], offsetX + x, offsetY
							+ y, null);
				}
			} else if (type == 13) {
				// The mower image is centered horizontally on x instead of offset inside the cell.
				canvas.drawBitmap(mowerFrames[0], x - mowerFrames[0].getWidth()
						/ 2, y + offsetY, null);
			} else if (type == 0) {
				canvas.drawBitmap(shovelFrames[0], x + offsetX, y + offsetY,
						null);
			} else {
				// Past frame 0, types 4 and 7 show their second image shifted 40 pixels up and
				// left of the cell-centered spot.
				if ((type == 4 || type == 7) && frameIndex > 0) {
					canvas.drawBitmap(frames[frameIndex], (x + offsetX) - 40,
							(y + offsetY) - 40, null);
				} else {
					canvas.drawBitmap(frames[frameIndex], offsetX + x, offsetY
							+ y, null);
				}
			}
			// draw projectiles
			int size = projectiles.size();
			Effect e;
			for (int i = 0; i < size; i++) {
				e = (Effect) projectiles.elementAt(i);
				// kind 1 plays the explosion animation
				if (e.getKind() == 1) {
					// The explosion's horizontal offset is half a cell on screens up to 480 wide
					// and a quarter cell on wider ones.
					if (ScreenMetrics.screenWidth <= 480)
						canvas.drawBitmap(explosionFrames[explosionIndex], e.x
								- ScreenMetrics.cellWidth / 2, e.y, null);
					else
						canvas.drawBitmap(explosionFrames[explosionIndex], e.x
								- ScreenMetrics.cellWidth / 4, e.y, null);
					explosionIndex++;
					if (explosionIndex >= explosionFrames.length) {
						explosionIndex = 0;
						projectiles.removeElementAt(i);
						// The loop bound is refreshed so it tracks the shortened vector.
						size = projectiles.size();
					}
				} else {
					canvas.drawBitmap(projectileBitmap, e.x, e.y, null);
				}
			}
		}
	}

	/**
	 * Sets mode, target or targets from the zombies found in the board cells. Types 0, 1 and 3
	 * have no case, so their mode never changes here.
	 */
	@Override
	protected final void updateTarget() {
		// check zombies in the same row with bigger col value than this
		// sprite
		if (mode != 5) { // do this if not crushing
			Cell[] cells = levelManager.getCells(); // get all cells for logistics
			switch (type) {
			case 6:
			case 2:
			case 9:
			case 10:
			case 11:
			case 12:
				// Shooters reset to idle and rescan each call. Cells are row-major, so with
				// cellCols 9, row 2 and col 3 the loop checks indices 26 down to 21, from the
				// right edge back to the plant's own column.
				int totalCols = ScreenMetrics.cellCols;
				Object[] cellItems;
				short zombieState;
				ZombieSprite zombie;
				target = null;
				mode = 1;
				for (int i = totalCols - 1; i >= col; i--) {
					if (cells[i + row * totalCols].getCount() <= 0) {
						continue;
					}
					cellItems = cells[i + row * totalCols].getItems();
					// Cell items are Integer zombie ids. Ids that findZombie cannot resolve are
					// skipped.
					for (int j = 0, len = cellItems.length; j < len; j++) {
						// get the zombie sprite
						zombie = levelManager.findZombie((Integer) cellItems[j]);
						if (zombie != null) {
							zombieState = zombie.getState();
							if (zombieState != 2
									&& zombieState != 3
									&& zombieState != 6
									&& zombieState != 7
									&& zombieState != 5) {
								if (zombie.getX() > x) {// shoot only when the zombie
													// is ahead of the plant
									mode = 2;
									// The break leaves only the inner loop; the outer loop keeps
									// scanning, but mode stays 2.
									break;
								}
							}
						}
					}
				}
				break;
			case 5:
				int cols = ScreenMetrics.cellCols;
				// Once attacking, no rescan happens until attack(long) returns the plant to mode 1
				// after eating.
				if (mode != 2) {
					// Only the plant's own cell and its first id are checked. If that cell is
					// empty, mode and target are left unchanged.
					if (cells[row * cols + col].getCount() > 0) {
						int id = cells[row * cols + col].getFirstId();
						ZombieSprite z = levelManager.findZombie(id);
						if (z != null && z.getX() <= x + ScreenMetrics.plantWidth
								&& z.getState() != 5
								&& z.health <= ranges[type]) {
							mode = 2;
							target = z;
						} else {
							target = null;
							mode = 1;
						}
					}
				}
				break;
			case 4:
				int stride = ScreenMetrics.cellCols;
				// Type 4 enters mode 2 on its first scan whether or not any zombie is near, so it
				// always goes on to explode.
				mode = 2;
				int total = ScreenMetrics.cellCols * ScreenMetrics.cellRows;
				// Covers the cell itself and its four neighbours; for example, with cellCols 9,
				// row 1 and col 4, n is 13 and the cells are 4, 12, 13, 14 and 22. Indices outside
				// 0 to total - 1 are skipped.
				int n = row * stride + col;
				int[] cellId = new int[5];
				cellId[0] = n - stride;
				cellId[1] = n - 1;
				cellId[2] = n;
				cellId[3] = n + 1;
				cellId[4] = n + stride;
				for (int j = 0; j < 5; j++) {
					if (cellId[j] < 0 || cellId[j] >= total) {
						continue;
					} else if (cells[cellId[j]].getCount() <= 0) {
						continue;
					}
					cellItems = cells[cellId[j]].getItems();
					for (int k = 0, len = cellItems.length; k < len; k++) {
						// get the zombie sprite
						zombie = levelManager.findZombie((Integer) cellItems[k]);
						if (zombie != null) {
							if (zombie.getState() != 5
									&& !targets.contains(zombie)) {
								targets.add(zombie);
							}
						}
					}

				}
				break;
			case 7:
				totalCols = ScreenMetrics.cellCols;
				mode = 2;
				// Type 7 covers every column of its row, not just those ahead of it, and enters
				// mode 2 at once.
				for (int i = totalCols - 1; i >= 0; i--) {
					if (cells[i + row * totalCols].getCount() <= 0) {
						continue;
					}
					cellItems = cells[i + row * totalCols].getItems();
					for (int j = 0, len = cellItems.length; j < len; j++) {
						// get the zombie sprite
						zombie = levelManager.findZombie((Integer) cellItems[j]);
						if (zombie != null) {
							if (zombie.getState() != 5
									&& !targets.contains(zombie)) {
								targets.add(zombie);
							}
						}
					}
				}

				break;
			case 8:
				totalCols = ScreenMetrics.cellCols;
				target = null;
				mode = 1;
				// The loop runs down to column 0 and makes no ahead-of-plant check, since type 8
				// also shoots backwards.
				for (int i = totalCols - 1; i >= 0; i--) {
					if (cells[i + row * totalCols].getCount() <= 0) {
						continue;
					}
					cellItems = cells[i + row * totalCols].getItems();
					for (int j = 0, len = cellItems.length; j < len; j++) {
						// get the zombie sprite
						zombie = levelManager.findZombie((Integer) cellItems[j]);
						if (zombie != null) {
							zombieState = zombie.getState();
							if (zombieState != 5) {
								mode = 2;
								break;
							}
						}
					}
				}
				break;
			case 13:
				// Once mode 2 is set, no rescan happens, so the mower keeps moving until
				// update(long) ends it.
				if (mode != 2) {
					if (cells[row * ScreenMetrics.cellCols + col].getCount() > 0) {
						int id = cells[row * ScreenMetrics.cellCols + col]
								.getFirstId();
						ZombieSprite z = levelManager.findZombie(id);
						// The zombie must be alive, at least one cell width to the left of the
						// mower's x, and not of type 7. Otherwise only target is cleared and mode
						// stays as it was.
						if (z != null
								&& z.isAlive()
								&& z.getX() <= x - ScreenMetrics.cellWidth
								&& z.getType() != 7) {
							mode = 2;
						} else {
							target = null;
						}
					}
				}
				break;
			}
		}
	}

	@Override
	protected final void takeDamage(int damage) {
		// No clamping, so health may go negative. Death is detected in update(long).
		health -= damage;
	}

	/**
	 * Stores the coordinates directly and also passes them to moveTo, which the mower relies on
	 * when it advances.
	 */
	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		moveTo(x, y);
	}

	public final int getX() {
		return x;
	}

	/**
	 * Points frames and projectileBitmap at this type's shared cache, building the cache first if
	 * it is still null. Each type 0 to 13 has a case, so frames is always set before its first
	 * image is read at the end.
	 */
	private void loadImages() {
		context = Board.getActivity();
		int width, height;
		Rect src, dest;
		Canvas c;
		Bitmap reference;
		switch (type) {
		case 2:
			if (peashooterFrames == null) {
				peashooterFrames = new Bitmap[9];
				// The reference image is decoded for its bitmap config and as the final size of
				// each frame, then recycled once the frames are built.
				reference = ResourceUtil.loadBitmap(context, R.drawable.p_2_2);
				c = new Canvas();
				src = new Rect();
				dest = new Rect();
				Bitmap source = ResourceUtil.loadBitmap("wd.png");
				// The strip is scaled to 630 x 70 so the nine 70-wide rects cover it; each cut
				// frame is then rescaled to the reference's size.
				source = Bitmap.createScaledBitmap(source, 630, 70, true);
				for (int i = 0; i < peaRects.length; i++) {
					width = peaRects[i].width;
					height = peaRects[i].height;
					peashooterFrames[i] = Bitmap.createBitmap(width, height,
							reference.getConfig());
					dest.set(0, 0, width, height);
					src.set(peaRects[i].x, peaRects[i].y, width + peaRects[i].x,
							height + peaRects[i].y);
					c.setBitmap(peashooterFrames[i]);
					c.drawBitmap(source, src, dest, null);
					peashooterFrames[i] = Bitmap.createScaledBitmap(
							peashooterFrames[i], reference.getWidth(),
							reference.getHeight(), true);
				}
				reference.recycle();
				source.recycle();
			}

			if (peaBulletBitmap == null) {
				peaBulletBitmap = ResourceUtil
						.loadBitmap(context, R.drawable.b1);
			}

			if (explosionFrames == null) {
				// draw(Canvas) draws kind-1 projectiles with these frames, so they are built here as
				// well as in the constructor's guarded block.
				explosionFrames = new Bitmap[explosionRects.length];
				c = new Canvas();
				src = new Rect();
				dest = new Rect();
				Bitmap source = ResourceUtil.loadBitmap("zdxg.png");
				source = Bitmap.createScaledBitmap(source, 280, 70, true);
				for (int i = 0; i < explosionRects.length; i++) {
					width = explosionRects[i].width;
					height = explosionRects[i].height;
					// No reference bitmap is loaded in this branch, so the bullet bitmap supplies
					// the config, and it must be loaded before this point.
					explosionFrames[i] = Bitmap.createBitmap(width, height,
							peaBulletBitmap.getConfig());
					dest.set(0, 0, width, height);
					src.set(explosionRects[i].x, explosionRects[i].y, width
							+ explosionRects[i].x, height
							+ explosionRects[i].y);
					c.setBitmap(explosionFrames[i]);
					c.drawBitmap(source, src, dest, null);
				}
				source.recycle();
			}

			frames = peashooterFrames;
			projectileBitmap = peaBulletBitmap;
			break;
		case 9:
			if (snowPeaFrames == null) {
				snowPeaFrames = new Bitmap[9];
				reference = ResourceUtil.loadBitmap(context, R.drawable.p_7_2);
				c = new Canvas();
				src = new Rect();
				dest = new Rect();
				Bitmap source = ResourceUtil.loadBitmap("bwd.png");
				source = Bitmap.createScaledBitmap(source, 621, 73, true);
				for (int i = 0; i < snowRects.length; i++) {
					width = snowRects[i].width;
					height = snowRects[i].height;
					snowPeaFrames[i] = Bitmap.createBitmap(width, height,
							reference.getConfig());
					dest.set(0, 0, width, height);
					src.set(snowRects[i].x, snowRects[i].y, width
							+ snowRects[i].x, height + snowRects[i].y);
					c.setBitmap(snowPeaFrames[i]);
					c.drawBitmap(source, src, dest, null);
					snowPeaFrames[i] = Bitmap.createScaledBitmap(
							snowPeaFrames[i], reference.getWidth(),
							reference.getHeight(), true);
				}
				reference.recycle();
				source.recycle();
			}
			if (snowPeaBulletBitmap == null) {
				snowPeaBulletBitmap = ResourceUtil.loadBitmap(context, R.drawable.b2);
			}
			frames = snowPeaFrames;
			projectileBitmap = snowPeaBulletBitmap;
			break;
		case 1:
			if (sunflowerFrames == null) {
				// Sunflower frames must exist before the crush image, which is scaled to the size
				// of sunflowerFrames[0].
				reference = ResourceUtil.loadBitmap(context, R.drawable.p_1_2);
				sunflowerFrames = new Bitmap[9];
				c = new Canvas();
				src = new Rect();
				dest = new Rect();
				Bitmap source = ResourceUtil.loadBitmap("xrk.png");
				source = Bitmap.createScaledBitmap(source, 720, 72, true);
				for (int i = 0; i < sunflowerRects.length; i++) {
					width = sunflowerRects[i].width;
					height = sunflowerRects[i].height;
					sunflowerFrames[i] = Bitmap.createBitmap(width, height,
							reference.getConfig());
					dest.set(0, 0, width, height);
					src.set(sunflowerRects[i].x, sunflowerRects[i].y, width
							+ sunflowerRects[i].x, height
							+ sunflowerRects[i].y);
					c.setBitmap(sunflowerFrames[i]);
					c.drawBitmap(source, src, dest, null);

					sunflowerFrames[i] = Bitmap.createScaledBitmap(
							sunflowerFrames[i], reference.getWidth(),
							reference.getHeight(), true);
				}
				reference.recycle();
				source.recycle();
			}
			if (sunBitmap == null) {
				sunBitmap = ResourceUtil.loadBitmap(context, R.drawable.sun);
			}
			if (crushBitmap == null) {
				crushBitmap = ResourceUtil
						.loadBitmap(context, R.raw.crush);
				crushBitmap = Bitmap.createScaledBitmap(crushBitmap,
						sunflowerFrames[0].getWidth(),
						sunflowerFrames[0].getHeight(), true);
			}
			frames = sunflowerFrames;
			projectileBitmap = sunBitmap;
			break;
		case 3:
			if (wallnutFrames == null) {
				wallnutFrames = new Bitmap[3];
				wallnutFrames[0] = ResourceUtil.loadBitmap(context, R.drawable.p3);
				wallnutFrames[1] = ResourceUtil.loadBitmap(context, R.drawable.p_3_2);
				wallnutFrames[2] = ResourceUtil.loadBitmap(context, R.drawable.p_3_3);
			}
			frames = wallnutFrames;
			projectileBitmap = null;
			break;
		case 4:
			if (cherryBombFrames == null) {
				cherryBombFrames = new Bitmap[2];
				cherryBombFrames[0] = ResourceUtil.loadBitmap(context, R.drawable.p4);
				cherryBombFrames[1] = ResourceUtil.loadBitmap(context, R.drawable.pow1);
			}
			frames = cherryBombFrames;
			projectileBitmap = null;
			break;
		case 5:
			if (chomperFrames == null) {
				chomperFrames = new Bitmap[2];
				chomperFrames[0] = ResourceUtil.loadBitmap(context, R.drawable.p6);
				chomperFrames[1] = ResourceUtil.loadBitmap(context, R.drawable.p_6_2);
			}
			frames = chomperFrames;
			projectileBitmap = null;
			break;
		case 8:
			if (repeaterFrames == null) {
				repeaterFrames = new Bitmap[2];
				repeaterFrames[0] = ResourceUtil.loadBitmap(context, R.drawable.p5);
				repeaterFrames[1] = ResourceUtil.loadBitmap(context, R.drawable.p_5_2);
			}
			if (peaBulletBitmap == null) {
				peaBulletBitmap = ResourceUtil
						.loadBitmap(context, R.drawable.b1);
			}
			frames = repeaterFrames;
			projectileBitmap = peaBulletBitmap;
			break;
		case 13:
			if (mowerFrames == null) {

				mowerFrames = new Bitmap[1];
				mowerFrames[0] = ResourceUtil.loadBitmap(context, R.drawable.car);

			}
			frames = mowerFrames;
			projectileBitmap = null;
			break;
		case 0:
			if (shovelFrames == null) {
				shovelFrames = new Bitmap[1];
				shovelFrames[0] = ResourceUtil.loadBitmap(context, R.drawable.shovel);

			}
			// projectileBitmap is not assigned for type 0 and keeps its default.
			frames = shovelFrames;
			break;
		case 7:
			if (pepperFrames == null) {
				pepperFrames = new Bitmap[2];
				pepperFrames[0] = ResourceUtil.loadBitmap(context, R.drawable.pimiento);
				pepperFrames[1] = ResourceUtil.loadBitmap(context, R.drawable.pow1);
			}
			frames = pepperFrames;
			projectileBitmap = null;
			break;
		case 6:
			if (gatlingFrames == null) {
				gatlingFrames = new Bitmap[9];
				reference = ResourceUtil.loadBitmap(context, R.drawable.p10_2);
				c = new Canvas();
				src = new Rect();
				dest = new Rect();
				Bitmap source = ResourceUtil.loadBitmap("jqwd.png");
				source = Bitmap.createScaledBitmap(source, 675, 75, true);
				for (int i = 0; i < gatlingRects.length; i++) {
					width = gatlingRects[i].width;
					height = gatlingRects[i].height;
					gatlingFrames[i] = Bitmap.createBitmap(width, height,
							reference.getConfig());
					dest.set(0, 0, width, height);
					src.set(gatlingRects[i].x, gatlingRects[i].y, width
							+ gatlingRects[i].x, height + gatlingRects[i].y);
					c.setBitmap(gatlingFrames[i]);
					c.drawBitmap(source, src, dest, null);
					gatlingFrames[i] = Bitmap.createScaledBitmap(
							gatlingFrames[i], reference.getWidth(),
							reference.getHeight(), true);
				}
				reference.recycle();
				source.recycle();
			}

			if (gatlingBulletBitmap == null) {
				gatlingBulletBitmap = ResourceUtil.loadBitmap(context, R.drawable.b1);
			}
			frames = gatlingFrames;
			projectileBitmap = gatlingBulletBitmap;
			break;
		case 10:
			if (cactusFrames == null) {
				cactusFrames = new Bitmap[2];
				cactusFrames[0] = ResourceUtil
						.loadBitmap(context, R.drawable.p8);
				// Both entries are the same bitmap, so the idle/attack animation shows no visible
				// change.
				cactusFrames[1] = cactusFrames[0];
			}
			if (cactusBulletBitmap == null) {
				cactusBulletBitmap = ResourceUtil.loadBitmap(context, R.drawable.b3);
			}
			frames = cactusFrames;
			projectileBitmap = cactusBulletBitmap;
			break;
		case 11:
			if (melonFrames == null) {
				melonFrames = new Bitmap[2];
				melonFrames[0] = ResourceUtil
						.loadBitmap(context, R.drawable.p11);
				melonFrames[1] = ResourceUtil.loadBitmap(context,
						R.drawable.p11_2);
			}
			if (melonBulletBitmap == null) {
				melonBulletBitmap = ResourceUtil.loadBitmap(context, R.drawable.b4);
			}
			frames = melonFrames;
			projectileBitmap = melonBulletBitmap;
			break;
		case 12:
			if (cornFrames == null) {
				cornFrames = new Bitmap[2];
				cornFrames[0] = ResourceUtil.loadBitmap(context, R.drawable.corn1);
				cornFrames[1] = ResourceUtil
						.loadBitmap(context, R.drawable.corn2);
			}
			if (cornBulletBitmap == null) {
				cornBulletBitmap = ResourceUtil.loadBitmap(context, R.drawable.cornb3);
			}
			frames = cornFrames;
			projectileBitmap = cornBulletBitmap;
			break;
		}
		// The stored frame size comes from the first image of whichever set was selected.
		frameHeight = frames[0].getHeight();
		frameWidth = frames[0].getWidth();
	}

	public final boolean isAlive() {
		return alive;
	}

	public final void kill() {
		alive = false;
	}

	public final short getMode() {
		return mode;
	}

	/**
	 * Shooters spawn 5 pixels inside the frame's right edge and a quarter of the way down. For
	 * example, a 70 x 70 frame at (100, 50) gives (165, 67). Type 1 spawns its sun at the plant's
	 * own position.
	 */
	private void fireProjectiles() {
		switch (type) {
		case 1:
			addProjectile(x, y);
			break;
		case 6:
		case 2:
		case 9:
		case 10:
		case 11:
		case 12:
			addProjectile(x + frames[frameIndex].getWidth() - 5, y
					+ (frames[frameIndex].getHeight() / 4));
			break;
		case 8:
			addProjectile(x + frames[frameIndex].getWidth() - 5, y
					+ (frames[frameIndex].getHeight() / 4));
			// Type 8 also fires a type-14 effect from its left side, which update(long) moves leftward.
			Effect e = new Effect((short) 14);
			e.x = x + 5;
			e.y = y + (frames[frameIndex].getHeight() / 4);
			e.locateCell();
			projectiles.add(e);
			break;
		}

	}

	/**
	 * Called each tick to decide death, step the animation and move or drop the plant's effects.
	 */
	@Override
	protected final void update(long time) {
		// Types 4 and 7 are excluded here because attack(long) ends their life after the blast.
		if (health <= 0 && type != 4 && type != 7) {
			alive = false;
		}
		// A crushed plant returns early, so it neither animates nor moves its projectiles.
		if (mode == 5) {
			if (time - lastEatTime > 1500) {
				alive = false;
			}
			return;
		}
		// Works on a local copy that is written back after the switch.
		int frameIndex = this.frameIndex;
		Effect e;
		switch (mode) {
		case 2:
			if (type == 13) {
				if (x < ScreenMetrics.screenWidth
						- ScreenMetrics.plantBgWidth) {
					// The mower moves 10 pixels per update and dies once it reaches screenWidth -
					// plantBgWidth.
					x = x + 10;
					setPosition(x, y);
				} else {
					alive = false;
				}
			}
		// Mode 2 falls through into mode 1, so attacking plants and the moving mower animate as
		// well.
		case 1:
			// At most one frame advance per call; for example, type 2 with a 100 ms delay and 9
			// frames needs at least about 900 ms per cycle.
			if (time - lastFrameTime > frameDelays[type]) {
				frameIndex++;
				if (frameIndex >= frames.length) {
					frameIndex = 0;
				}
				lastFrameTime = time;
			}
			break;
		case 3:
			// With integer division and type 3's 150 health, 150 / 3 * 2 = 100 and 150 / 3 = 50.
			// Health above 100 shows frame 0, above 50 shows frame 1, and anything lower shows
			// frame 2.
			if (health > maxHealths[type] / 3 * 2) {
				frameIndex = 0;
			} else if (health > maxHealths[type] / 3) {
				frameIndex = 1;
			} else {
				frameIndex = 2;
			}
			break;
		}
		this.frameIndex = frameIndex;
		if (time - lastMoveTime >= 100) {
			int size = projectiles.size();
			for (int i = 0; i < size; i++) {
				e = (Effect) projectiles.elementAt(i);
				// move projectiles still on screen, drop the others
				if (e.x <= ScreenMetrics.screenWidth
						- ScreenMetrics.plantBgWidth && e.x >= 0 && e.y >= 0) {
					// Suns drift 6 pixels up and left per step until they leave the screen, and
					// leaving counts as collected.
					if (type == 1) {
						e.x = e.x - 6;
						e.y = e.y - 6;
					} else {
						// Type 14 effects travel 14 pixels leftward and the rest 14 pixels
						// rightward. Only kind 0 effects move; other kinds stay where they are.
						if (e.type == 14) {
							if (e.getKind() == 0) {
								e.x = e.x - 14;
								e.locateCell();
							}
						} else {
							if (e.getKind() == 0) {
								e.x = e.x + 14;
								e.locateCell();
							}
						}
					}
				} else {
					projectiles.removeElementAt(i);
					size = projectiles.size();
					i--; // the next projectile now sits at i
					if (type == 1) {
						LevelManager.getInstance().collectSun();
					}
				}
			}
			lastMoveTime = time;
		}
	}

	/**
	 * Acts only in mode 2, or in mode 5, for which no case below acts; the type decides whether
	 * the plant shoots, produces suns, explodes, eats or sweeps.
	 */
	@Override
	protected final void attack(long time) {
		if (mode != 2 && mode != 5) {
			return; // act only while attacking or crushed
		}
		switch (type) {
		case 2:
		case 6:
		case 9:
		case 10:
		case 11:
		case 12:
			if (lastActionTime == 0) {
				lastActionTime = time;
			} else {
				// For type 2 the interval is 3000 ms, so at most one shot is fired every 3 seconds
				// while attacking.
				if (time - lastActionTime > attackIntervals[type]) { // interval between shots
					fireProjectiles();
					lastActionTime = time; // reset attack timer if the plant
					// fires, otherwise wait for a while
				}
				// check the projectiles' states
				int size = projectiles.size();
				Effect e;
				// The loop stops at the first projectile that reports a hit, so at most one hit
				// registers per call.
				for (int i = 0; i < size; i++) {
					e = (Effect) projectiles.elementAt(i);
					if (e.tryHit()) {
						break;
					}
				}
			}
			break;
		// Same timing as the shooters above, but each volley from fireProjectiles() adds a forward
		// bullet and a leftward effect.
		case 8:
			if (lastActionTime == 0) {
				lastActionTime = time;
			} else {
				if (time - lastActionTime > attackIntervals[type]) { // interval between shots
					fireProjectiles();
					lastActionTime = time; // reset attack timer if the plant
					// fires, otherwise wait for a while
				}
				// check the projectiles' states
				int size = projectiles.size();
				Effect e;
				for (int i = 0; i < size; i++) {
					e = (Effect) projectiles.elementAt(i);
					if (e.tryHit()) {
						break;
					}
				}
			}
			break;
		case 1:
			if (type == 1) {
				if (lastActionTime == 0) {
					lastActionTime = time;
				} else {
					// With a 10000 ms interval, type 1 produces at most one sun every 10 seconds.
					if (time - lastActionTime > attackIntervals[type]) { // interval between suns
						fireProjectiles();
						lastActionTime = time; // reset attack timer if the
						// plant fires, otherwise wait
						// for a while
					}
				}
			}
			break;
		case 4:
			// The blast timer starts on the first attack call in mode 2 and resolves once
			// explodeDelay (1000 ms) has passed.
			if (explodeStartTime == 0) {
				explodeStartTime = time;
			}
			if (time - explodeStartTime > explodeDelay) {
				Message m = new Message();
				// Message 19 is posted to the activity's handler when the blast resolves.
				m.what = 19;
				Board.getActivity().getHandler()
						.sendMessage(m);
				// find the zombie to destroy
				if (targets.size() > 0) {
					for (Sprite sprite : targets) {
						// A type-12 zombie above half its maximum health takes half that maximum
						// as damage and survives; at or below half, it is set to state 6 like any
						// other target.
						if (sprite.getType() == 12) {
							if (sprite.health > ZombieSprite.maxHealths[12] / 2) {
								sprite.takeDamage(ZombieSprite.maxHealths[12] / 2);
							} else {
								((ZombieSprite) sprite)
										.setState((short) 6);
								alive = false;
							}
						} else {
							((ZombieSprite) sprite)
									.setState((short) 6);
							alive = false;
						}
					}

				} else {
					alive = false;
				}
				// The plant's life ends after the blast regardless of what the targets loop did.
				alive = false;
			}
			else{
				cherryBombFrames[0] = ResourceUtil.loadBitmap(context, R.drawable.pow1);
			}
			break;

		case 7:

			// Resolves like type 4 after the same delay, but over the zombies collected from its
			// whole row.
			if (explodeStartTime == 0) {
				explodeStartTime = time;
			}
			if (time - explodeStartTime > explodeDelay) {
				Message m = new Message();
				m.what = 19;
				Board.getActivity().getHandler()
						.sendMessage(m);
				// find the zombie to destroy
				if (targets.size() > 0) {
					for (Sprite sprite : targets) {
						if (sprite.getType() == 12) {
							if (sprite.health > ZombieSprite.maxHealths[12] / 2) {
								sprite.takeDamage(ZombieSprite.maxHealths[12] / 2);
							} else {
								((ZombieSprite) sprite)
										.setState((short) 6);
								alive = false;
							}
						} else {
							((ZombieSprite) sprite)
									.setState((short) 6);
							alive = false;
						}
					}

				} else {
					alive = false;
				}
				alive = false;
			}
			else{
				pepperFrames[0] = ResourceUtil.loadBitmap(context, R.drawable.pow1);
			}
			break;
		case 5:
			if (target != null) { // found a zombie to eat
				// The first bite records the start time and sets the target's alive flag to false,
				// unless the target is in state 5.
				if (eatStartTime == 0) { // check the time to start eating
					eatStartTime = time;
					lastActionTime = time;
					ZombieSprite zs = (ZombieSprite) target;
					if (zs.getState() != 5) {
						zs.alive = false;
					}
				} else {
					// Eating ends after the attack interval since lastActionTime, set when the meal
					// began. The fields are zeroed so the next meal starts fresh.
					if (time - lastActionTime > attackIntervals[type]) {
						if (lastActionTime == 0) {
							lastActionTime = time;
						} else {
							eatStartTime = 0;
							mode = 1;
							frameIndex = 0;
							lastActionTime = 0;
						}
					}
				}
			}
			break;
		case 13:
			// Zombies in the mower's lane are taken from the LevelManager singleton; null entries
			// are skipped.
			ZombieSprite[] laneZombies = LevelManager.getInstance().getZombiesInLane(row);

			// A zombie counts as reached when its x is less than 20 pixels right of the mower's x.
			int reachX = x + 20;

			for (int i = 0, len = laneZombies.length; i < len; i++) {
				if (laneZombies[i] == null) {
					continue;
				}
				if (laneZombies[i].getX() < reachX
						&& (((laneZombies[i].alive) && (laneZombies[i].getState() != 2)))
						&& laneZombies[i].getState() != 5) {
					// Each reached zombie that is alive and not in state 2 or 5 is started dying,
					// so one sweep can clear several zombies in a single call.
					laneZombies[i].startDying();
				}
			}
			break;
		}

	}

	public final int getModeId() {
		return mode;
	}
}
