/*
 * Runs one lawn battle as a single shared instance. startLevel resets the board and loads the zone
 * settings and zombie counts for the chosen mode, startPlay fills the seed bar once, and update is
 * then called every tick to move mowers and zombies, release new zombies, act on or remove plants,
 * and finish the level. Plants and zombies sit in fixed slots of parallel id and object arrays,
 * where id 0 marks a free slot, and cells record by id which plant and zombies stand on them.
 * Planting goes through selectCard and then plantAt, which spends sun and places the plant on the
 * grid. The end of a level is reported both by a handler message and by a Board state change.
 */
package com.velbedor.pvz.level;

import android.os.Message;
import com.velbedor.pvz.util.ResourceUtil;
import java.util.Arrays;

public final class LevelManager {
	// one entry per level: pairs of zombie type and zombie count
	public static final int[][] waveTable = { 
			new int[0],
			new int[]{ 0, 12 },
			new int[]{ 0, 24 },
			new int[]{ 0, 18, 1, 6 },
			new int[]{ 0, 18, 1, 12 },
			new int[]{ 0, 18, 2, 15 },
			new int[]{ 0, 18, 2, 18 },
			new int[]{ 0, 18, 1, 12, 2, 12 },
			new int[]{ 0, 18, 1, 12, 2, 18 },
			new int[]{ 0, 18, 1, 12, 3, 6 },
			new int[]{ 0, 18, 1, 12, 3, 12 },
			new int[]{ 0, 18, 1, 12, 3, 18 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 6 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 5, 6 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 5, 12 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 5, 18 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 5, 12, 6, 6 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 5, 12, 6, 12 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 5, 12, 6, 18 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 6, 5, 12, 6, 18 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 12, 5, 12, 6, 18 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 18, 5, 12, 6, 18 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 12, 5, 12, 6, 18, 8, 6 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 12, 5, 12, 6, 18, 8, 12 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 12, 5, 12, 6, 18, 8, 18 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 18, 5, 12, 6, 18, 8, 18 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 24, 5, 12, 6, 18, 8, 24 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 24, 5, 12, 6, 24, 8, 24 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 24, 5, 18, 11, 2, 6, 24, 8, 24 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 24, 5, 12, 11, 2, 6, 18, 8, 24, 9, 1 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 24, 5, 12, 11, 2, 6, 24, 8, 24, 9, 1 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 24, 5, 18, 11, 2, 6, 24, 8, 24, 9, 1 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 24, 5, 18, 11, 3, 6, 24, 8, 24, 9, 2 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 24, 5, 24, 11, 3, 6, 24, 12, 1, 8, 24, 9, 2 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 24, 5, 12, 11, 3, 6, 18, 12, 1, 8, 24, 9, 3 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 24, 5, 18, 11, 3, 6, 24, 12, 2, 8, 24, 9, 3 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 24, 5, 12, 11, 4, 6, 12, 12, 3, 8, 24, 9, 3, 10, 1 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 24, 5, 12, 11, 4, 6, 18, 12, 3, 8, 24, 9, 3, 10, 1 },
			new int[]{ 0, 18, 1, 18, 2, 12, 3, 12, 4, 12, 7, 24, 5, 12, 11, 4, 6, 18, 12, 4, 8, 24, 9, 3, 10, 2 }
		}; // 41 entries
	
	/**
	 * Indexed by zone, like cardCounts and unlockedCards: zone 0 is used only by survival, and
	 * zones 1 to 10 come from levelThresholds in level mode.
	 */
	public static final int[] startingSun = { 600, 100, 100, 100, 100, 100, 100, 100, 100, 100, 100 };
	public static final int[] cardCounts = { 3, 3, 4, 5, 6, 7, 7, 7, 7, 7, 8 }; // how many cards available per zone
	/**
	 * startLevel takes as the zone the first i from 1 upward with levelNum <= levelThresholds[i].
	 * Levels 1 to 4 are zone 1, and level 5 is zone 2 (5 > 4, 5 <= 8); a level above 40 ends on
	 * zone 10.
	 */
	public static final int[] levelThresholds = { 0, 4, 8, 12, 16, 20, 24, 28, 32, 36, 40}; // 11 entries - level-to-zone mapping
	
