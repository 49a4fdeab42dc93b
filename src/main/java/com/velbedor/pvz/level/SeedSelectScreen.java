/*
 * Seed selection screen: a library of twelve plant packets, types 1 to 12 in index order and laid
 * out six per row, under a row of eight slots of which the first maxSlots can be filled. Tapping a
 * library packet copies it into the next free slot and animates its icon there; tapping a filled
 * slot removes it and shifts the later slots left. Library button ids equal their index, and slot
 * button ids are 32 plus the slot index, handed out through slotIdCounter. Key 101 saves the
 * filled slots to the LevelManager and enters state 12; key 102 returns to state 1.
 */
package com.velbedor.pvz.level;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.velbedor.pvz.R;
import com.velbedor.pvz.util.ResourceUtil;

public final class SeedSelectScreen extends GameBaseScreen {
    /**
     * Chosen plant types, read at construction to restore earlier picks and rewritten by onKey,
     * with -1 marking unused entries.
     */
    private short[] chosenCards = new short[12];
    private SeedPacket[] library = new SeedPacket[12];
    /**
     * Filled slots form a prefix: slots 0 to slotsFilled - 1 hold types and the later ones are
     * unused.
     */
    private SeedPacket[] slots = new SeedPacket[8];
    private short[] unlockedCards = new short[12];
    private int libraryIdCounter = 0;
    /**
     * Slot button ids start at 32 so onTouch can tell them from library ids. The counter rises
     * with each filled slot and falls with each removal, so it stays at 32 + slotsFilled.
     */
    private int slotIdCounter = 32;
    private int slotsFilled = 0;
    private int unlockedCount = 0;
    /**
     * Number of usable slots, from LevelManager.nextCard; slots at this index or beyond are marked
     * not ready.
     */
    private int maxSlots = 0;
    /**
     * Starts at 12 so construction builds every packet; draw then narrows it to the unlocked
     * count.
     */
    private int libraryCount = 12;

    private int slotStartX = 200;
    private int libraryStartY = 200;
    private int slotY = 20;
    private int imageOffsetX = 0;
    private int imageOffsetY = 0;
    /**
     * Divisor for the drag animation, so the icon moves one sixth of the distance per frame,
     * rounded down.
     */
    private int dragSteps = 6;
    private Context context = null;
    private Bitmap plantBgBitmap;
    private Bitmap maskBitmap;
    private Bitmap lockBitmap;
    private Bitmap menuBgBitmap;
    private Bitmap dragBitmap;

