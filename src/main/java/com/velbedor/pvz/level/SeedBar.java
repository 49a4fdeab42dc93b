package com.velbedor.pvz.level;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.velbedor.pvz.PVZActivity;
import com.velbedor.pvz.R;
import com.velbedor.pvz.util.GridMapper;
import com.velbedor.pvz.util.ResourceUtil;

/**
 * Column of up to 8 seed slots down the right edge plus the shovel. selectedIndex holds a plant
 * type rather than a slot index: 0 is the shovel, and packets use types 1 to 12, so the two never
 * collide.
 */
public final class SeedBar {
	private short barIndex;
	private int barWidth, barHeight, cellWidth, slotGap;
	private boolean visible, ready;
	private Bitmap barBitmap, lockBitmap, cooldownBitmap, emptySlotBitmap, cardBitmap;
	protected GridMapper slotMapper;
	public Bitmap shovelBitmap;
	private Bitmap selectedFrame;
	private Bitmap shovelFrame;
	public Rect shovelRect;
	private SeedPacket[] allPackets = new SeedPacket[12];
	private SeedPacket[] slots = new SeedPacket[8];
	private int slotX = ScreenMetrics.screenWidth - ScreenMetrics.plantBgWidth;
	private int startY = 0;
	private int slotCount = 0;
	private Rect clipRect = new Rect();
	private short slotGroup = 96;
	private String idText;
	public int selectedIndex = -1;

	/**
	 * Reads ScreenMetrics through the slotX initializer, so ScreenMetrics.init must already have
	 * run or slotX is 0.
	 */
	public SeedBar() {
		PVZActivity context = Board.getActivity();
		slotMapper = new GridMapper();
		slotMapper.init();

		// On a new instance every bitmap field is still null, so each of these branches loads.
		if (barBitmap == null) {
			barBitmap = ResourceUtil
					.loadBitmap(context, R.drawable.plantbg);
			// Scale down the seed bar background for small screens
			if (ScreenMetrics.screenHeight <= 240) {
				// Only the height shrinks, to 2/3 on screens up to 240 tall and to 1/2 otherwise.
				// A 120 px tall image becomes 80 or 60. The width stays, so it still matches
				// ScreenMetrics.plantBgWidth.
				barBitmap = Bitmap.createScaledBitmap(barBitmap,
						barBitmap.getWidth(), barBitmap.getHeight() * 2 / 3,
						true);
			} else {
				barBitmap = Bitmap.createScaledBitmap(barBitmap,
						barBitmap.getWidth(), barBitmap.getHeight() / 2, true);
			}
		}
		if (lockBitmap == null) {
			// Initialize lock overlay bitmap
			lockBitmap = ResourceUtil.loadBitmap(context, R.drawable.plantlock);
			// Scale down the lock overlay for small screens
			if (ScreenMetrics.screenHeight <= 240) {
				lockBitmap = Bitmap.createScaledBitmap(lockBitmap,
						lockBitmap.getWidth(), lockBitmap.getHeight() * 2 / 3,
						true);
			} else {
				lockBitmap = Bitmap.createScaledBitmap(lockBitmap,
						lockBitmap.getWidth(), lockBitmap.getHeight() / 2, true);
			}
		}
		if (this.cooldownBitmap == null) {
			// Initialize cooldown overlay bitmap
			this.cooldownBitmap = ResourceUtil.loadBitmap(
					context, R.drawable.maskbitmap);
			// Scale down the cooldown overlay for small screens
			if (ScreenMetrics.screenHeight <= 240) {
				this.cooldownBitmap = Bitmap.createScaledBitmap(this.cooldownBitmap,
						this.cooldownBitmap.getWidth(),
						this.cooldownBitmap.getHeight() * 2 / 3, true);
			} else {
				this.cooldownBitmap = Bitmap.createScaledBitmap(this.cooldownBitmap,
						this.cooldownBitmap.getWidth(),
						this.cooldownBitmap.getHeight() / 2, true);
			}
		}
		if (emptySlotBitmap == null) {
			// Initialize empty slot overlay bitmap
			emptySlotBitmap = ResourceUtil.loadBitmap(context,
					R.drawable.maskbitmap2);
			// Scale down the empty slot overlay for small screens
			if (ScreenMetrics.screenHeight <= 240) {
				emptySlotBitmap = Bitmap.createScaledBitmap(emptySlotBitmap,
						emptySlotBitmap.getWidth(), emptySlotBitmap.getHeight() * 2 / 3,
						true);
			} else {
				emptySlotBitmap = Bitmap.createScaledBitmap(emptySlotBitmap,
						emptySlotBitmap.getWidth(), emptySlotBitmap.getHeight() / 2,
						true);
			}
		}
		if (cardBitmap == null) {
			cardBitmap = ResourceUtil.loadBitmap(
					context, R.drawable.p_7_2);
		}
		if (shovelBitmap == null) {
			// Initialize shovel bitmap
			shovelBitmap = ResourceUtil.loadBitmap(context, R.drawable.shovel);
		}
		if (selectedFrame == null) {
			selectedFrame = ResourceUtil.loadBitmap(context, R.drawable.p_frame);
		}
		if (shovelFrame == null) {
			shovelFrame = ResourceUtil.loadBitmap(context, R.drawable.shovel_frame);
		}
		// Initialize shovel hit rectangle
		shovelRect = new Rect();
		shovelRect.left = GridView.shovelX;
		shovelRect.top = GridView.shovelY;
		// Set right and bottom based on shovel bitmap dimensions
		shovelRect.right = shovelRect.left + shovelBitmap.getWidth();
		shovelRect.bottom = shovelRect.top + shovelBitmap.getHeight();
		// Calculate card cell dimensions
		barWidth = barBitmap.getWidth();
		barHeight = barBitmap.getHeight();
		// Integer division. slotGap is the vertical gap between slots, so a 60 px bar
		// gives a 6 px gap and a slot pitch of 66.
		cellWidth = barWidth / 8;
		slotGap = barHeight / 10;
		// Set visibility and ready state
		idText = Integer.toString(barIndex);
		ready = true;
		visible = true;

		// Packet at index i has type i + 1. The icons below are assigned by index, so reordering
		// them changes which type shows which icon.
		for (int i = 0; i < allPackets.length; i++) {
			allPackets[i] = new SeedPacket((short) (i + 1));
		}
		allPackets[0].setIcon(ResourceUtil.loadBitmap(context,
				R.drawable.p1_s));
		allPackets[1].setIcon(ResourceUtil.loadBitmap(context,
				R.drawable.p2_s));
		allPackets[2].setIcon(ResourceUtil.loadBitmap(context,
				R.drawable.p3_s));
		allPackets[3].setIcon(ResourceUtil.loadBitmap(context,
				R.drawable.p4_s));
		allPackets[4].setIcon(ResourceUtil.loadBitmap(context,
				R.drawable.p6_s));
		allPackets[5].setIcon(ResourceUtil.loadBitmap(context,
				R.drawable.p10_s));
		allPackets[6].setIcon(ResourceUtil.loadBitmap(context,
				R.drawable.pimiento_s));
		allPackets[7].setIcon(ResourceUtil.loadBitmap(context,
				R.drawable.p5_s));
		allPackets[8].setIcon(ResourceUtil.loadBitmap(context,
				R.drawable.p7_s));
		allPackets[9].setIcon(ResourceUtil.loadBitmap(context,
				R.drawable.p8_s));
		allPackets[10].setIcon(ResourceUtil.loadBitmap(context,
				R.drawable.p11_s));
		allPackets[11].setIcon(ResourceUtil.loadBitmap(context,
				R.drawable.corn1_s));

		// Icons are cut to 3/4 height. The selection frame below gets the same factor so it still
		// lines up over an icon.
		for (int i = 0; i < 12; i++) {
			allPackets[i].setIcon(Bitmap.createScaledBitmap(
					(allPackets[i].getIcon()),
					allPackets[i].getIcon().getWidth(),
					allPackets[i].getIcon().getHeight() * 3 / 4, true));
		}
		selectedFrame = Bitmap.createScaledBitmap(selectedFrame,
				selectedFrame.getWidth(), selectedFrame.getHeight() * 3 / 4,
				true);
	}

