package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Starts TStarter in MicroEmulator without a window, as a 240x320 phone with its record store in
 * memory, and plays it as a player would: keys, soft keys and taps.
 */
public final class Phone {
	public static final int FIRE = Canvas.FIRE, UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT,
			RIGHT = Canvas.RIGHT;

	public static MIDlet midlet;
	public static BaseCanvas game;

	public interface Check {
		boolean holds() throws Exception;
	}

	public static BaseCanvas start() throws Exception {
		return start(240, 320);
	}

	public static BaseCanvas start(int width, int height) throws Exception {
		Headless.main(new String[] { "--resizableDevice", String.valueOf(width), String.valueOf(height), "--rms", "memory",
				"--appclassloader", "system", "com.lanvilia.game.mainclasses.TStarter" });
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

	/** Waits for the story screen to have ticked once: it takes keys only from then on. */
	public static void awaitStory() throws Exception {
		await("the story", () -> game.state == 2 && game.menu != null && field(game.menu, "storyImages") != null);
	}

	/** Waits for the map to have taken over from the screen before it: it takes keys from then. */
	public static void awaitMap() throws Exception {
		await("the map", () -> game.state == 11 && game.screen == null && game.menu == null && game.panel == null
				&& ((ObjectScreen) game).objects == null);
	}

	public static void await(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 60000L;
		while (!check.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " in state " + game.state);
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

	/** Holds a key for ms, once the game has seen the last key go up: it takes a key once a press. */
	public static void holdCode(int code, long ms) throws Exception {
		await("the keys up", () -> game.repeatAllowed);
		display().keyPressed(code);
		Thread.sleep(ms);
		display().keyReleased(code);
		Thread.sleep(120L);
	}

	/** Presses the key until the check holds: a press while the loop is busy may pass unseen. */
	public static void pressUntil(int action, String what, Check check) throws Exception {
		for (int i = 0; i < 20 && !check.holds(); i++) {
			press(action);
		}
		await(what, check);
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

	/** From the title to the main menu, and New Game there: the story. */
	public static void newGame() throws Exception {
		press(FIRE);
		awaitMenu(2);
		newGameFromMenu();
	}

	public static void newGameFromMenu() throws Exception {
		press(FIRE);
		awaitStory();
	}

	/** From the title through New Game, the story, the map and the loading screen into play. */
	public static void playStageOne() throws Exception {
		newGame();
		storyToPlay();
	}

	public static void storyToPlay() throws Exception {
		press(FIRE);
		awaitMap();
		playFromMap();
	}

	/** From the main menu: Music On, loaded. */
	public static void musicOn() throws Exception {
		press(DOWN);
		press(FIRE);
		awaitMenu(3);
		press(DOWN);
		press(FIRE);
		await("War loaded", () -> sounds().containsKey("War"));
	}

	/** A key on the map loads its stage, and fire starts play. */
	public static void playFromMap() throws Exception {
		press(FIRE);
		await("the loaded stage", () -> game.state == 4);
		pressUntil(FIRE, "play", () -> game.state == 5);
	}

	/** As if the stage had been reached: saves it, and Menu then Continue open its map. */
	public static void continueAt(int stage) throws Exception {
		saveStage(stage);
		softKey(2);
		awaitMenu(2);
		press(FIRE);
		awaitMap();
		assertEquals(stage, game.layoutIndex);
	}

	static final int[] NOTE_KEYS = { 0, LEFT, UP, DOWN, RIGHT, FIRE };

	/** The stage's objects in level-file order: hero, left enemy, right enemy, bars, notes. */
	public static Pattern unit(int line) {
		return ((ObjectScreen) game).objects[line];
	}

	/**
	 * Plays one round of notes: fire starts the first, and each note under the centre mark is
	 * pressed with its own key, from note wrongFrom on with the next key along. Returns the notes'
	 * directions once the round's results are out.
	 */
	public static int[] playRound(int wrongFrom) throws Exception {
		Pattern round = unit(8);
		if (!(Boolean) field(round, "started")) {
			await("the prompt", () -> round.sprites[7].visible
					&& unit(6).sprites[0].y + unit(6).sprites[0].sheet.mapHeight / 2 <= game.height);
			press(FIRE);
		}
		await("the notes", () -> (Boolean) field(round, "scrolling"));
		int[] directions = new int[game.noteCount];
		while ((Boolean) field(round, "scrolling")) {
			for (int i = 0; i < game.noteCount; i++) {
				Sprite note = round.sprites[i];
				if (note.visible && note.state <= 5 && Math.abs(note.x - game.width / 2) < 12) {
					directions[i] = note.state;
					press(NOTE_KEYS[i < wrongFrom ? note.state : note.state % 5 + 1]);
				}
			}
			Thread.sleep(5L);
		}
		return directions;
	}

	public static final int RIGHT_ROUND = 7, WRONG_ROUND = 0;

	/** Keeps handing the hero blows, as attacking enemies do, until his energy is down to hp. */
	public static void drainHero(int hp) throws Exception {
		while (game.cells[1][1][0] > hp) {
			hurt(1, 1);
			Thread.sleep(5L);
		}
	}

	/** Lengths of the vibrations asked of the phone from now on. */
	public static Vector recordVibrations() {
		Vector lengths = new Vector();
		Device phone = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class },
				(proxy, method, args) -> {
					if (method.getName().equals("vibrate")) {
						lengths.addElement(args[0]);
					}
					return method.invoke(phone, args);
				}));
		return lengths;
	}

	/** The clips and music loaded, by name. */
	public static java.util.Hashtable sounds() throws Exception {
		return (java.util.Hashtable) field(new SoundManager(), "soundPool");
	}

	public static Player player(String sound) throws Exception {
		return (Player) field(sounds().get(sound), "player");
	}

	/** How many of the game's loops (render, logic, sound) still run. */
	public static int loopsRunning() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			n += t instanceof LoopThread && t.isAlive() ? 1 : 0;
		}
		return n;
	}

	/** What the host reports from now on, such as an address the game asks it to open. */
	public static Vector recordMessages() {
		Vector messages = new Vector();
		Message.addListener((level, title, text, error) -> messages.addElement(text));
		return messages;
	}

	/** Hands a side damage as a blow does: side 1 the hero, 2 and 3 the left and right enemy. */
	public static void hurt(int side, int points) {
		game.cells[side][2][0] = points;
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

}
