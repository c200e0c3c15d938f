/*
 * Runs a note-sequence minigame. After a start prompt and a slash effect, it lays out noteCount
 * direction notes, blinks them, scrolls them left past the center, and lets the player mark the
 * note nearest the center with a key. Scoring writes each note's direction into counters[0] and
 * pass or fail into counters[1]. Any miss sets every entry to -1, which ArrowScene answers by
 * switching to state 2. The next round waits until all counters[1] entries are back to 0. beat,
 * lowered every 600-multiple delta, sequences the hide, show and scroll phases. The parent's
 * sprite 0 gates the start and sizes the layout.
 */
package unnamed;

/**
 * Sprites 0-6 are notes (only the first noteCount are used), 7 is the start prompt, 8 and 9
 * the two slash halves.
 */
public final class ComboScene extends Pattern {

  /**
   * True from beat 0 until the last note passes the left limit; scoring happens on that
   * transition.
   */
  private boolean scrolling = false;
  private boolean started = false;
  private boolean slashActive;
  /**
   * Notes move only on updates whose delta is a multiple of this value.
   */
  private int loopInterval = 30;
  /**
   * offset is width/8, used to start notes beyond the right edge; motionStep is the pixels moved
   * per scroll step.
   */
  private int offset, motionStep;
  private Sprite selectedObject = null;
  private Pattern parent = null;
  private static String spriteFile;
  /**
   * Counts 600-multiple ticks; above 16 it auto-starts the game, and it keeps counting afterwards
   * as part of the direction formula.
   */
  private int tick = 0;
  /**
   * Phase counter: 7 for the first round, 10 for each later one.
   */
  private int beat = 7;

  private ComboScene(BaseCanvas game, Sprite[] sprites, int kind, int id, Pattern parent, int loopInterval, int motionStep, int noteCount) {
    super(sprites, kind, id);
    this.state = 2;
    this.loopInterval = loopInterval;
    this.motionStep = motionStep;
    this.parent = parent;
    game.noteCount = noteCount;
    this.offset = game.width / 8;
    // Each note gets 18 one-frame states. States 1-5 are directions; handleInput adds 6 for a
    // correct press and 12 for a wrong one.
    for (int i = 0; i < this.sprites.length - 3; i++) {
      this.sprites[i].addFrame(new int[]{0},0, false);
      this.sprites[i].addFrame(new int[]{1},0, false);
      this.sprites[i].addFrame(new int[]{2},0, false);
      this.sprites[i].addFrame(new int[]{3},0, false);
      this.sprites[i].addFrame(new int[]{4},0, false);
      this.sprites[i].addFrame(new int[]{5},0, false);
      this.sprites[i].addFrame(new int[]{6},0, false);
      this.sprites[i].addFrame(new int[]{7},0, false);
      this.sprites[i].addFrame(new int[]{8},0, false);
      this.sprites[i].addFrame(new int[]{9},0, false);
      this.sprites[i].addFrame(new int[]{10},0, false);
      this.sprites[i].addFrame(new int[]{11},0, false);
      this.sprites[i].addFrame(new int[]{12},0, false);
      this.sprites[i].addFrame(new int[]{13},0, false);
      this.sprites[i].addFrame(new int[]{14},0, false);
      this.sprites[i].addFrame(new int[]{15},0, false);
      this.sprites[i].addFrame(new int[]{16},0, false);
      this.sprites[i].addFrame(new int[]{17},0, true);
      this.sprites[i].setState(1, 0);
      this.sprites[i].y = game.height - 20;
      // Notes wait hidden, beyond the right edge, until a round lays them out.
      this.sprites[i].x = game.width + this.offset;
      this.sprites[i].visible = false;
    }
    this.sprites[7].addFrame(new int[]{0},0, true);
    this.sprites[7].setState(1, 0);
    this.sprites[8].addFrame(new int[]{1},0, true);
    this.sprites[8].setState(1, 0);
    this.sprites[8].visible = false;
    this.sprites[9].addFrame(new int[]{2},0, true);
    this.sprites[9].setState(1, 0);
    this.sprites[9].visible = false;
    this.sprites[9].x = this.sprites[8].x = this.sprites[7].x = game.width / 2;
    // Two thirds down the screen: height 320 gives (320/3)<<1 = 212.
    this.sprites[7].y = game.height / 3 << 1;
    this.sprites[8].y = this.sprites[7].y - this.sprites[8].sheet.mapHeight / 6;
    this.sprites[9].y = this.sprites[7].y + this.sprites[9].sheet.mapHeight / 6;
    // Default directions; a counters[1] entry of 0 means nothing is pending for ArrowScene.
    game.counters[0][0] = 1;
    game.counters[0][1] = 2;
    game.counters[0][2] = 3;
    game.counters[0][3] = 4;
    game.counters[0][4] = 5;
    game.counters[0][5] = 5;
    game.counters[0][6] = 5;
    game.counters[1][0] = 0;
    game.counters[1][1] = 0;
    game.counters[1][2] = 0;
    game.counters[1][3] = 0;
    game.counters[1][4] = 0;
    game.counters[1][5] = 0;
    game.counters[1][6] = 0;
  }