	public static final short[][] unlockedCards = {
			{ 1, 2, 3, 4, 5, 6 },
			{ 1, 2, 3, 4 },
			{ 1, 2, 3, 4, 5 },
			{ 1, 2, 3, 4, 5, 6 },
			{ 1, 2, 3, 4, 5, 6 },
			{ 1, 2, 3, 4, 5, 6, 7 },
			{ 1, 2, 3, 4, 8, 5, 6, 7, 9 },
			{ 1, 2, 3, 4, 8, 5, 6, 7, 9, 10 },
			{ 1, 2, 3, 4, 8, 5, 6, 7, 9, 10, 11 },
			{ 1, 2, 3, 4, 8, 5, 6, 7, 9, 10, 11, 12 },
			{ 1, 2, 3, 4, 8, 5, 6, 7, 9, 10, 11, 12 } }; // which plant IDs are available per zone

	/**
	 * Holds 41 names, one for each waveTable index.
	 */
	public static final String[] levelNames = { 
			"保卫家园", "第一关", "第二关", "第三关", "第四关", "第五关", "第六关", "第七关", "第八关", "第九关",
			"第十关", "第十一关", "第十二关", "第十三关", "第十四关", "第十五关", "第十六关", "第十七关", "第十八关", "第十九关",
			"第二十关", "第二十一关", "第二十二关", "第二十三关", "第二十四关", "第二十五关", "第二十六关", "第二十七关", "第二十八关", "第二十九关",
			"第三十关", "第三十一关", "第三十二关", "第三十三关", "第三十四关", "第三十五关", "第三十六关", "第三十七关", "第三十八关", "第三十九关",
			"第四十关" }; // level names displayed in level select
	/**
	 * Created eagerly when the class loads, so ResourceUtil.init runs once before getInstance can
	 * return anything.
	 */
	private static LevelManager instance = new LevelManager();
	private short[] cardList;                          // allowed cards
	private int mode;                                  // 1 = level mode, 2 = survival
	private int level = 1;                             // current level
	private short[] chosenCards = new short[12];       // cards chosen for the seed bar
	private int zombiesToSpawn;                        // total zombies in the level
	
	private Plant heldPlant;                           // the board's held plant
	private int zombiesKilled = 0;                     // zombies destroyed (used to check win condition)
	private int sun;                                   // 일광
	private int bonusSun = 0;                          // bonus sun
	private short selectedCard = -1;                   // what seed card is selected
	/**
	 * startLevel sizes this to the full waveTable row length, but only the first half is used, one
	 * count per type pair in table order.
	 */
	private int[] waveCounts = new int[1];             // zombies left to spawn per type
	private int zombieIdSeed;                          // last zombie id handed out
	/**
	 * Shared by mowers and plants and never reset by startLevel, so ids keep rising across levels
	 * and never fall back to 0, the free-slot marker.
	 */
	private int idSeed;                                // last plant id handed out
	private int cardSlots;                             // card slot count
	private float spawnMeter;                          // level progress, 0 to 100
	private float waveStep;                            // increases with each zombie spawned
	private int spawnStage;                            // ramps up to 10; at 10 spawning starts at a random zombie type
	public boolean spawning = false;                   // set once the final wave is released
	private short state = 1;                           // 1 = idle, 2 = planting
	private SeedBar seedBar;                           // seed packet bar
	public int[] lastTouchPoint;
	private long lastTick = 0;                         // time of last spawn
	/**
	 * Parallel to plants: plantIds[i] is the id of plants[i], and 0 marks a free slot; zombieIds
	 * and zombies follow the same rule.
	 */
	private int[] plantIds = new int[ScreenMetrics.cellRows * ScreenMetrics.cellCols];
	private Plant[] plants = new Plant[ScreenMetrics.cellRows * ScreenMetrics.cellCols];
	private int[] zombieIds = new int[64];
	private ZombieSprite[] zombies = new ZombieSprite[64];

	public boolean touchMoved = false;
	/**
	 * Row-major: a cell's index is row * cellCols + col, the same formula used for plants and
	 * zombies.
	 */
	private Cell[] cells = new Cell[ScreenMetrics.cellRows * ScreenMetrics.cellCols]; // cells array
	private int[] clickX = new int[30]; // touch x positions
	private int[] clickY = new int[30]; // touch y positions
	private int clickCount = 0;
	ZombieSprite[] rowZombies = new ZombieSprite[32]; // zombies of one lane, filled by getZombiesInLane
	private int outcome = 0;                           // 1 = won, 2 = lost; handled at the end of update
	private Plant[] mowers = new Plant[ScreenMetrics.cellRows]; // lawnmowers in each lane
	/**
	 * Starts at 8000 each level and shrinks by 15 on every spawn tick, so later zombies come a
	 * little faster.
	 */
	private int waveTimer = 0;                         // delay between spawns


