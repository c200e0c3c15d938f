/*
 * Boots one game and plays stage 1 once, then runs b1 to b6 in name order on that game, so each
 * test starts where the last one left it: the stage drawn, a right round, a wrong round, pause and
 * resume, the hero's charge, then game over and back to the menu. Units are read by level-file
 * line through Phone.unit. Energies are read from cells[side][1][0], with side 1 the hero and
 * sides 2 and 3 the enemies.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Stage 1 played: rounds right and wrong, pause, the charge, and game over. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
	@BeforeClass
	public static void boot() throws Exception {
		start();
		playStageOne();
	}

	/**
	 * Sums the left (side 2) and right (side 3) enemy's energy, so a drop in either one shows.
	 */
	static int enemiesEnergy() {
		return game.cells[2][1][0] + game.cells[3][1][0];
	}

	@Test
	public void b1_stageDrawsMapUnitsBarsAndNotes() throws Exception {
		assertTrue("tiles", within(2000, () -> count(0x46783c) > 1000));
		assertTrue("hero", within(2000, () -> count(0xe68c28) > 500));
		assertTrue("left enemy", within(5000, () -> count(0x8c28e6) > 500));
		assertTrue("right enemy", within(5000, () -> count(0x3cc8c8) > 500));
		assertTrue("energy bars", within(2000, () -> count(0x228b22) > 300 && count(0xff0000) > 300));
		assertTrue("game bar", within(5000, () -> count(0x46321e) > 3000));
		// A round is played first so that the notes have been on screen when their green is
		// counted.
		playRound(RIGHT_ROUND);
		assertTrue("notes", within(2000, () -> count(0x00ff00) > 300));
	}

	@Test
	public void b2_roundPlayedRightMakesTheHeroStrikeAndEnemiesDrain() throws Exception {
		int before = enemiesEnergy();
		// With RIGHT_ROUND, each note before index 7 gets its own key and must score 0 or more,
		// and the hero keeps all 180 energy.
		playRound(RIGHT_ROUND);
		for (int i = 0; i < game.noteCount; i++) {
			assertTrue(game.counters[1][i] >= 0);
		}
		await("the hero's blows", () -> unit(0).sprites[0].state >= 2 && unit(0).sprites[0].state <= 5);
		await("the enemies' energy", () -> enemiesEnergy() < before);
		assertEquals(180, game.cells[1][1][0]);
	}

	@Test
	public void b3_aWrongNoteMakesTheEnemiesStrikeAndTheHeroDrain() throws Exception {
		// WRONG_ROUND presses every note with the next key along, such as up (2) as down (3) and
		// fire (5) as left (1), so the first result is -1, the miss that makes the enemies swing.
		playRound(WRONG_ROUND);
		assertEquals(-1, game.counters[1][0]);
		// Piece 3 is the left enemy's body and piece 1 the right one's, so a swing (state 2) by
		// either one passes.
		await("the enemies' blows", () -> unit(1).sprites[3].state == 2 || unit(2).sprites[1].state == 2);
		await("the hero hurt", () -> unit(0).sprites[0].state == 6);
		await("the hero's energy", () -> game.cells[1][1][0] < 180);
	}

	/** Whether the soft key label at the bottom left reads "Pause" (5 glyphs) rather than "Play". */
	static boolean pauseLabel() throws Exception {
		return pixel(36, 306) == 0xffffff;
	}

	@Test
	public void b4_softKeyAndHidingPauseAndResume() throws Exception {
		assertTrue(within(1000, BattleTest::pauseLabel));
		softKey(1);
		assertEquals(6, game.state);
		// While paused, the notes' sprite and its beat counter must stand still for 700 ms.
		int x = unit(8).sprites[0].x, beat = (Integer) field(unit(8), "beat");
		Thread.sleep(700L);
		assertEquals(x, unit(8).sprites[0].x);
		assertEquals(beat, field(unit(8), "beat"));
		assertFalse(within(500, BattleTest::pauseLabel));
		softKey(1);
		assertEquals(5, game.state);
		assertTrue(within(1000, BattleTest::pauseLabel));
		// The host pausing and restarting the MIDlet must give the same two states as the soft
		// key.
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		assertEquals(6, game.state);
		MIDletBridge.getMIDletAccess(midlet).startApp();
		assertEquals(5, game.state);
	}

	@Test
	public void b5_fullChargeHitsBothEnemiesAndEnragesTheHero() throws Exception {
		int before = enemiesEnergy();
		// Drains the hero by 128 minus cells[1][1][5] points, for example 28 when that cell holds
		// 100, which the test expects to fill the charge.
		drainHero(game.cells[1][1][0] - (128 - game.cells[1][1][5]));
		await("the rage", () -> unit(0).sprites[2].visible);
		assertEquals(8, unit(0).sprites[0].state);
		await("the special hit", () -> enemiesEnergy() <= before - 40);
	}

	@Test
	public void b6_gameOverAndAKeyReturnToTheMainMenu() throws Exception {
		// Recording starts before the drain, and Vibra is never turned on in this run, so any
		// vibration at game over would show.
		Vector vibrations = recordVibrations();
		drainHero(0);
		await("game over", () -> game.state == 8);
		assertTrue("GAME OVER", within(2000, () -> pixel(112, 86) == 0xffffff));
		assertTrue("no vibration with Vibra off", vibrations.isEmpty());
		// From game over (state 8), LEFT must lead back to the main menu, level 2.
		press(LEFT);
		awaitMenu(2);
	}
}
