package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Stage 1 cleared: the next stage is saved, its map opens, and Continue starts there. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageClearTest {
	@BeforeClass
	public static void boot() throws Exception {
		start();
		playStageOne();
	}

	@Test
	public void c1_bothEnemiesDownSaveTheNextStageAndOpenItsMap() throws Exception {
		hurt(2, 156);
		hurt(3, 156);
		await("both down", () -> game.cells[2][1][0] == 0 && game.cells[3][1][0] == 0);
		await("both dying", () -> unit(1).sprites[3].state == 4 && unit(2).sprites[1].state == 4);
		assertEquals(5, game.state);
		awaitMap();
		assertEquals(2, game.layoutIndex);
		await("stage 2 saved", () -> savedStage().equals("2"));
	}

	@Test
	public void c2_continueStartsAtTheSavedStage() throws Exception {
		softKey(2);
		awaitMenu(2);
		assertEquals("Continue", game.screen.menuItems[1][0]);
		press(FIRE);
		awaitMap();
		assertEquals(2, game.layoutIndex);
		playFromMap();
		// stage 2: Prens on the left and GrandEnemy on the right, both ArrowScenes
		assertTrue(unit(1) instanceof ArrowScene && unit(2) instanceof ArrowScene);
	}
}
