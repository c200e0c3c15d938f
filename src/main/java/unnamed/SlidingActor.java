/*
 * A menu scene that slides out and back in when moving between menu levels, keeping the offsets
 * for drawing code to apply. startMove arms a slide, and tick animates it and switches menuLevel
 * midway. A level of 0 or less ends in exit, followed by re-entry or quitting the app.
 */
package unnamed;

public abstract class SlidingActor extends Scene {
	public SlidingActor(BaseCanvas host) {
		super(host);
		
		this.moveState = 0;
		moving = true;
		offsetX = 0;
		offsetY = 0;
	}
	private boolean moving;

	public int offsetX;

	public int offsetY;

	private int moveState;

	private int nextLevel = 1;

	private int nextOption = 1;

	/**
	 * Ignored while a slide runs. level becomes the next menuLevel; 0 re-enters and a negative
	 * level quits after sliding out.
	 */
	public final void startMove(int level, int basis) {
		if (moveState == 0) {
			nextOption = 1;
			nextLevel = level;
			moveState = 1;
		}
	}

	public void onEvent(BaseCanvas host, KeyState input) {
		// Keeps optionIndex within 1 and the length of the current menuLevel's text list.
		if (input.down && optionIndex < menuItems[menuLevel - 1].length) {
			optionIndex++;
		}
		if (input.up && optionIndex > 1) {
			optionIndex--;
		}
		if (input.fire || input.doubleFire) {
			selectOption(host, menuLevel, optionIndex);
		}
	}

	public void tick(BaseCanvas host, int deltaTime) {
		if (moving || moveState != 0) {
			switch (moveState) {
			case 1: // slide out left
				// Each step moves by a quarter of the current offset, but at least 3 pixels,
				// clamped at twice the width. With width 240 it goes 0, -3, -6, reaches -50 after
				// -40, and stops at -480.
				offsetX = Math.max(-host.width << 1, offsetX + Math.min(-3, offsetX / 4));
				if (offsetX == -host.width << 1) {
					if (nextLevel <= 0) {
						moveState = 0;
						moving = false;
					} else {
						menuLevel = nextLevel;
						moveState = 3;
						optionIndex = nextOption;
						moving = true;
					}
				}
				break;
			case 2: // slide out up
				offsetY = Math.max(-host.height << 1, offsetY + Math.min(-3, offsetY / 4));
				if (offsetY == -host.height << 1) {
					if (nextLevel <= 0) {
						moveState = 0;
						moving = false;
					} else {
						menuLevel = nextLevel;
						moveState = 4;
						optionIndex = nextOption;
						moving = true;
					}
				}
				break;
			case 3: // slide in
				// Closes a quarter of the remaining distance, but at least 3 pixels: -480, -360,
				// -270 and so on to 0.
				offsetX = Math.min(0, offsetX + Math.max(3, -offsetX / 4));
				if (offsetX == 0) {
					moveState = 0;
					moving = true;
				}
				break;
			case 4: // slide in
				offsetY = Math.min(0, offsetY + Math.max(3, -offsetY / 4));
				if (offsetY == 0) {
					moveState = 0;
					moving = true;
				}
				break;
			}

			// Runs once after a slide-out with no next level, since moving is then false and later
			// ticks skip.
			if (moveState == 0 && nextLevel <= 0) {
				exit(host);
				if (nextLevel == 0) {
					enter(host);
				} else {
					host.starter.quitApp();
				}
			}
		}
	}
}