	/**
	 * Returns 0 for the shovel, 35 for a miss, 32 while cooling, 33 when sun is short and 34 for
	 * hit codes 36 to 38. Any other hit value is returned as it is. The shovel is tested first, so
	 * it wins over an overlapping slot.
	 */
	public final int handleClick(int x, int y) {
		int plantType;
		if (shovelRect.contains(x, y)) {
			plantType = 0;
			this.selectedIndex = plantType;
			GridView.needsRedraw = true;
		} else {
			plantType = this.slotMapper.hitTest(x, y, slotGroup);

			int currentSun = Board.getLevelManager().getSun();

			if (plantType < 0) {
				return 35;
			}
			if (plantType >= 0 && plantType < 13) {
				// Find the selected plant type
				SeedPacket selectedPacket = null;
				// selectedPacket stays null unless one of the first slotCount slots has this type.
				for (int i = 0; i < this.slotCount; i++) {
					if (plantType == this.slots[i].getType()) {
						selectedPacket = this.slots[i];
						break;
					}
				}

				if (selectedPacket.isCooling()) {
					return 32; // COOLING_DOWN
				}

				// Second search for the slot index. It falls back to slot 0 when no slot matches.
				int slotIdx = 0;
				while (true) {
					if (slotIdx < this.slotCount) {
						if (plantType == this.slots[slotIdx].getType()) {
							break;
						}
						slotIdx++;
					} else {
						slotIdx = 0;
						break;
					}
				}

				// Uses the sun total read before the checks, so the cost is compared against one
				// snapshot.
				if (currentSun < this.slots[slotIdx].getCost()) {
					return 33; // NOT_ENOUGH_SUN
				}

				this.selectedIndex = plantType;
				GridView.needsRedraw = true;
			} else if (plantType > 35 && plantType < 39) {
				return 34;
			}
		}
		return plantType;
	}