  public static Pattern create(BaseCanvas canvas, int kind, int id, Pattern parent, int loopInterval, int motionStep, int noteCount) {
    spriteFile = "sprites/arrow.sif";
    String spriteFileT = "sprites/cbattle.sif";
    // the kind argument is ignored: the note bar is always kind 4
    return new ComboScene(canvas, new Sprite[] {
        new Sprite(canvas, spriteFile, 6, 1, 0, 0, 0, 0),
        new Sprite(canvas, spriteFile, 6, 1, 0, 0, 0, 0),
        new Sprite(canvas, spriteFile, 6, 1, 0, 0, 0, 0),
        new Sprite(canvas, spriteFile, 6, 1, 0, 0, 0, 0),
        new Sprite(canvas, spriteFile, 6, 1, 0, 0, 0, 0),
        new Sprite(canvas, spriteFile, 6, 1, 0, 0, 0, 0),
        new Sprite(canvas, spriteFile, 6, 1, 0, 0, 0, 0),
        new Sprite(canvas, spriteFileT, 1, 3, 0, 0, 0, 0),
        new Sprite(canvas, spriteFileT, 1, 3, 0, 0, 0, 0),
        new Sprite(canvas, spriteFileT, 1, 3, 0, 0, 0, 0)}, 4, id, parent, loopInterval, motionStep, noteCount);
  }

