/*
 * Tracks and draws the HP of one side (1, 2 or 3) and, for side 1, a charge level, exchanging
 * values with other patterns through gameScreen.cells. Other code posts damage into
 * cells[side][2][0]; update turns it into stepsLeft and removes one HP per step on frames where
 * isMultipleOf(frame, 120) holds, writing the result back to cells[side][1][0]. Each HP step on
 * side 1 adds one charge, and a full charge of 128 flags a 20-point hit on sides 2 and 3 through
 * cells[side][1][1].
 */
package unnamed;

import com.lanvilia.game.mainclasses.StoryStageScreen;
import javax.microedition.lcdui.Graphics;

public final class StatusPanel extends Pattern
{
    private int side = -1; // panel side (1: top, 2: left, 3: right)
    private int chargeLevel = 0; // charge bar for top panel
    private Pattern owner = null; // pattern taken from the story stage screen

    /**
     * Side 1 starts with 180 HP and any other side with 156; the starting HP, and for side 1 the
     * zero charge, are in the cells before the first update runs.
     */
    public StatusPanel(BaseCanvas gameEngine, Sprite[] spriteArray, int chargeType, int kind, int side, int id) {
        super(spriteArray, kind, id);
        if (side == 1) {
            this.hp = 180;
            this.chargeLevel = 0;
        } else {
            this.hp = 156;
        }
        this.side = side;
        state = 2;
        // Configure main panel sprite
        this.sprites[0].addFrame(new int[]{0}, 240, true);
        this.sprites[0].advance(1, 0, 0, false);
        // Configure status sprite
        this.sprites[1].addFrame(new int[]{0}, 240, true);
        this.sprites[1].advance(1, 0, 0, false);
        // Configure charge sprite
        this.sprites[2].addFrame(new int[]{chargeType}, 240, true);
        this.sprites[2].advance(1, 0, 0, false);
        // Initialize HP and charge state in cell array
        gameEngine.cells[this.side][1][0] = this.hp;
        if (side == 1) {
            gameEngine.cells[this.side][1][5] = this.chargeLevel;
        }
    }

    public final void update(ObjectScreen gameScreen, int frame) {
        // The cast requires gameScreen to be a StoryStageScreen.
        if (this.owner == null)
            this.owner = ((StoryStageScreen) gameScreen).inputHandler;
        // Side 1: Player status
        if (this.side == 1) {
            // A pending damage value is not read on the update where the charge resets; it stays
            // in the cell for the next update.
            if (this.chargeLevel == 128) {
                // Reset charge and flag the special hit on sides 2 and 3
                this.chargeLevel = 0;
                gameScreen.cells[2][1][1] = 1;
                gameScreen.cells[3][1][1] = 1;
            } else if (gameScreen.cells[1][2][0] != 0) {
                // Take pending damage
                this.stepsLeft = gameScreen.cells[1][2][0] < 0 ? 1 : gameScreen.cells[1][2][0];
                gameScreen.cells[1][2][0] = 0;
            }
        } else if (gameScreen.cells[this.side][2][0] > 0) {
            // Reduce HP if damaged
            this.stepsLeft = gameScreen.cells[this.side][2][0];
            gameScreen.cells[this.side][2][0] = 0;
        }
        // Side 2 or 3: 20 damage when the special hit is flagged
        if (this.side > 1 && gameScreen.cells[this.side][1][1] == 1 && gameScreen.cells[this.side][1][0] >= 0) {
            // The 20 replaces any steps still left rather than adding to them.
            this.stepsLeft = 20;
            gameScreen.cells[this.side][1][1] = 0;
        }
        // On interval, update charge and HP
        if (this.stepsLeft > 0 && isMultipleOf(frame, 120)) {
            if (this.side == 1) {
                this.chargeLevel = Math.max(0, this.chargeLevel < 128 ? this.chargeLevel + 1 : this.chargeLevel);
                gameScreen.cells[this.side][1][5] = this.chargeLevel;
            }
            this.hp = Math.max(0, this.hp - 1);
            this.stepsLeft--;
        }
        // Update HP in cell array
        gameScreen.cells[this.side][1][0] = this.hp;
        // Switch screen state once the player's HP is gone
        if (gameScreen.cells[1][1][0] <= 0) {
            // Every panel, whatever its side, switches the screen state when side 1's HP is zero
            // or less.
            gameScreen.state = 8;
        }
    }

    // Collision handling (no-op)
    public final int collide(Pattern pattern, int eventType) {
        return 0;
    }

