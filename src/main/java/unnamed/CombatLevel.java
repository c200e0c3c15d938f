package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The Suited enemy: drives five pieces, sprites 0 to 4, through states 1 to 4 in step, like
 * ComboController drives four. Piece 3 is the body that placement and hits are read from, and the
 * last sprite is the shadow, drawn behind them.
 */
public final class CombatLevel extends Pattern {
	private static final int BODY = 3;

	private int waitTimer;

	private int hideCount = 60;

	private int retryCount = 10;

	private boolean hitPending;

	public CombatLevel(Sprite[] sprites, int direction, int layer, int wait, int kind, int id) {
		super(sprites, kind, id);
		state = 1;
		waitTimer = wait;
		for (int i = 0; i < sprites.length - 1; i++) {
			sprites[i].visible = false;
			sprites[i].direction = direction;
			sprites[i].setDirection(direction);
			sprites[i].layer = layer;
			sprites[i].addFrame(new int[] { 0, 1, 2, 1 }, 480, false);
			sprites[i].addFrame(new int[] { 3, 4, 5 }, 360, false);
			sprites[i].addFrame(new int[] { 6 }, 480, false);
			sprites[i].addFrame(new int[] { 7 }, 450, true); // die
			sprites[i].setState(1, direction);
		}
		sprites[sprites.length - 1].addFrame(new int[] { 0 }, 0, true); // shadow
		sprites[sprites.length - 1].setState(1, 0);
	}

	private void setPieces(int state) {
		stepsLeft = sprites[0].setState(state, 0) * (sprites.length - 1);
		for (int i = 1; i < sprites.length - 1; i++) {
			sprites[i].setState(state, 0);
		}
	}

	public final void update(ObjectScreen host, int tick) {
		Sprite body = sprites[BODY];
		Sprite shadow = sprites[sprites.length - 1];
		int x = host.width / 2 - (body.direction == 1 ? body.sheet.mapWidth / 2 : -body.sheet.mapWidth / 2);
		// After the wait the pieces appear beside the centre, on the side of their direction, and
		// are put back there whenever they stand elsewhere.
		if (isMultipleOf(tick, 100)) {
			waitTimer--;
			if (waitTimer < 0 && !body.visible && body.state == 1 || body.visible && body.x != x) {
				for (int i = 0; i < sprites.length - 1; i++) {
					sprites[i].x = x;
					sprites[i].y = host.height / 2 + body.sheet.mapHeight / 5;
					sprites[i].visible = true;
				}
				setPieces(1);
				shadow.x = x;
				shadow.y = body.y + body.sheet.mapHeight / 7;
			}
		}
		// While idle and the hero is alive, a missed round (-1) makes this side swing, claiming
		// its slot as ComboController does.
		if (body.state == 1 && host.cells[1][1][0] > 0) {
			for (int i = 0; i < host.noteCount; i++) {
				if (host.counters[1][i] == -1) {
					if (host.soundsOn) {
						host.playSound("swingc");
					}
					if (body.layer == 0 && host.slots[0] == 0 && host.cells[2][1][0] > 0) {
						if (host.slots[1] != 0) {
							break;
						}
						host.slots[0] = 1;
					} else if (body.layer == 1 && host.slots[0] == 1 && host.slots[1] != 1 && retryCount > 0) {
						retryCount--;
						break;
					} else if (body.layer == 1 && (host.slots[0] == 1 || host.cells[2][1][0] <= 0) && host.slots[1] != 1) {
						host.slots[1] = 1;
					}
					if ((host.slots[0] == 1 && host.slots[1] == 1 && host.cells[2][1][0] > 0 && host.cells[3][1][0] > 0)
							|| (host.cells[2][1][0] <= 0 && host.cells[3][1][0] > 0 && host.slots[1] == 1)
							|| (host.cells[3][1][0] <= 0 && host.cells[2][1][0] > 0 && host.slots[0] == 1)) {
						host.counters[1][i] = 0;
						host.slots[0] = 0;
						host.slots[1] = 0;
						retryCount = 10;
					}
					setPieces(2);
					break;
				}
			}
		}
		if ((stepsLeft <= 0 && body.visible && body.state != 4) || host.cells[1][1][0] <= 0) {
			setPieces(1);
			hitPending = false;
		}
		if (stepsLeft >= 0) {
			for (int i = 0; i < sprites.length - 1; i++) {
				int state = sprites[i].state;
				if (sprites[i].advance(state, 0, tick, state != 3)) {
					stepsLeft--;
				}
				// The blow lands with one step of the swing left.
				if (state == 2 && stepsLeft == sprites.length - 1) {
					host.dispatchEvent(this, 3);
				} else if (state == 3 && stepsLeft == 0 && !hitPending) {
					hitPending = true;
					host.cells[body.layer + 2][2][0] = 6;
				} else if (state == 4 && isMultipleOf(tick, 600) && --hideCount < 0) {
					sprites[i].visible = false;
				}
			}
		}
		if (host.cells[body.layer + 2][1][0] <= 0) {
			setPieces(4); // die
			shadow.visible = false;
		}
	}

	public final int collide(Pattern pattern, int hit) {
		// A state-5 blow hits from any side, others only when they face this side's direction.
		Sprite body = sprites[BODY];
		if (hit == 2 && body.visible && body.state != 3 && body.state != 4
				&& (pattern.sprites[0].state == 5 || pattern.sprites[0].direction == body.direction)) {
			setPieces(3);
			return 1;
		}
		return 0;
	}

	public final boolean draw(ObjectScreen host, Graphics g, int sprite) {
		if (sprite == 0) {
			super.draw(host, g, sprites.length - 1);
			for (int i = 0; i < sprites.length - 1; i++) {
				super.draw(host, g, i);
			}
		}
		return true;
	}
}
