/*
 * Represents one enemy on the level grid. Per-type stats live in static tables indexed by type
 * 0–12, and each type's animation frames are built once into static bitmap arrays that every
 * instance shares. The constructor loads the plain type's frames first, then the instance's own
 * type, then cuts the attack frames. updateTarget, update and attack all read and write the shared
 * state field: 0 walk, 1 attack, 2 dying, 4 half-speed walk, 5 underground move, and 6 then 7 a
 * burn effect that ends in removal. draw renders whichever frame update last chose, and
 * frameIndexTable maps each type and state to frame numbers.
 */
package com.velbedor.pvz.level;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Message;
import android.util.Log;

import com.velbedor.pvz.R;
import com.velbedor.pvz.util.ResourceUtil;

/**
 * Fields such as x, y, row, col, type, health, alive, state, frame, frameIndex, frames, target,
 * lastMoveTime and lastAttackTime, and the methods moveTo and updateCell, are not declared here,
 * so they come from Sprite or its ancestors.
 */
public final class ZombieSprite extends Sprite {

	// 共享资源
	private static Bitmap[] sharedFrames;
	/**
	 * The two burn images are drawn in states 6 and 7 in place of any animation frame, centred in
	 * the cell like normal frames.
	 */
	private static Bitmap burnDyingEffect1;
	private static Bitmap burnDyingEffect2;

	// 僵尸图片
	private static Bitmap[] walkFrames;
	/**
	 * The cone, bucket and flag arrays are allocated with 21 slots in loadFrames case 0, using the
	 * walkFrames layout: slots 0–8 walk and 9–14 attack.
	 */
	private static Bitmap[] coneFrames;
	private static Bitmap[] bucketFrames;
	private static Bitmap[] flagFrames;
	private static Bitmap[] footballFrames;
	private static Bitmap[] lionFrames;
	private static Bitmap[] dragonFrames;
	private static Bitmap[] jumpFrames;
	private static Bitmap[] newspaperFrames;
	private static Bitmap[] motherFrames;
	private static Bitmap[] snowFrames;
	private static Bitmap[] dancerFrames;
	private static Bitmap[] minerFrames;
	private static Bitmap powEffect;
	private static Bitmap undergroundEffect;

	/**
	 * Drawn above the current leg frame for type 12. Body and legs are scaled by the same
	 * horizontal rate, so their widths stay in proportion.
	 */
	private static Bitmap dragonBody;
	private static Bitmap dragonBodyDeath;

	/**
	 * Every per-type table below is indexed by type, so each holds 13 entries in this order.
	 * Adding a type needs an entry in every table and in frameIndexTable, or indexing by type will
	 * go out of bounds.
	 */
	public static final String[] zombieNames = { "普通僵尸", "撑杆跳僵尸", "橄榄球僵尸", "路标僵尸",
			"铁桶僵尸", "旗帜僵尸", "看报僵尸", "矿工僵尸", "跳舞僵尸", "雪僵尸", "母僵尸", "狮子僵尸", "龙僵尸" }; // 僵尸种类名称描述

	/**
	 * Minimum milliseconds between frame advances in update. The same timer also steps the burn
	 * states: 6 becomes 7 after one period, and 7 ends the sprite.
	 */
	public static final int[] animDelays = { 200, 900, 200, 200, 200, 200,
			1000, 1000, 800, 1000, 1000, 200, 200 }; // 帧动画切换频率(毫秒)
	/**
	 * Minimum milliseconds between movement steps in update, kept separate from the animation
	 * timer.
	 */
	public static final int[] stepDelays = { 1000, 900, 800, 1600, 1000, 1000,
			1000, 1000, 800, 1000, 1000, 1000, 1000 }; // 单步切换频率(毫秒)
	/**
	 * Starting health. When types 1, 3, 4 and 5 turn into type 0, health is reset to entry 0,
	 * which is 40.
	 */
	public static final int[] maxHealths = { 40, 40, 80, 80, 120, 40, 80, 80,
			80, 160, 200, 1000, 2000 }; // 最大生命值
	/**
	 * Dealt to the target only when the attack animation is on its last frame. When the target's
	 * type is 10, the same amount is also taken from this sprite's own health on each attack tick.
	 */
	public static final int[] attackDamages = { 10, 20, 20, 10, 10, 15, 15, 15,
			15, 80, 100, 300, 300 }; // 攻击伤害(单次攻击伤害)
	/**
	 * Pixels moved per step at a 480-pixel-wide screen. loadFrames case 0 rescales these in place
	 * once, so later reads get screen-scaled values.
	 */
	public static final int[] moveSpeeds = { 11, 18, 18, 11, 11, 13, 13, 13,
			15, 18, 18, 11, 11 }; // 移动速度

	/**
	 * Minimum milliseconds between attack ticks. Types 11 and 12 use 1, so their attack branch
	 * passes the check on almost every call.
	 */
	public static final int[] attackIntervals = { 300, 400, 450, 300, 300, 500,
			500, 400, 500, 800, 850, 1, 1 }; // 攻击间隔(毫秒)

	// //////////////////Frames索引数组//////////////////////////////////////////
	// 每行对应一种状态的帧序号
	private static final int[][] sharedFrameIndexes = { { 0, 1 }, { 2, 3 },
			{ 4, 4 }, { 0, 0, 0, 0 }, { 0, 1 }, };
	/**
	 * Each row is indexed by state (0 walk, 1 attack, 2 dying, 3, 4 half-speed walk) and lists
	 * slot numbers in that type's frames array. For walkFrameIndexes the slots are 0–8 walk, 9–14
	 * attack and 15–20 dying. sharedFrameIndexes addresses the 5-image arrays, and frameIndexTable
	 * picks one of these tables per type.
	 */
	private static final int[][] walkFrameIndexes = {
			{ 0, 1, 2, 3, 4, 5, 6, 7, 8 }, { 9, 10, 11, 12, 13, 14 },
			{ 15, 16, 17, 18, 19, 20 }, { 0, 0, 0, 0 },
			{ 0, 1, 2, 3, 4, 5, 6, 7, 8 } };
	/**
	 * Slots 0–7 are the lion walk frames and 8–13 its death frames. The attack row reuses the walk
	 * frames.
	 */
	private static final int[][] lionFrameIndexes = { { 0, 1, 2, 3, 4, 5, 6, 7 },
			{ 0, 1, 2, 3, 4, 5, 6, 7 }, { 8, 9, 10, 11, 12, 13 },
			{ 0, 0, 0, 0 }, { 0, 1, 2, 3, 4, 5, 6, 7 }, };
	/**
	 * Slots 0–7 are the dragon leg frames and 8–13 its death legs, matching the order in which
	 * loadFrames case 12 fills dragonFrames.
	 */
	private static final int[][] dragonFrameIndexes = {
			{ 0, 1, 2, 3, 4, 5, 6, 7 }, { 0, 1, 2, 3, 4, 5, 6, 7 },
			{ 8, 9, 10, 11, 12, 13 }, { 0, 0, 0, 0 }, { 0, 1, 2, 3, 4, 5, 6, 7 }, };

	// 按僵尸种类索引
	private static final int[][][] frameIndexTable = { walkFrameIndexes,
			sharedFrameIndexes, walkFrameIndexes, walkFrameIndexes,
			walkFrameIndexes, walkFrameIndexes, sharedFrameIndexes,
			sharedFrameIndexes, sharedFrameIndexes, sharedFrameIndexes,
			sharedFrameIndexes, lionFrameIndexes, dragonFrameIndexes, };

