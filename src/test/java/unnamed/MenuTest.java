package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {
	@BeforeClass
	public static void boot() throws Exception {
		start();
	}

	@Test
	public void titleShowsImageAndBlinkingPrompt() throws Exception {
		assertEquals(240, game.width);
		assertEquals(1, game.screen.menuLevel);
		assertTrue(within(3000, () -> pixel(120, 100) == 0x781e1e));
		// "Press Fire" in font 2 (white boxes) starts at x 80, 30 px above the bottom
		assertTrue(within(3000, () -> pixel(90, 295) == 0xffffff));
		assertTrue(within(3000, () -> pixel(90, 295) == 0x781e1e));
	}
}