  public final void update(ObjectScreen game, int delta) {
    boolean fighting = game.cells[1][1][0] > 0 && (game.cells[2][1][0] > 0 || game.cells[3][1][0] > 0);
    // Auto-start, the same steps as the fire branch in handleInput, once tick passes 16 while the
    // parent sprite is visible.
    if ( this.tick > 16 && !started && this.parent.sprites[0].visible ) {
      started = true;
      this.sprites[7].visible = false;
      slashActive = true;
      this.sprites[8].visible = true;
      this.sprites[9].visible = true;
      for (int i = 0; i < this.sprites.length - 3; i++) {
        // Notes sit near the bottom: height 320 and a parent map height of 24 give 320 - 12 + 4 =
        // 312.
        this.sprites[i].y = game.height - this.parent.sprites[0].sheet.mapHeight/2 +
            (this.parent.sprites[0].sheet.mapHeight <= 25 ? 4 : 6);
      }
      if (game.soundsOn) game.playSound("start");
    } else if(this.isMultipleOf(delta, 60*10)) {
      this.tick++;
    }
    // The halves move apart from the prompt, 12 px sideways and 3 px vertically per update.
    if (slashActive && this.sprites[8].visible && this.sprites[9].visible) {
      this.sprites[8].x += 12;
      this.sprites[8].y -= 3;
      this.sprites[9].x -= 12;
      this.sprites[9].y += 3;
    }
    // Both halves are hidden once the upper half's left edge passes the right side.
    if (this.sprites[8].visible &&
        this.sprites[8].x - this.sprites[8].sheet.mapWidth/2 > game.width) {
      this.sprites[8].visible = false;
      this.sprites[9].visible = false;
      slashActive = false;
    }
    if ( fighting ) {
      if (started) {
        // Whenever note 0 is hidden, the next update lays every note out again with new
        // directions, so each hide phase of beat yields a fresh sequence.
        if (!this.sprites[0].visible) {
          for (int i=0; i < game.noteCount; i++) {
            // With width 240 and a parent map height of 25 or less: x = 160, 184, 208 and so on.
            this.sprites[i].x = i == 0 ? (game.width / 2) + (this.parent.sprites[0].sheet.mapHeight <= 25 ? 40 : 60)
                : (this.parent.sprites[0].sheet.mapHeight <= 25 ? this.sprites[i-1].x + 24 : this.sprites[i-1].x + 40);
            // Gives a direction state from 1 to 5; for example, i 2, beat 7, tick 20 and clock/10
            // 12345 sum to 12487, and 12487 % 5 = 2 gives state 3.
            this.sprites[i].setState((int)((i + this.beat * this.tick + System.currentTimeMillis()/10L) % 5L + 1L), 0);
            this.sprites[i].visible = true;
          }
        }
        // scroll the notes to the left
        if ( scrolling &&
            this.isMultipleOf(delta, this.loopInterval) &&
            this.sprites[game.noteCount-1].x > game.width/2 - (this.parent.sprites[0].sheet.mapHeight <= 25 ? 40 : 60) ) {
          for (int i = 0; i < game.noteCount; i++) {
            this.sprites[i].x -= this.motionStep;
            // On layouts 8 and 9, a note landing exactly on width/2 + 60 (or 84) re-rolls itself
            // and every later note, and the pass ends there, so the later notes are not shifted on
            // that step.
            if ( !( (game.layoutIndex == 8 ||
                game.layoutIndex == 9)
                && this.sprites[i].x == game.width/2+(this.parent.sprites[0].sheet.mapHeight <= 25 ? 60 : 84)
            ) ) continue;
            for (int j = i; j < game.noteCount; j++) { // pick new directions for the remaining notes
              this.sprites[j].setState((int)((j + this.beat * this.tick + System.currentTimeMillis()/10L) % 5L + 1L), 0);
            }
            break;
          }
        } else if ( this.sprites[game.noteCount-1].x <= game.width/2 - (this.parent.sprites[0].sheet.mapHeight <= 25 ? 40 : 60)
            && this.sprites[game.noteCount-1].visible
            && scrolling ) {
          scrolling = false;
          for (int i = 0; i < game.noteCount; i++) {
            int spriteState = this.sprites[i].state; // states 7..12 mark a correct press
            // state % 6 gives back the base direction for unmarked, correct and wrong notes alike:
            // 9 and 15 both give 3.
            game.counters[0][i] = spriteState % 6;
            // Notes never pressed (states 1-5) also count as misses.
            game.counters[1][i] = spriteState > 6 && spriteState <= 12 ? 1 : -1;
          }
          for (int i = 0; i < game.noteCount; i++) {
            if (game.counters[1][i] == -1) { // a single miss fails the whole sequence
              for (int j = 0; j < game.noteCount; j++) {
                game.counters[1][j] = -1;
              }
              break;
            }
          }
        }
        // selectedObject ends up as the first note within 14 (or 20) px of the center, or null
        // when none is.
        for (int i = 0; i < game.noteCount; i++) {
          if ( this.sprites[i].x > game.width/2 - (this.parent.sprites[0].sheet.mapHeight <= 25 ? 14 : 20) &&
              this.sprites[i].x < game.width/2 + (this.parent.sprites[0].sheet.mapHeight <= 25 ? 14 : 20) ) {
            this.selectedObject = this.sprites[i];
            break;
          } else {
            this.selectedObject = null;
          }
        }
        int noteThreshold = 0;
        // Cleared notes are counted only after a round: note 1 is past the left limit, the notes
        // are shown and scrolling has stopped.
        if (this.sprites[1].x <= game.width/2 - (this.parent.sprites[0].sheet.mapHeight <= 25 ? 24 : 40) &&
            this.sprites[game.noteCount-1].visible &&
            !scrolling) {
          for (int i = 0; i < game.noteCount; i++) {
            if (game.counters[1][i] == 0) {
              noteThreshold++;
            }
          }
        }
        // A new round starts only once beat has run below zero and ArrowScene has reset every
        // counters[1] entry to 0.
        if(noteThreshold == game.noteCount && this.beat < 0) this.beat = 10;
        // beat 0 starts the scroll; 7, 4 and 1 hide the notes, which re-lays them out; 5 and 2
        // show them.
        if(this.beat == 0) {
          scrolling = true;
        } else if(this.beat == 7 || this.beat == 4 || this.beat == 1) {
          for (int i = 0; i < game.noteCount; i++) {
            this.sprites[i].visible = false;
          }
        } else if(this.beat == 5 || this.beat == 2) {
          for (int i = 0; i < game.noteCount; i++) {
            this.sprites[i].visible = true;
          }
        }
        if(this.isMultipleOf(delta, 60*10)) this.beat--;
      }
    } else {
      // Notes stay hidden while the hero or both enemies are down.
      for (int i = 0; i < game.noteCount; i++) {
        this.sprites[i].visible = false;
      }
    }
  }

