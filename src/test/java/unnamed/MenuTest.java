/*
 * Boots one game and runs t1 to t6 in name order, each test starting on the screen the last one
 * left: the title, the main menu, Options, More Games, New Game, then Continue after a saved
 * stage. Host messages are recorded from before start, so the More Games request can be found.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title and its menus, in the order a player meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	static Vector messages;

	@BeforeClass
	public static void boot() throws Exception {
		messages = recordMessages();
		start();
	}

	static String[] items() {
		// menuLevel is 1-based, so level 2 reads menuItems[1].
		return game.screen.menuItems[game.screen.menuLevel - 1];
	}

	/** Whether row i of the menu list is drawn in the white font of the selected row. */
	static boolean highlighted(int row) throws Exception {
		// Rows are 32 px apart starting at y 196, so row 1 is tested at y 228.
		return within(1000, () -> pixel(44, 196 + row * 32) == 0xffffff);
	}

	@Test
	public void t1_titleShowsImageAndBlinkingPrompt() throws Exception {
		assertEquals(240, game.width);
		assertEquals(1, game.screen.menuLevel);
		assertTrue(within(3000, () -> pixel(120, 100) == 0x781e1e));
		// "Press Fire" in font 2 (white boxes) starts at x 80, 30 px above the bottom
		assertTrue(within(3000, () -> pixel(90, 295) == 0xffffff));
		// The same pixel seen white and then in the title's colour shows that the prompt blinks.
		assertTrue(within(3000, () -> pixel(90, 295) == 0x781e1e));
	}

	@Test
	public void t2_fireOpensMainMenuAndArrowsMoveTheHighlight() throws Exception {
		press(FIRE);
		awaitMenu(2);
		assertArrayEquals(new String[] { "New Game", "Options", "More Games", "Quit" }, items());
		assertTrue(within(1000, () -> pixel(200, 20) == 0x967850));
		assertTrue(highlighted(0));
		press(DOWN);
		assertEquals(2, game.screen.optionIndex);
		assertTrue(highlighted(1));
		assertFalse(highlighted(0));
		press(UP);
		// From 2, the first UP gives 1 and the second leaves it there, so the highlight does not
		// wrap past the top.
		press(UP);
		assertEquals(1, game.screen.optionIndex);
	}

	@Test
	public void t3_optionsFlipTheirFlagsAndLabels() throws Exception {
		press(DOWN);
		press(FIRE);
		awaitMenu(3);
		assertArrayEquals(new String[] { "Sounds Off", "Music Off", "Vibra Off", "Back" }, items());
		press(FIRE);
		assertTrue(game.soundsOn);
		press(DOWN);
		press(FIRE);
		// Clips and music are held in this pool by name, and switching Music off empties it.
		Hashtable pool = sounds();
		await("War loaded", () -> pool.containsKey("War"));
		assertTrue(game.musicOn);
		assertTrue("War plays to its end", played(player("War"), 5000));
		press(FIRE);
		assertFalse(game.musicOn);
		assertTrue(pool.isEmpty());
		// on again, and off while it plays: it stops short of its end (2.5 s)
		press(FIRE);
		await("War loaded", () -> pool.containsKey("War"));
		Player war = player("War");
		await("War playing", () -> (Long) field(pool.get("War"), "lastRun") == 0L);
		press(FIRE);
		assertTrue(pool.isEmpty());
		assertFalse("music stops", played(war, 3500));
		press(DOWN);
		press(FIRE);
		assertTrue(game.vibrationOn);
		// Each option toggled on now reads On, while Music, switched off again, reads Off.
		assertArrayEquals(new String[] { "Sounds On", "Music Off", "Vibra On", "Back" }, items());
		press(DOWN);
		press(FIRE);
		awaitMenu(2);
		assertEquals(1, game.screen.optionIndex);
	}

	@Test
	public void t4_moreGamesAsksTheHostToOpenThePortal() throws Exception {
		// t3 left the highlight on row 1, so two DOWNs reach More Games.
		press(DOWN);
		press(DOWN);
		press(FIRE);
		await("the request", () -> messages.toString().contains("http://portal.example/?partner=R16"));
		assertEquals(2, game.screen.menuLevel);
	}

	@Test
	public void t5_newGameSavesStageOneAndOpensTheStory() throws Exception {
		// From More Games (3), two UPs return to New Game.
		press(UP);
		press(UP);
		press(FIRE);
		awaitStory();
		await("stage 1 saved", () -> savedStage().equals("1"));
		assertEquals(1, game.layoutIndex);
	}

	@Test
	public void t6_continueLoadsTheSavedStageAndOpensTheMap() throws Exception {
		saveStage(3);
		// The second soft key leaves the story for the main menu, which now starts with Continue
		// and has five items.
		softKey(2);
		awaitMenu(2);
		assertEquals("Continue", items()[0]);
		assertEquals(5, items().length);
		press(FIRE);
		awaitMap();
		assertEquals(3, game.layoutIndex);
	}
}
