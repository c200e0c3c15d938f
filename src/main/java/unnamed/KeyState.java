package unnamed;

/**
 * The keys held in one frame, rebuilt by `BaseCanvas.runGameLoop` on every frame with a key down.
 * The note keys of a round are left, up, down, right (directions 1 to 4) and fire (5).
 */
public final class KeyState {
	public boolean up;
	public boolean down;
	public boolean left;
	public boolean right;
	public boolean fire;
	// Fire pressed again within 240 ms of the last frame it was held.
	public boolean doubleFire;
	// Any key is down; set with the other flags, so it holds while `handleKeys` runs.
	public boolean pressed;
}
