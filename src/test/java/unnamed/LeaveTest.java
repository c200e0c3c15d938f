package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The host destroying the MIDlet stops its sounds and loops and opens no address. */
public class LeaveTest {
	@Test
	public void destroyedByTheHostTheGameFallsSilentAndStops() throws Exception {
		Vector messages = recordMessages();
		start();
		press(FIRE);
		awaitMenu(2);
		musicOn();
		assertEquals(3, loopsRunning());
		MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
		assertTrue(sounds().isEmpty());
		assertEquals(10, game.state);
		await("the loops' end", () -> loopsRunning() == 0);
		Thread.sleep(500L);
		assertFalse("no address opened", messages.toString().contains("URL"));
	}
}
