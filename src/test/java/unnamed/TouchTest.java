/*
 * Drives the game through taps on a 240x320 touch screen, where the pad's zones stand in for keys.
 * All tests share one started game and run in name order, from the title through the menu, story,
 * map and loading into play.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The on-screen pad of a 240x320 touch screen: its zones (size 40) act as the keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TouchTest {
	static final int PAD = 0xc8c864;

	@BeforeClass
	public static void boot() throws Exception {
		start();
	}

	static void touch(int x, int y) throws Exception {
		// Each tap first waits for the keys to be up.
		await("the keys up", () -> game.repeatAllowed);
		tap(x, y, 120L);
	}

	static void touchFire() throws Exception {
		touch(160, 260);
	}

	@Test
	public void t1_aTapShowsThePadForFiveSeconds() throws Exception {
		assertEquals(0, count(PAD));
		tap(120, 100, 50L);
		assertTrue(within(1000, () -> count(PAD) > 200));
		// The pad is still shown near four seconds and gone by about six and a half.
		Thread.sleep(4000L);
		assertTrue(within(500, () -> count(PAD) > 200));
		assertTrue(within(2500, () -> count(PAD) == 0));
	}

	@Test
	public void t2_heldZonesActAsTheKeys() throws Exception {
		touchFire();
		awaitMenu(2);
		// A low tap moves the menu to option 2, and a higher one moves it back to 1.
		touch(150, 300);
		assertEquals(2, game.screen.optionIndex);
		touch(150, 200);
		assertEquals(1, game.screen.optionIndex);
		touchFire();
		awaitStory();
		touchFire();
		awaitMap();
		touchFire();
		await("the loaded stage", () -> game.state == 4);
		// Up to twenty fire taps are allowed for leaving loading.
		for (int i = 0; i < 20 && game.state != 5; i++) {
			touchFire();
		}
		assertEquals(5, game.state);
	}

	@Test
	public void t3_afterATapTheSoftKeyLabelsAreNotDrawn() throws Exception {
		// "Pause" and "Menu" in white at the foot of the stage
		assertFalse(within(1000, () -> pixel(36, 306) == 0xffffff || pixel(204, 306) == 0xffffff));
	}
}
