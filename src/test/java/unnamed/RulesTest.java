/*
 * Checks battle rules against one stage-one battle, started once in boot and shared by every test.
 * The tests run in name order (r0, r2, r4, r5, r6, r7), so each one meets the battle as the
 * earlier tests left it. They write to game.cells and game.counters directly, then await what the
 * running game does.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The rules under a battle: note results, which enemy a blow hits, and how damage drains. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {
	@BeforeClass
	public static void boot() throws Exception {
		start();
		playStageOne();
	}

	/** The hero's blows of a round played right, with these note codes. */
	static void heroStrikes(int... codes) throws Exception {
		await("the hero and the results ready", () -> unit(0).sprites[0].state == 1 && game.counters[1][0] == 0
				&& game.counters[1][1] == 0 && game.counters[1][2] == 0);
		// Slots are filled from the last one down, so slot 0's flag is set last, and each code is
		// written before its flag.
		for (int i = codes.length - 1; i >= 0; i--) {
			game.counters[0][i] = codes[i];
			game.counters[1][i] = 1;
		}
	}

	static int leftState() {
		return unit(1).sprites[3].state;
	}

	static int rightState() {
		return unit(2).sprites[1].state;
	}

	/** The right enemy's bar, then the hero's (level lines 5 and 3), before any round starts. */
	@Test
	public void r0_aSideDrainsExactlyItsDamageAPointEveryFourPassesOf30Ms() throws Exception {
		// Side 3 uses unit 5's bar and side 1 uses unit 3's. Each measurement starts once every
		// pending drain and stepsLeft are 0.
		for (int side : new int[] { 3, 1 }) {
			Pattern bar = unit(side == 3 ? 5 : 3);
			await("the drains done", () -> game.cells[1][2][0] == 0 && game.cells[2][2][0] == 0
					&& game.cells[3][2][0] == 0 && (Integer) field(bar, "stepsLeft") == 0);
			int energy = game.cells[side][1][0];
			// Ten points at one point per four 30 ms passes comes to 1200 ms nominally, and the
			// check asks for only 1000.
			long start = System.currentTimeMillis();
			hurt(side, 10);
			await("the drain", () -> game.cells[side][1][0] == energy - 10);
			// at least 37 passes
			assertTrue("side " + side + " drained too fast", System.currentTimeMillis() - start >= 1000L);
			// One more second with no change shows the drain stopped at exactly its damage.
			Thread.sleep(1000L);
			assertEquals(energy - 10, game.cells[side][1][0]);
		}
	}

	@Test
	public void r2_aFireBlowHitsTheFirstEnemyAndOthersTheOneFaced() throws Exception {
		// Code 5 must hurt only the left enemy and code 4 only the right one.
		await("the enemies idle", () -> leftState() == 1 && rightState() == 1);
		heroStrikes(5);
		await("the left one hurt", () -> leftState() == 3);
		assertEquals(1, rightState());
		await("the enemies idle", () -> leftState() == 1 && rightState() == 1);
		heroStrikes(4);
		await("the right one hurt", () -> rightState() == 3);
		assertEquals(1, leftState());
	}

	@Test
	public void r4_aDyingEnemyTakesNoBlow() throws Exception {
		hurt(2, 156);
		await("the left one dying", () -> leftState() == 4);
		// The hero's strike still runs (state 3, then back to 1) while the left enemy stays in
		// dying state 4.
		heroStrikes(1);
		await("the blow", () -> unit(0).sprites[0].state == 3);
		await("the blow done", () -> unit(0).sprites[0].state == 1);
		assertEquals(4, leftState());
	}

	/** A level line of a type the factory doesn't know leaves its object's slot free. */
	@Test
	public void r6_playGoesOnPastAFreeSlot() throws Exception {
		ObjectScreen stage = (ObjectScreen) game;
		// One trailing null slot is added, and the finished drain of side 3 shows play steps past
		// it.
		Pattern[] objects = new Pattern[stage.objects.length + 1];
		System.arraycopy(stage.objects, 0, objects, 0, stage.objects.length);
		stage.objects = objects;
		int energy = game.cells[3][1][0];
		hurt(3, 4);
		await("the drain", () -> game.cells[3][1][0] == energy - 4);
	}

	@Test
	public void r5_levelTextSplitsIntoNoEmptyLineOrField() {
		// Blank lines and doubled separators yield no empty entries.
		assertArrayEquals(new String[] { "Tabuto", "Arrows,7,60" },
				FileUtil.split("Tabuto\r\n\r\nArrows,7,60\r\n", "\r\n"));
		assertArrayEquals(new String[] { "a", "1" }, FileUtil.split("a\t\t1", "\t"));
	}

	@Test
	public void r7_oneWrongNoteFailsTheRoundAndResultsKeepTheDirections() throws Exception {
		// A wrong round marks every result slot -1 while leaving the played directions in
		// counters[0].
		int[] directions = playRound(2);
		for (int i = 0; i < directions.length; i++) {
			assertEquals(-1, game.counters[1][i]);
			assertEquals(directions[i], game.counters[0][i]);
		}
	}
}
