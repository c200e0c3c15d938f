/*
 * Drives a game on a GameCanvas through a numbered state and two cooperating loops. On each pass
 * of about 30 ms, the game loop reads key bits, or maps a held touch onto them. It fills one
 * shared KeyState, calls handleInput and updateState, then sets renderPending to 1. The render
 * loop draws that frame with renderState, adds touch controls, flushes and resets renderPending.
 * States 1, 2 and 3/4 each build their handler lazily after clearCache; other states go to the
 * abstract hooks, and state 10 stops both loops.
 */
package unnamed;

import bbs.framework.starter.BBSStarter;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public abstract class BaseCanvas extends GameCanvas
{
	public boolean vibrationOn = false;
	public boolean musicOn = false;
	public boolean soundsOn = false;
	/**
	 * True when no key was down on the previous game pass, because it is updated only after
	 * handleInput. The stage, menu and panel get input only while it is true, so a held key
	 * reaches them once, and only then can fire turn into doubleFire.
	 */
	public boolean repeatAllowed = true;

	private boolean pointerHeld = false;
	private boolean pointerWasHeld = false;
	public boolean pointerTapped = false;

	public int layoutIndex = 1;
	/**
	 * Handshake between the loops: 1 means a game pass has finished and its frame awaits drawing,
	 * 0 means the render loop has flushed it.
	 */
	public int renderPending = 0;
	public int width;
	public int height;
	/**
	 * 1 runs the stage, 2 the menu, 3 and 4 the panel, 0 nothing, and other values the abstract
	 * hooks; pause swaps 5 for 6 and resume restores it, and 10 ends both loops.
	 */
	public int state = 0;
	private int savedState = 0;
	private int keyStates = 0;
	private int pointerX = 0;
	private int pointerY = 0;
	public long now = System.currentTimeMillis();
	private long lastTouchTime = 0L;
	private long lastKeyTime = 0L;
	private String[] resourceNames;
	/**
	 * Keyed by resource name, it holds Image objects from loadImage and BitmapFont objects from
	 * getFont alike, so clearCache drops both.
	 */
	public Hashtable imageCache = new Hashtable();
	private KeyState keys = new KeyState();
	public TileMap tileMap;
	protected Scene screen;
	protected LoadTask panel;
	protected StateHandler menu;
	private Graphics graphics;
	public BBSStarter starter;
	private Vector loops = new Vector();
	public int nextMenuLevel = 1;
	public int noteCount = 1;

	public int [] slots = new int [2];
	public int [][] counters = new int [2][7];
	public int [][][] cells = new int [4][3][6];

	public BaseCanvas(BBSStarter starter)
	{
		// Passing true stops keyPressed calls for game-action keys, which the game loop reads
		// through getKeyStates instead; soft keys still reach keyPressed.
		super(true);

		this.starter = starter;
	}

	public final void init()
	{
		resourceNames = getResourceNames();
		// This first call stores the size, where the host has not already, and fetches `graphics`
		// before any loop draws.
		sizeChanged(getWidth(), getHeight());

		loops.addElement(new LoopThread(this, LoopThread.MODE_RENDER));
		loops.addElement(new LoopThread(this, LoopThread.MODE_GAME));
		loops.addElement(new LoopThread(this, LoopThread.MODE_SOUND));
		state = 1;
	}

	protected final void sizeChanged(int width, int height)
	{
		// `graphics` is fetched on the first call, even before the canvas has its size, and reused
		// afterwards.
		if (this.width != width || this.height != height)
		{
			this.width = width;
			this.height = height;

			if (tileMap != null)
			{
				tileMap.resize(this);
			}
		}

		if (graphics == null)
		{
			graphics = getGraphics();
		}
	}

	public final void playSound(String name)
	{
		if (soundsOn || musicOn)
		{
			SoundManager.markSound(this, name);

			return;
		}
	}

	public final Image loadImage(String name)
	{
		Image image = null;
		if (imageCache.containsKey(name))
		{
			image = (Image) imageCache.get(name);
		}

		// On a miss the image is read from "/res/" plus the name. A failed load is swallowed: null
		// is returned and nothing is cached, so the next call tries again.
		if (image == null)
		{
			try
			{
				image = Image.createImage("/res/" + name);

				imageCache.put(name, image);

				System.gc();
			}
			catch (Exception ex)
			{
			}
		}

		return image;
	}

	public final void clearCache()
	{
		SoundManager.stopAllSounds();

		if (tileMap != null)
		{
			tileMap.unload();
			tileMap = null;
		}

		imageCache.clear();

		System.gc();
	}

	/**
	 * index is 1-based, so index 4 reads resourceNames[3]. The font is built on first use and
	 * cached under its name, so after clearCache or unloadFont it is rebuilt.
	 */
	public final BitmapFont getFont(int index)
	{
		if (!imageCache.containsKey(resourceNames[index - 1]))
		{
			imageCache.put(resourceNames[index - 1], new BitmapFont(this, resourceNames[index - 1]));
		}

		return (BitmapFont) imageCache.get(resourceNames[index - 1]);
	}

	public final void unloadFont(int index)
	{
		if (imageCache.containsKey(resourceNames[index - 1]))
		{
			imageCache.remove(resourceNames[index - 1]);
		}
	}

	public final void loadFont(int index)
	{
		if (!imageCache.containsKey(resourceNames[index - 1]))
		{
			imageCache.put(resourceNames[index - 1], new BitmapFont(this, resourceNames[index - 1]));
		}
	}

	/**
	 * Walks the text twice, first summing advances for the anchor, then drawing. Each advance is
	 * 70% of the glyph width, so a 10 px glyph moves x by 7 and glyphs overlap. Characters missing
	 * from charSet take no space; a null or empty text draws nothing but still loads the font.
	 */
	public final void drawText(Graphics graphics, int x, int y, String text, char[] chars, int fontIndex, int anchor)
	{
		int charCount = 0;
		char character = 0;

		BitmapFont font = getFont(fontIndex);

		if (text != null)
		{
			charCount = text.length();
		}

		if (charCount > 0)
		{
			int metricsIndex;
			int textWidth = 0;
			for (int i = 1; i <= charCount; i++)
			{
				if (text != null)
				{
					character = text.charAt(i - 1);
				}

				if ((metricsIndex = font.charSet.indexOf(character)) != -1)
				{
					textWidth += font.glyphMetrics[metricsIndex][2] * 7 / 10;
				}
			}

			// HCENTER shifts x left by half the sum and RIGHT by all of it; other anchors keep x
			// as the left edge. Three 10 px glyphs sum to 21, so HCENTER at 120 starts at 110.
			switch (anchor)
			{
				case Graphics.HCENTER:
					x -= textWidth / 2;

					break;

				case Graphics.RIGHT:
					x -= textWidth;

					break;
			}

			for (int i = 1; i <= charCount; i++)
			{
				if (text != null)
				{
					character = text.charAt(i - 1);
				}

				if ((metricsIndex = font.charSet.indexOf(character)) != -1)
				{
					int[] metrics = font.glyphMetrics[metricsIndex];

					// Glyphs more than one glyph size outside the canvas are skipped, yet x still
					// advances past them.
					if (x > -metrics[2] && x < width + metrics[2] && y > -metrics[3] && y < height + metrics[3])
					{
						graphics.drawRegion(font.atlasImage, metrics[0], metrics[1], metrics[2], metrics[3], 0, x, y, 0);
					}

					x += metrics[2] * 7 / 10;
				}
			}
		}
	}

	public static boolean everyNth(long index, int interval)
	{
		if (index % interval == 0)
		{
			return true;
		}

		return false;
	}

	public final void hideNotify()
	{
		pause();
	}

	public final void showNotify()
	{
		resume();
	}

	/**
	 * Only state 5 is saved and replaced by 6. State 1 just turns the music off, and other states are
	 * left as they are.
	 */
	public final void pause()
	{
		if (state == 5)
		{
			savedState = state;
			state = 6;

			return;
		}

		if (state == 1)
		{
			musicOn = false;
			SoundManager.stopAllSounds();
		}
	}

	public final void resume()
	{
		if (state == 6)
		{
			state = savedState;
		}
	}

	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);

			return;
		}
		catch (Exception exception)
		{
		}
	}

	protected final void pointerPressed(int x, int y)
	{
		pointerX = x;
		pointerY = y;
		pointerHeld = true;
		pointerTapped = true;
		lastTouchTime = now;
	}

	protected final void pointerReleased(int x, int y)
	{
		pointerHeld = false;
		lastTouchTime = now;
	}

	protected final void pointerDragged(int x, int y)
	{
		pointerX = x;
		pointerY = y;
		lastTouchTime = now;
	}

	public final void runRenderLoop()
	{
		while (state != 10)
		{
			if (renderPending == 1)
			{
				renderState(graphics);

				// on-screen touch controls, shown for 5 seconds after the last touch
				if (pointerTapped && now - lastTouchTime < 5000L)
				{
					// dpadSize is a sixth of the smaller side: on 240x320 it is 40, giving a
					// square at x 40..80, y 240..280, and arrowheads around x 140..180, y
					// 240..280, matching the touch regions in runGameLoop.
					int dpadSize = Math.min(width / 6, height / 6);
					graphics.setColor(200, 200, 100);
					graphics.drawRect(
						dpadSize,
						height - dpadSize * 2,
						dpadSize,
						dpadSize
					);
					graphics.drawRect(
						dpadSize + 2,
						height - dpadSize * 2 + 2,
						dpadSize - 4,
						dpadSize - 4
					);

					graphics.fillTriangle(
						width - dpadSize * 5 / 2,
						height - dpadSize * 2,
						width - dpadSize * 3 / 2,
						height - dpadSize * 2,
						width - dpadSize * 2,
						height - dpadSize * 2 - dpadSize / 4
					);
					graphics.fillTriangle(
						width - dpadSize * 5 / 2,
						height - dpadSize * 2,
						width - dpadSize * 5 / 2,
						height - dpadSize,
						width - dpadSize * 5 / 2 - dpadSize / 4,
						height - dpadSize * 3 / 2
					);
					graphics.fillTriangle(
						width - dpadSize * 5 / 2,
						height - dpadSize,
						width - dpadSize * 3 / 2,
						height - dpadSize,
						width - dpadSize * 2,
						height - dpadSize + dpadSize / 4
					);
					graphics.fillTriangle(
						width - dpadSize * 3 / 2,
						height - dpadSize * 2,
						width - dpadSize * 3 / 2,
						height - dpadSize,
						width - dpadSize * 3 / 2 + dpadSize / 4,
						height - dpadSize * 3 / 2
					);
				}

				flushGraphics();
				renderPending = 0;
			}

			now = System.currentTimeMillis();
			sleep(5L);
		}
	}

	public final void runGameLoop()
	{
		long lastFrame = now;
		int delta = 0;

		while (state != 10)
		{
			// A pass waits until the last pass's frame is drawn, so that it never clears what the
			// render loop is still drawing (the stage's tile map, the menu's texts).
			while (renderPending == 1 && state != 10)
			{
				sleep(1L);
			}

			keyStates = getKeyStates();
			if (pointerHeld)
			{
				// With 240x320 (size 40): right when x >= 180 and y > 180; left when 80 < x <= 140
				// and y > 180; down when x > 80 and y >= 280; up when x > 80 and 180 < y <= 240;
				// fire in 140..180, 240..280; GAME_A in 40..80, 240..280. Regions overlap, so 190,
				// 290 gives right and down; the bits are distinct, so += acts as OR.
				int w = width, h = height;
				int x = pointerX, y = pointerY;

				int size = Math.min(w / 6, h / 6);
				int localKeyStates = 0;
				if (x >= w - size * 3 / 2 && y > h - size * 7 / 2)
				{
					localKeyStates += RIGHT_PRESSED;
				}
				if (x <= w - size * 5 / 2 && x > w - size * 4 && y > h - size * 7 / 2)
				{
					localKeyStates += LEFT_PRESSED;
				}
				if (x > w - size * 4 && y >= h - size)
				{
					localKeyStates += DOWN_PRESSED;
				}
				if (x > w - size * 4 && y <= h - size * 2 && y > h - size * 7 / 2)
				{
					localKeyStates += UP_PRESSED;
				}
				if (x > w - size * 5 / 2 && x < w - size * 3 / 2 && y > h - size * 2 && y < h - size)
				{
					localKeyStates += FIRE_PRESSED;
				}
				if (x > size && x < size * 2 && y > h - size * 2 && y < h - size)
				{
					localKeyStates += GAME_A_PRESSED;
				}

				keyStates = localKeyStates;
			}
			else
			{
				pointerWasHeld = false;
			}

			// KeyState is cleared and refilled only on passes with a key down; on other passes
			// handleInput is skipped and its fields keep their last values.
			if (keyStates != 0)
			{
				keys.up = false;
				keys.down = false;
				keys.left = false;
				keys.right = false;
				keys.fire = false;
				keys.doubleFire = false;
				keys.pressed = true;

				if ((keyStates & LEFT_PRESSED) != 0)
				{
					keys.left = true;
				}

				if ((keyStates & RIGHT_PRESSED) != 0)
				{
					keys.right = true;
				}

				if ((keyStates & UP_PRESSED) != 0)
				{
					keys.up = true;
				}

				if ((keyStates & DOWN_PRESSED) != 0)
				{
					keys.down = true;
				}

				if ((keyStates & FIRE_PRESSED) != 0)
				{
					keys.fire = true;
				}

				// Fire becomes doubleFire when it is a new press within 240 ms of the last pass
				// with fire down. lastKeyTime moves on every held pass, so a release at 1000 and
				// re-press at 1200 gives doubleFire.
				if (keys.fire)
				{
					if (repeatAllowed && now - lastKeyTime < 240L)
					{
						keys.doubleFire = true;
						keys.fire = false;
					}

					lastKeyTime = now;
				}

				handleInput(keys, delta);
			}

			updateState(delta);

			renderPending = 1;
			if (keyStates == 0)
			{
				repeatAllowed = true;
			}
			else
			{
				repeatAllowed = false;
			}

			// delta counts passes in 30 ms steps rather than measured time: 0, 30, 60 up to
			// 120000, then wraps to 0; a multiple of 600 comes every 20th pass.
			delta += 30;
			if (delta > 120000)
			{
				delta = 0;
			}

			now = System.currentTimeMillis();

			// Elapsed time is measured from the end of the previous pass's sleep, so a pass takes
			// 30 ms in all.
			long sleep = Math.max(30L - (now - lastFrame), 0L);
			lastFrame = now + sleep;

			if (sleep > 0L)
			{
				sleep(sleep);
			}
		}
	}

	public void paintRegion(Graphics graphics, int index, int count)
	{
	}

	public void paintBackground(Graphics graphics, int index)
	{
	}

	protected void onSoftKey(int index)
	{
	}

	/**
	 * A key whose lowercased name starts with "soft" sends its last character as a digit, so
	 * "Soft1" gives 1. Otherwise the listed codes select soft key 2 or 1, and other keys are
	 * ignored.
	 */
	protected void keyPressed(int keyCode)
	{
		String keyName;
		if ((keyName = getKeyName(keyCode).toLowerCase()).startsWith("soft"))
		{
			onSoftKey(keyName.charAt(keyName.length() - 1) - 48);

			return;
		}

		switch (keyCode)
		{
			case -203:
			case -22:
			case -12:
			case -7:
			case 22:
			case 106:
				onSoftKey(2);

				break;

			case -202:
			case -21:
			case -11:
			case -6:
			case 21:
			case 105:
				onSoftKey(1);

				return;

			default:
				break;
		}
	}

	/**
	 * States 1 to 4 build their handler on the first pass where it is null, after clearCache, and
	 * drive it on later passes; the building pass does not tick it. Entering the menu nulls the
	 * stage and entering a panel nulls both, so returning there rebuilds them.
	 */
	protected void updateState(int delta)
	{
		if (state == 0)
		{
		}
		else if (state == 1)
		{
			if (screen != null)
			{
				screen.tick(this, delta);

				return;
			}

			clearCache();
			screen = createStage();
			// The new stage opens at menu level `nextMenuLevel`, which then falls back to 1.
			screen.menuLevel = nextMenuLevel;
			nextMenuLevel = 1;
		}
		else if (state == 2)
		{
			if (menu != null)
			{
				menu.onTick(this, delta);

				return;
			}

			screen = null;
			clearCache();
			menu = createMenu();
		}
		else if (state == 3 || state == 4)
		{
			if (panel != null)
			{
				panel.update(delta);

				return;
			}

			screen = null;
			menu = null;
			clearCache();
			panel = createPanel();
			prepareState();
		}
		else
		{
			if (panel != null)
			{
				screen = null;
				menu = null;
				panel = null;
			}

			tick(delta);
		}
	}

	protected void renderState(Graphics graphics)
	{
		if (state == 0)
		{
		}
		else if (state == 1)
		{
			if (screen != null)
			{
				screen.render(this, graphics);

				return;
			}
		}
		else if (state == 2)
		{
			if (menu != null)
			{
				menu.render(this, graphics);

				return;
			}
		}
		else if (state == 3 || state == 4)
		{
			if (panel != null)
			{
				panel.render(this, graphics, layoutIndex);

				return;
			}
		}
		else
		{
			paintState(graphics);
		}
	}

	/**
	 * Stage, menu and panel receive only the first pass of a press; other states get handleKeys on
	 * every pass with a key down, held keys included.
	 */
	public void handleInput(KeyState keys, int delta)
	{
		if (state == 0)
		{
		}
		else if (state == 1)
		{
			if (screen != null && repeatAllowed)
			{
				screen.onEvent(this, keys);

				return;
			}
		}
		else if (state == 2)
		{
			if (menu != null && repeatAllowed)
			{
				menu.handleInput(this, keys);

				return;
			}
		}
		else if (state == 3 || state == 4)
		{
			if (panel != null && repeatAllowed)
			{
				panel.onEvent(this, keys);

				return;
			}
		}
		else
		{
			handleKeys(keys, delta);
		}
	}

	public abstract String[] getResourceNames();

	public abstract Scene createStage();

	public abstract LoadTask createPanel();

	public abstract StateHandler createMenu();

	public abstract void prepareState();

	public abstract void paintState(Graphics graphics);

	public abstract void tick(int delta);

	public abstract void handleKeys(KeyState keys, int delta);
}