	// //////////////////矩形数组//////////////////////////////////////////
	private static final SpriteRect[] walkRects = {
			new SpriteRect(0 * 100, 0 * 150, 100, 150),
			new SpriteRect(1 * 100, 0 * 150, 100, 150),
			new SpriteRect(2 * 100, 0 * 150, 100, 150),
			new SpriteRect(3 * 100, 0 * 150, 100, 150),
			new SpriteRect(4 * 100, 0 * 150, 100, 150),
			new SpriteRect(5 * 100, 0 * 150, 100, 150),
			new SpriteRect(6 * 100, 0 * 150, 100, 150),
			new SpriteRect(7 * 100, 0 * 150, 100, 150),
			new SpriteRect(8 * 100, 0 * 150, 100, 150) };

	/**
	 * bucketRects, coneRects and flagRects each cut the same 9 × 100×150 strip as walkRects,
	 * across a sheet scaled to 900 wide.
	 */
	private static final SpriteRect[] bucketRects = {
			new SpriteRect(0 * 100, 0 * 150, 100, 150),
			new SpriteRect(1 * 100, 0 * 150, 100, 150),
			new SpriteRect(2 * 100, 0 * 150, 100, 150),
			new SpriteRect(3 * 100, 0 * 150, 100, 150),
			new SpriteRect(4 * 100, 0 * 150, 100, 150),
			new SpriteRect(5 * 100, 0 * 150, 100, 150),
			new SpriteRect(6 * 100, 0 * 150, 100, 150),
			new SpriteRect(7 * 100, 0 * 150, 100, 150),
			new SpriteRect(8 * 100, 0 * 150, 100, 150) };

	private static final SpriteRect[] coneRects = {
			new SpriteRect(0 * 100, 0 * 150, 100, 150),
			new SpriteRect(1 * 100, 0 * 150, 100, 150),
			new SpriteRect(2 * 100, 0 * 150, 100, 150),
			new SpriteRect(3 * 100, 0 * 150, 100, 150),
			new SpriteRect(4 * 100, 0 * 150, 100, 150),
			new SpriteRect(5 * 100, 0 * 150, 100, 150),
			new SpriteRect(6 * 100, 0 * 150, 100, 150),
			new SpriteRect(7 * 100, 0 * 150, 100, 150),
			new SpriteRect(8 * 100, 0 * 150, 100, 150) };

	private static final SpriteRect[] flagRects = {
			new SpriteRect(0 * 100, 0 * 150, 100, 150),
			new SpriteRect(1 * 100, 0 * 150, 100, 150),
			new SpriteRect(2 * 100, 0 * 150, 100, 150),
			new SpriteRect(3 * 100, 0 * 150, 100, 150),
			new SpriteRect(4 * 100, 0 * 150, 100, 150),
			new SpriteRect(5 * 100, 0 * 150, 100, 150),
			new SpriteRect(6 * 100, 0 * 150, 100, 150),
			new SpriteRect(7 * 100, 0 * 150, 100, 150),
			new SpriteRect(8 * 100, 0 * 150, 100, 150) };

	/**
	 * Nine 158×164 cells in one row, so the football sheet is scaled to 9×158 = 1422 by 164 before
	 * cropping.
	 */
	private static final SpriteRect[] footballRects = {
			new SpriteRect(0 * 158, 0 * 164, 158, 164),
			new SpriteRect(1 * 158, 0 * 164, 158, 164),
			new SpriteRect(2 * 158, 0 * 164, 158, 164),
			new SpriteRect(3 * 158, 0 * 164, 158, 164),
			new SpriteRect(4 * 158, 0 * 164, 158, 164),
			new SpriteRect(5 * 158, 0 * 164, 158, 164),
			new SpriteRect(6 * 158, 0 * 164, 158, 164),
			new SpriteRect(7 * 158, 0 * 164, 158, 164),
			new SpriteRect(8 * 158, 0 * 164, 158, 164) };

	/**
	 * Four columns by two rows of 282×144, so the lion walk sheet is scaled to 4×282 = 1128 by
	 * 2×144 = 288.
	 */
	private static final SpriteRect[] lionWalkRects = {
			new SpriteRect(0 * 282, 0 * 144, 282, 144),
			new SpriteRect(1 * 282, 0 * 144, 282, 144),
			new SpriteRect(2 * 282, 0 * 144, 282, 144),
			new SpriteRect(3 * 282, 0 * 144, 282, 144),
			new SpriteRect(0 * 282, 1 * 144, 282, 144),
			new SpriteRect(1 * 282, 1 * 144, 282, 144),
			new SpriteRect(2 * 282, 1 * 144, 282, 144),
			new SpriteRect(3 * 282, 1 * 144, 282, 144) };

	private static final SpriteRect[] dragonRects = {
			new SpriteRect(0 * 470, 0 * 144, 470, 144),
			new SpriteRect(1 * 470, 0 * 144, 470, 144),
			new SpriteRect(0 * 470, 1 * 144, 470, 144),
			new SpriteRect(1 * 470, 1 * 144, 470, 144),
			new SpriteRect(0 * 470, 2 * 144, 470, 144),
			new SpriteRect(1 * 470, 2 * 144, 470, 144),
			new SpriteRect(0 * 470, 3 * 144, 470, 144),
			new SpriteRect(1 * 470, 3 * 144, 470, 144) };

	/**
	 * Row 0 of the shared attack sheet. The bucket, cone and flag versions use rows 1, 2 and 3 (y
	 * = 150, 300, 450) of the same sheet.
	 */
	private static final SpriteRect[] attackRects = {
			new SpriteRect(0 * 100, 0 * 150, 100, 150),
			new SpriteRect(1 * 100, 0 * 150, 100, 150),
			new SpriteRect(2 * 100, 0 * 150, 100, 150),
			new SpriteRect(3 * 100, 0 * 150, 100, 150),
			new SpriteRect(4 * 100, 0 * 150, 100, 150),
			new SpriteRect(5 * 100, 0 * 150, 100, 150) };

	private static final SpriteRect[] bucketAttackRects = {
			new SpriteRect(0 * 100, 1 * 150, 100, 150),
			new SpriteRect(1 * 100, 1 * 150, 100, 150),
			new SpriteRect(2 * 100, 1 * 150, 100, 150),
			new SpriteRect(3 * 100, 1 * 150, 100, 150),
			new SpriteRect(4 * 100, 1 * 150, 100, 150),
			new SpriteRect(5 * 100, 1 * 150, 100, 150) };

	private static final SpriteRect[] coneAttackRects = {
			new SpriteRect(0 * 100, 2 * 150, 100, 150),
			new SpriteRect(1 * 100, 2 * 150, 100, 150),
			new SpriteRect(2 * 100, 2 * 150, 100, 150),
			new SpriteRect(3 * 100, 2 * 150, 100, 150),
			new SpriteRect(4 * 100, 2 * 150, 100, 150),
			new SpriteRect(5 * 100, 2 * 150, 100, 150) };

	private static final SpriteRect[] flagAttackRects = {
			new SpriteRect(0 * 100, 3 * 150, 100, 150),
			new SpriteRect(1 * 100, 3 * 150, 100, 150),
			new SpriteRect(2 * 100, 3 * 150, 100, 150),
			new SpriteRect(3 * 100, 3 * 150, 100, 150),
			new SpriteRect(4 * 100, 3 * 150, 100, 150),
			new SpriteRect(5 * 100, 3 * 150, 100, 150) };

	/**
	 * Six 143×144 cells in one row, so the football attack sheet is scaled to 6×143 = 858 wide.
	 */
	private static final SpriteRect[] footballAttackRects = {
			new SpriteRect(0 * 143, 0 * 144, 143, 144),
			new SpriteRect(1 * 143, 0 * 144, 143, 144),
			new SpriteRect(2 * 143, 0 * 144, 143, 144),
			new SpriteRect(3 * 143, 0 * 144, 143, 144),
			new SpriteRect(4 * 143, 0 * 144, 143, 144),
			new SpriteRect(5 * 143, 0 * 144, 143, 144) };

