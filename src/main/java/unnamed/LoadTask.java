package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The loading panel of states 3 and 4. The loader sets `total` and calls `advance` once per step;
 * `finish` starts play.
 */
public abstract class LoadTask {
	public int kind;

	public int progress = 0;

	public int total = 0;

	public LoadTask(BaseCanvas canvas, int type) {
		kind = type;
		init();
	}

	public abstract void init();

	public abstract void update(int delta);

	public abstract void render(BaseCanvas canvas, Graphics g, int layoutIndex);

	public abstract void onEvent(BaseCanvas canvas, KeyState keys);

	public abstract void advance(BaseCanvas canvas);

	protected void finish(BaseCanvas canvas) {
		canvas.state = 5;
	}
}