	public static synchronized LevelManager getInstance() {
		return instance;
	}

	private LevelManager() {
		ResourceUtil.init();
	}

	/**
	 * Must run before startLevel and update, since startLevel resets only non-null cells and
	 * update indexes cells without a null check.
	 */
	public final void initCells() {
		int cellCount = cells.length;
		for (int i = 0; i < cellCount; i++) {
			cells[i] = new Cell();
		}
	}

	public final void startLevel(int levelNum) {
		// Every counter is reset before the mode branch so nothing from the previous level carries
		// over; both modes then overwrite the default sun from startingSun.
		spawnMeter = 0.0F;
		waveStep = 0.0F;
		sun = 200;                // board defaults to 200 sun
		bonusSun = 0;
		state = 1;                // idle state
		selectedCard = -1;        // no card selected by default
		lastTick = 0;
		zombiesKilled = 0;        // no zombies killed yet
		zombiesToSpawn = 0;
		spawning = false;
		GameScreen.zombieWaveWarned = false;
		waveTimer = 8000;         // wave timer is 8000
		spawnStage = 0;
		int plantCount = plants.length;
		int i;

		for (i = 0; i < plantCount; i++) {
			plantIds[i] = 0;
			plants[i] = null;
		}

		int zombieCount = zombieIds.length;

		for (i = 0; i < zombieCount; i++) {
			zombieIds[i] = 0;
			zombies[i] = null;
		}

		seedBar = null;
		// This zeroes the previous level's array; level mode then replaces it with a fresh one
		// below.
		int waveCount = waveCounts.length;

		for (i = 0; i < waveCount; i++) {
			waveCounts[i] = 0;
		}

		int cardCount = chosenCards.length;

		// -1 marks an empty seed slot, and startPlay skips it. This fills whatever array
		// setCardList passed in, so a list set before startLevel is wiped.
		for (i = 0; i < cardCount; i++) {
			chosenCards[i] = -1;
		}

		int cellCount = cells.length;

		for (i = 0; i < cellCount; i++) {
			if (cells[i] != null) {
				cells[i].setPlantId(0);
				cells[i].clear();
			}
		}

		seedBar = new SeedBar();
		short[] cards; 
		// Survival takes its card slots and cards from zone 0.
		if (mode == 2) {
			zombiesToSpawn = -1;                 // survival: the kill count never reaches the target
			cardSlots = cardCounts[0];
			cards = unlockedCards[0];
			sun = startingSun[0];                // sun will be 600
			spawnMeter = 100.0F;                 // spawn meter will be set to FULL
		} else if (mode == 1) {
			int zoneIndex = 0;     // zone the level falls in
			for (i = 1; i < levelThresholds.length; i++) {
				zoneIndex = i;
				if (levelNum <= levelThresholds[i])
					break;
			}
			cardSlots = cardCounts[zoneIndex];
			cards = unlockedCards[zoneIndex];
			sun = startingSun[zoneIndex];
			int rowCount = waveTable[levelNum].length;

			// Each waveTable row holds type/count pairs, so level 5 {0,18,2,15} gives
			// waveCounts[0]=18 and waveCounts[1]=15, a total of 33, and a meter step of 100/33,
			// about 3.03 per zombie.
			waveCounts = new int[rowCount];
			int total = 0;
			for (i = 0; i < (rowCount / 2); i++) {
				waveCounts[i] = waveTable[levelNum][i * 2 + 1];
				total += waveCounts[i];
			}
			
			zombiesToSpawn = total;            // updated with however many zombies are in the level
			waveStep = 100.0F / zombiesToSpawn;    // determine the step count for each zombie based on how many there are
		} else {
			// Any other mode gets no allowed cards and keeps the default 200 sun.
			cards = null;
		}

		cardList = cards;
		int mowerCount = mowers.length;
		int topY = ScreenMetrics.bgHeight;
		int rowHeight = ScreenMetrics.cellHeight;
		// One mower per lane, at x 0 and the lane's top y, using the same vertical geometry as
		// createZombie and plantAt.
		for (i = 0; i < mowerCount; i++) {
			mowers[i] = new Plant(this, (short) 13);
			if (mowers[i] != null) {
				int id = ++idSeed;
				mowers[i].setId(id);
				mowers[i].setPosition(0, i * rowHeight + topY);
			}
		}

	}