    public SeedSelectScreen() {
        super((short) 20);
        
        context = Board.getActivity();
        slotsFilled = 0;
        
        if (plantBgBitmap == null) {
            plantBgBitmap = ResourceUtil.loadBitmap(context, R.drawable.plantbg1);
        }
        if (maskBitmap == null) {
            maskBitmap = ResourceUtil.loadBitmap(context, R.drawable.maskbitmap);
        }
        if (lockBitmap == null) {
            lockBitmap = ResourceUtil.loadBitmap(context, R.drawable.plantlock);
        }
        if (menuBgBitmap == null) {
            menuBgBitmap = ResourceUtil.loadBitmap(context, R.drawable.menubg);
        }
        if (dragBitmap == null) {
            dragBitmap = ResourceUtil.loadBitmap(context, R.drawable.p2);
        }
        
        LevelManager levelManager = Board.getLevelManager();
        // Replaces the initial array; its length becomes unlockedCount below.
        unlockedCards = levelManager.getAllowedCards();
        bgWidth = plantBgBitmap.getWidth();
        bgHeight = plantBgBitmap.getHeight();
        // Gaps are a sixth of the packet size, for example 7 pixels for a 42-pixel background.
        gapWidth = bgWidth / 6;
        gapHeight = bgHeight / 6;
        // Offsets that centre a plant icon inside a packet background: (background - icon) / 2.
        imageOffsetX = (plantBgBitmap.getWidth() - dragBitmap.getWidth()) / 2;
        imageOffsetY = (plantBgBitmap.getHeight() - dragBitmap.getHeight()) / 2;
        // Centres eight packets and seven gaps, a total width of 8*bg + 7*gap. For example, with
        // screen 480, bg 40 and gap 6: 240 - 160 - 18 - 3 = 59, and (480 - 362) / 2 is also 59.
        slotStartX = ScreenMetrics.screenWidth / 2 - bgWidth * 4 - gapWidth * 3 - gapWidth / 2;
        libraryStartY = ScreenMetrics.screenHeight / 3;
        slotY = ScreenMetrics.screenHeight / 30;
        unlockedCount = unlockedCards.length;
        maxSlots = levelManager.nextCard();
        chosenCards = levelManager.getChosenCards();
        
        
        // Initialize library, six packets per row
        int rowY = libraryStartY;
        int index = 0;
        int i = 0;
        while (i < libraryCount) {
            int x = slotStartX + (bgWidth + gapWidth) * index;
            library[i] = new SeedPacket(x, rowY);
            library[i].setType(i + 1);
            
            boolean isUnlocked = false;
            int type = library[i].getType();
            
            for (int j = 0; j < unlockedCount; j++) {
                if (type == unlockedCards[j]) {
                    isUnlocked = true;
                    break;
                }
            }
            
            // Types not in unlockedCards start in cooldown, which hides their icon in draw and
            // blocks selecting them in onTouch.
            if (!isUnlocked) {
                library[i].startCooldown();
            }
            
            // libraryIdCounter starts at 0, so each library button's id equals its library index.
            addButton(libraryIdCounter++, x, rowY, bgWidth, bgHeight);

            i++;
            index++;
            // Six packets per row. After every sixth packet, x restarts at slotStartX and y moves
            // down one row. For example, at i=6, y = libraryStartY + bgHeight + gapHeight.
            int row = i / 6;
            if (i % 6 == 0 && row > 0) {
                index = 0;
                rowY = libraryStartY + row * (bgHeight + gapHeight);
            }
        }

        // Load all plant icons
        loadPlantIcons();
        
        // Initialize slots after the library, whose icons the restore below reads
        int y = slotY;
        for (i = 0; i < 8; i++) {
            slots[i] = new SeedPacket(slotStartX + (bgWidth + gapWidth) * i, y);
            
            // Restores earlier picks: every chosenCards entry before the first -1 goes back into a
            // slot. For example, {3, 1, -1, ...} gives firstEmptySlot 2, so slots 0 and 1 take
            // types 3 and 1, the icons of the library packets with those types, and buttons 32 and
            // 33. Because restored slots fill in order from 0, slotsFilled equals i here.
            if (firstEmptySlot() >= 0 && i < firstEmptySlot()) {
                slots[slotsFilled].setType(chosenCards[i]);
                short plantType = chosenCards[i];

                // Find icon for this plant type
                Bitmap icon = null;
                for (int j = 0; j < libraryCount; j++) {
                    if (plantType == library[j].getType()) {
                        icon = library[j].getIcon();
                        break;
                    }
                }
                slots[slotsFilled].setIcon(icon);

                addButton(slotIdCounter++, slots[slotsFilled].getXPos(), slots[slotsFilled].getYPos(),
                        bgWidth, bgHeight);
                slotsFilled++;
            }

            // Slots past maxSlots are marked not ready, so draw skips their background and onTouch
            // will not fill them.
            if (i >= maxSlots) {
                slots[i].setReady(false);
            }
        }
    }

    /**
     * Gives each library packet its icon by index. It dereferences the library entries, so it must
     * run after the library loop creates them.
     */
    private void loadPlantIcons() {
        library[0].setIcon(ResourceUtil.loadBitmap(context, R.drawable.p1_s));
        library[1].setIcon(ResourceUtil.loadBitmap(context, R.drawable.p2_s));
        library[2].setIcon(ResourceUtil.loadBitmap(context, R.drawable.p3_s));
        library[3].setIcon(ResourceUtil.loadBitmap(context, R.drawable.p4_s));
        library[4].setIcon(ResourceUtil.loadBitmap(context, R.drawable.p6_s));
        library[5].setIcon(ResourceUtil.loadBitmap(context, R.drawable.p10_s));
        library[6].setIcon(ResourceUtil.loadBitmap(context, R.drawable.pimiento_s));
        library[7].setIcon(ResourceUtil.loadBitmap(context, R.drawable.p5_s));
        library[8].setIcon(ResourceUtil.loadBitmap(context, R.drawable.p7_s));
        library[9].setIcon(ResourceUtil.loadBitmap(context, R.drawable.p8_s));
        library[10].setIcon(ResourceUtil.loadBitmap(context, R.drawable.p11_s));
        library[11].setIcon(ResourceUtil.loadBitmap(context, R.drawable.corn1_s));
    }