	/**
	 * Four 100×150 cells on row 0, then two 200×150 cells on row 1. Every crop is later scaled to
	 * the reference size, so the wide frames are squeezed horizontally to match the others.
	 */
	private static final SpriteRect[] dieRects = {
			new SpriteRect(0 * 100, 0 * 150, 100, 150),
			new SpriteRect(1 * 100, 0 * 150, 100, 150),
			new SpriteRect(2 * 100, 0 * 150, 100, 150),
			new SpriteRect(3 * 100, 0 * 150, 100, 150),
			new SpriteRect(0 * 200, 1 * 150, 200, 150),
			new SpriteRect(1 * 200, 1 * 150, 200, 150) };

	/**
	 * A 2×3 grid of 204×172 cells, which matches the 408×516 scaling of the football death sheet.
	 */
	private static final SpriteRect[] footballDieRects = {
			new SpriteRect(0 * 204, 0 * 172, 204, 172),
			new SpriteRect(1 * 204, 0 * 172, 204, 172),
			new SpriteRect(0 * 204, 1 * 172, 204, 172),
			new SpriteRect(1 * 204, 1 * 172, 204, 172),
			new SpriteRect(0 * 204, 2 * 172, 204, 172),
			new SpriteRect(1 * 204, 2 * 172, 204, 172) };

	/**
	 * A 3×2 grid of 282×144 cells, which matches the 846×288 scaling of the lion death sheet.
	 */
	private static final SpriteRect[] lionDeathRects = {
			new SpriteRect(0 * 282, 0 * 144, 282, 144),
			new SpriteRect(1 * 282, 0 * 144, 282, 144),
			new SpriteRect(2 * 282, 0 * 144, 282, 144),
			new SpriteRect(0 * 282, 1 * 144, 282, 144),
			new SpriteRect(1 * 282, 1 * 144, 282, 144),
			new SpriteRect(2 * 282, 1 * 144, 282, 144) };

	private static final SpriteRect[] dragonDeathRects = {
			new SpriteRect(0 * 470, 0 * 144, 470, 144),
			new SpriteRect(1 * 470, 0 * 144, 470, 144),
			new SpriteRect(0 * 470, 1 * 144, 470, 144),
			new SpriteRect(1 * 470, 1 * 144, 470, 144),
			new SpriteRect(0 * 470, 2 * 144, 470, 144),
			new SpriteRect(1 * 470, 2 * 144, 470, 144) };

	/**
	 * Timestamp of the last frame advance, compared against animDelays[type] in update.
	 */
	private long lastAnimTime = 0; // 上次动画切换时间

	public boolean isActive = false;

	/**
	 * Needed for the R.drawable loads of powEffect and undergroundEffect.
	 */
	Context context;

	// 构造函数
	public ZombieSprite(LevelManager levelManager, short type) {
		super(levelManager);
		this.type = type;
		// Health starts at this type's table entry. For example, type 4 starts with 120.
		this.health = maxHealths[this.type];
		this.alive = true;
		this.state = 0;
		// Must be set before loadFrames, because the type 7 branch loads undergroundEffect through context.
		context = Board.getActivity();

		// 普通僵尸帧图更新
		if (walkFrames == null) {
			// Must run before any other type is loaded. It allocates the cone, bucket and flag
			// arrays that cases 3–5 index into and that the attack-frame block below writes, so
			// skipping it would throw a NullPointerException.
			loadFrames((short) 0);
		}

		// Assigns frames to this type's array, replacing the walkFrames value left by the call
		// above (for type 0 it is the same array).
		loadFrames(this.type);

		// 僵尸共享帧图更新
		if (this.type == 1 || this.type == 4 || this.type == 3
				|| this.type == 5) {
			// Types 1, 3, 4 and 5 later turn into type 0 and switch frames to sharedFrames. It is
			// pointed at walkFrames here so those switches have plain walk, attack and dying
			// frames.
			if (sharedFrames == null) {
				sharedFrames = walkFrames;
			}
		}
		// ///////////添加攻击图///////////////
		if (walkFrames[9] == null) {
			// Runs once per process, guarded by slot 9. It cuts six attack frames for each of the
			// four 21-slot arrays into slots 9–14. reference supplies the bitmap config and the
			// target size.
			Bitmap reference = ResourceUtil.loadBitmap("zombie1_3.png");
			// 普通攻击图
			Canvas canvas = new Canvas();
			Rect srcRect = new Rect(), dstRect = new Rect();
			Bitmap bitmap = ResourceUtil.loadBitmap("zattack.png");
			// Scaling to 600×600 lines the sheet up with the rects: 6 columns × 100 = 600 and 4
			// rows × 150 = 600.
			bitmap = Bitmap.createScaledBitmap(bitmap, 600, 600, true);
			for (int i = 0; i < attackRects.length; ++i) {
				int width = attackRects[i].width;
				int height = attackRects[i].height;
				walkFrames[i + 9] = Bitmap.createBitmap(width, height,
						reference.getConfig());
				dstRect.set(0, 0, width, height);
				srcRect.set(attackRects[i].x, attackRects[i].y, width
						+ attackRects[i].x, height + attackRects[i].y);
				canvas.setBitmap(walkFrames[i + 9]);
				canvas.drawBitmap(bitmap, srcRect, dstRect, null);
				// Each cropped frame is scaled to the size of the reference bitmap, so attack
				// frames match the walk frames. reference only supplies config and size, and it is
				// recycled afterwards.
				walkFrames[i + 9] = Bitmap.createScaledBitmap(walkFrames[i + 9],
						reference.getWidth(), reference.getHeight(), true);
			}
			// Same crop loop as above, but reads row 2 (y = 300) into coneFrames.
			for (int i = 0; i < coneAttackRects.length; ++i) {
				int width = coneAttackRects[i].width;
				int height = coneAttackRects[i].height;
				coneFrames[i + 9] = Bitmap.createBitmap(width, height,
						reference.getConfig());
				dstRect.set(0, 0, width, height);
				srcRect.set(coneAttackRects[i].x, coneAttackRects[i].y, width
						+ coneAttackRects[i].x, height + coneAttackRects[i].y);
				canvas.setBitmap(coneFrames[i + 9]);
				canvas.drawBitmap(bitmap, srcRect, dstRect, null);
				coneFrames[i + 9] = Bitmap.createScaledBitmap(
						coneFrames[i + 9], reference.getWidth(),
						reference.getHeight(), true);
			}
			// Reads row 1 (y = 150) into bucketFrames.
			for (int i = 0; i < bucketAttackRects.length; ++i) {
				int width = bucketAttackRects[i].width;
				int height = bucketAttackRects[i].height;
				bucketFrames[i + 9] = Bitmap.createBitmap(width, height,
						reference.getConfig());
				dstRect.set(0, 0, width, height);
				srcRect.set(bucketAttackRects[i].x, bucketAttackRects[i].y,
						width + bucketAttackRects[i].x, height
								+ bucketAttackRects[i].y);
				canvas.setBitmap(bucketFrames[i + 9]);
				canvas.drawBitmap(bitmap, srcRect, dstRect, null);
				bucketFrames[i + 9] = Bitmap.createScaledBitmap(
						bucketFrames[i + 9], reference.getWidth(),
						reference.getHeight(), true);
			}
			// Reads row 3 (y = 450) into flagFrames.
			for (int i = 0; i < flagAttackRects.length; ++i) {
				int width = flagAttackRects[i].width;
				int height = flagAttackRects[i].height;
				flagFrames[i + 9] = Bitmap.createBitmap(width, height,
						reference.getConfig());
				dstRect.set(0, 0, width, height);
				srcRect.set(flagAttackRects[i].x, flagAttackRects[i].y, width
						+ flagAttackRects[i].x, height + flagAttackRects[i].y);
				canvas.setBitmap(flagFrames[i + 9]);
				canvas.drawBitmap(bitmap, srcRect, dstRect, null);
				flagFrames[i + 9] = Bitmap.createScaledBitmap(flagFrames[i + 9],
						reference.getWidth(), reference.getHeight(), true);
			}
			// Recycled only after all four loops, because each loop reads reference's config and
			// size.
			reference.recycle();
			bitmap.recycle();
		}

		// 烧焦状态特效1
		burnDyingEffect1 = ResourceUtil.loadBitmap("burnDying1.png");

		// 烧焦状态特效2
		burnDyingEffect2 = ResourceUtil.loadBitmap("burnDying2.png");

		// Loaded once and kept for all instances.
		if (powEffect == null) {
			powEffect = ResourceUtil.loadBitmap(context, R.drawable.pow1);
		}

	}

