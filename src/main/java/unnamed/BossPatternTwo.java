/*
 * Runs a single-body character centred on the screen. It turns note events into one of four attack
 * animations, takes hits through collide, enters a rage animation and dies when
 * host.cells[1][1][0] runs out. sprites[0] is the body, sprites[1] an effect shown at the end of
 * each attack or hit, sprites[2] a rage effect above the body, and the last sprite the shadow.
 * Each effect has its own countdown field, while stepsLeft counts the body's frames. When both
 * layer health cells (indices 2 and 3) are empty, a timer flashes a red border and then changes
 * host.state.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class BossPatternTwo extends Pattern {

	/**
	 * Counts ticks that are multiples of 100 while both layer health cells are empty; any nonzero
	 * value stops note handling.
	 */
	private int idleTimer = 0;

	/**
	 * The kind of the last object that hit; state 6 uses it to pick the damage value.
	 */
	private int attackerKind = 0;

	/**
	 * Frames left for the rage effect; a negative value hides sprite 2.
	 */
	private int rageTimer = -1;

	/**
	 * Frames left for the attack effect; a negative value hides sprite 1.
	 */
	private int attackTimer = -1;

	/**
	 * Turns on the red border drawn by draw and keeps the timeout sound from repeating.
	 */
	private boolean flashing;

	public BossPatternTwo(Sprite[] sprites, int kind, int id) {
		super(sprites, kind, id);
		
		state = 1;

		// Body animations are numbered 1 to 8 in the order added, as update uses them: idle, four
		// attacks (2 to 5), hit, death, and the looping state 8 used for rage and the timeout.
		sprites[0].addFrame(new int[] { 0, 1, 2, 1 }, 300, false);
		sprites[0].addFrame(new int[] { 4, 5 }, 240, false);
		sprites[0].addFrame(new int[] { 6, 7 }, 240, false);
		sprites[0].addFrame(new int[] { 8, 9 }, 240, false);
		sprites[0].addFrame(new int[] { 10, 11 }, 240, false);
		sprites[0].addFrame(new int[] { 12 }, 360, false);
		sprites[0].addFrame(new int[] { 13 }, 360, false);
		sprites[0].addFrame(new int[] { 3 }, 600, true);
		sprites[0].advance(1, 0, 0, false);

		// Effect sprite: one frame per state 1 to 5, matching attack states 2 to 5 and the hit
		// state 6.
		sprites[1].addFrame(new int[] { 0 }, 30, false);
		sprites[1].addFrame(new int[] { 1 }, 30, false);
		sprites[1].addFrame(new int[] { 2 }, 30, false);
		sprites[1].addFrame(new int[] { 3 }, 30, false);
		sprites[1].addFrame(new int[] { 4 }, 30, true);
		sprites[1].advance(1, 0, 0, false);
		sprites[1].visible = false;

		sprites[2].addFrame(new int[] { 0, 1, 2, 3, 4, 5, 6 }, 300, true);
		sprites[2].advance(1, 0, 0, false);
		sprites[2].visible = false;

		// shadow
		sprites[3].addFrame(new int[] { 0 }, 0, true);
		sprites[3].advance(1, 0, 0, false);
	}

	public final void update(ObjectScreen host, int tick) {

		// Recentred only when sprite 0 is off centre. The effect shares that spot, the rage effect
		// sits a quarter of the sheet height higher, and the shadow sits lower by twice a seventh
		// of it, so mapHeight 70 puts the shadow 20 below centre.
		if (sprites[0].x != host.width / 2 || sprites[0].y != host.height / 2) {
			sprites[2].x = sprites[1].x = sprites[0].x = host.width / 2;
			sprites[2].y = sprites[1].y = sprites[0].y = host.height / 2;
			
			sprites[2].y = sprites[0].y - (sprites[0].sheet.mapHeight / 4);
			sprites[3].x = host.width / 2;
			sprites[3].y = host.height / 2 + ((sprites[0].sheet.mapHeight / 7) << 1);
		}

		// Notes are read only when the body is idle, the timeout has not begun and at least one
		// layer is alive. A note with counter 1 in host.counters[1] is consumed, and its kind in
		// host.counters[0] picks the attack. Kind 1 gives direction 1 and kind 4 direction -1,
		// both with state 3; kinds 2 and 3 turn round, with states 4 and 2; kind 5 keeps the
		// direction with state 5. Any other kind leaves the body idle, and the scan goes on.
		if (sprites[0].state == 1 && idleTimer == 0 && (host.cells[2][1][0] > 0 || host.cells[3][1][0] > 0)) {
			for (int i = 0; i < host.noteCount; i++) {

				if (host.counters[1][i] == 1) {
					host.counters[1][i] = 0;
					if (host.soundsOn && i == 0) {
						host.playSound("unk2c");
					}

					switch (host.counters[0][i]) {
					case 1:
						sprites[0].direction = 1;
						stepsLeft = sprites[0].setState(3, sprites[0].direction);
						break;
					case 2:
						sprites[0].direction = -sprites[0].direction;
						stepsLeft = sprites[0].setState(4, sprites[0].direction);
						break;
					case 3:
						sprites[0].direction = -sprites[0].direction;
						stepsLeft = sprites[0].setState(2, sprites[0].direction);
						break;
					case 4:
						sprites[0].direction = -1;
						stepsLeft = sprites[0].setState(3, sprites[0].direction);
						break;
					case 5:
						stepsLeft = sprites[0].setState(5, sprites[0].direction);
						break;
					default:
					}

					// Direction is forced to 1 when only the index-2 layer is alive and to -1 when
					// only index 3 is; setState has already run, but states 2 to 4 reapply the
					// direction on each tick.
					if (host.cells[2][1][0] > 0 && host.cells[3][1][0] <= 0) {
						sprites[0].direction = 1;
					} else if (host.cells[2][1][0] <= 0 && host.cells[3][1][0] > 0) {
						sprites[0].direction = -1;
					}
				}
				// Stops at the first note that started an attack.
				if (sprites[0].state != 1) {
					break;
				}
			}
		}
		// A body out of frames returns to idle, except after death, which stays in its looping
		// state 7.
		if (stepsLeft < 0 && sprites[0].state != 7) {
			stepsLeft = sprites[0].setState(1, sprites[0].direction);
		}
		if (stepsLeft >= 0) {
			switch (sprites[0].state) {
			case 1:
				if (sprites[0].advance(1, sprites[0].direction, tick, true)) stepsLeft--;
				break;
			case 2:
				sprites[0].setDirection(sprites[0].direction);
				if (sprites[0].advance(2, sprites[0].direction, tick, false)) stepsLeft--;
				// On the last frame, the effect plays the state one below the attack state for its
				// own frame count, and event 2 is sent; two frames earlier the slash sound plays.
				if (stepsLeft == 0) {
					sprites[1].visible = true;
					attackTimer = sprites[1].setState(1, sprites[0].direction);
					host.dispatchEvent(this, 2);
				} else if (host.soundsOn && stepsLeft == 2) {
					host.playSound("slashc");
				}
				break;
			case 3:
				sprites[0].setDirection(sprites[0].direction);
				if (sprites[0].advance(3, sprites[0].direction, tick, false)) stepsLeft--;
				if (stepsLeft == 0) {
					sprites[1].visible = true;
					attackTimer = sprites[1].setState(2, sprites[0].direction);
					host.dispatchEvent(this, 2);
				} else if (host.soundsOn && stepsLeft == 2) {
					host.playSound("slashc");
				}
				break;
			case 4:
				sprites[0].setDirection(sprites[0].direction);
				if (sprites[0].advance(4, sprites[0].direction, tick, false)) stepsLeft--;
				if (stepsLeft == 0) {
					sprites[1].visible = true;
					attackTimer = sprites[1].setState(3, sprites[0].direction);
					host.dispatchEvent(this, 2);
				} else if (host.soundsOn && stepsLeft == 2) {
					host.playSound("slashc");
				}
				break;
			case 5:
				if (sprites[0].advance(5, sprites[0].direction, tick, false)) stepsLeft--;
				if (stepsLeft == 0) {
					sprites[1].visible = true;
					attackTimer = sprites[1].setState(4, sprites[0].direction);
					host.dispatchEvent(this, 2);
				} else if (host.soundsOn && stepsLeft == 2) {
					host.playSound("slashc");
				}
				break;
			case 6:
				// Checked before advance so it sees the value before the decrement. attackerKind 10
				// gives 40, 9 gives 52, 7 gives 24, and anything else gives 18.
				if (stepsLeft == 1) {
					sprites[1].visible = true;
					attackTimer = sprites[1].setState(5, sprites[0].direction);
					host.cells[1][2][0] = attackerKind == 10 ? 40 : (attackerKind == 9 ? 52 : (attackerKind == 7 ? 24 : 18));
				}
				if (sprites[0].advance(6, sprites[0].direction, tick, false)) stepsLeft--;
				break;
			case 7:
				if (sprites[0].advance(7, sprites[0].direction, tick, true)) stepsLeft--;
				break;
			case 8:
				if (sprites[0].advance(8, sprites[0].direction, tick, false)) stepsLeft--;
				break;
			}
		}

		// The effect runs until its countdown drops below zero and is then hidden on the next
		// tick.
		if (attackTimer >= 0 && sprites[1].visible) {
			if (sprites[1].advance(sprites[1].state, sprites[1].direction, tick, false)) {
				attackTimer--;
			}
		} else if (attackTimer < 0) {
			sprites[1].visible = false;
		}

		// A value of 128 or more in host.cells[1][1][5] triggers rage: the cell is cleared, the
		// rage effect starts, and the body plays state 8 for three times its frame count.
		if (host.cells[1][1][5] >= 128) {
			host.cells[1][1][5] = 0;
			sprites[2].visible = true;
			rageTimer = sprites[2].setState(1, 0);
			stepsLeft = sprites[0].setState(8, sprites[0].direction) * 3;
			if (host.soundsOn) {
				host.playSound("ragec");
			}
		}

		if (rageTimer >= 0 && sprites[2].visible) {
			if (sprites[2].advance(1, sprites[0].direction, tick, false)) {
				rageTimer--;
			}
		} else if (rageTimer < 0) {
			sprites[2].visible = false;
		}

		// The state-7 guard makes death start only once. Its sound needs soundsOn, and the 180 ms
		// vibration needs vibrationOn; its failure is ignored.
		if (host.cells[1][1][0] <= 0 && sprites[0].state != 7) {
			stepsLeft = sprites[0].setState(7, sprites[0].direction); // die
			if (host.soundsOn) {
				SoundManager.loadSound(host, "deadc", 0);
				host.playSound("deadc");
			}
			if (host.vibrationOn) {
				try {
					Display.getDisplay(host.starter).vibrate(180);
				} catch (Exception e) {}
			}
		}

		// Timeout once both layer health cells are empty. At 10 the body enters state 8 with the
		// border and one sound, at 20 the border stops, and past 48 host.state becomes 7 when
		// layoutIndex is below 9, else 2. Each == test holds for a whole 100-tick span, so
		// setState repeats, while flashing keeps the sound to one play.
		if (host.cells[2][1][0] <= 0 && host.cells[3][1][0] <= 0) {
			if (isMultipleOf(tick, 100)) { 
				idleTimer++;
			}

			if (idleTimer == 10) {
				stepsLeft = sprites[0].setState(8, sprites[0].direction);
				if (host.soundsOn && !flashing) {
					host.playSound("unk2c");
				}
				flashing = true;
			} else if (idleTimer == 20) {
				flashing = false;
			} else if (idleTimer > 48) {
				host.state = (host.layoutIndex < 9 ? 7 : 2);
				idleTimer = 0;
			}
		}
	}

	public final int collide(Pattern pattern, int hit) {
		// Hit type 3 turns the body to the striker's direction and plays the hit state; it is
		// ignored once dying, and the method always returns 0.
		if (hit == 3 && sprites[0].state != 7) {
			sprites[0].direction = pattern.sprites[0].direction;
			stepsLeft = sprites[0].setState(6, sprites[0].direction);
			// The blow's damage depends on the kind of enemy that strikes.
			attackerKind = pattern.kind;
		}
		return 0;
	}

	public final boolean draw(ObjectScreen host, Graphics g, int sprite) {
		if (sprite == 0) {
			// Shadow first, then body and effects; only the call for sprite 0 draws sprites.
			super.draw(host, g, sprites.length - 1);
			for (int i = 0; i < sprites.length - 1; i++) {
				super.draw(host, g, i);
			}
		}

		// Drawn on every call, whatever the sprite index: four nested one-pixel red outlines, each
		// inset one pixel more, so with width 240 the innermost starts at 3 and is 233 wide.
		if (flashing) {
			g.setColor(255, 0, 0);
			for (int i = 0; i < 4; i++) {
				g.drawRect(i, i, host.width - 1 - (i << 1), host.height - 1 - (i << 1));
			}
		}

		return true;
	}
}
