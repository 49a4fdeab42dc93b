package com.velbedor.pvz.level;

/**
 * A one-shot hit on the zombie in the effect's current cell.
 */
public final class Effect {
    private int state;
    private LevelManager levelManager;
    public int x = 0;
    public int y = 0;
    protected int cellRow;
    protected int cellCol;
    public short type;

    public Effect(short type) {
        this.type = type;
        levelManager = LevelManager.getInstance();
        state = 0;
    }

    public final int getKind() {
        return state;
    }
    
    protected final boolean tryHit() {
        // If marked as activated, return immediately
        if (state == 1) {
            return false; // Not applied
        }
        
        // Calculate cell index
        int cellIndex = ScreenMetrics.cellCols * cellRow + cellCol;
        Cell[] cells = levelManager.getCells();
        
        // Check if index is within bounds
        if (cellIndex < 0 || cellIndex >= cells.length) {
            return false; // Index doesn't exist
        }
        
        // Check if cell contains a zombie
        if (cells[cellIndex].getCount() > 0) {
            // Find zombie sprite by ID
            int zombieId = cells[cellIndex].getFirstId();
            ZombieSprite zombie = levelManager.findZombie(zombieId);
            if (zombie == null) {
                return false;
            }
            
            // Check if zombie is within range
            if (type != 14) {
                if (Math.abs(zombie.getX() - (x - ScreenMetrics.cellWidth)) < ScreenMetrics.cellWidth) {
                    // Zombie is within threshold, continue
                } else {
                    return false;
                }
            } else {
                if (Math.abs(zombie.getX() - x) < ScreenMetrics.cellWidth) {
                    // Zombie is within threshold, continue
                } else {
                    return false;
                }
            }
            
            // Skip zombies in state 5
            if (zombie == null || zombie.getState() == 5) {
                return false;
            }
            
            // Apply effect
            if (type == 9) {
                zombie.startEating();
            }
            
            // Type 14 uses the damage entry at index 8.
            if (type == 14) {
                zombie.takeDamage(Plant.ranges[8]);
            } else {
                zombie.takeDamage(Plant.ranges[type]);
            }
            
            // Mark as activated
            state = 1;
            return true; // Applied
        }
        
        return false; // No zombie present
    }

    /**
     * Maps x to a column and y to a row. x below the lawn start gives column 0. For
     * example, with startX 40 and cell width 50, x=140 gives column 2.
     */
    protected final void locateCell() {
        int pixelX = x;
        int pixelY = y;
        int numRows = ScreenMetrics.cellRows;
        int numCols = ScreenMetrics.cellCols;
        int cellW = ScreenMetrics.cellWidth;
        int cellH = ScreenMetrics.cellHeight;
        int startX = ScreenMetrics.leftMargin + ScreenMetrics.borderWidth;
        int startY = ScreenMetrics.bgHeight;

        // Only handle positions inside the lawn area
        if (pixelX >= 0 && pixelY >= startY) {
            int col;
            if (pixelX < 0 || pixelX >= startX) {
                col = (pixelX - startX) / cellW;
            } else {
                col = 0;
            }
            
            int row = (pixelY - startY) / cellH;
            
            // Only update if column/row is in bounds
            if ((col >= 0 && row >= 0) && 
                (col < numCols && row < numRows) && 
                (col != cellCol || row != cellRow)) {
                cellCol = col;
                cellRow = row;
            }
        }
    }
}
