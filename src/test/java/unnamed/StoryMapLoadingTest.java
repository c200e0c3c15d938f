package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** From New Game through the story, the map of every stage and the loading screen into play. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryMapLoadingTest {
	static final int STORY1 = 0x3c5078, MARKER = 0xffc800, OTHER_MARKER = 0x6e6e6e, BUBBLE = 0xffffff;

	@BeforeClass
	public static void boot() throws Exception {
		start();
		newGame();
	}

	static int offset(String name) throws Exception {
		return (Integer) field(game.menu, name);
	}

	@Test
	public void s1_storyScrollsPansAndFireOpensTheMap() throws Exception {
		assertTrue(within(2000, () -> pixel(120, 100) == STORY1));
		// story1 is 480 high: it scrolls up by itself, 4 px a step
		await("the scroll", () -> offset("offsetY") <= -40);
		hold(UP, 600);
		int up = offset("offsetY");
		hold(DOWN, 600);
		assertTrue(offset("offsetY") < up);
		// and 320 wide: 40 px to pan each way
		press(LEFT);
		assertEquals(-8, offset("offsetX"));
		press(RIGHT);
		press(RIGHT);
		assertEquals(8, offset("offsetX"));
		press(FIRE);
		awaitMap();
	}

	/** The map of the current stage: scrolled, its path drawn, marker and speakers shown. */
	static void mapShowsStage(int stage) throws Exception {
		assertEquals(stage, game.layoutIndex);
		await("the map's scroll", () -> (Integer) field(game, "verticalScrollSteps") == 0);
		await("the dialogue", () -> (Boolean) field(game, "dialogStarted"));
		assertTrue("marker of stage " + stage, within(2000, () -> count(MARKER) > 100));
		assertTrue("bubble of stage " + stage, within(8000, () -> count(BUBBLE) > 1000));
	}

	@Test
	public void s2_mapOfStageOneShowsPathMarkerAndBubbles() throws Exception {
		mapShowsStage(1);
		// the map is scrolled to its foot and the first battle node is reached
		assertEquals(-320, field(game, "scrollY"));
		assertEquals(6, field(game, "visibleNodeCount"));
		assertTrue(within(2000, () -> count(0xdc0000) > 100));
		assertTrue(within(2000, () -> pixel(90, 295) == 0xffffff));
		assertTrue(within(2000, () -> pixel(90, 295) != 0xffffff));
	}

	@Test
	public void s3_everyStageHasItsMarkerAndDialogue() throws Exception {
		for (int stage = 2; stage <= 9; stage++) {
			// a key leaves the map for the loading screen, and Menu goes back to the main menu
			press(FIRE);
			await("loading", () -> game.state == 4);
			saveStage(stage);
			softKey(2);
			awaitMenu(2);
			press(FIRE);
			awaitMap();
			mapShowsStage(stage);
		}
		// the map's head, where the earlier stages' markers stand in grey
		assertTrue(within(2000, () -> count(OTHER_MARKER) > 100));
	}

	@Test(timeout = 20000L)
	public void s0_aBubbleCutsAWordWiderThanItselfAndIsALineHighALine() throws Exception {
		String word = "";
		for (int i = 0; i < 100; i++) {
			word += (char) ('a' + i % 26);
		}
		SpeechBubble bubble = new SpeechBubble();
		bubble.wrapLines(game, new String[] { word }, 80, 1000, 1);
		String[] lines = ((String[][]) field(bubble, "lines"))[0];
		assertTrue(lines.length > 1);
		assertEquals(word, String.join("", lines));
		// the placeholder fonts' glyphs are 14 high
		assertEquals(lines.length * 14, ((int[][]) field(bubble, "bubbleSizes"))[0][1]);
	}

	@Test
	public void s4_aKeyLoadsTheStageAndFireStartsPlay() throws Exception {
		press(DOWN);
		await("the loaded stage", () -> game.state == 4);
		LoadTask panel = game.panel;
		// nine level lines and three fixed steps
		assertEquals(12, panel.total);
		assertEquals(panel.total, panel.progress);
		assertTrue("Level 9", within(2000, () -> pixel(110, 155) == 0xffffff));
		pressUntil(FIRE, "play", () -> game.state == 5);
		ObjectScreen stage = (ObjectScreen) game;
		assertEquals(9, stage.objects.length);
		assertTrue(stage.objects[1] instanceof ArrowScene);
		assertTrue(stage.objects[2] instanceof CombatLevel);
		assertNotNull(game.tileMap);
	}
}
