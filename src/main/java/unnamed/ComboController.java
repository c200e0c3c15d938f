/*
 * Animates four wave pieces and one trailing sprite as one unit. Update places and shows the
 * pieces once waveTimer runs out, starts an attack for a pending note entry, steps each piece
 * through its current state while counting down the shared stepsLeft, and switches to state 4 when
 * this side's HP is gone. Collide moves the pieces into state 3, and the end of that state writes
 * pending damage to gameScreen.cells for side layer + 2. Instances on layers 0 and 1 share
 * gameScreen.slots to agree when a note entry is used up.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ComboController extends Pattern
{
    /**
     * Every sprite but the last becomes a hidden wave piece with the given direction and layer and
     * four frame sequences; sprites 0 to 4 are indexed directly, so at least five are needed.
     */
    public ComboController(Sprite[] spriteArray, int spriteDirection, int spriteLayer, int waveTimer, int kind, int id) {
        super(spriteArray, kind, id);
        this.state = 1;
        this.waveTimer = waveTimer;
        for (int i = 0; i < this.sprites.length - 1; i++) {
            this.sprites[i].visible = false;
            this.sprites[i].direction = spriteDirection;
            this.sprites[i].setDirection(this.sprites[i].direction);
            this.sprites[i].layer = spriteLayer;
            // [0] frames
            this.sprites[i].addFrame(new int[]{0, 1, 2, 1}, 480, false);
            // [1] frames
            this.sprites[i].addFrame(new int[]{3, 4, 5}, 360, false);
            // [2] frames
            this.sprites[i].addFrame(new int[]{6}, 480, false);
            // [3] frames
            this.sprites[i].addFrame(new int[]{7}, 450, true);
            // set the sprite's state
            this.sprites[i].setState(1, spriteDirection);
        }
        this.sprites[4].addFrame(new int[]{0}, 0, true);
        this.sprites[4].setState(1, 0);
    }

    /**
     * Drops by one on each update where isMultipleOf(gameTime, 100) holds; placement waits until
     * it is below zero.
     */
    private int waveTimer;
    private int spawnCount = 60;
    /**
     * Passes the layer 1 instance waits after layer 0 claims a note entry before claiming it too;
     * reset to 10 once the entry is cleared.
     */
    private int retryCount = 10;
    /**
     * Makes the state 3 damage write happen once per run; cleared when the pieces return to state
     * 1.
     */
    private boolean wavePending;

    public final void update(ObjectScreen gameScreen, int gameTime) {
        // generate a wave
        if (isMultipleOf(gameTime, 100)) {
            this.waveTimer--;
            // if timer is triggered
            if (this.waveTimer < 0 && !this.sprites[2].visible && this.sprites[2].state == 1) {
                // Pieces are centred by half the sheet width on a side set by piece 2's direction:
                // with screen width 240 and mapWidth 60, direction 1 gives x = 90 and any other
                // direction gives 150.
                this.sprites[3].x = this.sprites[2].x = this.sprites[1].x = this.sprites[0].x = gameScreen.width / 2 - (this.sprites[2].direction == 1 ? this.sprites[2].sheet.mapWidth / 2 : -this.sprites[2].sheet.mapWidth / 2);
                this.sprites[3].y = this.sprites[2].y = this.sprites[1].y = this.sprites[0].y = gameScreen.height / 2 + (this.sprites[2].sheet.mapHeight / 5);
                this.sprites[0].visible = this.sprites[1].visible = this.sprites[2].visible = this.sprites[3].visible = true;
                // stepsLeft is shared by all pieces: it is setState's result times the number of
                // pieces, so if setState returned 4, four pieces would start at 16, and each
                // successful advance takes one off.
                this.stepsLeft = this.sprites[0].setState(1, 0) * (this.sprites.length - 1);
                this.sprites[4].x = this.sprites[0].x - (this.sprites[0].sheet.mapWidth / 12);
                this.sprites[4].y = this.sprites[0].y + (this.sprites[0].sheet.mapHeight / 7);
                // re-align if the pieces are out of place
            } else if (this.sprites[2].direction == 1 ? this.sprites[2].x != gameScreen.width / 2 - (this.sprites[2].sheet.mapWidth / 2) : this.sprites[2].x != gameScreen.width / 2 + (this.sprites[2].sheet.mapWidth / 2)) {
                // This runs even before waveTimer expires, so a piece that is off the expected x
                // is moved back and shown at the next 100-tick check.
                this.sprites[3].x = this.sprites[2].x = this.sprites[1].x = this.sprites[0].x = gameScreen.width / 2 - (this.sprites[2].direction == 1 ? this.sprites[2].sheet.mapWidth / 2 : -this.sprites[2].sheet.mapWidth / 2);
                this.sprites[3].y = this.sprites[2].y = this.sprites[1].y = this.sprites[0].y = gameScreen.height / 2 + (this.sprites[2].sheet.mapHeight / 5);
                this.sprites[0].visible = this.sprites[1].visible = this.sprites[2].visible = this.sprites[3].visible = true;
                this.stepsLeft = this.sprites[0].setState(1, 0) * (this.sprites.length - 1);
                this.sprites[4].x = this.sprites[0].x - (this.sprites[0].sheet.mapWidth / 12);
                this.sprites[4].y = this.sprites[0].y + (this.sprites[0].sheet.mapHeight / 7);
            }
        }
        // while idle and the player is alive, look for a pending entry
        if (this.sprites[2].state == 1 && gameScreen.cells[1][1][0] > 0) {
            // Only the first entry with counter -1 is handled; every path through it ends in a
            // break.
            for (int rcdIndex = 0; rcdIndex < gameScreen.noteCount; rcdIndex++) {
                if (gameScreen.counters[1][rcdIndex] == -1) {
                    if (gameScreen.soundsOn && rcdIndex == 0) {
                        gameScreen.playSound("uahc");
                    }
                    if (gameScreen.soundsOn) {
                        gameScreen.playSound("swingc");
                    }
                    // Layer 0 claims slots[0] only while side 2 has HP; if slots[1] is already
                    // taken, it stops before starting the attack.
                    if (this.sprites[2].layer == 0 && gameScreen.slots[0] == 0 && gameScreen.cells[2][1][0] > 0) {
                        if (gameScreen.slots[1] != 0) {
                            break;
                        }
                        gameScreen.slots[0] = 1;
                    } else if (this.sprites[2].layer == 1 && gameScreen.slots[0] == 1 && gameScreen.slots[1] != 1 && this.retryCount > 0) {
                        this.retryCount--;
                        break;
                    } else if (this.sprites[2].layer == 1 && (gameScreen.slots[0] == 1 || gameScreen.cells[2][1][0] <= 0) && gameScreen.slots[1] != 1) {
                        gameScreen.slots[1] = 1;
                    }
                    // The entry is cleared only when each side that still has HP holds its slot.
                    if ((gameScreen.slots[0] == 1 && gameScreen.slots[1] == 1 && gameScreen.cells[2][1][0] > 0 && gameScreen.cells[3][1][0] > 0) || (gameScreen.cells[2][1][0] <= 0 && gameScreen.cells[3][1][0] > 0 && gameScreen.slots[1] == 1) || (gameScreen.cells[3][1][0] <= 0 && gameScreen.cells[2][1][0] > 0 && gameScreen.slots[0] == 1)) {
                        // every living side has taken its slot: clear the entry and reset
                        gameScreen.counters[1][rcdIndex] = 0;
                        gameScreen.slots[0] = 0;
                        gameScreen.slots[1] = 0;
                        this.retryCount = 10;
                    }
                    // The attack starts even when the entry stays open, so the other instance can
                    // still answer it.
                    this.stepsLeft = this.sprites[0].setState(2, 0) * (this.sprites.length - 1);
                    this.sprites[1].setState(2, 0);
                    this.sprites[2].setState(2, 0);
                    this.sprites[3].setState(2, 0);
                    break;
                }
            }
        }
        // check timing
        if ((this.stepsLeft <= 0 && this.sprites[0].visible && this.sprites[0].state != 4) || gameScreen.cells[1][1][0] <= 0) {
            this.stepsLeft = this.sprites[0].setState(1, 0) * (this.sprites.length - 1);
            this.sprites[1].setState(1, 0);
            this.sprites[2].setState(1, 0);
            this.sprites[3].setState(1, 0);
            this.wavePending = false;
        }
        // animate the wave pieces
        if (this.stepsLeft >= 0) {
            for (int spriteIndex = 0; spriteIndex < this.sprites.length - 1; spriteIndex++) {
                switch (this.sprites[spriteIndex].state) {
                    case 1:
                        if (this.sprites[spriteIndex].advance(1, 0, gameTime, true)) {
                            this.stepsLeft--;
                        }
                        break;

                    case 2:
                        if (this.sprites[spriteIndex].advance(2, 0, gameTime, true)) {
                            this.stepsLeft--;
                        }
                        if (this.stepsLeft == 8) {
                            gameScreen.dispatchEvent(this, 3);
                        }
                        break;

                    case 3:
                        if (this.sprites[spriteIndex].advance(3, 0, gameTime, false)) {
                            this.stepsLeft--;
                        }
                        // When the hit run reaches zero, 4 becomes pending damage for side layer +
                        // 2, which that side's StatusPanel turns into four HP steps.
                        if (this.stepsLeft == 0 && !this.wavePending) {
                            this.wavePending = true;
                            gameScreen.cells[this.sprites[spriteIndex].layer + 2][2][0] = 4;
                        }
                        break;

                    case 4:
                        if (this.sprites[spriteIndex].advance(4, 0, gameTime, true)) {
                            this.stepsLeft--;
                        }
                        // spawnCount drops once per piece in state 4, so with four pieces it falls
                        // by 4 on each such update: starting from 60, every piece is hidden on the
                        // 16th.
                        if (isMultipleOf(gameTime, 600)) {
                            this.spawnCount--;
                            if (this.sprites[0].visible) {
                                this.sprites[0].visible = false;
                            }
                            if (this.spawnCount < 0) {
                                this.sprites[spriteIndex].visible = false;
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        // terminate the wave
        if (gameScreen.cells[this.sprites[0].layer + 2][1][0] <= 0) {
            this.stepsLeft = this.sprites[0].setState(4, 0) * (this.sprites.length - 1);
            this.sprites[1].setState(4, 0);
            this.sprites[2].setState(4, 0);
            this.sprites[3].setState(4, 0);
            this.sprites[4].visible = false;
        }
    }

    /**
     * For event type 2 only, returns 1 and starts state 3 when the other pattern's first sprite is
     * in state 5 or faces piece 2's direction, and piece 2 is visible and not in state 3 or 4;
     * otherwise returns 0.
     */
    public final int collide(Pattern pattern, int eventType) {
        if (eventType == 2) {
            // the other pattern is in state 5
            if (pattern.sprites[0].state == 5 && this.sprites[2].visible && this.sprites[2].state != 3 && this.sprites[2].state != 4) {
                this.stepsLeft = this.sprites[0].setState(3, 0) * (this.sprites.length - 1);
                this.sprites[1].setState(3, 0);
                this.sprites[2].setState(3, 0);
                this.sprites[3].setState(3, 0);
                return 1;
            }
            // the other pattern faces the same direction
            if (pattern.sprites[0].direction == this.sprites[2].direction && this.sprites[2].visible && this.sprites[2].state != 3 && this.sprites[2].state != 4) {
                this.stepsLeft = this.sprites[0].setState(3, 0) * (this.sprites.length - 1);
                this.sprites[1].setState(3, 0);
                this.sprites[2].setState(3, 0);
                this.sprites[3].setState(3, 0);
                return 1;
            }
        }
        return 0;
    }

    public final boolean draw(ObjectScreen gameScreen, Graphics graphics, int layer) {
        if (layer == 0) {
            // draw the last sprite first so that it sits behind the pieces
            super.draw(gameScreen, graphics, this.sprites.length - 1);
            for (int spriteIndex = 0; spriteIndex < this.sprites.length - 1; spriteIndex++) {
                // draw each wave piece
                super.draw(gameScreen, graphics, spriteIndex);
            }
        }
        return true;
    }
}
