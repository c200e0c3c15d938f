package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts TStarter in MicroEmulator without a window, as a 240x320 phone with its record store in
 * memory, and plays it as a player would: keys, soft keys and taps.
 */
public final class Phone {
	public static MIDlet midlet;
	public static BaseCanvas game;

	public interface Check {
		boolean holds() throws Exception;
	}

	public static BaseCanvas start() throws Exception {
		Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system",
				"com.lanvilia.game.mainclasses.TStarter" });
		await("the canvas", () -> (midlet = MIDletBridge.getCurrentMIDlet()) != null
				&& (game = (BaseCanvas) Display.getDisplay(midlet).getCurrent()) != null);
		await("the title", () -> game.state == 1 && game.screen != null);
		return game;
	}

	/** Waits for a menu of the title screen to stand still, ready for keys. */
	public static void awaitMenu(int level) throws Exception {
		await("menu " + level, () -> game.state == 1 && game.screen != null && game.screen.menuLevel == level
				&& (Integer) field(game.screen, "offsetX") == 0 && (Integer) field(game.screen, "moveState") == 0);
	}

	public static void await(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 20000L;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(10L);
		}
	}

	/** Whether the check holds at some time within ms. */
	public static boolean within(long ms, Check check) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			if (check.holds()) {
				return true;
			}
			Thread.sleep(5L);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public static void pressCode(int code) throws Exception {
		holdCode(code, 120L);
	}

	public static void holdCode(int code, long ms) throws Exception {
		display().keyPressed(code);
		Thread.sleep(ms);
		display().keyReleased(code);
		Thread.sleep(120L);
	}

	/** Presses the key of a game action, such as Canvas.FIRE. */
	public static void press(int action) throws Exception {
		pressCode(game.getKeyCode(action));
	}

	public static void hold(int action, long ms) throws Exception {
		holdCode(game.getKeyCode(action), ms);
	}

	public static void softKey(int n) throws Exception {
		pressCode(n == 1 ? -6 : -7);
	}

	public static void tap(int x, int y, long holdMs) throws Exception {
		display().pointerPressed(x, y);
		Thread.sleep(holdMs);
		display().pointerReleased(x, y);
		Thread.sleep(60L);
	}

	/** The colours (0xRRGGBB) of a region of the canvas' screen buffer. */
	static int[] pixels(int x, int y, int w, int h) throws Exception {
		int[] rgb = new int[w * h];
		((Image) field(game, "offscreenBuffer")).getRGB(rgb, 0, w, x, y, w, h);
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] &= 0xffffff;
		}
		return rgb;
	}

	public static int pixel(int x, int y) throws Exception {
		return pixels(x, y, 1, 1)[0];
	}

	/** How many pixels of the screen have the colour. */
	public static int count(int colour) throws Exception {
		int n = 0;
		for (int rgb : pixels(0, 0, game.width, game.height)) {
			n += rgb == colour ? 1 : 0;
		}
		return n;
	}

	/** A field of the game's own objects, read as the tests need it. */
	public static Object field(Object of, String name) throws Exception {
		for (Class c = of.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(of);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Whether the player reaches the end of its media within ms: the sound was played. */
	public static boolean played(Player player, long ms) throws Exception {
		boolean[] ended = new boolean[1];
		player.addPlayerListener((p, event, data) -> ended[0] |= PlayerListener.END_OF_MEDIA.equals(event));
		return within(ms, () -> ended[0]);
	}

	public static String savedStage() {
		SaveStore store = new SaveStore("Tabuto");
		String stage = store.load("stage");
		store.close();
		return stage;
	}

	public static void saveStage(int stage) {
		SaveStore store = new SaveStore("Tabuto");
		store.save("stage", String.valueOf(stage));
		store.close();
	}

	public static final int FIRE = Canvas.FIRE, UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT,
			RIGHT = Canvas.RIGHT;
}