	// 加载图片
	private void loadFrames(short type) {
		// Each case loads its images only while its cache is empty, then sets frames. Repeated
		// constructions of the same type reuse the static bitmaps.
		switch (type) {
		case 0: // 普通僵尸
			if (walkFrames == null) {
				for (int i = 0; i < moveSpeeds.length; i++) {
					// Runs only once, because it is inside the walkFrames == null guard; a second
					// run would scale the speeds again. The int cast truncates: on an 800-pixel
					// screen, 11 × 800 / 480 = 18.33 becomes 18; on a 960-pixel screen it is
					// exactly 22.
					moveSpeeds[i] = (int) (moveSpeeds[i] * ScreenMetrics.screenWidth / 480f);
				}
				// The 21 slots hold walk 0–8, attack 9–14 and dying 15–20, matching
				// walkFrameIndexes.
				walkFrames = new Bitmap[21];
				coneFrames = new Bitmap[21];
				bucketFrames = new Bitmap[21];
				flagFrames = new Bitmap[21];
				// ///////////////////////////普通走///////////////////////////////////
				Bitmap reference = ResourceUtil.loadBitmap("zombie1_5.png");
				Canvas canvas = new Canvas();
				Rect srcRect = new Rect(), dstRect = new Rect();
				Bitmap bitmap = ResourceUtil.loadBitmap("normal.png");
				// 901×150 covers the nine 100-pixel walk cells (0–900) in a single row.
				bitmap = Bitmap.createScaledBitmap(bitmap, 901, 150, true);
				for (int i = 0; i < walkRects.length; ++i) {
					int width = walkRects[i].width;
					int height = walkRects[i].height;
					walkFrames[i] = Bitmap.createBitmap(width, height,
							reference.getConfig());
					dstRect.set(0, 0, width, height);
					srcRect.set(walkRects[i].x, walkRects[i].y, width
							+ walkRects[i].x, height + walkRects[i].y);
					canvas.setBitmap(walkFrames[i]);
					canvas.drawBitmap(bitmap, srcRect, dstRect, null);
					// Each crop is rescaled to reference's size, so every walk frame has the same
					// dimensions. That keeps offsetY in draw steady from frame to frame.
					walkFrames[i] = Bitmap.createScaledBitmap(walkFrames[i],
							reference.getWidth(), reference.getHeight(), true);
				}
				bitmap.recycle();
				// ///////////////////死/////////////////////////////////////
				bitmap = ResourceUtil.loadBitmap("zdie.png");
				// Scaled to 500×450 so that the narrow row-0 cells and the wide row-1 cells in
				// dieRects fall inside the sheet.
				bitmap = Bitmap.createScaledBitmap(bitmap, 500, 450, true);
				for (int i = 0; i < dieRects.length; ++i) {
					int width = dieRects[i].width;
					int height = dieRects[i].height;
					// Dying frames go to slots 15–20, the range used by the state-2 row of
					// walkFrameIndexes.
					walkFrames[i + 15] = Bitmap.createBitmap(width, height,
							reference.getConfig());
					dstRect.set(0, 0, width, height);
					srcRect.set(dieRects[i].x, dieRects[i].y, width
							+ dieRects[i].x, height + dieRects[i].y);
					canvas.setBitmap(walkFrames[i + 15]);
					canvas.drawBitmap(bitmap, srcRect, dstRect, null);
					walkFrames[i + 15] = Bitmap.createScaledBitmap(
							walkFrames[i + 15], reference.getWidth(),
							reference.getHeight(), true);
				}
				reference.recycle();
				bitmap.recycle();
			}
			frames = walkFrames;
			break;
		case 1: // 撑杆跳僵尸
			if (jumpFrames == null) {
				// Five single images fill slots 0–4, the range sharedFrameIndexes uses: walk 0–1,
				// attack 2–3, dying 4.
				jumpFrames = new Bitmap[5];
				jumpFrames[0] = ResourceUtil.loadBitmap("j_1.png");
				jumpFrames[1] = ResourceUtil.loadBitmap("j_2.png");
				jumpFrames[2] = ResourceUtil.loadBitmap("j_3.png");
				jumpFrames[3] = ResourceUtil.loadBitmap("j_4.png");
				jumpFrames[4] = ResourceUtil.loadBitmap("j_5.png");
			}
			frames = jumpFrames;
			break;
		case 2: // 橄榄球僵尸
			if (footballFrames == null) {
				// Same 21-slot layout as walkFrames, because type 2 also uses walkFrameIndexes.
				footballFrames = new Bitmap[21];
				// ///////////////普通走///////////////////////////////////////////
				Bitmap reference = ResourceUtil.loadBitmap("f_1.png");
				Canvas canvas = new Canvas();
				Rect srcRect = new Rect(), dstRect = new Rect();
				Bitmap bitmap = ResourceUtil.loadBitmap("football.png");
				bitmap = Bitmap.createScaledBitmap(bitmap, 1422, 164, true);
				for (int i = 0; i < footballRects.length; ++i) {
					int width = footballRects[i].width;
					int height = footballRects[i].height;
					footballFrames[i] = Bitmap.createBitmap(width, height,
							reference.getConfig());
					dstRect.set(0, 0, width, height);
					srcRect.set(footballRects[i].x, footballRects[i].y, width
							+ footballRects[i].x, height + footballRects[i].y);
					canvas.setBitmap(footballFrames[i]);
					canvas.drawBitmap(bitmap, srcRect, dstRect, null);
					footballFrames[i] = Bitmap.createScaledBitmap(
							footballFrames[i], reference.getWidth(),
							reference.getHeight(), true);
				}
				reference.recycle();
				bitmap.recycle();

				// ////////////////攻击/////////////////////////////////////////
				reference = ResourceUtil.loadBitmap("f_3.png");
				// f_3.png replaces the walk reference, so attack frames take its size rather than
				// the walk frame size.
				bitmap = ResourceUtil.loadBitmap("footballattack.png");
				bitmap = Bitmap.createScaledBitmap(bitmap, 858, 144, true);
				for (int i = 0; i < footballAttackRects.length; ++i) {
					int width = footballAttackRects[i].width;
					int height = footballAttackRects[i].height;
					footballFrames[i + 9] = Bitmap.createBitmap(width, height,
							reference.getConfig());
					dstRect.set(0, 0, width, height);
					srcRect.set(footballAttackRects[i].x,
							footballAttackRects[i].y, width
									+ footballAttackRects[i].x, height
									+ footballAttackRects[i].y);
					canvas.setBitmap(footballFrames[i + 9]);
					canvas.drawBitmap(bitmap, srcRect, dstRect, null);
					footballFrames[i + 9] = Bitmap.createScaledBitmap(
							footballFrames[i + 9], reference.getWidth(),
							reference.getHeight(), true);
				}
				reference.recycle();
				bitmap.recycle();
				// /////////////////死////////////////////////////////////////

				reference = ResourceUtil.loadBitmap("f_5.png");
				bitmap = ResourceUtil.loadBitmap("footballdie.png");
				bitmap = Bitmap.createScaledBitmap(bitmap, 408, 516, true);
				for (int i = 0; i < footballDieRects.length; ++i) {
					int width = footballDieRects[i].width;
					int height = footballDieRects[i].height;
					footballFrames[i + 15] = Bitmap.createBitmap(width, height,
							reference.getConfig());
					dstRect.set(0, 0, width, height);
					srcRect.set(footballDieRects[i].x, footballDieRects[i].y,
							width + footballDieRects[i].x, height
									+ footballDieRects[i].y);
					canvas.setBitmap(footballFrames[i + 15]);
					canvas.drawBitmap(bitmap, srcRect, dstRect, null);
					footballFrames[i + 15] = Bitmap.createScaledBitmap(
							footballFrames[i + 15], reference.getWidth(),
							reference.getHeight(), true);
				}
				reference.recycle();
				bitmap.recycle();
			}
			frames = footballFrames;
			break;
		case 3: // 路标僵尸(用coneFrames)
			// Checks slot 0 rather than the array, because case 0 has already allocated coneFrames
			// and the constructor may already have filled its attack slots 9–14.
			if (coneFrames[0] == null) {
				// ///////////普通走////////////////////////////////////////////

				Bitmap reference = ResourceUtil.loadBitmap("z3_1.png");
				Canvas canvas = new Canvas();
				Rect srcRect = new Rect(), dstRect = new Rect();
				Bitmap bitmap = ResourceUtil.loadBitmap("cone.png");
				bitmap = Bitmap.createScaledBitmap(bitmap, 900, 150, true);
				for (int i = 0; i < coneRects.length; ++i) {
					int width = coneRects[i].width;
					int height = coneRects[i].height;
					coneFrames[i] = Bitmap.createBitmap(width, height,
							reference.getConfig());
					dstRect.set(0, 0, width, height);
					srcRect.set(coneRects[i].x, coneRects[i].y, width
							+ coneRects[i].x, height + coneRects[i].y);
					canvas.setBitmap(coneFrames[i]);
					canvas.drawBitmap(bitmap, srcRect, dstRect, null);
					coneFrames[i] = Bitmap.createScaledBitmap(coneFrames[i],
							reference.getWidth(), reference.getHeight(), true);
				}
				reference.recycle();
				bitmap.recycle();
			}
			frames = coneFrames;
			break;
		case 4: // 铁桶僵尸
			// Same slot-0 check as case 3, for bucketFrames.
			if (bucketFrames[0] == null) {
				// ///////////普通走//////////////////////////////////////////
				Bitmap reference = ResourceUtil.loadBitmap("z2_1.png");
				Canvas canvas = new Canvas();
				Rect srcRect = new Rect(), dstRect = new Rect();
				Bitmap bitmap = ResourceUtil.loadBitmap("bucket.png");
				bitmap = Bitmap.createScaledBitmap(bitmap, 900, 150, true);
				for (int i = 0; i < bucketRects.length; ++i) {
					int width = bucketRects[i].width;
					int height = bucketRects[i].height;
					bucketFrames[i] = Bitmap.createBitmap(width, height,
							reference.getConfig());
					dstRect.set(0, 0, width, height);
					srcRect.set(bucketRects[i].x, bucketRects[i].y, width
							+ bucketRects[i].x, height + bucketRects[i].y);
					canvas.setBitmap(bucketFrames[i]);
					canvas.drawBitmap(bitmap, srcRect, dstRect, null);
					bucketFrames[i] = Bitmap.createScaledBitmap(
							bucketFrames[i], reference.getWidth(),
							reference.getHeight(), true);
				}
				reference.recycle();
				bitmap.recycle();
			}
			frames = bucketFrames;
			break;
		case 5: // 旗帜僵尸(用flagFrames)
			// Same slot-0 check as case 3, for flagFrames.
			if (flagFrames[0] == null) {
				// ///////普通走/////////////////////////////////////////
				Bitmap reference = ResourceUtil.loadBitmap("z4_1.png");
				Canvas canvas = new Canvas();
				Rect srcRect = new Rect(), dstRect = new Rect();
				Bitmap bitmap = ResourceUtil.loadBitmap("flag.png");
				bitmap = Bitmap.createScaledBitmap(bitmap, 900, 150, true);
				for (int i = 0; i < flagRects.length; ++i) {
					int width = flagRects[i].width;
					int height = flagRects[i].height;
					flagFrames[i] = Bitmap.createBitmap(width, height,
							reference.getConfig());
					dstRect.set(0, 0, width, height);
					srcRect.set(flagRects[i].x, flagRects[i].y, width
							+ flagRects[i].x, height + flagRects[i].y);
					canvas.setBitmap(flagFrames[i]);
					canvas.drawBitmap(bitmap, srcRect, dstRect, null);
					flagFrames[i] = Bitmap.createScaledBitmap(flagFrames[i],
							reference.getWidth(), reference.getHeight(), true);
				}
				reference.recycle();
				bitmap.recycle();
			}
			frames = flagFrames;
			break;
		case 6: // 看报僵尸
			if (newspaperFrames == null) {
				newspaperFrames = new Bitmap[5];
				newspaperFrames[0] = ResourceUtil.loadBitmap("z5_1.png");
				newspaperFrames[1] = ResourceUtil.loadBitmap("z5_2.png");
				newspaperFrames[2] = ResourceUtil.loadBitmap("z5_3.png");
				newspaperFrames[3] = ResourceUtil.loadBitmap("z5_4.png");
				newspaperFrames[4] = ResourceUtil.loadBitmap("z5_5.png");
			}
			frames = newspaperFrames;
			break;
		case 7: // 矿工僵尸
			if (minerFrames == null) {
				minerFrames = new Bitmap[5];
				minerFrames[0] = ResourceUtil.loadBitmap("z6_1.png");
				minerFrames[1] = ResourceUtil.loadBitmap("z6_2.png");
				minerFrames[2] = ResourceUtil.loadBitmap("z6_3.png");
				minerFrames[3] = ResourceUtil.loadBitmap("z6_4.png");
				minerFrames[4] = ResourceUtil.loadBitmap("z6_5.png");
				// undergroundEffect is loaded only in this branch, and draw for state 5 dereferences it.
				undergroundEffect = ResourceUtil.loadBitmap(context, R.drawable.p9);
			}
			frames = minerFrames;
			break;
		case 8: // 跳舞僵尸
			if (dancerFrames == null) {
				dancerFrames = new Bitmap[5];
				dancerFrames[0] = ResourceUtil.loadBitmap("zj1.png");
				dancerFrames[1] = ResourceUtil.loadBitmap("zj2.png");
				dancerFrames[2] = ResourceUtil.loadBitmap("zj3.png");
				dancerFrames[3] = ResourceUtil.loadBitmap("zj4.png");
				dancerFrames[4] = ResourceUtil.loadBitmap("zj5.png");
			}
			frames = dancerFrames;
			break;
		case 9: // 雪僵尸
			if (snowFrames == null) {
				snowFrames = new Bitmap[5];
				snowFrames[0] = ResourceUtil.loadBitmap("g_1.png");
				snowFrames[1] = ResourceUtil.loadBitmap("g_2.png");
				snowFrames[2] = ResourceUtil.loadBitmap("g_3.png");
				snowFrames[3] = ResourceUtil.loadBitmap("g_4.png");
				snowFrames[4] = ResourceUtil.loadBitmap("g_5.png");
			}
			frames = snowFrames;
			break;
		case 10: // 母僵尸
			if (motherFrames == null) {
				motherFrames = new Bitmap[5];
				motherFrames[0] = ResourceUtil.loadBitmap("xj_1.png");
				motherFrames[1] = ResourceUtil.loadBitmap("xj_2.png");
				motherFrames[2] = ResourceUtil.loadBitmap("xj_3.png");
				motherFrames[3] = ResourceUtil.loadBitmap("xj_4.png");
				motherFrames[4] = ResourceUtil.loadBitmap("xj_5.png");
			}
			frames = motherFrames;
			break;
		case 11: // 狮子僵尸
			if (lionFrames == null) {
				// 8 walk frames followed by 6 death frames. Death frames start at index
				// lionWalkRects.length, which is 8.
				lionFrames = new Bitmap[14];
				// ////////////////////走//////////////////////////////////////
				Bitmap reference = ResourceUtil.loadBitmap("xj_1.png");
				Canvas canvas = new Canvas();
				Rect srcRect = new Rect(), dstRect = new Rect();
				Bitmap bitmap = ResourceUtil.loadBitmap("lionwalk.png");
				bitmap = Bitmap.createScaledBitmap(bitmap, 1128, 288, true);
				for (int i = 0; i < lionWalkRects.length; ++i) {
					int width = lionWalkRects[i].width;
					int height = lionWalkRects[i].height;
					lionFrames[i] = Bitmap.createBitmap(width, height,
							reference.getConfig());
					dstRect.set(0, 0, width, height);
					srcRect.set(lionWalkRects[i].x, lionWalkRects[i].y, width
							+ lionWalkRects[i].x, height + lionWalkRects[i].y);
					canvas.setBitmap(lionFrames[i]);
					canvas.drawBitmap(bitmap, srcRect, dstRect, null);
					// Target width is twice reference's width while height stays the same. For
					// example, a 100×150 reference gives 200×150 lion frames.
					lionFrames[i] = Bitmap.createScaledBitmap(lionFrames[i],
							reference.getWidth() * 2, reference.getHeight(), true);
				}
				bitmap.recycle();
				// //////////////////////死/////////////////////////////////////
				bitmap = ResourceUtil.loadBitmap("liondeath.png");
				bitmap = Bitmap.createScaledBitmap(bitmap, 846, 288, true);
				for (int i = 0; i < lionDeathRects.length; ++i) {
					int width = lionDeathRects[i].width;
					int height = lionDeathRects[i].height;
					// Offsetting by lionWalkRects.length puts the death frames at slots 8–13,
					// where lionFrameIndexes' dying row looks for them.
					lionFrames[lionWalkRects.length + i] = Bitmap.createBitmap(
							width, height, reference.getConfig());
					dstRect.set(0, 0, width, height);
					srcRect.set(lionDeathRects[i].x, lionDeathRects[i].y,
							width + lionDeathRects[i].x, height
									+ lionDeathRects[i].y);
					canvas.setBitmap(lionFrames[lionWalkRects.length + i]);
					canvas.drawBitmap(bitmap, srcRect, dstRect, null);
					lionFrames[lionWalkRects.length + i] = Bitmap
							.createScaledBitmap(
									lionFrames[lionWalkRects.length + i],
									reference.getWidth() * 2, reference.getHeight(),
									true);
				}
				reference.recycle();
				bitmap.recycle();
			}
			frames = lionFrames;
			break;
		case 12: // 龙僵尸
			if (dragonFrames == null) {
				dragonFrames = new Bitmap[14];
				// 横向缩放比例
				float rate = 3f * ResourceUtil.loadBitmap("xj_1.png").getWidth() / 471f;
				dragonBody = ResourceUtil.loadBitmap("dragon_body.png");
				dragonBody = Bitmap.createScaledBitmap(dragonBody,
						(int) (dragonBody.getWidth() * rate),
						dragonBody.getHeight(), true);
				for (int i = 0; i < 8; ++i) {
					// File names are built from i + 1, so the eight leg images load into slots 0–7
					// in numeric order.
					dragonFrames[i] = ResourceUtil.loadBitmap("newleg_0" + (i + 1)
							+ ".png");
					dragonFrames[i] = Bitmap.createScaledBitmap(
							dragonFrames[i],
							(int) (dragonFrames[i].getWidth() * rate),
							dragonFrames[i].getHeight(), true);
				}

				dragonBodyDeath = ResourceUtil.loadBitmap("dragon_body_death.png");
				dragonBodyDeath = Bitmap.createScaledBitmap(dragonBodyDeath,
						(int) (dragonBodyDeath.getWidth() * rate),
						dragonBodyDeath.getHeight(), true);
				for (int i = 0; i < 6; ++i) {
					// The six death-leg images go into slots 8–13.
					dragonFrames[i + 8] = ResourceUtil.loadBitmap("deathleg_0" + (i + 1)
							+ ".png");
					dragonFrames[i + 8] = Bitmap.createScaledBitmap(
							dragonFrames[i + 8],
							(int) (dragonFrames[i + 8].getWidth() * rate),
							dragonFrames[i + 8].getHeight(), true);
				}

			}
			frames = dragonFrames;
			break;
		}
	}

