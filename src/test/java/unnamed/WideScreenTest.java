package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

/** A phone wider than the stage's map: the map is centred and nothing is drawn beside it. */
public class WideScreenTest {
	static boolean tile(int rgb) {
		return rgb == 0x46783c || rgb == 0x5a8c46 || rgb == 0x6e5a3c;
	}

	@Test
	public void noTilesBesideTheMap() throws Exception {
		start(1024, 320);
		playStageOne();
		// the 768 px map stands from x 128 to 895
		assertTrue(within(2000, () -> tile(pixel(500, 60))));
		assertFalse(within(2000, () -> tile(pixel(960, 60)) || tile(pixel(60, 60))));
	}
}