    /**
     * Returns the index of the first -1 among the first libraryCount entries, or 0 when none is
     * found, in which case the constructor restores nothing.
     */
    private int firstEmptySlot() {
        for (int i = 0; i < libraryCount; i++) {
            if (chosenCards[i] == -1) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void update() {
        // No update logic needed
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (menuBgBitmap != null) {
            canvas.drawBitmap(menuBgBitmap, 0, 0, null);
        }

        String leftText = getString(R.string.leftstart);
        if (leftText != null) {
            canvas.drawText(leftText, 0, ScreenMetrics.screenHeight - ScreenMetrics.titleDescent, ScreenMetrics.titlePaint);
        }

        String rightText = getString(R.string.rightreturn);
        if (rightText != null) {
            int textWidth = (int) ScreenMetrics.titlePaint.measureText(rightText);
            canvas.drawText(rightText, ScreenMetrics.screenWidth - textWidth, 
                    ScreenMetrics.screenHeight - ScreenMetrics.titleDescent, ScreenMetrics.titlePaint);
        }

        // Narrows libraryCount to the unlocked count on every frame. Later library lookups in
        // onTouch scan only this many entries.
        libraryCount = unlockedCount;
        
        for (int i = 0; i < libraryCount; i++) {
            // While the board state is 2, only the first row of six library backgrounds is drawn;
            // icons are still drawn for every packet that is not cooling.
            if (Board.getState() != 2 || i < 6) {
                canvas.drawBitmap(plantBgBitmap, library[i].getXPos(), library[i].getYPos(), null);
            }

            // Cooling covers both locked packets and packets already placed in a slot, so both
            // show only their background.
            if (!library[i].isCooling()) {
                canvas.drawBitmap(library[i].getIcon(),
                        library[i].getXPos() + imageOffsetX,
                        library[i].getYPos() + imageOffsetY, null);
            }

            // Slots share this loop's index, so a slot is drawn only when its index is below
            // libraryCount.
            if (i < slots.length) {
                if (slots[i].isReady()) {
                    canvas.drawBitmap(plantBgBitmap, slots[i].getXPos(), slots[i].getYPos(), null);
                }
            }

            // A selected slot animates its icon from the library position. Each frame, x moves by
            // stepX (to the right when movingRight, otherwise to the left) and y moves up by
            // stepY. Once y reaches targetY, the offsets reset and the static icon is drawn
            // instead.
            if (i < slotsFilled) {
                if (slots[i].isSelected()) {
                    canvas.drawBitmap(slots[i].getIcon(), slots[i].offsetX, slots[i].offsetY, null);
                    
                    if (slots[i].movingRight) {
                        slots[i].offsetX += slots[i].stepX;
                    } else {
                        slots[i].offsetX -= slots[i].stepX;
                    }
                    slots[i].offsetY -= slots[i].stepY;

                    // Example with zero image offsets: a library packet at (100, 200) and its slot
                    // at (59, 10) give stepX 41 / 6 = 6 leftwards and stepY 190 / 6 = 31, so
                    // offsetY runs 200, 169, ..., 14, reaches -17 after the seventh frame and the
                    // animation ends.
                    if (slots[i].offsetY <= slots[i].targetY) {
                        slots[i].offsetX = 0;
                        slots[i].offsetY = 0;
                        slots[i].setSelected(false);
                        slots[i].movingRight = false;
                    }
                } else if (slots[i].getIcon() != null) {
                    canvas.drawBitmap(slots[i].getIcon(),
                            slots[i].getXPos() + imageOffsetX,
                            slots[i].getYPos() + imageOffsetY, null);
                }
            }
        }
    }

    @Override
    public boolean isFinished() {
        return true;
    }

    @Override
    public void release() {
        for (int i = 0; i < library.length; i++) {
            if (library[i].getIcon() != null) {
                library[i].getIcon().recycle();
                library[i].setIcon(null);
            }
        }
        
        if (plantBgBitmap != null) {
            plantBgBitmap.recycle();
            plantBgBitmap = null;
        }
        if (menuBgBitmap != null) {
            menuBgBitmap.recycle();
            menuBgBitmap = null;
        }
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (lockBitmap != null) {
            lockBitmap.recycle();
            lockBitmap = null;
        }
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    @Override
    protected boolean onKey(int key) {
        // Key 102 leaves for state 1 without writing chosenCards.
        if (key == 102) {
            Board.setState((short) 1);
            return true;
        } else if (key == 101) {
            // For example, two filled slots holding types 3 and 5 give {3, 5, -1, ...}.
            for (int i = 0; i < chosenCards.length; i++) {
                // The first slotsFilled entries take the chosen types; the later ones are set to
                // -1, so no earlier choice is kept.
                chosenCards[i] = i < slotsFilled ? (short) slots[i].getType() : -1;
            }
            Board.getLevelManager().setCardList(chosenCards);
            Board.setState((short) 12);
            return true;
        } 
        return false;
    }

    @Override
    protected boolean onTap(int x, int y) {
        // Only a non-negative id from hitTest is passed on to onKey.
        int key = Cell.hitTest(x, y, buttons);
        return key >= 0 ? onKey(key) : false;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // Acts only on finger release, so press and move events are ignored.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }

        super.playClick();

        int x = (int) event.getX();
        int y = (int) event.getY();
        int key = Cell.hitTest(x, y, buttons);
        
        // onKey gets the first look, so keys 101 and 102 end handling here; library and slot ids
        // fall through to the checks below.
        if (key >= 0 && onKey(key)) {
            return true;
        }

        // Ids below 32 index the library directly.
        if (key < 32 && key >= 0) {
            // Select seed from library
            boolean alreadySelected = false;
            for (int i = 0; i < slotsFilled; i++) {
                if (library[key].getType() == slots[i].getType()) {
                    alreadySelected = true;
                    break;
                }
            }
            // A packet is added only when its type is not already in a slot, there is room under
            // both maxSlots and eight, the next slot is ready, and the packet is not cooling.
            if (!alreadySelected && slotsFilled < maxSlots && slots[slotsFilled].isReady() && !library[key].isCooling() && slotsFilled < 8) {
                // Cooling the library packet hides its icon and blocks picking it again until its
                // slot is removed.
                library[key].startCooldown();
                dragBitmap = library[key].getIcon();
                slots[slotsFilled].setType(library[key].getType());
                slots[slotsFilled].setIcon(library[key].getIcon());
                slots[slotsFilled].setSelected(true);
                // The new slot's button id is 32 + its index, because slotIdCounter tracks
                // slotsFilled.
                addButton(slotIdCounter++, slots[slotsFilled].getXPos(), slots[slotsFilled].getYPos(), bgWidth, bgHeight);

                // Configure drag animation
                if (library[key].getXPos() > slots[slotsFilled].getXPos()) {
                    // stepX is the non-negative distance divided by dragSteps; movingRight records
                    // the direction and is set when the slot lies right of the packet or at the
                    // same x.
                    slots[slotsFilled].stepX = (library[key].getXPos() - slots[slotsFilled].getXPos()) / dragSteps;
                } else {
                    slots[slotsFilled].stepX = (slots[slotsFilled].getXPos() - library[key].getXPos()) / dragSteps;
                    slots[slotsFilled].movingRight = true;
                }
                // stepY takes the library to lie below the slots, as it does with libraryStartY at
                // a third of the height and slotY at a thirtieth; draw then moves the icon up
                // until it reaches targetY.
                slots[slotsFilled].stepY = (library[key].getYPos() - slots[slotsFilled].getYPos()) / dragSteps;
                slots[slotsFilled].offsetX = library[key].getXPos() + imageOffsetX;
                slots[slotsFilled].offsetY = library[key].getYPos() + imageOffsetY;
                slots[slotsFilled].targetX = slots[slotsFilled].getXPos() + imageOffsetX;
                slots[slotsFilled].targetY = slots[slotsFilled].getYPos() + imageOffsetY;
                slotsFilled++;
            }
        } else if (key >= 32 && key < 64) {
            // Deselect seed from slots
            int slotIndex = key - 32;
            
            // Removal resets a slot's type to 0, so a tap on an emptied slot does nothing.
            if (slots[slotIndex].getType() <= 0) {
                return false;
            }

            // Find and restore library item
            int libraryIndex = libraryCount;
            int type = slots[slotIndex].getType();
            
            for (int i = 0; i < libraryCount; i++) {
                if (type == library[i].getType()) {
                    libraryIndex = i;
                    break;
                }
            }
            
            // libraryCount serves as the not-found marker; a match lifts the cooldown so the
            // packet can be picked again.
            if (libraryIndex < libraryCount) {
                library[libraryIndex].stopCooling();
            }

            // Shift remaining slots
            for (int i = slotIndex; i < slotsFilled; i++) {
                // Each slot after the removed one takes its successor's type and icon, stopping
                // before the last filled slot. For example, types {3, 5, 7} with slot 0 tapped
                // become {5, 7, 7}, and the block below then clears the last slot to leave {5, 7}.
                if (slotIndex == slotsFilled - 1 || i == slotsFilled - 1) {
                    break;
                }
                slots[i].setType(slots[i + 1].getType());
                slots[i].setIcon(slots[i + 1].getIcon());
            }

            // Decrement used slots
            if (slotsFilled > 0) {
                // Clears the now-unused last slot and lowers slotIdCounter so it stays at 32 +
                // slotsFilled.
                slotsFilled--;
                slotIdCounter--;
                slots[slotsFilled].setType(0);
                slots[slotsFilled].setIcon(null);
            }
        }

        return false;
    }

    /**
     * Packet background size measured from plantbg1 in the constructor, with the spacing derived
     * from it.
     */
    private int bgWidth;
    private int bgHeight;
    private int gapWidth;
    private int gapHeight;
}