	@Override
	public short getType() {
		return this.type;
	}

	/**
	 * Checked in this order: the underground and burn states draw a single effect bitmap and
	 * ignore frames. Otherwise the current frame is drawn only if its slot is non-null. frame must
	 * be a valid index into frames, because it is read before the null test.
	 */
	public void draw(Canvas canvas) {

		if (this.state == 5) {
			// Centres the bitmap in the cell when it is shorter than the cell; otherwise the
			// offset is negative so its bottom lines up with the cell's bottom. Example: cell 100,
			// bitmap 80 gives 10; bitmap 120 gives -20. The extra cellHeight / 4 then shifts the
			// effect further down.
			int offsetY = ScreenMetrics.cellHeight > undergroundEffect.getHeight() ? (ScreenMetrics.cellHeight - undergroundEffect
					.getHeight()) / 2 : ScreenMetrics.cellHeight - undergroundEffect.getHeight();
			canvas.drawBitmap(undergroundEffect, x, y + offsetY + ScreenMetrics.cellHeight / 4,
					null);

		} else if (state == 7) {// 烧焦状态特效2
			int offsetY = (ScreenMetrics.cellHeight > burnDyingEffect2.getHeight() ? (ScreenMetrics.cellHeight - burnDyingEffect2
					.getHeight()) / 2 : ScreenMetrics.cellHeight
					- burnDyingEffect2.getHeight());
			canvas.drawBitmap(burnDyingEffect2, x, y + offsetY, null);
		} else if (state == 6) {// 烧焦状态特效1
			int offsetY = (ScreenMetrics.cellHeight > burnDyingEffect1.getHeight() ? (ScreenMetrics.cellHeight - burnDyingEffect1
					.getHeight()) / 2 : ScreenMetrics.cellHeight
					- burnDyingEffect1.getHeight());
			canvas.drawBitmap(burnDyingEffect1, x, y + offsetY, null);
		} else if (frames[frame] != null) {
			// 如果是狮子僵尸，将出界图片切掉
			if (type == 11) {
				// Uses the same centring rule as above. The clip edge is screenWidth -
				// plantBgWidth; frames reaching past it are drawn only up to that edge.
				int offsetY = ScreenMetrics.cellHeight > frames[frame].getHeight() ? (ScreenMetrics.cellHeight - frames[frame]
						.getHeight()) / 2 : ScreenMetrics.cellHeight
						- frames[frame].getHeight();
				// 当右边出界时
				if (x + frames[frame].getWidth() > ScreenMetrics.screenWidth
						- ScreenMetrics.plantBgWidth) {
					// 源矩形
					Rect srcRect = new Rect();
					// 起点X
					srcRect.left = 0;
					// 起点Y
					srcRect.top = 0;
					// 终点X
					srcRect.right = (ScreenMetrics.screenWidth - ScreenMetrics.plantBgWidth)
							- x;
					// 终点Y
					srcRect.bottom = frames[frame].getHeight();

					// 目标矩形
					Rect dstRect = new Rect();
					// 起点X
					dstRect.left = x;
					// 起点Y
					dstRect.top = offsetY + y;
					// 终点X
					dstRect.right = ScreenMetrics.screenWidth - ScreenMetrics.plantBgWidth;
					// 终点Y
					dstRect.bottom = dstRect.top + frames[frame].getHeight();
					// Source and destination have equal widths, so the frame is cropped, not
					// scaled. Example: edge 800, x 700, so only the left 100 pixels of the frame
					// are drawn.
					canvas.drawBitmap(frames[frame], srcRect, dstRect, null);
				} else {
					canvas.drawBitmap(frames[frame], x, offsetY + y, null);
				}
			} else if (type == 12) {// 龙僵尸
				// Centring uses the combined height of legs plus body, because both are stacked in
				// one cell.
				int offsetY;
				if (state == 2) {
					offsetY = frames[frame].getHeight()
							+ dragonBodyDeath.getHeight();
				} else {
					offsetY = frames[frame].getHeight() + dragonBody.getHeight();
				}
				// Same centring rule as the other types, applied to the combined height.
				offsetY = ScreenMetrics.cellHeight > offsetY ? (ScreenMetrics.cellHeight - offsetY) / 2
						: ScreenMetrics.cellHeight - offsetY;
				// 当右边出界时
				if (x + dragonBody.getWidth() > ScreenMetrics.screenWidth
						- ScreenMetrics.plantBgWidth) {
					// 源矩形
					Rect srcRect = new Rect();
					// 起点X
					srcRect.left = 0;
					// 起点Y
					srcRect.top = 0;
					// 终点X
					srcRect.right = (ScreenMetrics.screenWidth - ScreenMetrics.plantBgWidth)
							- x;
					// 终点Y
					srcRect.bottom = frames[frame].getHeight();

					// 目标矩形
					Rect dstRect = new Rect();
					// 起点X
					dstRect.left = x;
					// 起点Y
					dstRect.top = y + offsetY + (state == 2 ? dragonBodyDeath : dragonBody).getHeight();
					// 终点X
					dstRect.right = ScreenMetrics.screenWidth - ScreenMetrics.plantBgWidth;
					// 终点Y
					dstRect.bottom = dstRect.top + frames[frame].getHeight();
					// In the clipped path, the legs are drawn first at their full-body offset,
					// then the body 10 pixels below the centred top. The body is chosen by state 2
					// (death body or living body).
					if (state == 2) {
						canvas.drawBitmap(frames[frame], srcRect, dstRect, null);

						srcRect = new Rect();
						// 起点X
						srcRect.left = 0;
						// 起点Y
						srcRect.top = 0;
						// 终点X
						srcRect.right = (ScreenMetrics.screenWidth - ScreenMetrics.plantBgWidth)
								- x;
						// 终点Y
						srcRect.bottom = dragonBodyDeath.getHeight();

						// 目标矩形
						dstRect = new Rect();
						// 起点X
						dstRect.left = x;
						// 起点Y
						dstRect.top = offsetY + y + 10;
						// 终点X
						dstRect.right = ScreenMetrics.screenWidth
								- ScreenMetrics.plantBgWidth;
						// 终点Y
						dstRect.bottom = dstRect.top
								+ dragonBodyDeath.getHeight();

						canvas.drawBitmap(dragonBodyDeath, srcRect, dstRect,
								null);
					} else {
						canvas.drawBitmap(frames[frame], srcRect, dstRect, null);
						srcRect = new Rect();
						// 起点X
						srcRect.left = 0;
						// 起点Y
						srcRect.top = 0;
						// 终点X
						srcRect.right = (ScreenMetrics.screenWidth - ScreenMetrics.plantBgWidth)
								- x;
						// 终点Y
						srcRect.bottom = dragonBody.getHeight();

						// 目标矩形
						dstRect = new Rect();
						// 起点X
						dstRect.left = x;
						// 起点Y
						dstRect.top = offsetY + y + 10;
						// 终点X
						dstRect.right = ScreenMetrics.screenWidth
								- ScreenMetrics.plantBgWidth;
						// 终点Y
						dstRect.bottom = dstRect.top + dragonBody.getHeight();

						canvas.drawBitmap(dragonBody, srcRect, dstRect, null);
					}
				} else {
					// Unclipped path: legs sit below the body's height. The dying body is placed
					// 20 pixels down and the living body 10 pixels down.
					if (state == 2) {
						canvas.drawBitmap(frames[frame], x, offsetY + y
								+ dragonBodyDeath.getHeight(), null);
						canvas.drawBitmap(dragonBodyDeath, x, offsetY + y + 20, null);
					} else {
						canvas.drawBitmap(frames[frame], x, offsetY + y
								+ dragonBody.getHeight(), null);
						canvas.drawBitmap(dragonBody, x, offsetY + y + 10, null);
					}
				}
			} else {
				// All other types use the shared centring rule and are drawn without clipping.
				int offsetY = ScreenMetrics.cellHeight > frames[frame].getHeight() ? (ScreenMetrics.cellHeight - frames[frame]
						.getHeight()) / 2 : ScreenMetrics.cellHeight
						- frames[frame].getHeight();
				canvas.drawBitmap(frames[frame], x, offsetY + y, null);
			}
		}
	}

