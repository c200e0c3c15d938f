package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Quit in the four-item menu saves the stage and ends the MIDlet, as the host would see it. */
public class QuitTest {
	@Test
	public void quitSavesTheStageAndEndsTheGame() throws Exception {
		Vector messages = recordMessages();
		start();
		press(FIRE);
		awaitMenu(2);
		assertEquals("", savedStage());
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		await("the end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertEquals(10, game.state);
		await("stage 1 saved", () -> savedStage().equals("1"));
		await("the loops' end", () -> loopsRunning() == 0);
		assertFalse("no address opened", messages.toString().contains("URL"));
	}
}
