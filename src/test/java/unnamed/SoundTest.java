package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** The Sounds, Vibra and Music options at work. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
	static final String[] CLIPS = { "unk2c", "slashc", "uahc", "start", "swingc", "ragec" };

	@BeforeClass
	public static void boot() throws Exception {
		start();
	}

	/** From play, through Menu and the options (flipping the option at row), to a new stage 1. */
	static void flipOptionAndPlayAgain(int row) throws Exception {
		softKey(2);
		awaitMenu(2);
		press(DOWN);
		press(FIRE);
		awaitMenu(3);
		for (int i = 1; i < row; i++) {
			press(DOWN);
		}
		press(FIRE);
		for (int i = row; i < 4; i++) {
			press(DOWN);
		}
		press(FIRE);
		awaitMenu(2);
		newGameFromMenu();
		storyToPlay();
	}

	@Test
	public void s1_soundsOffLoadNoClip() throws Exception {
		playStageOne();
		playRound(WRONG_ROUND);
		assertTrue(sounds().isEmpty());
	}

	@Test
	public void s2_soundsOnLoadTheClipsAndPlayEachMarkedOne() throws Exception {
		flipOptionAndPlayAgain(1);
		assertTrue(game.soundsOn);
		for (String clip : CLIPS) {
			assertTrue(clip, sounds().containsKey(clip));
		}
		// fire starts the round, which marks "start"; the sound loop plays it
		Player start = player("start");
		boolean[] played = { false };
		Thread listen = new Thread(() -> {
			try {
				played[0] = played(start, 30000);
			} catch (Exception e) {
			}
		});
		listen.start();
		playRound(RIGHT_ROUND);
		listen.join();
		assertTrue(played[0]);
	}

	@Test
	public void s3_vibraOnShakesThePhoneAtTheHerosDeath() throws Exception {
		flipOptionAndPlayAgain(3);
		assertTrue(game.vibrationOn);
		Vector vibrations = recordVibrations();
		drainHero(0);
		await("the vibration", () -> vibrations.contains(new Integer(180)));
		await("the death cry", () -> sounds().containsKey("deadc"));
	}

	@Test
	public void s4_pausingOnTheTitleStopsTheMusic() throws Exception {
		await("game over", () -> game.state == 8);
		press(LEFT);
		awaitMenu(2);
		musicOn();
		Player war = player("War");
		// the sound loop takes the mark and starts the music
		await("War playing", () -> (Long) field(sounds().get("War"), "lastRun") == 0L);
		Thread.sleep(200L);
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		assertFalse(game.musicOn);
		assertTrue(sounds().isEmpty());
		// War lasts 2.5 s: stopped, it never reaches its end
		assertFalse(played(war, 3500));
	}
}