    // Draws the status panel
    public final boolean draw(ObjectScreen gameScreen, Graphics g, int layer) {
        if (this.side == 1) {
            // Draw player panel (top)
            if (this.sprites[1].sheet.mapWidth != 48) {
                // Main status portrait
                this.sprites[1].x = (gameScreen.width / 2) - 27 + (this.sprites[1].sheet.mapWidth / 2);
                this.sprites[1].y = 15;
                this.sprites[1].draw(gameScreen, g);
                // Charge icon
                this.sprites[2].x = (this.sprites[1].x - (this.sprites[1].sheet.mapWidth / 2) - (this.sprites[2].sheet.mapWidth / 2)) + 3;
                this.sprites[2].y = (this.sprites[2].sheet.mapHeight / 2) - 5;
                this.sprites[2].draw(gameScreen, g);
                // HP bar
                g.setColor(34, 139, 34);
                // At full HP the bar is 90 px wide (180 / 2); the charge bar below reaches 64 px
                // at 128.
                g.fillRect((gameScreen.width / 2) - 22, 8, this.hp / 2, 6);
                // Charge bar
                g.setColor(238, 9, 184);
                g.fillRect(this.sprites[1].x - 32, 15, this.chargeLevel / 2, 6);
            } else {
                // Simple status bar
                this.sprites[1].x = (gameScreen.width / 2) - 27 + (this.sprites[1].sheet.mapWidth / 2);
                this.sprites[1].y = 8;
                this.sprites[1].draw(gameScreen, g);
                g.setColor(34, 139, 34);
                // In the compact bars, 180 HP gives 43 px and a full charge gives 32 px; below 12
                // HP the width is zero or less and fillRect draws nothing.
                g.fillRect((gameScreen.width / 2) - 24, 5, (this.hp / 4) - 2, 2);
                g.setColor(238, 9, 184);
                g.fillRect(this.sprites[1].x - 15, 8, this.chargeLevel / 4, 2);
                this.sprites[2].visible = false;
            }
        } else if (this.side == 2) {
            // Draw left panel
            if (this.sprites[1].sheet.mapWidth != 48) {
                this.sprites[0].x = (this.sprites[0].sheet.mapWidth / 2) + 24;
                this.sprites[0].y = 38;
                this.sprites[0].draw(gameScreen, g);
                this.sprites[2].x = (this.sprites[0].x - (this.sprites[0].sheet.mapWidth / 2) - (this.sprites[2].sheet.mapWidth / 2)) + 5;
                this.sprites[2].y = (this.sprites[2].sheet.mapHeight / 2) + 25;
                this.sprites[2].draw(gameScreen, g);
                g.setColor(255, 0, 0);
                // 156 HP gives a 52 px bar.
                g.fillRect((this.sprites[0].x - (this.sprites[0].sheet.mapWidth / 2)) + 2, 35, this.hp / 3, 7);
            } else {
                this.sprites[0].x = (this.sprites[0].sheet.mapWidth / 2) + 5;
                this.sprites[0].y = 16;
                this.sprites[0].draw(gameScreen, g);
                g.setColor(255, 0, 0);
                // 156 HP gives 24 px; under 12 HP the width is zero or less and nothing is drawn.
                g.fillRect((this.sprites[0].x - (this.sprites[0].sheet.mapWidth / 2)) + 2, 15, (this.hp / 6) - 2, 3);
                this.sprites[2].visible = false;
            }
        } else {
            // Draw right panel
            if (this.sprites[1].sheet.mapWidth != 48) {
                this.sprites[0].x = gameScreen.width - 60 + (this.sprites[0].sheet.mapWidth / 2);
                this.sprites[0].y = 38;
                this.sprites[0].draw(gameScreen, g);
                this.sprites[2].x = ((this.sprites[0].x - (this.sprites[0].sheet.mapWidth / 2) - (this.sprites[2].sheet.mapWidth / 2)) + 5);
                this.sprites[2].y = (this.sprites[2].sheet.mapHeight / 2) + 25;
                this.sprites[2].draw(gameScreen, g);
                g.setColor(255, 0, 0);
                g.fillRect((this.sprites[0].x - (this.sprites[0].sheet.mapWidth / 2)) + 2, 35, this.hp / 3, 7);
            } else {
                this.sprites[0].x = (gameScreen.width - 30) + (this.sprites[0].sheet.mapWidth / 2);
                this.sprites[0].y = 16;
                this.sprites[0].draw(gameScreen, g);
                g.setColor(255, 0, 0);
                g.fillRect((this.sprites[0].x - (this.sprites[0].sheet.mapWidth / 2)) + 2, 15, (this.hp / 6) - 2, 3);
                this.sprites[2].visible = false;
            }
        }
        return true;
    }
}