	/**
	 * Slots from slotCount onward are left untouched. Slot i sits at startY + (barHeight +
	 * slotGap) * i, the same layout draw uses.
	 */
	public final void updateSlots() {
		for (int i = 0; i < this.slots.length; i++) {
			if (i < this.slotCount) {
				int slotY = this.startY + (this.barHeight + this.slotGap) * i;
				// Register the slot's area and plant type with the grid mapper
				slotMapper.addSlot(this.slotX, slotY, this.barWidth,
						this.barHeight, this.slots[i].getType(), this.slotGroup);
				this.slots[i].setXPos(this.slotX);
				this.slots[i].setYPos(slotY);
				this.slots[i].setReady(true);
			}
		}
	}

	/**
	 * The count resets. Old packets stay in the array but every loop stops at slotCount. Areas
	 * already passed to slotMapper.addSlot are dropped, so updateSlots registers the new ones alone.
	 */
	public final void clearSlots() {
		this.slotCount = 0;
		slotMapper.init();
	}

	/**
	 * Only the first slot with a matching type starts its cooldown.
	 */
	public final void startCooldown(int plantType) {
		// 查找具有该植物类型的卡片，并记录初始时间
		for (int i = 0; i < this.slotCount; i++) {
			if (plantType == this.slots[i].getType()) {
				this.slots[i].startCooldown();
				return;
			}
		}
	}

	/**
	 * plantType must be one of the types 1 to 12, or foundPacket stays null and copyFrom throws. A
	 * ninth call overruns the 8-entry slots array.
	 */
	public final void addPacket(int plantType) {

		// A copy, so cooldown state is per slot and the template in allPackets is never changed.
		SeedPacket newPacket = new SeedPacket();
		int j = 0;
		SeedPacket foundPacket = null;
		for (; j < allPackets.length; j++) {
			if (plantType == allPackets[j].getType()) {
				foundPacket = allPackets[j];
				break;
			}
		}
		newPacket.copyFrom(foundPacket);
		this.slots[this.slotCount] = newPacket;
		this.slotCount++;
	}

	public final void draw(Canvas canvas) {
		// Rebuilt every frame from GridView, so the shovel hit area follows where the shovel is
		// drawn.
		shovelRect.left = GridView.shovelX;
		shovelRect.top = GridView.shovelY;
		shovelRect.right = shovelRect.left + shovelBitmap.getWidth();
		shovelRect.bottom = shovelRect.top + shovelBitmap.getHeight();
		canvas.drawBitmap(shovelBitmap, shovelRect.left, shovelRect.top, null);
		// Draw selection frame on shovel if selected
		if (selectedIndex == 0) {
			canvas.drawBitmap(shovelFrame, shovelRect.left, shovelRect.top,
					null);
		}
		// cardBitmap is used only for its width, to center icons horizontally in the bar.
		int cardX = (barWidth - cardBitmap.getWidth()) / 2;
		// All 8 cells get a background. Cells past slotCount are covered by emptySlotBitmap.
		for (int i = 0; i < this.slots.length; i++) {
			int cellY = this.startY + (this.barHeight + this.slotGap) * i;
			canvas.drawBitmap(barBitmap, this.slotX, cellY, null);
			if (i < this.slotCount) {
				boolean isReady = this.slots[i].isReady();
				int iconX = cardX;
				int iconY = 0;
				if (isReady) {
					canvas.drawBitmap(this.slots[i].getIcon(), this.slotX
							+ iconX, cellY + iconY, null);
					if (selectedIndex == this.slots[i].getType()) {
						canvas.drawBitmap(selectedFrame, this.slotX + iconX, cellY + iconY,
								null);
					}
				} else {
					canvas.drawBitmap(this.slots[i].getIcon(), this.slotX + iconX, cellY + iconY,
							null);
					canvas.drawBitmap(lockBitmap, this.slotX + iconX
							* 2, cellY + iconY, null);
				}
			} else {
				canvas.drawBitmap(emptySlotBitmap, this.slotX, cellY, null);
			}
		}
	}

	public final void drawCooldowns(Canvas canvas) {
		if (this.slots != null && this.slots.length != 0 && this.cooldownBitmap != null) {
			for (int i = 0; i < this.slots.length; i++) {
				if (i < this.slotCount && this.slots[i].getType() != 0) {
					int elapsedPercent = this.slots[i].getCooldownPercent();
					if (this.slots[i].isCooling()) {
						// The mask runs from the elapsed fraction down to the slot bottom, so it
						// shrinks from the top. With barHeight 60 at 25%, it starts 15 px down and
						// covers 45 px. It relies on yPos set by updateSlots.
						this.clipRect.set(this.slotX, this.slots[i].getYPos() + elapsedPercent * this.barHeight / 100,
								this.slotX + barWidth, this.slots[i].getYPos() + this.barHeight);
						canvas.drawBitmap(this.cooldownBitmap, null, this.clipRect, null);
					}
				}
			}
		}
	}

	public final void updateTimers() {
		// One timestamp for every slot, so all slots in a frame advance by the same time.
		long currentTime = System.currentTimeMillis();
		for (int i = 0; i < this.slotCount; i++) {
			this.slots[i].updateCooldown(currentTime);
		}
	}
}
