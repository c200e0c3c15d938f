/*
 * Caches one prefetched Player per sound name and plays clips that were marked recently. loadSound
 * builds and stores a player, replacing one of the same name. markSound stamps a clip with
 * game.now. playPending, called from the sound thread in LoopThread, plays each clip stamped
 * within the last 400 ms in key order and blocks until each finishes. stopAllSounds releases every
 * player and empties both collections.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {

  private static Hashtable soundPool = new Hashtable();

  /**
   * Keeps names in insertion order for iteration, which the Hashtable does not provide.
   */
  private static Vector soundKeys = new Vector();

  private Player player;
  private long lastRun = 0;

  public static void loadSound(BaseCanvas game, String name, int soundMode) {
    SoundManager sound = new SoundManager();
    sound.loadClip(game, name, soundMode);
  }

  public static void markSound(BaseCanvas game, String name) {
    try {
      SoundManager sound = (SoundManager)soundPool.get(name);
      // An unloaded name yields null, and the exception it causes is swallowed, so marking does
      // nothing.
      sound.lastRun = game.now;
    } catch(Exception e) {
      // sound was never loaded
    }
  }

  public static void playPending(BaseCanvas game) {
    for (int i = 0; i < soundKeys.size(); i++) {
      SoundManager sound = (SoundManager)soundPool.get(soundKeys.elementAt(i));
      try {
        // Plays clips marked within the last 400 ms and clears the mark.
        if((game.now - sound.lastRun) < 400L) {
          // Clearing the mark first stops the same mark from replaying on the next poll; with now
          // 10000 and a mark at 9700, 300 < 400, so the clip plays.
          sound.lastRun = 0;
          sound.player.start();
          sound.player.realize();
          while(sound.player.getState() == Player.STARTED) Thread.yield();
        }
      } catch(Exception e) {
        try {
          // After a failure the player is stopped, and the loop moves on to the next clip.
          sound.player.stop();
        } catch(MediaException e1) {
          e1.printStackTrace();
        }
      }
    }
  }

  public static void stopAllSounds() {
    for (int i = 0; i < soundKeys.size(); i++) {
      // Each entry has its own try block, so one failing player does not keep the others from
      // being released.
      try {
        ((SoundManager)soundPool.get(soundKeys.elementAt(i))).player.stop();
        ((SoundManager)soundPool.get(soundKeys.elementAt(i))).player.close();
        ((SoundManager)soundPool.get(soundKeys.elementAt(i))).player.deallocate();
        ((SoundManager)soundPool.get(soundKeys.elementAt(i))).player = null;
      } catch(Exception ex) {}
    }
    soundPool.clear();
    // Clips must be loaded again with loadSound before they can play.
    soundKeys.removeAllElements();
  }

  private void loadClip(BaseCanvas game, String name, int soundMode) {
    // MIDI (mode 1) loads only with musicOn, other clips only with soundsOn, matching the
    // playback condition in LoopThread.
    if (soundMode == 1 && game.musicOn || soundMode != 1 && game.soundsOn) {
      // release the player of a clip cached under the same name
      SoundManager previous = (SoundManager)soundPool.get(name);
      // Taking the old player here lets the next steps release it before the replacement is
      // created.
      this.player = previous != null ? previous.player : null;
      if (this.player != null) {
        try {
          this.player.deallocate();
          this.player.close();
          this.player = null;
        } catch (Exception ex) {}
      }
      try {
        if (soundMode == 1) {
          this.player = Manager.createPlayer(
                  game.starter.getClass().getResourceAsStream("/res/sounds/" + name + ".mid"),
                  "audio/midi"
          );
        } else {
          this.player = Manager.createPlayer(
                  game.starter.getClass().getResourceAsStream("/res/sounds/" + name + ".wav"),
                  "audio/x-wav"
          );
        }
        // Prefetching at load time acquires the player's resources before any playback; the volume
        // is then set to 90 on the 0-100 scale.
        this.player.prefetch();
        VolumeControl vc = (VolumeControl)this.player.getControl("VolumeControl");
        vc.setLevel(90);
      } catch(Exception e) {}
      if (this.player != null) {
        // Only a clip whose player was created is cached; a name is added to the key list once.
        soundPool.put(name, this);
        if (!soundKeys.contains(name))
          soundKeys.addElement(name);
      }
    }
  }

}