	/**
	 * Runs only while lastTick is still 0, so repeated calls do not refill the seed bar, and if
	 * spawnWave ran first and set lastTick, the fill is skipped. lastTick is set 15000 ms ahead,
	 * so when tick uses the same clock, the first spawn waits that long plus waveTimer.
	 */
	public final void startPlay() {
		if (lastTick == 0) {
			lastTick = System.currentTimeMillis() + 15000L;
			seedBar.clearSlots();
			int cardCount = chosenCards.length;

			for (int i = 0; i < cardCount; i++) {
				if (chosenCards[i] != -1) {
					seedBar.addPacket(chosenCards[i]);
				}
			}

			seedBar.updateSlots();
		}
	}

	/**
	 * The x lies one full grid width right of the grid's left edge, so the zombie enters from
	 * beyond the last column, at the top of its lane.
	 */
	private ZombieSprite createZombie(short type, int lane) {
		ZombieSprite zombie = new ZombieSprite(this, type);
		
		int rowHeight = ScreenMetrics.cellHeight;
		if (type == 7)
			zombie.setState((short)5);
		zombie.setPosition(ScreenMetrics.cellWidth * ScreenMetrics.cellCols + ScreenMetrics.leftMargin + ScreenMetrics.borderWidth, rowHeight * lane + ScreenMetrics.bgHeight);
		return zombie;
	}

	/**
	 * With purchase false, the plant is built as the held preview and no sun is checked or spent.
	 * With purchase true, affordability counts bonusSun but only sun is charged: with sun 50,
	 * bonusSun 100 and a cost of 100, sun drops to 0 and bonusSun is untouched. The display is
	 * refreshed only in the subtracting branch and only while Board state is 12.
	 */
	private Plant createPlant(boolean purchase) {
		int cost = Plant.sunCosts[selectedCard];
		if (purchase && getSun() < cost) {
			return null;
		} 
		
		if (purchase) {
			if (cost - sun > 0) {
				sun = 0;
			} else {
				sun -= cost;
				if (Board.getState() == 12) {
					((GameScreen) Board.getScreen()).refreshSun();
				}
			}
		}

		return new Plant(this, selectedCard);
	}

	private void addZombie(int zombieId, ZombieSprite zombie) {
		insertById(zombieIds, zombies, zombieId, zombie);
	}

	/**
	 * Clears only the first slot whose id matches; an absent id changes nothing.
	 */
	private static void removeById(int[] ids, Sprite[] items, int targetId) {
		int count = ids.length;
		for (int i = 0; i < count; i++) {
			if (ids[i] == targetId) {
				ids[i] = 0;
				items[i] = null;
				break;
			}
		}
	}

	/**
	 * Fills the first free slot (id 0); when every slot is taken, the item is not stored anywhere.
	 */
	private static void insertById(int[] ids, Sprite[] items, int targetId, Sprite item) {
		int count = ids.length;
		for (int i = 0; i < count; i++) {
			if (ids[i] == 0) {
				items[i] = item;
				ids[i] = targetId;
				break;
			}
		}
	}

	/**
	 * Live plants act each tick; a dead one, for example a shoveled plant from plantAt, is removed
	 * here and its cell is freed, so its slot and cell stay taken until the next update after it
	 * dies.
	 */
	private void updatePlants(long tick) {
		int count = plantIds.length;
		for (int i = 0; i < count; i++) {
			int id = plantIds[i];
			if (id > 0) {
				Plant p = plants[i];
				if (p.isAlive()) {
					p.act(tick);
				} else {
					removeById(plantIds, plants, id);
					int cellIdx = p.row * ScreenMetrics.cellCols + p.col;
					cells[cellIdx].setPlantId(0);
				}
			}
		}
	}