  /**
   * This pattern never reports collisions.
   */
  public final int collide(Pattern other, int type) {
    return 0;
  }

  /**
   * Fire starts the game only when the parent sprite's bottom edge is on screen. After that, keys
   * score the selected note.
   */
  public final void handleInput(ObjectScreen game, KeyState input) {
    if (input.fire && !started && this.sprites[7].visible &&
        this.parent.sprites[0].visible &&
        this.parent.sprites[0].y + this.parent.sprites[0].sheet.mapHeight/2 <= game.height) {
      started = true;
      this.sprites[7].visible = false;
      slashActive = true;
      this.sprites[8].visible = true;
      this.sprites[9].visible = true;
      for (int i = 0; i < this.sprites.length - 3; i++) {
        this.sprites[i].y = game.height - this.parent.sprites[0].sheet.mapHeight/2 +
            (this.parent.sprites[0].sheet.mapHeight <= 25 ? 4 : 6);
      }
      if (game.soundsOn) game.playSound("start");
      return;
    }
    // States up to 6 are unscored, so each note can be marked only once.
    if(game.repeatAllowed && this.selectedObject != null && this.selectedObject.state <= 6) {
      if(input.down) {
        // The correct keys are left for 1, up for 2, down for 3, right for 4 and fire for 5; a
        // correct key adds 6 and any other adds 12.
        if (this.selectedObject.state == 3) {
          this.selectedObject.setState(this.selectedObject.state + 6, 0);
        } else {
          this.selectedObject.setState(this.selectedObject.state + 12, 0);
        }
      } else if(input.up) {
        if (this.selectedObject.state == 2) {
          this.selectedObject.setState(this.selectedObject.state + 6, 0);
        } else {
          this.selectedObject.setState(this.selectedObject.state + 12, 0);
        }
      } else if(input.right) {
        if (this.selectedObject.state == 4) {
          this.selectedObject.setState(this.selectedObject.state + 6, 0);
        } else {
          this.selectedObject.setState(this.selectedObject.state + 12, 0);
        }
      } else if(input.left) {
        if (this.selectedObject.state == 1) {
          this.selectedObject.setState(this.selectedObject.state + 6, 0);
        } else {
          this.selectedObject.setState(this.selectedObject.state + 12, 0);
        }
      } else if(input.fire) {
        if (this.selectedObject.state == 5) {
          this.selectedObject.setState(this.selectedObject.state + 6, 0);
        } else {
          this.selectedObject.setState(this.selectedObject.state + 12, 0);
        }
      }
    }
  }

}
