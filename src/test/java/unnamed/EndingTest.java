/*
 * Starts a new game, saves stage 9 and plays it, then hurts both enemies down to zero and follows
 * the ending: the text, the story, and the title with the save set back to stage 1.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The last stage cleared: "TO BE CONTINUED", the ending story, and the title with stage 1 saved. */
public class EndingTest {
	@BeforeClass
	public static void boot() throws Exception {
		start();
		newGame();
		continueAt(9);
		playFromMap();
	}

	@Test
	public void lastStageEndsWithTheStoryThenTheTitle() throws Exception {
		hurt(2, 156);
		hurt(3, 156);
		await("both down", () -> game.cells[2][1][0] == 0 && game.cells[3][1][0] == 0);
		assertTrue("TO BE CONTINUED", within(2000, () -> pixel(66, 88) == 0xffffff));
		awaitStory();
		assertTrue("story2", within(5000, () -> pixel(120, 100) == 0x503c78));
		press(FIRE);
		await("the title", () -> game.state == 1 && game.screen != null && game.screen.menuLevel == 1);
		// Clearing the last stage must save stage 1 again.
		await("stage 1 saved", () -> savedStage().equals("1"));
		assertEquals(1, game.layoutIndex);
	}
}