	/**
	 * Acts only once more than waveTimer has passed since lastTick; a lastTick of 0 just starts
	 * the clock. In level mode each such tick makes at most one zombie and advances spawnMeter by
	 * waveStep, until the meter reaches 75 and the final wave empties every remaining count at
	 * once.
	 */
	private void spawnWave(long tick) {
		ZombieSprite nextZombie = null;
		if (lastTick == 0) {
			lastTick = tick;
		} else if (tick - lastTick > waveTimer) {
			waveTimer -= 15;
			if (mode == 1) {
				// spawnStage counts spawn ticks up to 10, so the first nine zombies come out in
				// table order and from the tenth on the starting type is random.
				if (spawnStage < 10)
					spawnStage++;
				int levelNum = level;
				int poolSize = waveTable[levelNum].length >> 1;
				int poolIndex = 0;
				// On level 5 (step about 3.03), 24 spawns give about 72.7 and 25 give about 75.8,
				// so on the next timer tick the other 8 zombies all appear together.
				if (spawnMeter >= 75.0F) {
					// final wave: release every remaining zombie at once
					this.spawning = true;
					for (poolIndex = 0; poolIndex < poolSize; ++poolIndex) {
						while (waveCounts[poolIndex] > 0) {
							int laneIndex = ResourceUtil.random(ScreenMetrics.cellRows);
							ZombieSprite batchZombie = createZombie((short) waveTable[levelNum][poolIndex * 2], laneIndex);
							if (batchZombie != null) {
								int zombieId = ++zombieIdSeed;
								batchZombie.setId(zombieId);
								addZombie(zombieId, batchZombie);
								// Only an index inside the grid is registered with a cell; the
								// zombie is listed either way.
								int cIdx = batchZombie.row * ScreenMetrics.cellCols + batchZombie.col;
								if (cIdx >= 0 && cIdx < ScreenMetrics.cellCols * ScreenMetrics.cellRows)
									cells[cIdx].addZombie(zombieId);
							}
							waveCounts[poolIndex]--;
						}
					}
					lastTick = tick;
					// The meter is set back to 90, which stays at or above 75, so every later
					// timer tick re-enters this branch, finds all counts at 0 and makes nothing
					// more.
					spawnMeter = 90.0F;
					return;
				}
				if (spawnStage == 10) {
					// The scan runs only forward from a random start, so when every type from that
					// index on is used up, no zombie is made this tick, yet the meter below still
					// advances.
					for (poolIndex = ResourceUtil.random(poolSize); poolIndex < poolSize; ++poolIndex)
						if (waveCounts[poolIndex] > 0) {
							nextZombie = createZombie((short) waveTable[levelNum][poolIndex * 2], ResourceUtil.random(ScreenMetrics.cellRows));
							waveCounts[poolIndex]--;
							break;
						}
				} else {
					for (poolIndex = 0; poolIndex < poolSize; ++poolIndex)
						if (waveCounts[poolIndex] > 0) {
							nextZombie = createZombie((short) waveTable[levelNum][poolIndex * 2], ResourceUtil.random(ScreenMetrics.cellRows));
							waveCounts[poolIndex]--;
							break;
						}
				}
				spawnMeter += waveStep;
				if (spawnMeter >= 100.0F)
					spawnMeter = 100.0F;
			} else if (mode == 2) {
				// Survival picks a random lane and any type in zombieNames, with no count limit
				// and no meter change.
				int laneIndex = ResourceUtil.random(ScreenMetrics.cellRows);
				int zombieType = ResourceUtil.random(ZombieSprite.zombieNames.length);
				nextZombie = createZombie((short) zombieType, laneIndex);
			}
				

			if (nextZombie != null) {
				int zombieId = ++zombieIdSeed;
				nextZombie.setId(zombieId);
				addZombie(zombieId, nextZombie);
				int cIdx = nextZombie.row * ScreenMetrics.cellCols + nextZombie.col;
				if (cIdx >= 0 && cIdx < ScreenMetrics.cellCols * ScreenMetrics.cellRows)
					cells[cIdx].addZombie(zombieId);
			}

			lastTick = tick;
		}
	}

	private void removeZombie(int zombieId) {
		removeById(zombieIds, zombies, zombieId);
	}

	private Plant findPlant(int plantId) {
		int count = plantIds.length;
		for (int i = 0; i < count; i++) {
			if (plantIds[i] == plantId) {
				return plants[i];
			}
		}
		return null;
	}

