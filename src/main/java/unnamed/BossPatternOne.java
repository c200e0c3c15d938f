/*
 * Drives a three-part enemy and its shadow through idle, attack, hit and dying animations. After a
 * countdown it appears at the screen centre. It then answers note counters in the host by
 * attacking, and the objects on layers 0 and 1 coordinate through host.slots so that a note is
 * cleared only after each living layer has reacted. collide switches it to the hit animation, and
 * a per-layer health cell in host.cells switches it to dying. stepsLeft is shared by all three
 * parts, so it counts the frame completions left across them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BossPatternOne extends Pattern {
	/**
	 * Counted down once per tick that is a multiple of 100; the parts stay hidden until it drops
	 * below zero.
	 */
	private int cooldown = 0;

	/**
	 * Dying budget: decremented for each part in state 4 on every tick that is a multiple of 600;
	 * once it is below zero those parts are hidden.
	 */
	private int hitsLeft = 60;

	/**
	 * How many times a layer-1 object defers while slot 0 is claimed before it claims slot 1
	 * itself; reset to 10 whenever a note is cleared.
	 */
	private int retryCount = 10;

	/**
	 * Lets a hit in state 3 write host.cells only once; cleared on each return to idle.
	 */
	private boolean flashing;

	/**
	 * Needs at least four sprites: the last one is the shadow and index 3 is used directly. Sprite
	 * direction comes from the first int, and kind and id go only to the base class.
	 */
	public BossPatternOne(Sprite[] sprites, int direction, int layer, int cooldown, int kind, int id) {
		super(sprites, kind, id);

		state = 1;
		this.cooldown = cooldown;
		// Every part but the shadow gets the same four animations, numbered 1 to 4 in the order
		// added, as update uses them: idle, attack, hit and a looping death.
		for (int i = 0; i < sprites.length - 1; i++) {
			sprites[i].visible = false;
			sprites[i].direction = direction;
			sprites[i].setDirection(sprites[i].direction);
			sprites[i].layer = layer;
			sprites[i].addFrame(new int[] { 0, 1, 2, 1 }, 480, false);
			sprites[i].addFrame(new int[] { 3, 4 }, 360, false);
			sprites[i].addFrame(new int[] { 5 }, 480, false);
			sprites[i].addFrame(new int[] { 6 }, 450, true); // die
			sprites[i].setState(1, direction);
		}
		sprites[3].addFrame(new int[] { 0 }, 0, true); // shadow
		sprites[3].setState(1, 0);
	}

	public final void update(ObjectScreen host, int tick) {
		// Appearance logic runs only on ticks that are multiples of 100.
		if (isMultipleOf(tick, 100)) {
			cooldown--;

			// First appearance: once cooldown has expired and the parts are hidden and not dying,
			// they are placed, shown and restarted in idle. x is half a sheet width left of centre
			// for direction 1 and right of it otherwise, so width 240 and mapWidth 80 give 80 or
			// 160. stepsLeft is the idle frame count times three parts.
			if (cooldown < 0 && sprites[1].state != 4 && !sprites[1].visible) {
				sprites[2].x = sprites[1].x = sprites[0].x = host.width / 2
						- (sprites[1].direction == 1 ? sprites[1].sheet.mapWidth / 2
								: -sprites[1].sheet.mapWidth / 2);
				sprites[2].y = sprites[1].y = sprites[0].y = host.height / 2 + sprites[1].sheet.mapHeight / 4;
				sprites[0].visible = sprites[1].visible = sprites[2].visible = true;
				stepsLeft = sprites[0].setState(1, 0) * (sprites.length - 1);
				sprites[1].setState(1, 0);
				sprites[2].setState(1, 0);

				// The shadow sits below the body by a sixth of the sheet height.
				sprites[3].x = sprites[0].x;
				sprites[3].y = sprites[0].y + (sprites[0].sheet.mapHeight / 6);
			} else if (sprites[1].direction == 1
					&& sprites[1].x != host.width / 2 - sprites[1].sheet.mapWidth / 2
					|| (sprites[1].direction != 1) && sprites[1].x != host.width / 2 + sprites[1].sheet.mapWidth / 2) {
				// The same placement is reapplied whenever sprite 1 has left its target x, so the
				// parts snap back to it.
				sprites[2].x = sprites[1].x = sprites[0].x = host.width / 2
						- (sprites[1].direction == 1 ? sprites[1].sheet.mapWidth / 2
								: -sprites[1].sheet.mapWidth / 2);
				sprites[2].y = sprites[1].y = sprites[0].y = host.height / 2 + sprites[1].sheet.mapHeight / 4;
				sprites[0].visible = sprites[1].visible = sprites[2].visible = true;
				stepsLeft = sprites[0].setState(1, 0) * (sprites.length - 1);
				sprites[1].setState(1, 0);
				sprites[2].setState(1, 0);

				sprites[3].x = sprites[0].x;
				sprites[3].y = sprites[0].y + (sprites[0].sheet.mapHeight / 6);
			}
		}

		// Only an idle object reacts, and only while host.cells[1][1][0] is positive; it acts on
		// the first note whose counter in host.counters[1] is -1.
		if (sprites[1].state == 1) {
			if (host.cells[1][1][0] > 0) {
				for (int i = 0; i < host.noteCount; i++) {
					if (host.counters[1][i] == -1) {
						if (host.soundsOn && i == 0) {
							host.playSound("uahc");
						}
						if (host.soundsOn) {
							host.playSound("swingc");
						}

						// Layer 0 claims slot 0 if its health cell (index 2) is positive, but
						// gives up this tick if slot 1 is already taken. Layer 1 defers while slot
						// 0 is claimed and retries remain, then claims slot 1 once slot 0 is
						// claimed or layer 0 has no health.
						if (sprites[1].layer == 0 && host.slots[0] == 0 && host.cells[2][1][0] > 0) {
							if (host.slots[1] != 0) { break; }
							host.slots[0] = 1;
						} else if (sprites[1].layer == 1 && host.slots[0] == 1
								&& host.slots[1] != 1 && retryCount > 0) {
							retryCount--;
							break;
						} else if (sprites[1].layer == 1 && (host.slots[0] == 1 || host.cells[2][1][0] <= 0)
								&& host.slots[1] != 1) {
							host.slots[1] = 1;
						}
						// The note is cleared, and the slots and retries reset, only when each
						// layer with positive health (cell index 2 for layer 0, 3 for layer 1) has
						// claimed its slot; with neither alive the counter stays at -1.
						if ((host.slots[0] == 1 && host.slots[1] == 1 && host.cells[2][1][0] > 0
								&& host.cells[3][1][0] > 0)
								|| (host.cells[2][1][0] <= 0 && host.cells[3][1][0] > 0
										&& host.slots[1] == 1)
								|| host.cells[3][1][0] <= 0 && host.cells[2][1][0] > 0
										&& host.slots[0] == 1) {
							host.counters[1][i] = 0;
							host.slots[0] = 0;
							host.slots[1] = 0;
							retryCount = 10;
						}
						
						// The attack starts whether or not the note was cleared.
						stepsLeft = sprites[0].setState(2, 0) * (sprites.length - 1);
						sprites[1].setState(2, 0);
						sprites[2].setState(2, 0);
						break;
					}
				}
			} 
		}

		// Returns to idle once the shared countdown reaches -3 while visible and not dying, or at
		// once when host.cells[1][1][0] runs out; this also re-arms the hit flag.
		if ((stepsLeft <= -3 && sprites[1].visible && sprites[1].state != 4) || host.cells[1][1][0] <= 0) {
			stepsLeft = sprites[0].setState(1, 0) * (sprites.length - 1);
			sprites[1].setState(1, 0);
			sprites[2].setState(1, 0);
			flashing = false;
		}
		if (stepsLeft >= 0) {
			// Each part advances its own animation, and every completed frame lowers the shared
			// stepsLeft, which is why it starts at frame count times three.
			for (int i = 0; i < sprites.length - 1; i++) {
				switch (sprites[i].state) {
				case 1:
					if (sprites[i].advance(1, 0, tick, true)) stepsLeft--;
					break;
				case 2:
					if (sprites[i].advance(2, 0, tick, false)) stepsLeft--;
					// Event 3 is sent while three frame completions remain in the attack.
					if (stepsLeft == 3) {
						host.dispatchEvent(this, 3);
					}
					break;
				case 3:
					if (sprites[i].advance(3, 0, tick, false)) stepsLeft--;
					// Writes 10 into host.cells[layer+2][2][0] once per hit, when three
					// completions remain.
					if (stepsLeft == 3 && !flashing) {
						flashing = true;
						host.cells[sprites[i].layer + 2][2][0] = 10;
					}
					break; 
				case 4:
					if (sprites[i].advance(4, 0, tick, true)) stepsLeft--;
					// On ticks that are multiples of 600, sprite 0 is hidden and each part in
					// state 4 uses up one of hitsLeft; once hitsLeft goes below zero, the part
					// being processed is hidden.
					if (isMultipleOf(tick, 600)) {
						hitsLeft--;
						if (sprites[0].visible) {
							sprites[0].visible = false;
						}
						if (hitsLeft < 0) {
							sprites[i].visible = false;
						}
					}
					break;
				}
			}
		}

		// Checked every tick: while this layer's health cell is zero or less, all parts are put
		// into the dying state and the shadow is hidden.
		if (host.cells[sprites[0].layer + 2][1][0] <= 0) {
			stepsLeft = sprites[0].setState(4, 0) * (sprites.length - 1); // die
			sprites[1].setState(4, 0);
			sprites[2].setState(4, 0);
			sprites[3].visible = false;
		}
	}

	public final int collide(Pattern pattern, int hit) {
		// Only hit type 2 matters. The object switches to its hit state and returns 1 when it is
		// visible and not already hit or dying, and the other object's sprite 0 is in state 5 or
		// faces the same direction as sprite 1. Any other case returns 0.
		if (hit == 2) {
			if (pattern.sprites[0].state == 5 && sprites[1].visible
					&& sprites[1].state != 3 && sprites[1].state != 4) {
				stepsLeft = sprites[0].setState(3, 0) * (sprites.length - 1);
				sprites[1].setState(3, 0);
				sprites[2].setState(3, 0);
				return 1;
			} else if (pattern.sprites[0].direction == sprites[1].direction && sprites[1].visible
					&& sprites[1].state != 3 && sprites[1].state != 4) {
				stepsLeft = sprites[0].setState(3, 0) * (sprites.length - 1);
				sprites[1].setState(3, 0);
				sprites[2].setState(3, 0);
				return 1;
			}
		}
		return 0;
	}

	public final boolean draw(ObjectScreen host, Graphics g, int sprite) {
		// Only the call for sprite 0 draws: first the shadow so it lies beneath, then the three
		// parts. Calls with other indices draw nothing but still return true.
		if (sprite == 0) {
			super.draw(host, g, sprites.length - 1);
			for (int i = 0; i < sprites.length - 1; i++) {
				super.draw(host, g, i);
			}
		}
		return true;
	}
}
