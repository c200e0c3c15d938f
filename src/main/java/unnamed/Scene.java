package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of menus kept in `BaseCanvas.screen`. menuItems holds one text list per menu level, in
 * place once the constructor returns; menuLevel and optionIndex are 1-based.
 */
public abstract class Scene {
	public String[][] menuItems;

	public int menuLevel = 1;

	public int optionIndex = 1;

	public Scene(BaseCanvas host) {
		menuItems = loadTexts();
	}

	public abstract String[][] loadTexts();

	public abstract void selectOption(BaseCanvas host, int level, int option);

	public abstract void render(BaseCanvas host, Graphics g);

	public abstract void tick(BaseCanvas host, int deltaTime);

	public abstract void onEvent(BaseCanvas host, KeyState input);

	public abstract void enter(BaseCanvas host);

	public void exit(BaseCanvas host) {
	}
}