	/**
	 * Keeps at most 30 positions and drops the rest until resetClicks sets the count back to 0.
	 */
	public final void recordClick(float x, float y) {
		if (clickCount < clickX.length) {
			clickX[clickCount] = (int) x;
			clickY[clickCount] = (int) y;
			clickCount++;
		}
	}

	/**
	 * spawnWave reads waveTable[level] while startLevel sizes waveCounts from its own argument, so
	 * both must name the same level before play.
	 */
	public final void setLevel(int level) {
		this.level = level;
	}

	/**
	 * The held plant is only a preview made without spending sun; state 2 is what lets the next
	 * plantAt call act.
	 */
	public final void selectCard(short card) {
		selectedCard = card;
		heldPlant = createPlant(false);
		state = 2;
	}

	/**
	 * getChosenCards returns this same array object, not a copy.
	 */
	public final void setCardList(short[] cards) {
		chosenCards = cards;
	}

	/**
	 * One game step in fixed order: seed bar timers, mowers, zombies, spawning, plants, then the
	 * outcome; it always returns true.
	 */
	public final boolean update(long tick) {
		int index = 0;
		ZombieSprite zombie = null;
		seedBar.updateTimers();

		for (index = 0; index < 5; index++) {
			if (mowers[index] != null) {
				if (mowers[index].isAlive()) {
					mowers[index].act(tick);
				} else
					mowers[index] = null;
			}
		}

		int zombieCount = zombieIds.length;

		// A break on a win or loss skips act for the zombies after it on this tick.
		for (index = 0; index < zombieCount; index++) {
			int zombieId = zombieIds[index];
			if (zombieId == 0)
				continue;
			zombie = zombies[index];
			int cellIdx = zombie.row * ScreenMetrics.cellCols + zombie.col;
			if (!zombie.isAlive()) {
				cells[cellIdx].removeZombie(zombieId);
				removeZombie(zombieId);
				zombiesKilled++;
				// Each dead zombie counts once because it leaves the list at once; the level is
				// won when the count equals zombiesToSpawn, for example on the 12th kill in level
				// 1.
				if (zombiesKilled == zombiesToSpawn) {
					outcome = 1;
					Message msg = new Message();
					msg.what = 20;
					Board.getActivity().getHandler().sendMessage(msg);
					break;
				}
			} else {
				// A zombie whose x plus 90 is at or left of 0 has crossed the board's left side;
				// it is removed and the level is lost.
				if (zombie.getX() + 90 <= 0) {
					cells[cellIdx].removeZombie(zombieId);
					removeZombie(zombieId);
					outcome = 2;
					Message msg = new Message();
					msg.what = 17;
					Board.getActivity().getHandler().sendMessage(msg);
					break;
				}
				zombie.act(tick);
			}
		}

		spawnWave(tick);
		updatePlants(tick);

		// outcome is acted on only here and then reset to 0, so each win or loss changes Board
		// state once.
		int nextLevel;
		if (outcome == 1) {
			if (mode == 2) {
				nextLevel = -1;
			} else {
				nextLevel = level + 1;
			}

			// Finishing level 40 sets Board state 8 and stores the result instead of moving on to
			// level 41.
			if (nextLevel > 40) {
				Board.setState((short) 8);
				ResourceUtil.setLevelResult(1);
			} else {
				level = nextLevel;
				Board.setState((short) 6);
			}

			outcome = 0;
		} else if (outcome == 2) {
			Board.setState((short) 7);
			outcome = 0;
		}

		return true;
	}

