/*
 * Abstract handler for one host state, with input, tick and render hooks; constructing one sets
 * host.state to 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class StateHandler {
	public abstract void handleInput(BaseCanvas engine, KeyState input);
	
	public abstract void onTick(BaseCanvas engine, int deltaTime);
	
	public abstract void render(BaseCanvas engine, Graphics g);
	
	public StateHandler(BaseCanvas host) {
		host.state = 2;                                                         // next state
	}
	
}