	/**
	 * A plain setter; repeating the current state has no effect.
	 */
	public void setState(short state) {
		if (this.state != state) {
			this.state = state;
		}
	}

	@Override
	protected void updateTarget() {
		// No target search while dead, dying, underground or burning, so those states are never
		// overwritten here.
		if (!alive || state == 2 || state == 5 || state == 6 || state == 7) {
			return;
		}
		// 搜索植物
		Cell[] cells = levelManager.getCells();

		// Flattens the grid position row-major. Example: row 2, col 3 with 9 columns gives 21. The
		// bounds check below skips positions outside the grid, such as negative columns.
		int index = row * ScreenMetrics.cellCols + col;

		if (index >= 0 && index < ScreenMetrics.cellCols * ScreenMetrics.cellRows) {
			int plantId = cells[index].getPlantId();
			if (type == 12) {
				Log.d("Zombie", "plantid: " + plantId);
			}

			// A plant id of 0 or less means the cell has no plant, so the sprite stops attacking.
			if (plantId > 0) {
				Plant plant = levelManager.getPlant(plantId);

				// Plants in mode 5 are treated as absent, which is the mode the type 11/12 attack
				// puts plants into.
				if (plant != null && plant.getMode() != 5) {

					// Attack starts once x reaches plant.x + plantWidth, and state 1 then overrides
					// state 4.
					if (this.x <= plant.getX() + ScreenMetrics.plantWidth) {
						this.state = 1;
						target = plant;
					} else {
						target = null;
						// Losing the target resets to walking, except that state 4 is kept, so the
						// half-speed walk survives target checks.
						if (state != 4) {
							this.state = 0;
						}
					}
				} else {
					target = null;
					if (state != 4) {
						this.state = 0;
					}
				}

			} else {
				target = null;
				if (state != 4) {
					this.state = 0;
				}
			}
		}

	}