	/**
	 * Acts only in state 2. Card 0 marks the cell's plant dead and leaves the state and selection
	 * as they are; the plant leaves its cell on the next updatePlants. Any other card plants only
	 * on an empty cell that createPlant can pay for; otherwise the state stays 2 and nothing
	 * changes.
	 */
	public final void plantAt(int cellIndex) {
		int col;
		int row;
		int cellWidth;
		int cellHeight;
		int screenOffset;
		int screenBase;

		if (state == 2) {
			seedBar.selectedIndex = -1;
			if (selectedCard == 0) {
				// card 0 removes the plant on the cell
				if (cells[cellIndex].getPlantId() > 0) {
					findPlant(cells[cellIndex].getPlantId()).kill();
				}
			} else if (cells[cellIndex].getPlantId() == 0) {
				Plant p = createPlant(true);
				if (p != null) {
					heldPlant = null;
					seedBar.startCooldown(selectedCard);
					int plantId = ++idSeed;
					p.setId(plantId);
					insertById(plantIds, plants, plantId, p);
					cells[cellIndex].setPlantId(idSeed);
					// Turns the row-major index back into a grid position: with 9 columns,
					// cellIndex 20 is col 2, row 2, placed 2 * cellWidth past the left offset and
					// 2 * cellHeight below bgHeight.
					col = cellIndex % ScreenMetrics.cellCols;
					row = cellIndex / ScreenMetrics.cellCols;
					cellWidth = ScreenMetrics.cellWidth;
					cellHeight = ScreenMetrics.cellHeight;
					screenOffset = ScreenMetrics.borderWidth + ScreenMetrics.leftMargin;
					screenBase = ScreenMetrics.bgHeight;
					p = findPlant(cells[cellIndex].getPlantId());
					if (p != null) {
						p.setPosition(col * cellWidth + screenOffset, row * cellHeight + screenBase);
					}

					selectedCard = -1;
					state = 1;
				}
			}
		}

		return;
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int modeId) {
		mode = modeId;
	}

	/**
	 * Returns null when the id is not listed, for example after removeZombie.
	 */
	public final ZombieSprite findZombie(int zombieId) {
		int count = zombieIds.length;
		for (int i = 0; i < count; i++) {
			if (zombieIds[i] == zombieId) {
				return zombies[i];
			}
		}
		return null;
	}

	public final Plant getPlant(int plantId) {
		return findPlant(plantId);
	}

	public final void cancelPlanting() {
		state = 1;
	}

	public final SeedBar getSeedBar() {
		return seedBar;
	}

	public final ZombieSprite[] getZombiesInLane(int lane) {
		int count = zombies.length;
		int index = 0;

		ZombieSprite[] allZombies = zombies;
		for (int i = 0; i < count; i++) {
			// Callers get the same rowZombies array on every call, so a result must be read before
			// the next call. Slots past the lane's zombies are cleared to null.
			if (allZombies[i] != null && allZombies[i].row == lane) {
				rowZombies[index] = allZombies[i];
				index++;
			}
		}
		Arrays.fill(rowZombies, index, rowZombies.length, null);

		return rowZombies;
	}

	public final ZombieSprite[] getZombies() {
		return zombies;
	}

	public final Plant[] getPlants() {
		return plants;
	}

	public final Plant getDraggedPlant() {
		return heldPlant;
	}

	/**
	 * createPlant checks affordability against this total of bonusSun plus sun.
	 */
	public final int getSun() {
		return bonusSun + sun;
	}

	public final String getSunText() {
		return Integer.valueOf(bonusSun + sun).toString();
	}

	public final short[] getAllowedCards() {
		return cardList;
	}

	public final int nextCard() {
		// cardSlots advances only in state 3.
		if (state == 3) {
			cardSlots++;
		}

		return cardSlots;
	}

	public final short[] getChosenCards() {
		return chosenCards;
	}

	/**
	 * Each call adds 25 to sun, not to bonusSun; the on-screen value is refreshed only while Board
	 * state is 12.
	 */
	public final void collectSun() {
		sun += 25;
		if (Board.getState() == 12) {
			((GameScreen) Board.getScreen()).refreshSun();
		}
	}

	public final Cell[] getCells() {
		return cells;
	}

	public final void resetClicks() {
		clickCount = 0;
	}

	/**
	 * Returns the latest recorded click and needs at least one recordClick since resetClicks,
	 * because with a count of 0 the index would be -1.
	 */
	public final int[] getLastClick() {
		return new int[] { clickX[clickCount - 1], clickY[clickCount - 1] };
	}

	public final int getClickCount() {
		return clickCount;
	}

	public final short getState() {
		return state;
	}

	public final Plant[] getMowers() {
		return mowers;
	}

	public final float getSpawnMeter() {
		return spawnMeter;
	}

	/**
	 * The progress bar fill in pixels: the spawn meter (0 to 100) as a share of the level badge width.
	 */
	public final float getProgressWidth() {
		return getSpawnMeter() * GridView.levelBadge.getWidth() / 100;
	}

	public final int getLevel() {
		return level;
	}
}
