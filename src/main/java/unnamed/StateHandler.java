package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class StateHandler {
	public abstract void handleInput(GameEngine engine, KeyState input);
	
	public abstract void onTick(GameEngine engine, int deltaTime);
	
	public abstract void render(GameEngine engine, Graphics g);
	
	public StateHandler(GameEngine host) {
		// Constructing any handler sets the host state to 2.
		host.state = 2;                                                         // next state
	}
	
}
