/*
 * Runs the game, render or sound loop on its own thread, chosen by mode. The constructor sets the
 * fields and then starts the thread, so creating the object is enough.
 */
package unnamed;

public final class LoopThread extends Thread {

  private BaseCanvas game;
  private int mode;

  public static int MODE_GAME = 1;
  public static int MODE_RENDER = 2;
  public static int MODE_SOUND = 3;

  public LoopThread(BaseCanvas game, int mode) {
    this.game = game;
    this.mode = mode;
    this.start();
  }

  public final void run() {
    if (this.mode == MODE_GAME) {
      this.game.runGameLoop();
    } else if (this.mode == MODE_RENDER) {
      this.game.runRenderLoop();
    } else if (this.mode == MODE_SOUND) {
      // Polls every 20 ms until game state becomes 10, playing marked clips only while sound or
      // music is on.
      while (game.state != 10) {
        if (game.soundsOn || game.musicOn) SoundManager.playPending(game);
        BaseCanvas.sleep(20L);
      }
    }
  }
}