	@Override
	protected void takeDamage(int damage) {
		// Health can go negative; update treats any value of 0 or below as death.
		this.health -= damage;
		if (this.health <= 0) {
			// Resets the animation to frame 0 for types that use the walk, lion or dragon tables,
			// so the dying row starts from its first entry. Other types keep their current
			// frameIndex.
			if ((type >= 0 && type <= 5 && type != 1) || type == 11 || type == 12) {
				// 帧清0
				frameIndex = 0;
			}
		}
	}

	/**
	 * Sets the fields and also calls moveTo with the same values, so any position bookkeeping in
	 * moveTo runs as well.
	 */
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		this.moveTo(x, y);
	}

	/**
	 * time is the current time, compared with stored timestamps. Animation and
	 * stepping run on separate timers.
	 */
	@Override
	protected void update(long time) {
		// Dead sprites are frozen. Removal is reported only through alive and isAlive.
		if (!alive) {
			return;
		}

		// 生命值为0，死亡
		if (health <= 0) {
			// Types 3, 4 and 5 do not die. They become type 0 with 40 health and the shared walk
			// frames, so a type 4 at 120 health survives as a 40-health type 0. Every other type
			// enters the dying state.
			if (type != 4 && type != 3 && type != 5) {
				setState((short) 2);
			} else {
				type = 0;
				health = maxHealths[type];
				alive = true;
				this.state = 0;
				this.frames = sharedFrames;
			}
		}

		// 帧动画
		if (time - lastAnimTime >= animDelays[type]) {

			// Burn sequence: on one tick state 6 becomes 7; on a later tick of either timer state
			// 7 clears alive. Each branch returns early, so no movement happens while burning.
			if (this.state == 7) {
				this.alive = false;
				this.lastMoveTime = time;
				return;
			} else if (this.state == 6) {
				this.setState((short) 7);
				this.lastMoveTime = time;
				lastAnimTime = time;
				return;
			}

			lastAnimTime = time;
			if (this.state == 2) {
				// Advances through the dying row once. When the index reaches the last entry, or
				// already lies past it after a state change, it is clamped and the sprite is
				// marked dead. With a 6-entry row and 200 ms per frame, the sprite dies about 1.2
				// s after the row starts.
				if (this.frameIndex < (frameIndexTable[type][this.state].length - 1)) {
					this.frameIndex++;
				} else {
					this.frameIndex = frameIndexTable[type][this.state].length - 1;
					this.alive = false;
				}
				this.frame = frameIndexTable[type][this.state][this.frameIndex];
				return;
			} else if (this.state != 5) {
				// Loops the row for the current state. Using >= also resets an index left over
				// from a longer row, for example 8 from walking becomes 0 when the 6-entry attack
				// row begins.
				this.frameIndex = (++this.frameIndex >= frameIndexTable[type][this.state].length ? 0
						: this.frameIndex);
				if (this.state != 5) {
					this.frame = frameIndexTable[type][this.state][this.frameIndex];
				}

			}
		}

		// 单步移动
		if (time - lastMoveTime >= stepDelays[type]) {
			// Captures the state before this step so the branches below act on one consistent
			// value.
			short oldState = state;

			if (this.state == 7) {
				this.alive = false;
				this.lastMoveTime = time;
				return;
			} else if (this.state == 6) {
				this.setState((short) 7);
				this.lastMoveTime = time;
				return;
			}

			// State 5 moves only type 7, leftward at double speed. It returns to walking once in
			// column 0 with x ≤ halfWidth + leftMargin.
			if (oldState == 5) {
				// 矿工僵尸
				if (type == 7) {
					// Underground movement runs at twice the scaled speed. Example: speed 22 moves
					// 44 pixels per step.
					x -= moveSpeeds[type] * 2;

					// 如果已经是第一格了
					if (col <= 0) {
						// At column 0 the position is applied and the cell updated even if moveTo
						// returns false, so the sprite can surface at the left edge.
						if (x <= ScreenMetrics.halfWidth + ScreenMetrics.leftMargin) {
							this.state = 0;
							this.frame = 0;
						}
						lastMoveTime = time;
						this.moveTo(x, y);
						updateCell(levelManager.getCells());
						return;
					}

					// Past column 0 the cell is refreshed only when moveTo returns true. The
					// surfacing check is repeated after that refresh.
					if (this.moveTo(x, y)) {
						updateCell(levelManager.getCells());
						if (col <= 0) {
							if (x <= ScreenMetrics.halfWidth + ScreenMetrics.leftMargin) {
								this.state = 0;
								this.frame = 0;
							}
						}
					}
				}
				lastMoveTime = time;
				return;
			}

			// State 3 ends life once its animation index reaches 2.
			if (oldState == 3 && this.frameIndex == 2) {
				this.alive = false;
			}

			// 行走状态
			if (oldState == 0) {
				// 矿工僵尸向右走
				if (type == 7) {
					// Type 7 walks toward higher x, and it is marked dead once it reaches the last
					// column. Every other type walks toward lower x.
					x += moveSpeeds[type];
				} else {
					x -= moveSpeeds[type];
				}
				lastMoveTime = time;
				if (this.moveTo(x, y)) {
					updateCell(levelManager.getCells());
					if (type == 7 && col >= ScreenMetrics.cellCols - 1) {
						this.alive = false;
					}
				}
			} else if (oldState == 4) {
				// 速度减半
				x -= moveSpeeds[type] / 2;
				lastMoveTime = time;
				if (this.moveTo(x, y)) {
					updateCell(levelManager.getCells());
				}
			}
			// Updated on every step that gets this far, including states that do not move, so the
			// step timer always restarts.
			lastMoveTime = time;

		}
	}

	/**
	 * 攻击
	 */
	@Override
	protected void attack(long time) {
		// 僵尸攻击植物
		if (!alive || this.state != 1 || state == 5 || state == 6
				|| state == 7) {
			// Only state 1 passes this guard, and only while the sprite is alive.
			return;
		}
		switch (this.type) {
		case 0:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			// 攻击间隔
			if (time - lastAttackTime >= attackIntervals[type]) {
				if (target != null) {

					Message msg = new Message();
					msg.what = 18;
					Board.getActivity().getHandler().sendMessage(msg);

					if (target.getType() == 10) {
						this.health -= attackDamages[type];
					}

					// 攻击动画最后一帧才造成伤害
					if (frameIndexTable[type][1].length - 1 == this.frameIndex) {
						target.takeDamage(attackDamages[type]);
					}
					lastAttackTime = time;
				}

			}
			break;

		// 撑杆跳僵尸
		case 1:
			// 攻击间隔
			if (time - lastAttackTime >= attackIntervals[type]) {
				if (target != null) {
					// A vault: the sprite jumps left by one cell width, updates its cell, and
					// becomes a 40-health type 0 walking with the shared frames and no target.
					// Later attacks therefore go through the branch for type 0.
					lastAttackTime = time;
					x -= ScreenMetrics.cellWidth;
					this.moveTo(x, y);
					updateCell(levelManager.getCells());

					this.type = 0;
					this.health = maxHealths[type];
					this.alive = true;
					this.state = 0;
					this.frame = 0;

					target = null;
					this.frames = sharedFrames;

				}

			}
			break;
		case 11:
		case 12: {
			// With a 1 ms interval and lastAttackTime not updated here, this runs on nearly every
			// call. It sets the plant's mode to 5 and its lastEatTime, and deals no damage. The
			// cast requires target to be a Plant. Plant types 4 and 7 are skipped.
			if (time - lastAttackTime >= attackIntervals[type]) {
				// 攻击间隔
				if (target != null && target.getType() != 4
						&& target.getType() != 7) {
					((Plant) target).mode = 5;
					((Plant) target).lastEatTime = System.currentTimeMillis();
				}
				break;
			}
		}
		}
	}

	/**
	 * 僵尸是否存活
	 */
	public boolean isAlive() {
		// False after the dying animation ends, after a burn sequence, when state 3 reaches frame
		// 2, or when type 7 reaches the last column.
		return alive;
	}

	public int getX() {
		return x;
	}

	public short getState() {
		return state;
	}

	public void startDying() {
		// Resets the index before switching to state 2, so update plays the dying row from its
		// first entry.
		frameIndex = 0;
		setState((short) 2);
	}

	public void startEating() {
		// update moves state 4 at half speed, and updateTarget keeps it unless an attack begins.
		this.state = 4;
	}

}
