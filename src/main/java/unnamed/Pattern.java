package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for boss patterns. The axis argument is stored as startY, and state, stepsLeft and hitRange
 * are left for subclasses to drive.
 */
public abstract class Pattern {
	public void handleInput(ObjectScreen host, KeyState input) {}

	public Pattern(Sprite[] sprites, int axis, int direction) {
		this.direction = direction;
		this.startY = axis;
		this.sprites = sprites;
	}

	public int state = 0;

	public int direction;

	public int startY;

	public Sprite[] sprites;

	protected int stepsLeft;

	public int hitRange = 50;

	public abstract void update(ObjectScreen host, int tick);

	/**
	 * Throws ArithmeticException when of is zero.
	 */
	protected static boolean isMultipleOf(int value, int of) {
		if (value % of == 0) {
			return true;
		} else {
			return false;
		}
	}

	public abstract int collide(Pattern other, int hit);

	public boolean draw(ObjectScreen host, Graphics g, int sprite) {
		return sprites[sprite].draw(host, g);
	}

	
}
