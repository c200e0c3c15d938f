package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base for the objects of a stage. kind is the object's type number, which UnitFactory hands on,
 * and id its line in the level file; state, stepsLeft and hp are left for subclasses to drive.
 */
public abstract class Pattern {
	public void handleInput(ObjectScreen host, KeyState input) {}

	public Pattern(Sprite[] sprites, int kind, int id) {
		this.id = id;
		this.kind = kind;
		this.sprites = sprites;
	}

	public int state = 0;

	public int id;

	public int kind;

	public Sprite[] sprites;

	protected int stepsLeft;

	public int hp = 50;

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
