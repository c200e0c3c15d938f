package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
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
		midlet = MIDletBridge.getCurrentMIDlet();
		game = (BaseCanvas) Display.getDisplay(midlet).getCurrent();
		await("the title", () -> game.state == 1 && game.screen != null);
		return game;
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
		display().keyPressed(code);
		Thread.sleep(120L);
		display().keyReleased(code);
		Thread.sleep(120L);
	}

	/** Presses the key of a game action, such as Canvas.FIRE. */
	public static void press(int action) throws Exception {
		pressCode(game.getKeyCode(action));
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

	/** The colour (0xRRGGBB) of a pixel of the canvas' screen buffer. */
	public static int pixel(int x, int y) throws Exception {
		Field f = GameCanvas.class.getDeclaredField("offscreenBuffer");
		f.setAccessible(true);
		int[] rgb = new int[1];
		((Image) f.get(game)).getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	public static final int FIRE = Canvas.FIRE, UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT,
			RIGHT = Canvas.RIGHT;
}
