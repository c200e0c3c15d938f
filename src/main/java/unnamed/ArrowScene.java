/*
 * Drives a pair of figures (sprites 0 and 1) and a marker sprite through four animation states,
 * reacting to shared game arrays that ComboScene writes. When a note in counters[1] reads -1, the
 * pair plays state 2, and the slots array makes the layer 0 and layer 1 instances take turns
 * before that note is cleared. collide puts the pair into state 3. A non-positive cells value for
 * its own side puts it into state 4, where it is eventually hidden. stepsLeft counts finished
 * animations across the animated sprites and decides when events and cell writes happen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ArrowScene extends Pattern {

  /**
   * Set when the state-3 cell write has happened, so a second sprite reaching the same count does
   * not write again; cleared on return to state 1.
   */
  private boolean hitPending;
  /**
   * Delay before the pair first appears, lowered by one whenever delta is a multiple of 100.
   */
  private int waitCounter = 0;
  /**
   * Lowered once per 600-multiple delta while in state 4; after 61 such ticks (60 down to -1) the
   * state-4 sprites are hidden.
   */
  private int remainingFrames = 60;
  /**
   * Number of updates the layer 1 instance backs off after layer 0 claims slot 0; restored to 10
   * when a note is cleared.
   */
  private int retryCount = 10;

  public ArrowScene(Sprite[] sprites, int direction, int layer, int wait, int kind, int id) {
    super(sprites, kind, id);
    this.state = 1;
    this.waitCounter = wait;
    // The last sprite is skipped here; the code addresses it as sprites[2], so the array is
    // expected to hold three sprites.
    for (int i = 0; i < this.sprites.length - 1; i++) {
      this.sprites[i].visible = false;
      this.sprites[i].direction = direction;
      this.sprites[i].setDirection(this.sprites[0].direction);
      this.sprites[i].layer = layer;
      this.sprites[i].addFrame(new int[]{0,1,2,1},480, false);
      this.sprites[i].addFrame(new int[]{3,4},360, false);
      this.sprites[i].addFrame(new int[]{5},480, false);
      this.sprites[i].addFrame(new int[]{6},450, true);
      this.sprites[i].setState(1, direction);
    }
    this.sprites[2].addFrame(new int[]{0},0, true);
    this.sprites[2].setState(1, 0);
  }

  public final void update(ObjectScreen game, int delta) {
    if (this.isMultipleOf(delta, 100)) this.waitCounter--;
    // Repositions when the wait has run out and the pair is still hidden, or whenever sprite 1 is
    // off its anchor, so sprite 1's x is pinned every update.
    if ( (this.waitCounter < 0 && this.sprites[0].state != 4 && !this.sprites[0].visible ) ||
        (this.sprites[1].direction == 1 && this.sprites[1].x != game.width/2-this.sprites[1].sheet.mapWidth/2) ||
        (this.sprites[1].direction != 1 && this.sprites[1].x != game.width/2+this.sprites[1].sheet.mapWidth/2) ) {
      // Direction 1 sits half a map width left of center, any other direction half a width right;
      // width 240 and mapWidth 48 give 96 or 144.
      this.sprites[1].x = this.sprites[0].x = game.width/2-(this.sprites[1].direction == 1
          ? this.sprites[1].sheet.mapWidth/2 : -this.sprites[1].sheet.mapWidth/2);
      this.sprites[1].y = this.sprites[0].y = game.height/2+this.sprites[1].sheet.mapHeight/6;
      this.sprites[0].visible = true;
      this.sprites[1].visible = true;
      // The result of setState is multiplied by the animated sprite count because each of those
      // sprites lowers stepsLeft on its own in the advance loop below.
      this.stepsLeft = this.sprites[0].setState(1, 0) * (sprites.length - 1);
      this.sprites[1].setState(1, 0);
      // Sprite 2 follows sprite 0, a little to its left and mapHeight/6 lower.
      this.sprites[2].x = this.sprites[0].x-this.sprites[0].sheet.mapWidth/24;
      this.sprites[2].y = this.sprites[0].y+this.sprites[0].sheet.mapHeight/6;
    }
    if (this.sprites[1].state == 1 &&
        (game.cells[1][1][0] > 0) ) {
      // Only the first note marked -1 is handled per update; the break after the state change ends
      // the scan.
      for (int i = 0; i < game.noteCount; i++) {
        if (game.counters[1][i] == -1 ) {
          if (game.soundsOn && i == 0) game.playSound("uahc");
          if (game.soundsOn) game.playSound("swingc");
          if (this.sprites[1].layer == 0 &&
              game.slots[0] == 0 && game.cells[2][1][0] > 0) {
            // Layer 0 claims slot 0 only while slot 1 is free; otherwise it leaves without
            // changing state.
            if (game.slots[1] == 0) game.slots[0] = 1; else break;
          } else if (this.sprites[1].layer == 1 &&
              game.slots[0] == 1 && game.slots[1] != 1 && this.retryCount > 0) {
            // Layer 1 backs off while layer 0 holds slot 0 and retries remain, spending one retry
            // per update.
            this.retryCount--;
            break;
          } else if (this.sprites[1].layer == 1 &&
              (game.slots[0] == 1 || game.cells[2][1][0] <= 0) && game.slots[1] != 1) {
            // Reached once retries run out, or at once when the cells[2] side is down.
            game.slots[1] = 1;
          }
          // Cleared only when each side with a positive cells value has its code set.
          if ( ( game.slots[0] == 1 && game.slots[1] == 1 &&
              game.cells[2][1][0] > 0 && game.cells[3][1][0] > 0
          ) || ( game.cells[2][1][0] <= 0 && game.cells[3][1][0] > 0 && game.slots[1] == 1
          ) || ( game.cells[3][1][0] <= 0 && game.cells[2][1][0] > 0 && game.slots[0] == 1
          )  ) {
            game.counters[1][i] = 0;
            game.slots[0] = 0;
            game.slots[1] = 0;
            this.retryCount = 10;
          }
          // The pair enters state 2 whether or not the note was cleared above.
          this.stepsLeft = this.sprites[0].setState(2, 0) * (sprites.length - 1);
          this.sprites[1].setState(2, 0);
          break;
        }
      }
    }
    // Two ticks past zero, or when cells[1][1][0] is no longer positive, the pair falls back to
    // state 1.
    if ( (this.stepsLeft <= -2 && this.sprites[0].visible &&
        this.sprites[0].state != 4) || game.cells[1][1][0] <= 0) {
      this.stepsLeft = this.sprites[0].setState(1, 0) * (sprites.length - 1);
      this.sprites[1].setState(1, 0);
      this.hitPending = false;
    }
    // A negative count means the current animation has finished; nothing advances until a new
    // setState resets the count.
    if (this.stepsLeft >= 0) {
      for (int i = 0; i < sprites.length - 1; i++) {
        switch(this.sprites[i].state) {
        case 1:
          if(this.sprites[i].advance(1, 0, delta, true)) this.stepsLeft--;
          break;
        case 2:
          if(this.sprites[i].advance(2, 0, delta, true)) this.stepsLeft--;
          // Event 3 is dispatched when the count reaches 2 during state 2.
          if(this.stepsLeft == 2) game.dispatchEvent(this, 3);
          break;
        case 3:
          if(this.sprites[i].advance(3, 0, delta, false)) this.stepsLeft--;
          if(this.stepsLeft == 2 && !this.hitPending) {
            this.hitPending = true;
            // Layer 0 writes into cells[2], layer 1 into cells[3].
            game.cells[this.sprites[i].layer+2][2][0] = 8;
          }
          break;
        case 4:
          if(this.sprites[i].advance(4, 0, delta, true)) this.stepsLeft--;
          if (this.isMultipleOf(delta, 60*10)) {
            this.remainingFrames--;
            if (this.remainingFrames < 0) this.sprites[i].visible = false;
          }
          break;
        }
      }
    }
    // Runs last, so a downed side overrides any state chosen earlier in the same update.
    if (game.cells[this.sprites[1].layer+2][1][0] <= 0) {
      this.stepsLeft = this.sprites[1].setState(4, 0) * (sprites.length - 1);
      this.sprites[0].setState(4, 0);
      this.sprites[2].visible = false;
    }
  }

  /**
   * Returns 1 when a type-2 contact puts the pair into state 3, otherwise 0; a hidden pair, or one
   * already in state 3 or 4, ignores contacts.
   */
  public final int collide(Pattern other, int type) {
    if (type == 2) {
      if (other.sprites[0].state == 5
          && this.sprites[1].visible
          && this.sprites[1].state != 3
          && this.sprites[1].state != 4) {
        // The other pattern's sprite 0 being in state 5 triggers state 3 regardless of direction;
        // otherwise the directions must match (below).
        this.stepsLeft = this.sprites[1].setState(3, 0) * (sprites.length - 1);
        this.sprites[0].setState(3, 0);
        return 1;
      } else if (other.sprites[0].direction == this.sprites[1].direction
          && this.sprites[1].visible
          && this.sprites[1].state != 3
          && this.sprites[1].state != 4) {
        this.stepsLeft = this.sprites[1].setState(3, 0) * (sprites.length - 1);
        this.sprites[0].setState(3, 0);
        return 1;
      }
    }
    return 0;
  }

  /**
   * Draws only for index 0: the last sprite first, so it lies under the pair. Other indices draw
   * nothing, and the result is always true.
   */
  public final boolean draw(ObjectScreen game, Graphics g, int index) {
    if (index == 0) {
      super.draw(game, g, sprites.length - 1);
      for (int i = 0; i < sprites.length - 1; i++) {
        super.draw(game, g, i);
      }
    }
    return true;
  }

}
