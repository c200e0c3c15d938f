package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One figure drawn from a SpriteSheet, with (x, y) at its centre. Animations are numbered from 1 in
 * the order they are added, and each names frames of the sheet's table.
 */
public final class Sprite {
	public int x;

	public int y;

	public boolean visible = true;

	// Which side the figure faces: 1 or -1; a figure starts at 1.
	public int direction = 1;

	public int layer;

	public int state = 0;

	public SpriteSheet sheet;

	private Vector animations = new Vector();

	private Vector durations = new Vector();

	private int frame = 0;

	private int transform = 0;

	private int stepTick = -1;

	/**
	 * columns and rows tell the grid the art was cut from, and the last two numbers are 0 in every
	 * caller; the .sif file lists the frames itself, so only the place is kept.
	 */
	public Sprite(BaseCanvas canvas, String path, int columns, int rows, int x, int y, int spare1, int spare2) {
		this.sheet = new SpriteSheet(canvas, path);
		this.x = x;
		this.y = y;
	}

	/**
	 * Adds the next animation: frames shown ms apart (0 steps on every call). last marks the final
	 * one of a list and changes nothing.
	 */
	public void addFrame(int[] frames, int ms, boolean last) {
		animations.addElement(frames);
		durations.addElement(new Integer(ms));
	}

	/**
	 * Starts animation `state` at its first frame and returns its frame count. A direction of 0
	 * keeps the facing.
	 */
	public int setState(int state, int direction) {
		this.state = state;
		this.frame = 0;
		this.stepTick = -1;
		if (direction != 0) {
			setDirection(direction);
		}
		return ((int[]) animations.elementAt(state - 1)).length;
	}

	/**
	 * -1 draws the frames mirrored.
	 */
	public void setDirection(int direction) {
		transform = direction < 0 ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : 0;
	}

	/**
	 * Returns true when a frame step is done: tick (BaseCanvas's 30-per-pass counter) has moved on by
	 * the animation's duration since the last step, or since the first call in this state. After
	 * the last frame it starts again when loop is set and holds otherwise. Another state is
	 * started first.
	 */
	public boolean advance(int state, int direction, int tick, boolean loop) {
		if (state != this.state) {
			setState(state, direction);
			return false;
		}
		// The counter wraps to 0, which starts the timing again.
		if (stepTick < 0 || tick < stepTick) {
			stepTick = tick;
			return false;
		}
		if (tick - stepTick < ((Integer) durations.elementAt(state - 1)).intValue()) {
			return false;
		}
		stepTick = tick;
		if (frame < ((int[]) animations.elementAt(state - 1)).length - 1) {
			frame++;
		} else if (loop) {
			frame = 0;
		}
		return true;
	}

	/**
	 * A table row holds the frame's x, y, width and height in the image, then its offset from the
	 * centre, mirrored with the frame.
	 */
	public boolean draw(BaseCanvas canvas, Graphics g) {
		if (!visible || state < 1) {
			return false;
		}
		int[] tile = sheet.tiles[((int[]) animations.elementAt(state - 1))[frame]];
		g.drawRegion(sheet.image, tile[0], tile[1], tile[2], tile[3], transform, x + (transform == 0 ? tile[4] : -tile[4]), y + tile[5],
				Graphics.HCENTER | Graphics.VCENTER);
		return true;
	}
}
